/*
 * Checks the single-player IngameUpdater directly on a BoardData, with null as the updater's first
 * constructor argument. Each test sets input flags, calls update() once per tick and inspects the
 * board. The tests cover spawn timing, hard drops, row clearing and scoring, game over and
 * rotation with kick offsets. Row-complete and row-spawn packets are applied straight to the board
 * through updateData. The cells helpers turn coordinates into "x,y" strings, so pieces are
 * compared as sets regardless of order.
 */
package com.taltanor.tetris.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltanor.tetris.BlockType;
import com.taltanor.tetris.Location;
import com.taltanor.tetris.board.BoardData;
import com.taltanor.tetris.board.BoardDataRowCompletePacket;
import com.taltanor.tetris.board.BoardDataRowSpawnPacket;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Single player, as TetrisClient joins it on key 1: one update() a tick, input through the flags.
 */
public class IngameUpdaterTest {

	/**
	 * JUnit makes a new test instance for each method, so every test starts with an empty board
	 * and a new updater.
	 */
	private final BoardData board = new BoardData();
	private final IngameUpdater updater = new IngameUpdater(null, board);

	@Test
	public void blockSpawnsWhenTheFallTimerRunsOutAndADropLocksItOnTheFloor() {
		// The first three ticks spawn nothing; the fourth spawns the block.
		for (int tick = 0; tick < 3; tick++) {
			updater.update();
			assertNull(board.getFallingBlock());
		}
		updater.update();
		BlockType type = board.getFallingBlock();
		assertNotNull(type);

		// Left and Ctrl in the same tick
		updater.nextLeft = true;
		updater.teleportDown = true;
		updater.update();

		// The drop locks the piece within the same tick, so no falling block is left.
		assertNull(board.getFallingBlock());
		int cells = 0;
		int lowest = 0;
		for (int x = 0; x < board.getWidth(); x++) {
			for (int y = 0; y < board.getHeight(); y++) {
				if (board.hasBlock(x, y)) {
					assertEquals(type, board.getBlockAt(x, y));
					cells++;
					// y grows downward, so the largest y is the lowest cell; height - 1 means the
					// piece rests on the floor.
					lowest = Math.max(lowest, y);
				}
			}
		}
		assertEquals(4, cells);
		assertEquals(board.getHeight() - 1, lowest);
	}

	@Test
	public void fullRowsStayMarkedForEightTicksThenGoAndScore() {
		// Rows 20 and 21 full but for columns 0 and 1, and one block above them
		for (int x = 2; x < board.getWidth(); x++) {
			board.getBlocks()[x][20] = BlockType.BLOCK_Z;
			board.getBlocks()[x][21] = BlockType.BLOCK_Z;
		}
		board.getBlocks()[5][19] = BlockType.BLOCK_T;
		// An O in columns 0 and 1 at rows 10 and 11, centred at (0.5, 10.5); dropped, it fills the
		// gaps in rows 20 and 21.
		board.setFallingBlock(BlockType.BLOCK_O, 0.5F, 10.5F, new Location(0, 10), new Location(0, 11), new Location(1, 10), new Location(1, 11));
		updater.teleportDown = true;
		updater.update();

		assertEquals(Set.of(20, 21), board.getCompleteRows());
		// For seven more ticks the rows stay marked and no new block spawns; the eighth update
		// removes them.
		for (int tick = 0; tick < 7; tick++) {
			updater.update();
			assertEquals(Set.of(20, 21), board.getCompleteRows());
			assertNull(board.getFallingBlock());
		}
		updater.update();

		assertFalse(board.hasCompleteRows());
		// Two rows score 2, one each, and the T at row 19 moves down two rows to 21.
		assertEquals(2, board.getScore());
		assertEquals(BlockType.BLOCK_T, board.getBlockAt(5, 21));
		for (int x = 0; x < board.getWidth(); x++) {
			for (int y = 0; y < board.getHeight(); y++) {
				assertEquals(x == 5 && y == 21, board.hasBlock(x, y));
			}
		}
	}

	@Test
	public void fourRowsAtOnceScoreOneMore() {
		// The rows are marked by hand, skipping detection; applying the packet scores four rows as
		// 5 instead of 4.
		board.getCompleteRows().addAll(Set.of(18, 19, 20, 21));
		new BoardDataRowCompletePacket(null).updateData(board);
		assertEquals(5, board.getScore());
	}

