/*
 * Paints the single player's board centered horizontally and aligned to the bottom, always as the
 * local board.
 */
package com.taltanor.tetris.update;

import com.taltanor.tetris.board.BoardData;

import java.awt.Frame;
import java.awt.Graphics2D;

public class IngameSingleRenderer extends IngameRenderer {

	private final Frame frame;
	private final BoardData board;

	public IngameSingleRenderer(final Frame frame, final BoardData board) {
		this.frame = frame;
		this.board = board;
	}

	@Override
	public void paint(final Graphics2D g) {
		final int blockSize = 20;
		final int margin = 50;

		// Example: a frame 800 wide and a board 10 blocks wide gives (800 - 200) / 2 = 300.
		int offsetX = (frame.getWidth() - blockSize * board.getWidth()) / 2;
		int offsetY = frame.getHeight() - margin - board.getHeight() * blockSize;

		paintBoard(g, board, blockSize, offsetX, offsetY, true);
	}
}
