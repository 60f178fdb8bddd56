/*
 * Exercises MainMenuActivity under Robolectric, with a GameServer for each test. The tests cover
 * the launch page and its tabs, signing in and out from the left panel, the feedback mail intent,
 * the version dialogs driven by the server's config, and the rate prompt's launch and day
 * thresholds kept in the AppHelper preferences. They also cover left-panel analytics events and
 * the notification permission request. The helpers search Robolectric's shown dialogs or the
 * logged analytics events and return null when nothing matches, so tests can await them or
 * assertNull on them.
 */
package zalravik.crosswords_mania.menu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServer;
import zalravik.crosswords_mania.AppHelper;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.menu.page.PagesTestSupport;
import zalravik.crosswords_mania.menu.skanwordsmenu.MenuSkanwords;
import zalravik.crosswords_mania.network.MainNetworkManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	/**
	 * One day in milliseconds, 86,400,000; the long operand makes it a long, so products such as 4
	 * * DAY stay long when subtracted from the current time.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Data string that both the version lock dialog's button and the rate prompt's rate button are
	 * expected to open.
	 */
	private static final String MARKET = "market://details?id=zalravik.crosswords_mania";

	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = PagesTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void launcherOpensTheScanwordsPageWithItsFourTabs() {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Idling the main looper runs the work posted during startup before the tabs are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(MainMenuActivity.mCurrentFragment instanceof MenuSkanwords);
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tab_menu);
		String[] titles = {"НОВЫЕ", "НАЧАТЫЕ", "РЕШЕННЫЕ", "ТУРНИР"};
		assertEquals(titles.length, tabs.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			assertEquals(titles[i], tab.getText().toString());
			assertTrue(tab.isShown());
		}
		// the first tab is the current one
		assertFalse(tabs.getChildAt(0).isEnabled());
	}

	@Test
	public void signInFromTheLeftPanelShowsTheProfileAndSignOutTheGuest() {
		MainMenuActivity menu = PagesTestSupport.startMenu();
		final View panel = menu.findViewById(R.id.left_panel);
		// The guest's id is kept so that it can be compared after sign-in, and again with the
		// guest label after sign-out.
		final int guest = PagesTestSupport.userId();

		panel.findViewById(R.id.authVKButton).performClick();
		await(() -> panel.findViewById(R.id.userPanel).getVisibility() == View.VISIBLE);
		assertEquals("Тестовый Пользователь", ((TextView) panel.findViewById(R.id.userNameLabel)).getText().toString());
		assertEquals(View.GONE, panel.findViewById(R.id.authorisePanel).getVisibility());
		// the server joined the VK user to the account
		assertEquals(guest, PagesTestSupport.userId());

		panel.findViewById(R.id.exitIcon).performClick();
		// After sign-out the panel falls back to the guest label, built from the same id as before
		// sign-in.
		await(() -> ("Гость №" + guest).equals(((TextView) panel.findViewById(R.id.guestNumberLabel)).getText().toString()));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.authorisePanel).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.userPanel).getVisibility());
		assertFalse(MainNetworkManager.getInstance().isUserAuthorised());
	}

	@Test
	public void feedbackRowWritesToSupportWithUserAndDevice() {
		MainMenuActivity menu = PagesTestSupport.startMenu();
		((ListView) menu.findViewById(R.id.options_list)).performItemClick(null, 5, 5);

		// The started activity wraps the mail intent in EXTRA_INTENT, as a chooser does, so the
		// mail itself is read from that extra.
		Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
		// The subject carries the user id and the app's device id inside brackets, separated by a
		// vertical bar.
		assertEquals("Сканворд Мания (Android) [" + PagesTestSupport.userId() + "|" + SmappsScanwords.getAppDeviceId() + "]",
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void configBuildsShowTheInformDialogThenTheLockDialog() {
		// With these version values the config leads to the inform dialog, which has a "Позже"
		// button; with 70 and 70 below it leads to the lock dialog instead.
		server.setVersions(0, 70, "Вышла новая версия");
		PagesTestSupport.startMenu();
		await(() -> versionDialog("Вышла новая версия") != null);
		AlertDialog inform = versionDialog("Вышла новая версия");
		assertEquals("Позже", inform.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		server.setVersions(70, 70, "Эта версия устарела");
		// Requesting the config again with no completion block makes the running activity read the
		// new versions without being restarted.
		MainNetworkManager.getInstance().requestConfigExecWithCompleteBlock(null);
		await(() -> versionDialog("Эта версия устарела") != null);
		AlertDialog lock = versionDialog("Эта версия устарела");
		// The lock replaces the inform dialog, cannot be cancelled, and stays showing after its
		// positive button opens the store.
		assertFalse(inform.isShowing());
		assertFalse(shadowOf(lock).isCancelable());
		lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(MARKET, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(lock.isShowing());
	}

	/**
	 * Returns the showing AlertDialog whose message equals the text, or null; String.valueOf turns
	 * a missing message into "null", so it never matches.
	 */
	private static AlertDialog versionDialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void ratePromptAfterFiveLaunchesAndThreeDaysAndItsThreeButtons() {
		SharedPreferences prefs = AppHelper.getPreferences(RuntimeEnvironment.getApplication());
		// Seeded state: version code 70, three launches counted, and first launch four days ago,
		// which meets the day threshold, so only the launch count keeps the prompt away at first.
		prefs.edit().putInt(AppHelper.KEY_VERSION_CODE, 70).putLong(AppHelper.KEY_LAUNCH_COUNT, 3)
				.putLong(AppHelper.KEY_DATE_FIRST_LAUNCH, System.currentTimeMillis() - 4 * DAY).commit();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertNull(launch(menu, false));    // the start was the 4th launch

		// The fifth launch shows the prompt; pressing "later" records a reminder, so the sixth
		// launch shows nothing until the reminder date is moved three days back.
		launch(menu, true).findViewById(R.id.rateLater).performClick();
		assertNull(launch(menu, true));     // reminded less than 2 days ago
		prefs.edit().putLong(AppHelper.KEY_DATE_REMINDER_PRESSED, System.currentTimeMillis() - 3 * DAY).commit();

		launch(menu, true).findViewById(R.id.rate).performClick();
		assertEquals(MARKET, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// Once rate has been pressed, further launches show no prompt.
		assertNull(launch(menu, true));

		// Clearing the rate-clicked flag brings the prompt back, so the third button can be
		// tested; that button sets the don't-show flag, and no prompt follows.
		prefs.edit().putBoolean(AppHelper.KEY_RATE_CLICKED, false).commit();
		PagesTestSupport.shownButton(launch(menu, true).getWindow().getDecorView(), "Нет, спасибо").performClick();
		assertTrue(prefs.getBoolean(AppHelper.KEY_DONT_SHOW, false));
		assertNull(launch(menu, true));
	}

	/** The rate prompt shown now (after one more launch when launchFirst), or null. */
	private static Dialog launch(MainMenuActivity menu, boolean launchFirst) {
		// appLaunched counts one more launch and may show the prompt; the looper is idled so the
		// prompt exists before the search, which picks the dialog holding a rateLater view.
		if (launchFirst)
			AppHelper.appLaunched(menu);
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.rateLater) != null)
				return d;
		return null;
	}

	@Test
	public void leftPanelClicksReachTheAnalytics() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Clearing earlier events means that only events logged after this click are searched.
		FirebaseAnalytics.clearLoggedEvents();
		menu.findViewById(R.id.panelHintsButton).performClick();
		await(() -> category("click_menu_leftpanel_hints") != null);
		assertEquals("user_category", category("click_menu_leftpanel_hints"));
	}

	/**
	 * Returns the category parameter of the first logged event with this name, or null when none
	 * was logged yet, which the await relies on.
	 */
	private static String category(String event) {
		for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents())
			if (e.name.equals(event))
				return e.params.getString("category");
		return null;
	}

	@Test
	public void theMenuAsksToPostNotifications() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// The exact array equality requires the last permission request to ask for post
		// notifications only.
		assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
				shadowOf(menu).getLastRequestedPermission().requestedPermissions);
	}
}
