package zalravik.crosswords_mania.sudoku.gui;

import android.content.Context;

/**
 * Which puzzle states a list shows.
 */
public class SudokuListFilter {

	public boolean notStarted = true;
	public boolean playing = true;
	public boolean solved = true;

	public SudokuListFilter(Context context) {
	}
}
