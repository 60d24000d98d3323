package com.taltanor.tetris.update;

import com.taltanor.tetris.BlockType;
import com.taltanor.tetris.Location;
import com.taltanor.tetris.Side;
import com.taltanor.tetris.board.BoardData;
import com.taltanor.tetris.board.BoardDataFallingUpdatePacket;
import com.taltanor.tetris.board.BoardDataGameOverPacket;
import com.taltanor.tetris.board.BoardDataMarkRowCompletePacket;
import com.taltanor.tetris.board.BoardDataPacket;
import com.taltanor.tetris.board.BoardDataRowCompletePacket;
import com.taltanor.tetris.board.BoardDataSolidUpdatePacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * One call to update() is one tick for a single board. All changes go through updateData packets
 * rather than editing the board directly.
 */
public class IngameUpdater {

	private final Side side;
	private final BoardData myBoard;

	private static final Random rnd = new Random();
	private int fallTicks = 0;
	/**
	 * Without fallDown or teleportDown, the block falls one row every 4 ticks.
	 */
	private int maxFallTicks = 4;

	// Input triggers. nextLeft, nextRight, the rotations and teleportDown are cleared when
	// consumed. fallLeft, fallRight and fallDown are never cleared here.
	public boolean nextLeft = false;
	public boolean nextRight = false;
	public boolean fallLeft = false;
	public boolean fallRight = false;
	public boolean fallDown = false;
	public boolean rotateLeft = false;
	public boolean rotateRight = false;
	public boolean teleportDown = false;

	private final List<BlockType> spawnBag = new ArrayList<>();
	/**
	 * The set collapses duplicates in SPAWNABLES. Each type then appears exactly spawnBagSize
	 * times per bag, so n types give 4n blocks.
	 */
	private final Set<BlockType> spawnBagTypes = new HashSet<>(Arrays.asList(BlockType.SPAWNABLES));
	private final int spawnBagSize = 4;

	private int completeTicks = 0;
	/**
	 * Complete rows stay marked for 8 ticks before they are removed.
	 */
	private int maxCompleteTicks = 8;

	public IngameUpdater(Side side, BoardData myBoard) {
		this.side = side;
		this.myBoard = myBoard;
	}

