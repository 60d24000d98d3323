/*
 * Sets the listed cells of a board, pairing x[i], y[i] and types[i]; a null type empties its cell.
 */
package com.taltanor.tetris.board;

import com.taltanor.tetris.BlockType;
import com.taltanor.tetris.Side;

public class BoardDataSolidUpdatePacket implements BoardDataPacket {
	
	public Side side;
	public int[] x;
	public int[] y;
	public BlockType[] types;
	
	public BoardDataSolidUpdatePacket() {
		
	}
	
	public BoardDataSolidUpdatePacket(Side side, int[] x, int[] y, BlockType[] types) {
		this.side = side;
		// These checks run only with assertions enabled; updateData copes with unequal lengths
		// itself.
		assert x.length == y.length;
		assert x.length == types.length;
		this.x = x;
		this.y = y;
		this.types = types;
	}

	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public void updateData(BoardData data) {
		if (x == null || y == null || types == null) {
			return;
		}
		// With array lengths 3, 2 and 3, only the first two entries are applied.
		int count = Math.min(x.length, Math.min(y.length, types.length));
		for (int i = 0; i < count; i++) {
			if (x[i] < 0 || x[i] >= data.getWidth() || y[i] < 0 || y[i] >= data.getHeight()) {
				continue;
			}
			data.getBlocks()[x[i]][y[i]] = types[i];
		}
	}

}
