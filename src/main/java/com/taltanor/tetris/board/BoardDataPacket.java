/*
 * A board update: the side it belongs to, and how it changes that side's board.
 */
package com.taltanor.tetris.board;

import com.taltanor.tetris.Side;

public interface BoardDataPacket {
	
	public Side getSide();
	
	public void updateData(BoardData board);
}
