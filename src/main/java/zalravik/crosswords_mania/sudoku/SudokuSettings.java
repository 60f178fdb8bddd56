package zalravik.crosswords_mania.sudoku;

import android.content.SharedPreferences;

/**
 * Sudoku options read from the default preferences. No options screen writes them, so the
 * defaults apply.
 */
public class SudokuSettings {

	/** Colour theme name for ThemeColors.setTheme. */
	public static String theme = "light";

	public static void readPreferences(SharedPreferences preferences) {
		theme = preferences.getString("sudoku_theme", "light");
	}
}
