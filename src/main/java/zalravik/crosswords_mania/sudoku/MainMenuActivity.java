/*
 * Shows the sudoku main menu and opens the puzzle list for the type button the user taps. onCreate
 * loads the layout, opens a SudokuDatabase, runs MenuInitializer, wires the three type buttons to
 * onClick and loads the saved settings into SudokuSettings. onClick starts SudokuListActivity with
 * the chosen folder id and then closes this activity. The database lives from onCreate until
 * onDestroy. Two folder ids are kept across recreation by onSaveInstanceState and
 * onRestoreInstanceState.
 */
package zalravik.crosswords_mania.sudoku;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.sudoku.db.SudokuDatabase;
import zalravik.crosswords_mania.sudoku.gui.MenuInitializer;
import zalravik.crosswords_mania.sudoku.gui.SudokuListActivity;

public class MainMenuActivity extends AppCompatActivity implements View.OnClickListener
{
	Animation showAnimation;
	Animation hideAnimation;
	LinearLayout typeButtonLayout;
	LinearLayout menuLayout;
	private long renameFolderId;
	private long deleteFolderId;
	private static final String TAG = "MainMenuActivity";
	private SudokuDatabase database;

	@Override
	public void onClick(View v)
	{
		// Only the three type buttons are handled; clicks from any other view fall through to
		// default and do nothing.
		switch (v.getId()) {
			case R.id.btn_menu_type_1:
			case R.id.btn_menu_type_2:
			case R.id.btn_menu_type_3:
				final Intent listIntent = new Intent(MainMenuActivity.this, SudokuListActivity.class);
				// Each button's tag must be an integer string. A missing tag causes
				// NullPointerException and any other text causes NumberFormatException. The extra
				// is stored as a long.
				listIntent.putExtra("folder_id", Long.parseLong(v.getTag().toString()));
				startActivity(listIntent);
				// Ending this activity removes it from the back stack, so Back from the list does
				// not return to this menu instance.
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sudoku);
		this.setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);
		// Opened once per activity instance and closed in onDestroy.
		database = new SudokuDatabase(getApplicationContext());
		new MenuInitializer(this).init();
		this.findViewById(R.id.btn_menu_type_1).setOnClickListener(this);
		this.findViewById(R.id.btn_menu_type_2).setOnClickListener(this);
		this.findViewById(R.id.btn_menu_type_3).setOnClickListener(this);
		typeButtonLayout = (LinearLayout) this.findViewById(R.id.ll_menu_list_type_btn);
		menuLayout = (LinearLayout) this.findViewById(R.id.ll_menu);
		// Hidden here and again in every onStart, so the type-button row starts hidden on each
		// start.
		typeButtonLayout.setVisibility(View.GONE);
		showAnimation = null;
		hideAnimation = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Settings are read again from the default shared preferences each time the activity is
		// created.
		SudokuSettings.readPreferences(preferences);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}

	@Override
	protected void onRestoreInstanceState(Bundle aSavedInstanceState) {
		super.onRestoreInstanceState(aSavedInstanceState);
		// The keys must match the ones written in onSaveInstanceState; getLong returns 0 when a
		// key is absent.
		renameFolderId = aSavedInstanceState.getLong("mRenameFolderID");
		deleteFolderId = aSavedInstanceState.getLong("mDeleteFolderID");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("mRenameFolderID", renameFolderId);
		outState.putLong("mDeleteFolderID", deleteFolderId);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs on every start, including a return from another activity, so the main menu is
		// always visible and the type row hidden.
		typeButtonLayout.setVisibility(View.GONE);
		menuLayout.setVisibility(View.VISIBLE);
	}
}
