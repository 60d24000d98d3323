/*
 * Holds one player's board: a 10 by 22 grid of placed blocks, the falling piece, the rows marked
 * complete, the score, and the game-over and replay flags. Board packets change it in place
 * through the live grid and row set that getBlocks and getCompleteRows return. The lobby keeps one
 * of these per side.
 */
package com.taltanor.tetris.board;

import com.taltanor.tetris.BlockType;
import com.taltanor.tetris.Location;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class BoardData {

	private static final Random rnd = new Random();
	
	private final int width = 10;
	private final int height = 22;
	private final int spawnHeight = 2;

	/**
	 * A null cell is empty. Larger y is lower on the board, since row spawning adds rows at the
	 * largest y values.
	 */
	private final BlockType[][] solidBlocks = new BlockType[width][height]; // x, y

	// Currently falling block
	private BlockType fallingBlock;
	private float fallingBlockCenterX;
	private float fallingBlockCenterY;
	private Location[] fallingBlockLocations;
	
	// Score information
	private final Set<Integer> completeRows = new HashSet<>();

	// Additional information
	private int score = 0;
	private boolean gameOver = false;
	private boolean replay = false;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getSpawnHeight() {
		return spawnHeight;
	}
	
	public BlockType getBlockAt(int x, int y) {
		return solidBlocks[x][y];
	}

	/**
	 * Writes one randomly chosen type into 100 random cells. A cell can be picked twice, so fewer
	 * than 100 cells may change.
	 */
	public void randomize() {
		int type = rnd.nextInt(BlockType.values().length);
		for (int i = 0; i < 100; i++) {
			int x = rnd.nextInt(width);
			int y = rnd.nextInt(height);
			solidBlocks[x][y] = BlockType.values()[type];
		}
	}

	public BlockType[][] getBlocks() {
		return solidBlocks;
	}
	
	public BlockType getFallingBlock() {
		return fallingBlock;
	}
	
	public float getFallingBlockCenterX() {
		return fallingBlockCenterX;
	}
	
	public float getFallingBlockCenterY() {
		return fallingBlockCenterY;
	}
	
	public Location[] getFallingBlockLocations() {
		return fallingBlockLocations;
	}
	
	public void setFallingBlock(BlockType type, float centerX, float centerY, Location... locations) {
		this.fallingBlock = type;
		this.fallingBlockCenterX = centerX;
		this.fallingBlockCenterY = centerY;
		// Keeps the given locations array itself.
		this.fallingBlockLocations = locations;
	}

	/**
	 * Anything outside the grid counts as a collision, such as x = 10 or y = -1, so callers need
	 * no separate bounds check.
	 */
	public boolean collides(int x, int y) {
		if (x < 0 || x >= getWidth()) {
			return true;
		}
		if (y < 0 || y >= getHeight()) {
			return true;
		}
		if (solidBlocks[x][y] != null) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike collides, this does no bounds check, so coordinates must lie inside the grid.
	 */
	public boolean hasBlock(int x, int y) {
		if (solidBlocks[x][y] != null) {
			return true;
		}
		return false;
	}

	/**
	 * Needs a falling piece to have been set, since the locations array starts out null.
	 */
	public boolean hasFallingBlock(int blockX, int blockY) {
		for (Location loc : fallingBlockLocations) {
			if (loc.getX() == blockX && loc.getY() == blockY) {
				return true;
			}
		}
		return false;
	}
	
	// Game information
	
	public boolean isGameOver() {
		return gameOver;
	}
	
	public void setGameOver(boolean gameOver) {
		this.gameOver = gameOver;
	}
	
	public boolean isReplay() {
		return replay;
	}
	
	public void setReplay(boolean replay) {
		this.replay = replay;
	}

	// Score information
	
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void giveScore(int score) {
		this.score += score;
	}

	/**
	 * Live set: row-marking packets add to it and row completion clears it.
	 */
	public Set<Integer> getCompleteRows() {
		return completeRows;
	}
	
	public boolean hasCompleteRows() {
		return ! completeRows.isEmpty();
	}
}
