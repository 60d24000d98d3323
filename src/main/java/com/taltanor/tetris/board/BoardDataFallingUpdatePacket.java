/*
 * Carries one side's falling piece, with its type, centre and cell locations, and when applied
 * replaces the board's falling piece with them. The public fields and no-argument constructor let
 * Kryo build instances.
 */
package com.taltanor.tetris.board;

import com.taltanor.tetris.BlockType;
import com.taltanor.tetris.Location;
import com.taltanor.tetris.Side;

public class BoardDataFallingUpdatePacket implements BoardDataPacket {

	public Side side;
	public float centerX;
	public float centerY;
	public BlockType type;
	public Location[] locations;

	public BoardDataFallingUpdatePacket() {

	}

	public BoardDataFallingUpdatePacket(Side side, float centerX, float centerY, BlockType type,
			Location... locations) {
		this.side = side;
		this.centerX = centerX;
		this.centerY = centerY;
		this.type = type;
		this.locations = locations;
	}

	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public void updateData(BoardData data) {
		data.setFallingBlock(type, centerX, centerY, locations);
	}

}