	@Test
	public void aBlockedSpawnEndsTheGameAndNothingChangesAfter() {
		// Filling rows 0 and 1 blocks the spawn that the fourth tick would make.
		for (int x = 0; x < board.getWidth(); x++) {
			board.getBlocks()[x][0] = BlockType.BLOCK_S;
			board.getBlocks()[x][1] = BlockType.BLOCK_S;
		}
		for (int tick = 0; tick < 4; tick++) {
			updater.update();
		}
		assertTrue(board.isGameOver());
		assertNull(board.getFallingBlock());

		// Neither a block nor a drop moves any more
		BlockType[][] before = Arrays.stream(board.getBlocks()).map(BlockType[]::clone).toArray(BlockType[][]::new);
		Location[] o = { new Location(4, 10), new Location(4, 11), new Location(5, 10), new Location(5, 11) };
		// The board gets a copy of the array, so o stays as the reference to compare with.
		board.setFallingBlock(BlockType.BLOCK_O, 4.5F, 10.5F, o.clone());
		updater.teleportDown = true;
		updater.update();
		assertEquals(cells(o), cells(board.getFallingBlockLocations()));
		assertArrayEquals(before, board.getBlocks());
	}

	@Test
	public void rotationTakesTheFirstKickOffsetThatFits() {
		// T pointing up at (4, 11): rotated right it points right
		Location[] t = { new Location(3, 11), new Location(4, 11), new Location(5, 11), new Location(4, 10) };
		// (4.0, 11.0) is the centre the cells are rotated around.
		board.setFallingBlock(BlockType.BLOCK_T, 4.0F, 11.0F, t.clone());
		updater.rotateRight = true;
		updater.update();
		assertEquals(cells(4, 10, 4, 11, 4, 12, 5, 11), cells(board.getFallingBlockLocations()));

		// With (4, 12) taken, no move and one down collide, one left fits
		board.getBlocks()[4][12] = BlockType.BLOCK_S;
		board.setFallingBlock(BlockType.BLOCK_T, 4.0F, 11.0F, t.clone());
		updater.rotateRight = true;
		updater.update();
		assertEquals(cells(3, 10, 3, 11, 3, 12, 4, 11), cells(board.getFallingBlockLocations()));
		// The centre moves with the kick: one column left gives x = 3.0.
		assertEquals(3.0F, board.getFallingBlockCenterX());
	}

	@Test
	public void rotationThatFitsNowhereIsDroppedAndBothTriggersCleared() {
		Location[] t = { new Location(3, 11), new Location(4, 11), new Location(5, 11), new Location(4, 10) };
		// The whole board is filled except the T's own cells, so no rotation or kick offset can
		// fit.
		for (int x = 0; x < board.getWidth(); x++) {
			for (int y = 0; y < board.getHeight(); y++) {
				board.getBlocks()[x][y] = BlockType.BLOCK_S;
			}
		}
		for (Location loc : t) {
			board.getBlocks()[loc.getX()][loc.getY()] = null;
		}
		board.setFallingBlock(BlockType.BLOCK_T, 4.0F, 11.0F, t.clone());
		updater.rotateLeft = true;
		updater.rotateRight = true;
		updater.update();

		// The piece is left exactly where it was.
		assertEquals(cells(t), cells(board.getFallingBlockLocations()));
		assertFalse(updater.rotateLeft);
		assertFalse(updater.rotateRight);
	}

	@Test
	public void rowSpawnPushesTheBoardUpWithColumnThreeEmpty() {
		board.getBlocks()[0][21] = BlockType.BLOCK_L;
		// Two rows are added: the cell at (0, 21) moves up to (0, 19), and rows 20 and 21 fill
		// with BLOCK_ENEMY except column 3.
		new BoardDataRowSpawnPacket(null, 2).updateData(board);

		assertEquals(BlockType.BLOCK_L, board.getBlockAt(0, 19));
		for (int y = 20; y < 22; y++) {
			for (int x = 0; x < board.getWidth(); x++) {
				assertEquals(x == 3 ? null : BlockType.BLOCK_ENEMY, board.getBlockAt(x, y));
			}
		}
	}

	/**
	 * The ints are read in x, y pairs; an odd count would throw an index error on the last x.
	 */
	private static Set<String> cells(int... xy) {
		Set<String> cells = new HashSet<>();
		for (int i = 0; i < xy.length; i += 2) {
			cells.add(xy[i] + "," + xy[i + 1]);
		}
		return cells;
	}

	/**
	 * This uses the same "x,y" format as the int version, so the two kinds of set compare equal.
	 */
	private static Set<String> cells(Location[] locations) {
		Set<String> cells = new HashSet<>();
		for (Location loc : locations) {
			cells.add(loc.getX() + "," + loc.getY());
		}
		return cells;
	}
}
