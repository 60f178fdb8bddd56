package zalravik.crosswords_mania.sudoku.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.etc.TopActivityManager;
import zalravik.crosswords_mania.menu.page.MenuSudoku;

/**
 * The puzzles of the folder given by the extra "folder_id", shown by the MenuSudoku page. The page
 * shows its dialog on the top activity, so this is one.
 */
public class SudokuListActivity extends AppCompatActivity implements TopActivityManager.TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sudoku_list);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.sudoku_list_container, new MenuSudoku()).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The page opens on folder 1; its tab for the wanted folder switches it.
		LinearLayout tabs = (LinearLayout) getSupportFragmentManager()
				.findFragmentById(R.id.sudoku_list_container).getView().findViewById(R.id.tab_menu);
		tabs.getChildAt((int) getIntent().getLongExtra("folder_id", 1) - 1).performClick();
	}
}
