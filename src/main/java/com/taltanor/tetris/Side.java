/*
 * Names the two board sides, gives each its x direction (-1 for LEFT, +1 for RIGHT) and maps each
 * to the other.
 */
package com.taltanor.tetris;

public enum Side {
	LEFT(-1), RIGHT(+1);
	private int xModifier;

	private Side(int xModifier) {
		this.xModifier = xModifier;
	}
	
	public int getXModifier() {
		return xModifier;
	}
	
	public Side getOther() {
		switch (this) {
			case LEFT:
				return RIGHT;
			case RIGHT:
				return LEFT;
			default:
				throw new IllegalStateException();
		}
	}
}
