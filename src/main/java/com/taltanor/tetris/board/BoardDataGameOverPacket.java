/*
 * Carries one side's game-over flag and writes it onto a board when applied.
 */
package com.taltanor.tetris.board;

import com.taltanor.tetris.Side;

public class BoardDataGameOverPacket implements BoardDataPacket {
	
	public Side side;
	public boolean gameOver;
	
	public BoardDataGameOverPacket() {
		
	}
	
	public BoardDataGameOverPacket(Side side, boolean gameOver) {
		this.side = side;
		this.gameOver = gameOver;
	}

	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public void updateData(BoardData data) {
		data.setGameOver(gameOver);
	}

}
