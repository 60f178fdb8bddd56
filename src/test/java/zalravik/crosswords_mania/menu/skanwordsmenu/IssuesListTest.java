/*
 * Robolectric tests of the new-issues tab of the scanwords menu and of the screens it opens, run
 * from MainMenuActivity against a local GameServer. start() resets the singletons and, when asked,
 * stops the server so the app meets a closed port. It then builds the menu and waits for page 0 of
 * the ViewPager and, with a server, for the today row. Rows are found by the text of their shown
 * TextViews or by an issue's display label. Activities that a click starts are caught from the
 * shadow's started-activity queue and built by hand. Connectivity changes go through the
 * ConnectivityManager shadow.
 */
package zalravik.crosswords_mania.menu.skanwordsmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.menu.FreePlayActivity;
import zalravik.crosswords_mania.menu.LockedTaskActivity;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.scanwordgame.SkanwordGameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.startMenu;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.startServer;

/**
 * The new-issues tab of the scanwords page, from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuesListTest {

	private GameServer server;
	private MainMenuActivity activity;
	/**
	 * Read by start(); the auto-download test sets it before calling start so the option is on
	 * before the first list load.
	 */
	private boolean autoDownload;

	@After
	public void stopServer() throws Exception {
		// Null when a test failed before start() ran.
		if (server != null) server.stop();
		// the sort type is static: a failed sort test must not leave its choice to the next test
		Field sort = SkanwordsMenuIssuesList.class.getDeclaredField("mCurrentSortType");
		sort.setAccessible(true);
		sort.set(null, 0);
	}

	/** Starts the app; with a server, waits until the first page of issues is listed. */
	private SkanwordsMenuIssuesList start(boolean withServer) throws Exception {
		// Called even for the offline case so that the singletons are reset and the URL is stored;
		// with withServer false the server is stopped right after.
		server = startServer();
		// Set after startServer, because the reset makes a new MainDataManager, and before the
		// menu is built so the first list answer already sees the option.
		if (autoDownload) MainDataManager.getInstance().getOptions().setAutoDownload(true);
		if (!withServer) server.stop();
		// startMenu waits for the daily bonus, which needs the server; offline, the activity is
		// only built.
		activity = withServer ? startMenu() : Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		final MenuSkanwords menu = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
		// The page fragment is registered with the pager after setup, so the test polls for it.
		await(() -> menu.getRegisteredFragment((ViewPager) activity.findViewById(R.id.menu_pager), 0) != null);
		SkanwordsMenuIssuesList page = menu.getRegisteredFragment((ViewPager) activity.findViewById(R.id.menu_pager), 0);
		// The today row appears only after the list answer arrives, so the returned page already
		// shows the first page of issues.
		if (withServer) await(() -> row(page, "Сегодня") != null);
		return page;
	}

	/** The shown row of the list whose texts contain this text. */
	private static View row(SkanwordsMenuIssuesList page, String text) {
		// Returns null while the list is hidden; a row matches when its joined texts contain the
		// text, so "Начато 1 из 3" matches part of a longer line.
		ListView list = page.getListView();
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		return null;
	}

	private static String texts(View v) {
		// Hidden TextViews add nothing, and each shown text ends with a newline, so a hidden label
		// can never make a row match.
		if (v instanceof TextView && v.isShown()) return ((TextView) v).getText() + "\n";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The row of an issue, found by its label. */
	private static View issueRow(SkanwordsMenuIssuesList page, int setId) {
		// The label to look for is the display name the data manager gives the set, compared below
		// for exact equality.
		String name = MainDataManager.getInstance().getSkanwordsDataManager().getSkanwordSetInfoWithId(setId, false).getDisplayName();
		ListView list = page.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(R.id.setLabel);
			if (label != null && label.getText().toString().equals(name)) return list.getChildAt(i);
		}
		return null;
	}

	private static void download(SkanwordsMenuIssuesList page, int setId) {
		issueRow(page, setId).findViewById(R.id.downloadButton).performClick();
		// The row is looked up again on each poll because the list may rebuild its children; a
		// shown arrow icon marks a downloaded issue.
		await(() -> issueRow(page, setId).findViewById(R.id.arrowIcon).isShown());
	}

	/** Saves a scanword of a downloaded issue as the game does: a letter in (started), or every word solved. */
	private static void play(int setId, int index, boolean solve) {
		SkanwordsDataManager data = MainDataManager.getInstance().getSkanwordsDataManager();
		Skanword skanword = data.getSkanwordsForListType(SkanwordsDataManager.TaskListType.ISSUE_TASKS, setId).get(index);
		// All questions are marked solved when solve is true and none are marked solved otherwise;
		// the count is then recomputed from these flags.
		for (Skanword.Question q : skanword.getQuestions()) q.setComplete(solve);
		skanword.calculateFinishedQuestions();
		// One letter in the answers is what makes an unsolved scanword count as started.
		skanword.setAnswers("А", "");
		data.saveSkanwordState(skanword, true);
	}

	private static void click(ListView list, View row) {
		// The item id comes from the adapter for the row's position, as a real tap would pass it.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The last activity the given one started, after the action. */
	private static Intent started(Activity from, Runnable action) {
		while (shadowOf(from).getNextStartedActivity() != null) ;
		// The queue was drained just above, so the intent returned after the action is one it
		// started, or null if it started none.
		action.run();
		return shadowOf(from).getNextStartedActivity();
	}

	/** Pull to refresh, as a drag would end: the layout refreshes and calls its listener. */
	private static void pullToRefresh(SkanwordsMenuIssuesList page) throws Exception {
		// The listener is a private field of the support SwipeRefreshLayout, and
		// setRefreshing(true) does not call it, so it is read here and called by hand.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		page.getCustomSwipeRefreshLayout().setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(page.getCustomSwipeRefreshLayout())).onRefresh();
	}

	/** From the issue's row in the menu to the locked screen of one of its scanwords. */
	private LockedTaskActivity openLocked(SkanwordsMenuIssuesList page, int setId, int crossId) {
		Intent toList = started(activity, () -> click(page.getListView(), issueRow(page, setId)));
		// The intent is not delivered by Robolectric, so the day list is built from it directly.
		SkanwordsDayListActivity dayList = Robolectric.buildActivity(SkanwordsDayListActivity.class, toList).setup().get();
		String title = ((TextView) dayList.findViewById(R.id.text_top_menu)).getText().toString();
		// The title must read "Выпуск от" followed by a day and month separated by a dot.
		assertTrue(title, title.matches("Выпуск от \\d+\\.\\d+"));
		ListView rows = dayList.findViewById(R.id.skanwordsList);
		int p = 0;
		while (((Skanword) rows.getItemAtPosition(p)).getId() != crossId) p++;
		final int position = p;
		// The day list passes the position as the id, unlike click(), which asks the adapter.
		Intent toLocked = started(dayList, () -> rows.performItemClick(rows.getChildAt(position), position, position));
		assertEquals(LockedTaskActivity.class.getName(), toLocked.getComponent().getClassName());
		return Robolectric.buildActivity(LockedTaskActivity.class, toLocked).setup().get();
	}

	private static String emptyText(SkanwordsMenuIssuesList page) {
		TextView label = (TextView) page.getView().findViewById(R.id.emptyIssuesListLabel);
		// Null while the label is hidden, which lets callers poll until the empty text shows.
		return label.isShown() ? label.getText().toString() : null;
	}

	private static void chooseSort(MenuSkanwords menu, int which) {
		menu.openSortDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem picks a choice by index, and the positive button applies it; the sort test
		// uses index 1 to leave only downloaded issues and index 0 to list all again.
		shadowOf(dialog).clickOnItem(which);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void withNoServerTheListShowsItsEmptyText() throws Exception {
		SkanwordsMenuIssuesList page = start(false);
		// The empty label shows only after the failed list load, so the test polls for it.
		await(() -> emptyText(page) != null);
		assertEquals("Выпуски будут загружены,\nкогда появится соединение с Интернет.", emptyText(page));
	}

	@Test
	public void sortDialogShowsOnlyDownloadedIssuesThenAllAgain() throws Exception {
		SkanwordsMenuIssuesList page = start(true);
		MenuSkanwords menu = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
		final ListAdapter before = page.getListView().getAdapter();

		chooseSort(menu, 1);
		// A new adapter marks the re-sorted list; the check on isShown keeps the assertion below
		// from reading a hidden list.
		await(() -> page.getListView().getAdapter() != before && page.getListView().isShown());
		// Nothing is downloaded yet, so the filtered list has no today row.
		assertNull(row(page, "Сегодня"));

		chooseSort(menu, 0);
		await(() -> row(page, "Сегодня") != null);
	}

	@Test
	public void pagingRowListsTheNextIssues() throws Exception {
		SkanwordsMenuIssuesList page = start(true);
		ListView list = page.getListView();
		View next = row(page, "[ Показать следующие выпуски ]");
		assertNotNull(next);
		int position = list.getPositionForView(next);
		list.performItemClick(next, position, list.getItemIdAtPosition(position));

		// The next page trades the paging row for one that returns to the new issues, and drops
		// the today and last-started rows.
		await(() -> row(page, "[ Показать новые выпуски ]") != null);
		assertNull(row(page, "Сегодня"));
		assertNull(row(page, "Последний начатый:"));
		assertNotNull(row(page, "Выпуски сканвордов от:"));
	}

	@Test
	public void downloadButtonShowsTheRowProgressUntilTheIssueIsDownloaded() throws Exception {
		SkanwordsMenuIssuesList page = start(true);
		View row = row(page, "Сегодня");
		row.findViewById(R.id.downloadButton).performClick();
		// The progress bar replaces the button at once, within the click, before any download data
		// arrives.
		assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.downloadButton).getVisibility());

		// Once the arrow shows, the row is fetched again, since the finished row may be a new
		// view.
		await(() -> row(page, "Сегодня").findViewById(R.id.arrowIcon).isShown());
		View done = row(page, "Сегодня");
		assertEquals(View.GONE, done.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.downloadButton).getVisibility());
	}

	@Test
	public void tabHeadersSwitchAndFetchTheStartedAndSolvedLists() throws Exception {
		SkanwordsMenuIssuesList news = start(true);
		download(news, 104);
		download(news, 103);
		for (int set : new int[]{104, 103}) {
			// For each issue, scanword 1 is solved and scanword 0 only started, so each tab below
			// shows one of three.
			play(set, 1, true);
			play(set, 0, false);
		}
		MenuSkanwords menu = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
		ViewPager pager = activity.findViewById(R.id.menu_pager);
		ViewGroup headers = activity.findViewById(R.id.tab_menu);

		// A swipe moves the pager without touching the headers; the header of the current tab is
		// disabled.
		pager.setCurrentItem(1);   // a swipe
		SkanwordsMenuIssuesList started = menu.getRegisteredFragment(pager, 1);
		await(() -> row(started, "[ Все сканворды одним списком ]") != null);
		assertNotNull(row(started, "Начато 1 из 3"));
		assertNull(row(started, "[ Показать следующие выпуски ]"));
		assertFalse(headers.getChildAt(1).isEnabled());
		Intent oneList = started(activity, () -> click(started.getListView(), row(started, "[ Все сканворды одним списком ]")));
		ListView all = Robolectric.buildActivity(SkanwordsDayListActivity.class, oneList).setup().get().findViewById(R.id.skanwordsList);
		// The started list holds scanword 0 of issue 104 and scanword 0 of issue 103.
		assertEquals(2, all.getCount());   // the started one of each issue

		// A header click moves the pager to its tab, enables the header that was current, and
		// disables its own.
		headers.getChildAt(2).performClick();
		SkanwordsMenuIssuesList solved = menu.getRegisteredFragment(pager, 2);
		await(() -> row(solved, "[ Все сканворды одним списком ]") != null);
		assertNotNull(row(solved, "Решено 1 из 3"));
		assertNull(row(solved, "[ Показать следующие выпуски ]"));
		// The solved tab has no last-started row, unlike the started tab.
		assertNull(row(solved, "Последний начатый:"));
		assertEquals(2, pager.getCurrentItem());
		assertTrue(headers.getChildAt(1).isEnabled());
		assertFalse(headers.getChildAt(2).isEnabled());
	}

	@Test
	public void pullToRefreshFetchesTheListAgain() throws Exception {
		SkanwordsMenuIssuesList page = start(true);
		final ListAdapter before = page.getListView().getAdapter();
		pullToRefresh(page);
		// Done when a new adapter is in place and the layout has stopped refreshing.
		await(() -> page.getListView().getAdapter() != before && !page.getCustomSwipeRefreshLayout().isRefreshing());
		assertNotNull(row(page, "Сегодня"));
	}

	@Test
	public void aScanwordsViewBuiltAgainLeavesNoListenerWhenThePageGoes() throws Exception {
		start(true);
		// the page's view goes and is built again, as on a return from the back stack
		Fragment menu = MainMenuActivity.mCurrentFragment;
		// Detaching and attaching the menu fragment destroys its view and builds it again, which
		// registers its listeners a second time.
		activity.getSupportFragmentManager().beginTransaction().detach(menu).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(menu).commitNow();
		activity.openMenu(1);   // the scanwords page is destroyed; a later list update no longer reaches it
		// The test passes as long as this event, handled on the next looper pass, throws nothing
		// on the destroyed page.
		SmappsScanwords.getEventBus().dispatch(new SimpleEvent("UPDATE_ISSUES_LIST"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineListWaitsForInternetAndAFailingServerShowsTheLoadingError() throws Exception {
		server = startServer();
		// Login is done while the server is up, so the offline start below goes straight to the
		// issue list.
		await(() -> MainNetworkManager.getInstance().userLoggedIn());
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored below; a null active network reads as offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		MenuSkanwords menu = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
		await(() -> menu.getRegisteredFragment((ViewPager) activity.findViewById(R.id.menu_pager), 0) != null);
		SkanwordsMenuIssuesList page = menu.getRegisteredFragment((ViewPager) activity.findViewById(R.id.menu_pager), 0);

		await(() -> emptyText(page) != null);
		assertEquals("Выпуски будут загружены,\nкогда появится соединение с Интернет.", emptyText(page));
		assertTrue(activity.findViewById(R.id.noInternetView).isShown());
		View update = activity.findViewById(R.id.updateButton);
		// A width above zero shows the update button has been laid out, not only made visible.
		assertTrue(update.isShown() && update.getWidth() > 0);

		// The network is back but the server is stopped, so the refresh fails and shows the
		// loading-error text instead of the offline one.
		shadowOf(cm).setActiveNetworkInfo(online);
		update.performClick();
		await(() -> ("Произошла ошибка\nпри получении списка выпусков.\nПожалуйста, повторите попытку.").equals(emptyText(page)));
	}

	@Test
	public void autoDownloadOptionDownloadsTodaysIssueOnly() throws Exception {
		autoDownload = true;
		SkanwordsMenuIssuesList page = start(true);
		// Issue 104 is today's; auto-download must fetch it and leave older issue 103 alone.
		await(() -> issueRow(page, 104).findViewById(R.id.arrowIcon).isShown());
		assertFalse(MainDataManager.getInstance().getSkanwordsDataManager().getSkanwordSetInfoWithId(103, false).hasDownloadedFiles());
	}

	@Test
	public void onlyWifiOptionDownloadsNoIssueOverMobileButDoesOverWifi() throws Exception {
		SkanwordsMenuIssuesList page = start(true);
		// Set after start so the first auto-download logic is not involved; only the manual click
		// below is under test.
		MainDataManager.getInstance().getOptions().setOnlyWifi(true);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		SkanwordsSetInfo today = MainDataManager.getInstance().getSkanwordsDataManager().getSkanwordSetInfoWithId(104, false);
		issueRow(page, 104).findViewById(R.id.downloadButton).performClick();
		// Polls until the manager no longer reports this set as downloading, then checks that
		// nothing was saved over mobile.
		await(() -> !MainDataManager.getInstance().setIsDownloading(today));
		assertFalse(today.hasDownloadedFiles());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// On Wi-Fi the same issue downloads, which download() confirms by the row's arrow icon.
		download(page, 104);
	}

	@Test
	public void timerRowCountsDownToTheNextIssueThenTellsItIsReady() throws Exception {
		SkanwordsMenuIssuesList page = start(true);
		// the first start's daily bonus takes the timer row's place until it is taken
		((MenuSkanwords) MainMenuActivity.mCurrentFragment).setShowBodyEveryDay(false, null);
		TextView timer = (TextView) row(page, "Новый выпуск через:").findViewById(R.id.txttimer);
		String first = timer.getText().toString();
		// A fresh count shows as two-digit hours, minutes and seconds.
		assertTrue(first, first.matches("\\d\\d:\\d\\d:\\d\\d"));
		// The text must change while the looper runs, so the timer ticks.
		await(() -> !first.equals(((TextView) row(page, "Новый выпуск через:").findViewById(R.id.txttimer)).getText().toString()));

		// the next issue comes out (set again on each look: a list answer may bring a new tomorrow set)
		Field left = SkanwordsSetInfo.class.getDeclaredField("downloadTimeLeft");
		// The field is private and is written again on each poll because a list answer may replace
		// the tomorrow set with a new object.
		left.setAccessible(true);
		await(() -> {
			try {
				left.setInt(MainDataManager.getInstance().getSkanwordsDataManager().getTomorrowSet(), 0);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
			return row(page, "Выпуск готов! Обновите список.") != null;
		});
		// Once the time left is zero, the row's timer text reads "Готово".
		assertEquals("Готово", ((TextView) row(page, "Выпуск готов! Обновите список.").findViewById(R.id.txttimer)).getText().toString());
	}

	@Test
	public void lastStartedRowOpensTheGame() throws Exception {
		SkanwordsMenuIssuesList news = start(true);
		download(news, 104);
		// Scanword 0 of issue 104 is only started, so it becomes the last-started row on the
		// started tab.
		play(104, 0, false);
		MenuSkanwords menu = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
		ViewPager pager = activity.findViewById(R.id.menu_pager);
		((ViewGroup) activity.findViewById(R.id.tab_menu)).getChildAt(1).performClick();
		SkanwordsMenuIssuesList started = menu.getRegisteredFragment(pager, 1);
		// The started tab fills in later, so the test polls for both the header row and the
		// scanword row.
		await(() -> row(started, "Последний начатый:") != null && row(started, "Сканворд легкий") != null);

		Intent game = started(activity, () -> click(started.getListView(), row(started, "Сканворд легкий")));
		assertEquals(SkanwordGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(Intent.ACTION_EDIT, game.getAction());
		// The game opens for editing with the started scanword's id, 1041.
		assertEquals(1041, game.getIntExtra("cross_id", 0));
	}

	@Test
	public void lockedScanwordOffersVipAVideoAndFreePlay() throws Exception {
		SkanwordsMenuIssuesList page = start(true);
		download(page, 103);
		download(page, 102);

		LockedTaskActivity locked = openLocked(page, 103, 1033);
		// For this scanword the open button is hidden, leaving the premium and video offers.
		assertFalse(locked.findViewById(R.id.openButton).isShown());
		locked.findViewById(R.id.activatePremiumButton).performClick();
		// The purchase cannot be made under the test runner, so a toast reports it and the user
		// stays without VIP.
		await(() -> "Покупка недоступна".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MainDataManager.getInstance().getUserData().isVip());

		locked.findViewById(R.id.openOfferButton).performClick();
		// Taking the video offer ends the locked screen and marks scanword 1033 as free.
		await(locked::isFinishing);
		assertTrue(MainDataManager.getInstance().getSkanwordsDataManager().isSkanwordFree(1033));

		// an older issue's hard scanword has no video: play free instead
		LockedTaskActivity noOffer = openLocked(page, 102, 1023);
		assertFalse(noOffer.findViewById(R.id.openOfferButton).isShown());
		Intent toFree = started(noOffer, () -> noOffer.findViewById(R.id.openButton).performClick());
		FreePlayActivity free = Robolectric.buildActivity(FreePlayActivity.class, toFree).setup().get();
		free.findViewById(R.id.freePlayButton).performClick();
		assertTrue(free.isFinishing());
		// free was built apart from noOffer, so its result is handed over with receiveResult; the
		// locked screen then ends with RESULT_OK.
		shadowOf(noOffer).receiveResult(toFree, shadowOf(free).getResultCode(), null);
		assertTrue(noOffer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(noOffer).getResultCode());
		// Free play does not make the scanword free.
		assertFalse(MainDataManager.getInstance().getSkanwordsDataManager().isSkanwordFree(1023));
	}
}
