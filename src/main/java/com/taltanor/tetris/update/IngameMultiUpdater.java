/*
 * Runs the shared game logic on the local board and also sends every resulting board packet to the
 * server over TCP.
 */
package com.taltanor.tetris.update;

import com.esotericsoftware.kryonet.Client;
import com.taltanor.tetris.Side;
import com.taltanor.tetris.board.BoardData;
import com.taltanor.tetris.board.BoardDataPacket;

public class IngameMultiUpdater extends IngameUpdater {

	private final Client client;
	private final BoardData myBoard;

	public IngameMultiUpdater(Side side, Client client, BoardData myBoard) {
		super(side, myBoard);
		this.client = client;
		this.myBoard = myBoard;
	}

	@Override
	protected void updateData(BoardDataPacket packet) {
		packet.updateData(myBoard);
		// The packet is applied locally before sending, so the local board changes without waiting
		// for the network.
		client.sendTCP(packet);
	}
}
