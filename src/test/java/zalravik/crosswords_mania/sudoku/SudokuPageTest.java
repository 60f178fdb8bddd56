/*
 * Robolectric tests of the sudoku list page, run against a GameServer whose base URL is written
 * into the shared preferences. One test reaches the page from a row of the main menu's options
 * panel, and one from a difficulty button on the sudoku start screen. A third saves a game that is
 * in progress straight into SudokuDatabase, then clears it from its row and checks both the
 * refreshed row and the stored cell. Each row is built fresh from the list adapter by label.
 */
package zalravik.crosswords_mania.sudoku;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.sudoku.db.SudokuDatabase;
import zalravik.crosswords_mania.sudoku.gui.SudokuListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SudokuPageTest {

	/**
	 * Builds row position from the adapter with no view to reuse, so the text comes from the
	 * current data rather than a stale view.
	 */
	private static String label(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.setLabel)).getText().toString();
	}

	@Test
	public void theLeftPanelRowOpensThePageWhoseThreeTabsListTheirPuzzles() throws Exception {
		// The server is started before the activity is built, so the page can reach it through the
		// stored server_url.
		GameServer server = new GameServer(0);
		server.start();
		try {
			RuntimeEnvironment.getApplication().getSharedPreferences("GENERAL_PREFERENCES_NAME", 0).edit()
					.putString("server_url", server.baseUrl()).commit();
			zalravik.crosswords_mania.menu.MainMenuActivity main =
					Robolectric.buildActivity(zalravik.crosswords_mania.menu.MainMenuActivity.class).setup().get();
			ListView panel = (ListView) main.findViewById(R.id.options_list);
			// A click only reaches the list's listener when a row view is passed, so one is made
			// with getView for position 6, the seventh row.
			panel.performItemClick(panel.getAdapter().getView(6, null, panel), 6, 6);

			ListView list = (ListView) main.findViewById(R.id.android_list);
			// The tab of the difficulty being shown is expected to be disabled, here the easy one.
			assertFalse(main.findViewById(R.id.tab_menu_easy).isEnabled());
			assertEquals(5, list.getCount());
			// Each tab shows five rows and begins at its own id: easy at id0, medium at id5, hard
			// at id10.
			assertEquals("id0 не начат", label(list, 0));
			main.findViewById(R.id.tab_menu_medium).performClick();
			assertEquals(5, list.getCount());
			assertEquals("id5 не начат", label(list, 0));
			main.findViewById(R.id.tab_menu_hard).performClick();
			assertEquals(5, list.getCount());
			assertEquals("id10 не начат", label(list, 0));
		} finally {
			// Runs even when an assertion fails, so the server never outlives the test.
			server.stop();
		}
	}

	@Test
	public void theStartScreenOpensTheListOfTheChosenDifficulty() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.btn_menu_type_2).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();

		SudokuListActivity page = Robolectric.buildActivity(SudokuListActivity.class, next).setup().get();
		// btn_menu_type_2 is expected to lead to the medium list, so that tab is disabled and its
		// first row is id5.
		assertFalse(page.findViewById(R.id.tab_menu_medium).isEnabled());
		assertEquals("id5 не начат", label((ListView) page.findViewById(R.id.android_list), 0));
	}

	@Test
	public void clearingAPlayedPuzzleFromItsRowStartsItAfresh() {
		SudokuDatabase database = new SudokuDatabase(RuntimeEnvironment.getApplication());
		SudokuGame game = database.getSudoku(1);
		game.setValue(0, 5);
		game.state = SudokuGame.STATE_PLAYING;
		// 60000 ms is one minute, which the row shows as 00:01:00.
		game.time = 60000;
		database.updateSudoku(game);

		SudokuListActivity page = Robolectric.buildActivity(SudokuListActivity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.android_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Продолжительность: 00:01:00", ((TextView) row.findViewById(R.id.setScore)).getText().toString());
		row.findViewById(R.id.imageView_delete).performClick();
		// The dialog is posted to the main looper, so the looper must be drained before
		// getLatestDialog can return it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_positive).performClick();
		// Drained again so that the clearing and the list refresh run before the row is rebuilt.
		shadowOf(Looper.getMainLooper()).idle();

		// The earlier row view still holds the old text, so the row is built again.
		row = list.getAdapter().getView(0, null, list);
		assertEquals("id0 не начат", ((TextView) row.findViewById(R.id.setLabel)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.imageView_delete).getVisibility());
		assertEquals(0, database.getSudoku(1).getValue(0));
	}
}
