package zalravik.crosswords_mania.menu.skanwordsmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.menu.MainMenuActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

	@After
	public void stopServer() throws Exception {
		if (server != null) server.stop();
		// the sort type is static: a failed sort test must not leave its choice to the next test
		Field sort = SkanwordsMenuIssuesList.class.getDeclaredField("mCurrentSortType");
		sort.setAccessible(true);
		sort.set(null, 0);
	}

	/** Starts the app; with a server, waits until the first page of issues is listed. */
	private SkanwordsMenuIssuesList start(boolean withServer) throws Exception {
		server = startServer();
		if (!withServer) server.stop();
		activity = withServer ? startMenu() : Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		final MenuSkanwords menu = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
		await(() -> menu.getRegisteredFragment((ViewPager) activity.findViewById(R.id.menu_pager), 0) != null);
		SkanwordsMenuIssuesList page = menu.getRegisteredFragment((ViewPager) activity.findViewById(R.id.menu_pager), 0);
		if (withServer) await(() -> row(page, "Сегодня") != null);
		return page;
	}

	/** The shown row of the list whose texts contain this text. */
	private static View row(SkanwordsMenuIssuesList page, String text) {
		ListView list = page.getListView();
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		return null;
	}

	private static String texts(View v) {
		if (v instanceof TextView && v.isShown()) return ((TextView) v).getText() + "\n";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static String emptyText(SkanwordsMenuIssuesList page) {
		TextView label = (TextView) page.getView().findViewById(R.id.emptyIssuesListLabel);
		return label.isShown() ? label.getText().toString() : null;
	}

	private static void chooseSort(MenuSkanwords menu, int which) {
		menu.openSortDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void withNoServerTheListShowsItsEmptyText() throws Exception {
		SkanwordsMenuIssuesList page = start(false);
		await(() -> emptyText(page) != null);
		assertEquals("Выпуски будут загружены,\nкогда появится соединение с Интернет.", emptyText(page));
	}

	@Test
	public void sortDialogShowsOnlyDownloadedIssuesThenAllAgain() throws Exception {
		SkanwordsMenuIssuesList page = start(true);
		MenuSkanwords menu = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
		final ListAdapter before = page.getListView().getAdapter();

		chooseSort(menu, 1);
		await(() -> page.getListView().getAdapter() != before && page.getListView().isShown());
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

		await(() -> row(page, "[ Показать новые выпуски ]") != null);
		assertNull(row(page, "Сегодня"));
	}

	@Test
	public void downloadButtonShowsTheRowProgressUntilTheIssueIsDownloaded() throws Exception {
		SkanwordsMenuIssuesList page = start(true);
		View row = row(page, "Сегодня");
		row.findViewById(R.id.downloadButton).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.downloadButton).getVisibility());

		await(() -> row(page, "Сегодня").findViewById(R.id.arrowIcon).isShown());
		View done = row(page, "Сегодня");
		assertEquals(View.GONE, done.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.downloadButton).getVisibility());
	}
}
