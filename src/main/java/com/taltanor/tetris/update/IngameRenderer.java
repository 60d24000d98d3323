/*
 * Base class for the in-game views. Subclasses choose where each board sits and call paintBoard,
 * which draws one board at a pixel offset. paintBoard draws in layers: the highlight background
 * for the local board, solid and falling cells, a hollow outline where the falling piece would
 * land, the score, and game-over text. Later layers cover earlier ones.
 */
package com.taltanor.tetris.update;

import com.taltanor.tetris.BlockType;
import com.taltanor.tetris.Location;
import com.taltanor.tetris.board.BoardData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Arrays;

public abstract class IngameRenderer {
	public abstract void paint(final Graphics2D g);

	public void paintBoard(final Graphics2D g, final BoardData board, final int blockSize, final int offsetX, final int offsetY, boolean mySide) {
		final int padding = 1;

		// Game over?
		boolean gameOver = board.isGameOver();

		// Background
		if (mySide) {
			g.setColor(Color.LIGHT_GRAY);
			// Only rows from the spawn height down are drawn, so the background starts at that
			// row. It extends two padding pixels beyond the grid on every side.
			g.fillRect(offsetX - 2 * padding, board.getSpawnHeight() * blockSize + offsetY - 2 * padding,
					board.getWidth() * blockSize + 4 * padding, (board.getHeight() - board.getSpawnHeight()) * blockSize + 4 * padding);
		}

		// Solid blocks
		for (int x = 0; x < board.getWidth(); x++) {
			// Rows above getSpawnHeight stay hidden for both solid and falling cells.
			for (int y = board.getSpawnHeight(); y < board.getHeight(); y++) {
				BlockType block = board.getBlockAt(x, y);
				if (block != null) {
					g.setColor(block.getColor());

					// Color priority: game-over gray overrides the white of a complete row, which
					// overrides the block's own color.
					if (board.getCompleteRows().contains(y)) {
						g.setColor(Color.WHITE);
					}

					if (gameOver) {
						g.setColor(Color.GRAY);
					}

					// Each cell leaves a one-pixel gap on every side. With blockSize 20, the
					// filled square is 18 pixels and starts 1 pixel in.
					g.fillRect(offsetX + x * blockSize + padding, offsetY + y * blockSize + padding, blockSize - 2 * padding,
							blockSize - 2 * padding);
				}

				// Falling blocks
				if (board.getFallingBlock() != null && board.hasFallingBlock(x, y)) {
					g.setColor(board.getFallingBlock().getColor());
					g.fillRect(offsetX + x * blockSize + padding, offsetY + y * blockSize + padding, blockSize - 2 * padding,
							blockSize - 2 * padding);
					g.setColor(Color.BLACK);
					g.drawRect(offsetX + x * blockSize + padding, offsetY + y * blockSize + padding, blockSize - 2 * padding,
							blockSize - 2 * padding);
				}
			}
		}

		// Projected falling block
		if (board.getFallingBlock() != null) {
			g.setColor(board.getFallingBlock().getColor());
			// The landing preview uses a copy of the falling locations shifted by projectDown. It
			// is drawn as outlines only, so it stays distinct from real cells.
			Location[] projected = Arrays.copyOf(board.getFallingBlockLocations(), board.getFallingBlockLocations().length);
			Location.projectDown(board, projected);
			for (final Location loc : projected) {
				int x = loc.getX();
				int y = loc.getY();
				g.drawRect(offsetX + x * blockSize + padding, offsetY + y * blockSize + padding, blockSize - 2 * padding,
						blockSize - 2 * padding);
			}
		}

		// Score
		g.setFont(new Font("Courier New", Font.BOLD, 20));

		// outline
		g.setColor(Color.BLACK);
		// The score is drawn in black one pixel up and left, then in orange on top, which gives a
		// shadow. The y values are absolute, so the score sits near the frame top whatever offsetY
		// is, close to the board's right edge.
		g.drawString(String.valueOf(board.getScore()), offsetX + board.getWidth() * blockSize - 13 - 1, 54);

		// string
		g.setColor(Color.ORANGE);
		g.drawString(String.valueOf(board.getScore()), offsetX + board.getWidth() * blockSize - 13, 55);

		// Game over
		if (gameOver) {
			g.setFont(new Font("Courier New", Font.BOLD, 35));

			// outline
			g.setColor(Color.WHITE);
			// The same shadow method is used here: white two pixels higher and one pixel left,
			// then red.
			g.drawString("GAME OVER", offsetX + 5, offsetY + 198);

			// string
			g.setColor(Color.RED);
			g.drawString("GAME OVER", offsetX + 6, offsetY + 200);

			// Replay
			g.setFont(new Font("Courier New", Font.BOLD, 20));
			// Shows a green "Replay!" once the board's replay flag is set, and otherwise the cyan
			// "Replay?" prompt.
			if (board.isReplay()) {
				g.setColor(Color.GREEN);
				g.drawString("Replay!", offsetX + 60, offsetY + 220);
			} else {
				g.setColor(Color.CYAN);
				g.drawString("Replay?", offsetX + 60, offsetY + 220);
			}
		}
	}
}
