/*
 * Immutable grid coordinate plus static helpers that shift, rotate and drop-test arrays of
 * coordinates for a falling shape. moveArray and rotateAndMove write new Location objects back
 * into the array they are given and return that same array, so callers must pass an array they
 * own. projectDown asks BoardData.collides about the cell below each entry and shifts the array
 * down one row at a time until one of those cells would collide.
 */
package com.taltanor.tetris;

import com.taltanor.tetris.board.BoardData;

public class Location {
	private final int x;
	private final int y;
	
	public Location(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	/**
	 * Example: moving {(0,0),(1,0)} by (0,1) leaves {(0,1),(1,1)} in the same array.
	 */
	public static Location[] moveArray(Location[] arr, int modX, int modY) {
		for (int i = 0; i < arr.length; i++) {
			arr[i] = new Location(arr[i].getX() + modX, arr[i].getY() + modY);
		}
		return arr;
	}
	
	/**
	 * rotateAndMove reads these pairs so that ROTATE_LEFT turns an offset (x, y) from the center
	 * into (y, -x), and ROTATE_RIGHT turns it into (-y, x).
	 */
	public static Location[] ROTATE_LEFT = new Location[]{new Location(0, -1), new Location(-1, 0)};
	public static Location[] ROTATE_RIGHT = new Location[]{new Location(0, 1), new Location(1, 0)};
	public static Location[] ROTATION_MOVEMENTS = new Location[]{new Location(0,0), new Location(0, 1), new Location(-1,0), new Location(1, 0), new Location(0,-1)};
	public static Location[] rotateAndMove(Location[] structure, Location[] dir, float centerX, float centerY, int moveX, int moveY) {
		for (int i = 0; i < structure.length; i++) {
			Location l = structure[i];
			float x = l.getX() - centerX;
			float y = l.getY() - centerY;
			// Example with ROTATE_RIGHT on BLOCK_I's cell (-1, 0) and center (0.5, 0.5): x = -1.5
			// and y = -0.5, so the new x is 0.5 + 0.5 = 1 and the new y is -1.5 + 0.5 = -1, before
			// moveX and moveY are added; the int casts truncate toward zero.
			structure[i] = new Location((int) (dir[0].getX() * x - dir[0].getY() * y + centerX) + moveX,
					(int) (dir[1].getX() * x - dir[1].getY() * y + centerY)+ moveY);
		}
		return structure;
	}
	public static int projectDown(BoardData board, Location[] structure) {
		boolean collidesBottom = false;
		int movedY = 0;
		while (true) {
			for (Location loc : structure) {
				// collidesBottom is never reset, so one blocked cell ends the loop on this pass.
				collidesBottom |= board.collides(loc.getX(), loc.getY() + 1);
			}
			if (!collidesBottom) {
				movedY++;
				structure = moveArray(structure, 0, 1);
			}
			if (collidesBottom) {
				// Returns 0 when the shape already rests on something; otherwise the caller's
				// array now sits at the landing row.
				return movedY;
			}
		}
	}
	
}