	public void update() {
		// If we are in game over we don't want to do anything anymore ...
		if (myBoard.isGameOver()) {
			return;
		}

		// If there are complete rows flash and delete them.
		// But don't bother with falling blocks.
		if (myBoard.hasCompleteRows()) {
			// count ticks
			completeTicks++;

			// When it's time remove complete rows
			if (completeTicks >= maxCompleteTicks) {
				// Falling is paused while rows are complete, because fallTicks does not advance in
				// this branch.
				completeTicks = 0;
				updateData(new BoardDataRowCompletePacket(side));
			}

			// Don't do anything else!
			return;
		}

		// Setup falling
		fallTicks++;

		// Update falling block
		if (myBoard.getFallingBlock() != null) {
			// When set, a falling-block update is sent at the end of the tick.
			boolean moved = false;

			// basics
			BlockType type = myBoard.getFallingBlock();
			// Centers are floats because the rotation pivot may lie between cells.
			float centerX = myBoard.getFallingBlockCenterX();
			float centerY = myBoard.getFallingBlockCenterY();
			Location[] structure = myBoard.getFallingBlockLocations();

			// Has the player requested a rotation?
			if (rotateLeft || rotateRight) {
				// Offsets are tried in order and the first collision-free one wins. If none fits,
				// the rotation is dropped, but both triggers are still cleared.
				Location[] direction = rotateLeft ? Location.ROTATE_LEFT : Location.ROTATE_RIGHT;

				// Search all possible movements
				for (Location rotationMovement : Location.ROTATION_MOVEMENTS) {
					// rotate and move
					Location[] rotated = Location.rotateAndMove(Arrays.copyOf(structure, structure.length), direction, centerX, centerY,
							rotationMovement.getX(), rotationMovement.getY());

					// check for collisions
					boolean collides = false;
					for (final Location loc : rotated) {
						collides |= myBoard.collides(loc.getX(), loc.getY());
					}

					// If a valid movement without collisions was found ...
					if (!collides) {
						// Update values, including the centers
						centerX += rotationMovement.getX();
						centerY += rotationMovement.getY();
						// The structure is replaced only when an attempt fits.
						structure = rotated;

						// Mark as changed
						moved = true;

						break;
					}
				}

				// Reset both rotation triggers
				rotateLeft = false;
				rotateRight = false;
			}

			// If there is a block directly left or right of a block, it can't be moved left / right.

			// These checks use the structure after any rotation this tick.
			boolean collidesLeft = false;
			boolean collidesRight = false;
			for (Location loc : structure) {
				int x = loc.getX();
				int y = loc.getY();
				collidesLeft |= myBoard.collides(x - 1, y);
				collidesRight |= myBoard.collides(x + 1, y);
			}

			// react to input
			int moveX = 0;

			// If the left key is pressed, try moving left
			if ((nextLeft || fallLeft) && !collidesLeft) {
				// nextLeft is cleared only when the move happens. A blocked press stays pending
				// and fires once the side is free.
				moveX--;
				nextLeft = false;
			}

			// If the right key is pressed, try moving right
			if ((nextRight || fallRight) && !collidesRight) {
				// If left and right are both possible, moveX ends at 0 and both one-shot triggers
				// are consumed.
				moveX++;
				nextRight = false;
			}

			if (moveX != 0) {
				// Update values, centers of course, too
				centerX += moveX;

				// Move everything
				structure = Location.moveArray(structure, moveX, 0);

				// Mark as changed
				moved = true;
			}

			// Any fall step, including a forced one, restarts the fall timer.
			if (fallTicks >= maxFallTicks || fallDown || teleportDown) {
				// reset fallTicks for next move
				fallTicks = 0;

				// Get blocks beneath this block.
				boolean collidesBottom = false;
				// Computed before teleporting; a teleport forces a lock regardless.
				for (final Location loc : structure) {
					collidesBottom |= myBoard.collides(loc.getX(), loc.getY() + 1);
				}

				if (teleportDown) {
					// The returned row count keeps centerY in step with the projected structure.
					// The block then locks in the same tick.
					int distance = Location.projectDown(myBoard, structure);
					centerY += distance;
					collidesBottom = true;
					teleportDown = false;
				}

				// If there is a block directly beneath one of our falling blocks, it can't move further downwards,
				// so it becomes a solid block.
				if (!collidesBottom) {
					// Directly update center
					centerY += 1;

					// We can move so move!
					structure = Location.moveArray(structure, 0, 1);

					// Mark as changed
					moved = true;
				} else {
					// clear the falling block, and don't set it again below for a move in this tick
					updateData(new BoardDataFallingUpdatePacket(side, 0, 0, null));
					moved = false;

					// pack falling block into solid blocks
					int[] solidX = new int[structure.length];
					int[] solidY = new int[structure.length];
					BlockType[] types = new BlockType[structure.length];
					for (int i = 0; i < structure.length; i++) {
						solidX[i] = structure[i].getX();
						solidY[i] = structure[i].getY();
						types[i] = type;
					}

					// The falling block is cleared before its cells become solid, and every cell
					// takes the falling block's type.
					updateData(new BoardDataSolidUpdatePacket(side, solidX, solidY, types));

					// Check anything complete, i.e. all blocks filled.
					Set<Integer> completeRows = new HashSet<>();
					// This must come after the solid update above, because updateData applies it
					// to myBoard and hasBlock then sees the new cells.
					for (int y = 0; y < myBoard.getHeight(); y++) {
						// Reset complete flag for every line
						boolean complete = true;

						for (int x = 0; x < myBoard.getWidth(); x++) {
							complete &= myBoard.hasBlock(x, y);
						}

						// If this flag was never set to false --> complete line
						if (complete) {
							completeRows.add(y);
						}
					}

					// if necessary mark rows as complete
					if (!completeRows.isEmpty()) {
						// Sent only when at least one row is full.
						updateData(new BoardDataMarkRowCompletePacket(side, completeRows));
					}
				}
			}

			// If anything has changed, update the falling block.
			if (moved) {
				updateData(new BoardDataFallingUpdatePacket(side, centerX, centerY, type, structure));
			}
		} else if (fallTicks >= maxFallTicks || fallDown) {
			// With no falling block, spawning waits on the same fall timer.
			fallTicks = 0;

			// Refill and shuffle the bag once it is empty
			if (spawnBag.isEmpty()) {
				for (final BlockType type : spawnBagTypes) {
					for (int i = 0; i < spawnBagSize; i++) {
						spawnBag.add(type);
					}
				}
				Collections.shuffle(spawnBag, rnd);
			}

			// Take the next block from the bag.
			BlockType type = spawnBag.remove(spawnBag.size() - 1);
			// These blocks have different shapes which must be handled. For simplicity reasons we calculate a setX and setY that is applied at
			// every offset.
			int x = myBoard.getWidth() / 2 - 1;
			int y = 0;

			// The spawn column is width/2 - 1, so a 10-wide board spawns at x = 4. The center is
			// shifted by the same x and y as the structure.
			float centerX = x + type.getCenterX();
			float centerY = y + type.getCenterY();

			Location[] structure = type.getStructure();
			Location.moveArray(structure, x, y);

			// Game over test
			boolean collides = false;
			for (final Location loc : structure) {
				collides |= myBoard.collides(loc.getX(), loc.getY());
			}

			// A spawn that collides ends the game instead of placing the block.
			if (collides) {
				updateData(new BoardDataGameOverPacket(side, true));
			} else {
				// Set falling block
				updateData(new BoardDataFallingUpdatePacket(side, centerX, centerY, type, structure));
			}
		}
	}

	// Applies the packet to the board; subclasses may also forward it
	protected void updateData(BoardDataPacket packet) {
		// The base class applies the change only to the local board.
		packet.updateData(myBoard);
	}
}
