/*
 * Defines the seven spawnable four-cell shapes plus an empty BLOCK_ENEMY type, each with a display
 * colour, a rotation center and cell offsets relative to that center. SPAWNABLES is every constant
 * but the last, so BLOCK_ENEMY must stay declared last. getStructure hands out a fresh copy of the
 * offset array, so callers that overwrite entries in place, as Location.moveArray does, never
 * change the shared shape.
 */
package com.taltanor.tetris;

import java.awt.Color;
import java.util.Arrays;

public enum BlockType {
	BLOCK_I(Color.CYAN, +0.5F, +0.5F,
			new Location(-1, +0),
			new Location( 0, +0),
			new Location(+1, +0),
			new Location(+2, +0)
	),
	BLOCK_J(Color.BLUE, +0.0F, +1.0F,
			new Location(-1, +0),
			new Location(-1, +1),
			new Location( 0, +1),
			new Location(+1, +1)
	),
	BLOCK_L(Color.ORANGE, +0.0F, +1.0F,
			new Location(-1, +1),
			new Location( 0, +1),
			new Location(+1, +1),
			new Location(+1, +0)
	),
	BLOCK_O(Color.YELLOW, +0.5F, +0.5F,
			new Location(+0, +0),
			new Location(+0, +1),
			new Location(+1, +0),
			new Location(+1, +1)
	),
	BLOCK_S(Color.GREEN, +0.0F, +1.0F,
			new Location(-1, +1),
			new Location( 0, +1),
			new Location( 0, +0),
			new Location(+1, +0)
	),
	BLOCK_T(Color.MAGENTA, +0.0F, +1.0F,
			new Location(-1, +1),
			new Location( 0, +1),
			new Location(+1, +1),
			new Location( 0, +0)
	),
	BLOCK_Z(Color.RED, +0.0F, +1.0F,
			new Location(-1, +0),
			new Location( 0, +0),
			new Location( 0, +1),
			new Location(+1, +1)
	),
	/**
	 * Declares no cell offsets, so its structure is an empty array.
	 */
	BLOCK_ENEMY(Color.PINK, +0.0F, +0.0F
	);
	
	public static final BlockType[] SPAWNABLES = Arrays.copyOf(BlockType.values(), BlockType.values().length - 1); // Array that contains all values except for BLOCK_ENEMY
	private final Color color;
	private final float centerX;
	private final float centerY;
	private final Location[] structure;
	
	private BlockType(Color color, float centerX, float centerY, Location... structure) {
		this.color = color;
		this.centerX = centerX;
		this.centerY = centerY;
		this.structure = structure;
		// Requires centerX + centerY to be a whole number, as in 0.5 + 0.5 = 1 for BLOCK_I; this
		// is checked only when assertions are enabled.
		assert (int) (centerX + centerY) == centerX + centerY;
	}
	
	public Color getColor() {
		return color;
	}
	
	/**
	 * @return the x center of the block
	 */
	public float getCenterX() {
		return centerX;
	}
	
	/**
	 * @return the y center of the block
	 */
	public float getCenterY() {
		return centerY;
	}
	
	public Location[] getStructure() {
		return Arrays.copyOf(structure, structure.length);
	}
}
