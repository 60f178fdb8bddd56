package zalravik.crosswords_mania.sudoku.gui;

import android.content.Context;

/**
 * Loader of folder details. The sudoku page only creates it; no details are loaded.
 */
public class FolderDetailLoader {

	public FolderDetailLoader(Context context) {
	}
}
