/*
 * Tests swaps, line counts and move finding on small boards filled by the board helper. A swap
 * stays only when it makes a line of three; countConjunctivePieces counts like pieces from a start
 * cell in one direction, itself included; getPossibleMove gives the piece to move, or null.
 */
package lorriRa.gphone.game;

import static org.junit.Assert.*;

import java.util.LinkedList;

import org.junit.Test;

public class BoardTest {

	private static Board board(int[][] values) {
		// The width comes from the first row, so every row must be as long.
		Board b = new Board(values.length, values[0].length);
		for (int r = 0; r < values.length; r++)
			for (int c = 0; c < values[0].length; c++)
				b.setPieceAt(r, c, new DataPiece(values[r][c], r, c));
		return b;
	}

	@Test
	public void swapIsKeptOnlyWhenItMakesALineOfThree() {
		Board b = board(new int[][] { { 1, 0, 1, 1 }, { 2, 3, 4, 5 }, { 3, 4, 5, 6 } });
		assertTrue(b.tryExchangePiece(0, 0, 0, 1));
		assertEquals(0, b.pieceAt(0, 0).pieceValue());
		assertEquals(1, b.pieceAt(0, 1).pieceValue());
		assertEquals(1, b.pieceAt(0, 1).col());
		assertEquals(3, b.countConjunctivePieces(0, 1, DirectivePointer.RIGHT));
		assertEquals(3, b.countConjunctivePieces(0, 3, DirectivePointer.LEFT));
		// The swap turns row 0 into 0,1,1,1; the 0 at the left has nothing equal below it.
		assertEquals(1, b.countConjunctivePieces(0, 0, DirectivePointer.DOWN));

		assertFalse(b.tryExchangePiece(1, 0, 1, 1));
		assertEquals(2, b.pieceAt(1, 0).pieceValue());
		assertEquals(3, b.pieceAt(1, 1).pieceValue());
		// Row 1 would read 3,2,4,5 and no column gains three, so both pieces go back with their
		// columns restored.
		assertEquals(0, b.pieceAt(1, 0).col());
	}

	@Test
	public void verticalSwapMakesAColumnLine() {
		Board b = board(new int[][] { { 1, 2, 3 }, { 4, 1, 5 }, { 1, 6, 0 }, { 1, 4, 2 } });
		assertTrue(b.tryExchangePiece(1, 0, 1, 1));
		// Column 0 becomes 1,1,1,1 yet the count from row 1 downward is 3, since it goes one way
		// only.
		assertEquals(3, b.countConjunctivePieces(1, 0, DirectivePointer.DOWN));
	}

	@Test
	public void possibleMoveIsFoundOrNull() {
		LinkedList<DataPiece> move = board(new int[][] { { 0, 0, 1 }, { 2, 3, 0 }, { 4, 5, 6 } })
				.getPossibleMove();
		assertEquals(1, move.size());
		assertEquals(1, move.getFirst().row());
		// The 0 at (1,2) can move up beside the two 0s of row 0.
		assertEquals(2, move.getFirst().col());

		move = board(new int[][] { { 0, 1, 0 }, { 2, 0, 3 }, { 4, 5, 6 } }).getPossibleMove();
		assertEquals(1, move.getFirst().row());
		assertEquals(1, move.getFirst().col());

		assertNull(board(new int[][] { { 0, 1, 2 }, { 3, 4, 5 }, { 6, 0, 1 } }).getPossibleMove());

		// the column scan resumes at the gap: 1,2,1,2 down column 0 and a 2 beside the third row
		move = board(new int[][] { { 1, 10 }, { 2, 11 }, { 1, 2 }, { 2, 12 } }).getPossibleMove();
		assertEquals(2, move.getFirst().row());
		assertEquals(1, move.getFirst().col());
	}
}
