/*
 * Drives the first-start tutorial through the real screens under Robolectric with a local
 * GameServer. A fresh install shows the menu hint, and a download click changes it. Opening the
 * game then walks the overlay steps in a fixed order, each read and dismissed by next(), until
 * using a hint reaches TUTORIAL_COMPLETE. LaterStart seeds the preferences of a finished tutorial,
 * and the second test checks that nothing appears. The helpers find today's issue row by its
 * "Сегодня" text, open the game by replaying the intents Robolectric records, and find the overlay
 * on the window's decor view by its class name.
 */
package zalravik.crosswords_mania.etc;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.etc.TutorialManager.TutorialStep;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.menu.skanwordsmenu.MenuSkanwords;
import zalravik.crosswords_mania.menu.skanwordsmenu.SkanwordsDayListActivity;
import zalravik.crosswords_mania.menu.skanwordsmenu.SkanwordsMenuIssuesList;
import zalravik.crosswords_mania.scanwordgame.SkanwordBoard;
import zalravik.crosswords_mania.scanwordgame.SkanwordGameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.startMenu;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.startServer;
import static zalravik.crosswords_mania.scanwordgame.GameTestSupport.type;

/**
 * The tutorial from the app's first start against the stand-in server: the issues menu's hint, then the
 * game's highlighted steps on scanword 1041 (МЯЧ down from 1,0 with its question at 0,0; РАЙ's question at 2,0).
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	private GameServer server;

	@After
	public void stopServer() {
		// The server is null if the test failed before startServer returned.
		if (server != null) server.stop();
	}

	@Test
	public void aNewUserIsLedFromTheIssuesMenuThroughTheFirstWordInOrder() throws Exception {
		server = startServer();
		MainMenuActivity menu = startMenu();
		SkanwordsMenuIssuesList page = issues(menu);
		TextView hint = menu.findViewById(R.id.tutorialText);
		await(hint::isShown);
		assertEquals("Чтобы начать, загрузите выпуск:\nнажмите «Загрузить» рядом с ним.", hint.getText().toString());

		row(page).findViewById(R.id.downloadButton).performClick();
		// The hint changes once the download finishes.
		await(() -> hint.isShown() && hint.getText().toString().equals("Теперь можно открыть выпуск.\nнажмите на него."));

		SkanwordGameActivity game = openGame(menu, page);
		// The menu's tutorial view is hidden once the game is open, and the game shows its own
		// overlay instead.
		assertFalse(menu.findViewById(R.id.tutorialView).isShown());
		assertEquals("Нажмите на клетку, чтобы выбрать слово.", next(game));
		// (0,0) is МЯЧ's question cell, so clicking it selects that word for typing.
		game.cellClicked(new SkanwordBoard.Position(0, 0));
		assertEquals("Введите букву ответа на клавиатуре.", next(game));
		type(game, "м");
		assertEquals("Допишите слово до конца.", next(game));
		type(game, "яч");
		assertEquals("Слово заполнено! Теперь выберите пустую клетку.", next(game));
		// (2,0) is РАЙ's question cell, the empty word the step asks for.
		game.cellClicked(new SkanwordBoard.Position(2, 0));
		assertEquals("Нажмите на счётчик подсказок, чтобы открыть букву в выбранной клетке.", next(game));
		game.findViewById(R.id.use_hint_button).performClick();
		// Using the hint ends the tutorial and removes the overlay.
		await(() -> step() == TutorialStep.TUTORIAL_COMPLETE);
		assertNull(overlay(game));
	}

	/** An app whose earlier run finished the tutorial. */
	public static class LaterStart extends SmappsScanwords {
		@Override
		public void onCreate() {
			// Written with commit before super.onCreate, so the app reads a finished tutorial on
			// its first start.
			getSharedPreferences("GENERAL_PREFERENCES_NAME", 0).edit().putBoolean("first_app_start", false).commit();
			getSharedPreferences("tutorial", 0).edit().putInt("tutorial_step", TutorialStep.TUTORIAL_COMPLETE.ordinal()).commit();
			super.onCreate();
		}
	}

	@Test
	@Config(application = LaterStart.class)
	public void aLaterStartShowsNoTutorial() throws Exception {
		server = startServer();
		MainMenuActivity menu = startMenu();
		SkanwordsMenuIssuesList page = issues(menu);
		row(page).findViewById(R.id.downloadButton).performClick();
		await(() -> row(page).findViewById(R.id.arrowIcon).isShown());
		assertFalse(menu.findViewById(R.id.tutorialView).isShown());

		SkanwordGameActivity game = openGame(menu, page);
		// Gives any delayed overlay a full second of uptime to appear before checking that none
		// did.
		long end = SystemClock.uptimeMillis() + 1000;
		await(() -> SystemClock.uptimeMillis() > end);
		assertNull(overlay(game));
		assertEquals(TutorialStep.TUTORIAL_COMPLETE, step());
	}

	private static TutorialStep step() {
		return TutorialManager.getInstance().currentTutorialStep();
	}

	/** The new-issues page once today's issue is listed. */
	private static SkanwordsMenuIssuesList issues(MainMenuActivity menu) {
		MenuSkanwords skanwords = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
		ViewPager pager = menu.findViewById(R.id.menu_pager);
		// Waits until the pager has registered page 0 and its list shows today's row.
		await(() -> skanwords.getRegisteredFragment(pager, 0) != null && row(skanwords.getRegisteredFragment(pager, 0)) != null);
		return skanwords.getRegisteredFragment(pager, 0);
	}

	/** Today's issue row. */
	private static View row(SkanwordsMenuIssuesList page) {
		ListView list = page.getListView();
		// While the list is hidden this returns null, so the callers' await keeps polling.
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("Сегодня")) return list.getChildAt(i);
		}
		return null;
	}

	private static String texts(View v) {
		// Gathers the text of every shown TextView under v, depth first and one per line. Hidden
		// views add nothing.
		if (v instanceof TextView && v.isShown()) return ((TextView) v).getText() + "\n";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Taps the downloaded issue, then scanword 1041 in its list, and starts the game they ask for. */
	private static SkanwordGameActivity openGame(MainMenuActivity menu, SkanwordsMenuIssuesList page) {
		ListView list = page.getListView();
		View issue = row(page);
		// performItemClick needs the row's position and item id as well as its view.
		int position = list.getPositionForView(issue);
		list.performItemClick(issue, position, list.getItemIdAtPosition(position));
		// Robolectric records the started activity instead of launching it, so each next screen is
		// built from its intent.
		Intent toList = shadowOf(menu).getNextStartedActivity();
		SkanwordsDayListActivity day = Robolectric.buildActivity(SkanwordsDayListActivity.class, toList).setup().get();
		ListView rows = day.findViewById(R.id.skanwordsList);
		for (int p = 0; p < rows.getCount(); p++) {
			if (((Skanword) rows.getItemAtPosition(p)).getId() == 1041) {
				// The adapter builds a fresh row view to pass as the clicked view, and the
				// position also serves as the id.
				rows.performItemClick(rows.getAdapter().getView(p, null, rows), p, p);
			}
		}
		Intent toGame = shadowOf(day).getNextStartedActivity();
		// The game gets window focus before it is returned, as it would on a device.
		return Robolectric.buildActivity(SkanwordGameActivity.class, toGame).setup().windowFocusChanged(true).get();
	}

	/** The tutorial overlay on the game's window, or null. */
	private static ViewGroup overlay(SkanwordGameActivity game) {
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			// The overlay class is nested in TutorialSequence, hence the match on the "$Overlay"
			// suffix.
			if (decor.getChildAt(i).getClass().getName().endsWith("TutorialSequence$Overlay")) return (ViewGroup) decor.getChildAt(i);
		}
		return null;
	}

	/** Waits for the next highlighted step, taps its "next" button and returns its message. */
	private static String next(SkanwordGameActivity game) {
		await(() -> overlay(game) != null);
		ViewGroup overlay = overlay(game);
		// The overlay's first child holds the message at index 0 and the next button at index 1.
		ViewGroup text = (ViewGroup) overlay.getChildAt(0);
		text.getChildAt(1).performClick();
		// The step counts as dismissed once the overlay is detached from the window.
		await(() -> overlay.getParent() == null);
		return ((TextView) text.getChildAt(0)).getText().toString();
	}

}
