package zalravik.crosswords_mania.sudoku.gui;

import android.app.Activity;

/**
 * Sets up the sudoku start menu. The menu (ll_menu in fragment_sudoku) is complete in the layout,
 * so there is nothing more to set up.
 */
public class MenuInitializer {

	public MenuInitializer(Activity activity) {
	}

	public void init() {
	}
}
