/*
 * Carries one side's replay choice and sets the board's replay flag, which the lobby checks across
 * boards before restarting.
 */
package com.taltanor.tetris.board;

import com.taltanor.tetris.Side;

public class BoardDataReplayPacket implements BoardDataPacket {

	public Side side;
	public boolean replay;

	public BoardDataReplayPacket() {

	}

	public BoardDataReplayPacket(Side side, boolean replay) {
		this.side = side;
		this.replay = replay;
	}

	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public void updateData(BoardData data) {
		data.setReplay(replay);
	}

}
