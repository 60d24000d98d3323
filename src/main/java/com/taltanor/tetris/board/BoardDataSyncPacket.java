/*
 * Copies another board's block grid into a board, column by column.
 */
package com.taltanor.tetris.board;

import com.taltanor.tetris.BlockType;
import com.taltanor.tetris.Side;

public class BoardDataSyncPacket implements BoardDataPacket {

	public Side side;
	public BlockType[][] solidBlocks;
	
	public BoardDataSyncPacket() {
		
	}

	public BoardDataSyncPacket(Side side, BoardData data) {
		this.side = side;
		// Holds the board's own grid array, not a copy.
		this.solidBlocks = data.getBlocks();
	}

	@Override
	public Side getSide() {
		return side;
	}
	
	@Override
	public void updateData(BoardData data) {
		if (solidBlocks == null) {
			return;
		}
		BlockType[][] blocks = data.getBlocks();
		int columns = Math.min(solidBlocks.length, blocks.length);
		for (int x = 0; x < columns; x++) {
			// A column is taken only if it is exactly the board's height of 22. Null or wrongly
			// sized columns keep their current contents, and extra columns are ignored.
			if (solidBlocks[x] != null && solidBlocks[x].length == data.getHeight()) {
				// Assigns the column array itself, so the packet and the board then share it.
				blocks[x] = solidBlocks[x];
			}
		}
	}

}
