package zalravik.crosswords_mania.sudoku;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SudokuRulesTest {

	static final String PUZZLE = "..9....76.....6..............36.9.18..73...4.....146.21....7.2..8...29.32..4.....";
	static final String SOLUTION = "549831276871246395362975481423659718617328549958714632136597824784162953295483167";

	@Test
	public void aDigitAlreadyInItsRowColumnOrBoxBreaksTheRules() {
		SudokuGame game = new SudokuGame(PUZZLE, PUZZLE);
		game.setValue(0, 7);   // row 0 has a given 7 (cell 7), column 0 and box 0 have none
		assertTrue(game.hasConflict(0));
		assertTrue(game.hasConflict(7));
		game.setValue(0, 2);   // column 0 has a given 2 (cell 72)
		assertTrue(game.hasConflict(0));
		game.setValue(0, 0);
		game.setValue(10, 9);  // box 0 has a given 9 (cell 2), row 1 and column 1 have none
		assertTrue(game.hasConflict(10));
		game.setValue(10, 7);  // its solution digit
		assertFalse(game.hasConflict(10));
	}

	@Test
	public void aFullBoardIsSolvedOnlyWithoutConflicts() {
		SudokuGame game = new SudokuGame(PUZZLE, SOLUTION);
		assertTrue(game.isSolved());
		game.setValue(0, 8);   // two 8s now in row 0
		assertFalse(game.isSolved());
		game.setValue(0, 0);
		assertFalse(game.isSolved());
	}
}
