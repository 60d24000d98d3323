/*
 * Pushes every row of a board up by the requested count, then fills the freed bottom rows with
 * enemy blocks, leaving column 3 open in each.
 */
package com.taltanor.tetris.board;

import com.taltanor.tetris.BlockType;
import com.taltanor.tetris.Side;

public class BoardDataRowSpawnPacket implements BoardDataPacket {
	
	public Side side;
	public int rowsToSpawn;
	
	public BoardDataRowSpawnPacket() {
		
	}
	
	public BoardDataRowSpawnPacket(Side side, int rows) {
		this.side = side;
		this.rowsToSpawn = rows;
	}

	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public void updateData(BoardData board) {
		int space = 3; // column left empty in the spawned rows
		
		BlockType[][] blocks = board.getBlocks();
		// Clamped to 0 through height: 30 becomes 22 and -2 becomes 0, so the copy loops stay
		// inside the grid.
		int rows = Math.max(0, Math.min(rowsToSpawn, board.getHeight()));
		
		// Move up the complete contents
		for (int row = 0; row < board.getHeight() - rows; row++) {
			for (int x = 0; x < board.getWidth(); x++) {
				// Copies run from the top down, so each source row is read before it is
				// overwritten. The old contents of the top rows are dropped.
				blocks[x][row] = blocks[x][row + rows];
			}
		}
		
		// Fill in the missing rows at the bottom
		for (int row = board.getHeight() - rows; row < board.getHeight(); row++) {
			for (int x = 0; x < board.getWidth(); x++) {
				if (x == space) {
					blocks[x][row] = null;
				} else {
					blocks[x][row] = BlockType.BLOCK_ENEMY;
				}
			}
		}
	}

}
