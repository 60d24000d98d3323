package com.taltanor.tetris.board;

import com.taltanor.tetris.BlockType;
import com.taltanor.tetris.Side;

import java.util.Set;

public class BoardDataRowCompletePacket implements BoardDataPacket {

	public Side side;

	public BoardDataRowCompletePacket() {
		
	}
	
	public BoardDataRowCompletePacket(Side side) {
		this.side = side;
	}
	
	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public void updateData(BoardData board) {
		BlockType[][] blocks = board.getBlocks();
		
		// Delete complete rows
		Set<Integer> completeRows = board.getCompleteRows();
		board.giveScore(completeRows.size());
		if (completeRows.size() >= 4) {
			board.giveScore(1); // 4 lines at once
									// give extra 1 score
		}
		// Move down old rows
		int row = board.getHeight() - 1; // target row
		int checkRow; // checked row, may already be == row
		for (checkRow = board.getHeight() - 1; row >= 0; checkRow--) {
			// There is a complete row at checkRow?
			// Skip those rows 
			while (completeRows.contains(checkRow)) {
				checkRow--;
			}

			if (checkRow >= 0) {
				// Copy data from checkRow to row
				for (int x = 0; x < board.getWidth(); x++) {
					blocks[x][row] = blocks[x][checkRow];
				}
			} else {
				// checkRow is out of bounds, this is only
				// above the board,
				// fill target row with null otherwise
				for (int x = 0; x < board.getWidth(); x++) {
					blocks[x][row] = null;
				}
			}

			row--; // Check upper row next
		}

		// Reset completeRows
		completeRows.clear();
	}

}
