/*
 * Adds the given row indices to a board's complete-row set and keeps earlier ones. A row already
 * present stays once, since the set ignores duplicates.
 */
package com.taltanor.tetris.board;

import com.taltanor.tetris.Side;

import java.util.Set;

public class BoardDataMarkRowCompletePacket implements BoardDataPacket {

	public Side side;
	public Set<Integer> completeRows;

	public BoardDataMarkRowCompletePacket() {
		
	}
	
	public BoardDataMarkRowCompletePacket(Side side, Set<Integer> rows) {
		this.side = side;
		this.completeRows = rows;
	}
	
	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public void updateData(BoardData board) {
		board.getCompleteRows().addAll(completeRows);
	}

}
