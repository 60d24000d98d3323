/*
 * Paints every board in the side-to-board map for a multiplayer match. The RIGHT board is placed
 * against the frame's right edge, any other side goes at the left margin, and all boards are
 * aligned to the bottom. The board whose side matches the local side is painted as the player's
 * own.
 */
package com.taltanor.tetris.update;

import com.taltanor.tetris.Side;
import com.taltanor.tetris.board.BoardData;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.util.Map;

public class IngameMultiRenderer extends IngameRenderer {

	private final Frame frame;
	private final Side mySide;
	private final Map<Side, BoardData> boards;

	public IngameMultiRenderer(final Frame frame, final Side side, final Map<Side, BoardData> boards) {
		this.frame = frame;
		this.mySide = side;
		this.boards = boards;
	}

	@Override
	public void paint(final Graphics2D g) {
		int blockSize = 20;
		int margin = 50;

		for (Map.Entry<Side, BoardData> entry : boards.entrySet()) {
			Side side = entry.getKey();
			BoardData board = entry.getValue();

			// calculate offsetX
			int offsetX;
			switch (side) {
			case RIGHT:
				// Right-aligns the board. Example: a frame 800 wide and a board 10 blocks wide
				// gives 800 - 50 - 200 = 550.
				offsetX = frame.getWidth() - margin - board.getWidth() * blockSize;
				break;
			default:
				offsetX = margin;
			}

			// calculate offsetY (for all)
			int offsetY = frame.getHeight() - margin - board.getHeight() * blockSize;

			// Finally paint stuff
			paintBoard(g, board, blockSize, offsetX, offsetY, side == mySide);
		}
	}
}
