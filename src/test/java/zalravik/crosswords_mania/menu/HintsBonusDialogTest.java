/*
 * Drives the daily hint bonus through the main menu against a GameServer. A row button on the
 * first page of the scanwords pager opens HintsBonusDialog, a card is scratched, and the bonus is
 * then taken as is, taken doubled after a video, or taken after the dialog was dismissed and
 * opened again. Each test reads the win from MainDataManager's daily bonus and the server's hint
 * count first. It then awaits the server reaching the expected total and checks that the local
 * count matches. The tests reach the dialog and the menu through the static
 * HintsBonusDialog.mDialogView and MainMenuActivity.mCurrentFragment.
 */
package zalravik.crosswords_mania.menu;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.menu.page.PagesTestSupport;
import zalravik.crosswords_mania.menu.skanwordsmenu.MenuSkanwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.userId;

@RunWith(RobolectricTestRunner.class)
public class HintsBonusDialogTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = PagesTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the first card of the daily bonus from the issue list's row, as on a first start; returns the dialog's root. */
    private static View scratchFirstCard(MainMenuActivity activity) throws Exception {
        // The cast needs the current page to be MenuSkanwords; any other page throws
        // ClassCastException here.
        MenuSkanwords menu = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
        // The pager's first page may not be registered yet when the menu starts, so the list is
        // taken only after the await succeeds.
        await(() -> menu.getRegisteredFragment((ViewPager) activity.findViewById(R.id.menu_pager), 0) != null);
        ListView list = menu.getRegisteredFragment((ViewPager) activity.findViewById(R.id.menu_pager), 0).getListView();
        await(() -> PagesTestSupport.shownButton(list, "Получить") != null);
        PagesTestSupport.shownButton(list, "Получить").performClick();
        // Clicking the row's button fills the static dialog view; waiting until it is shown keeps
        // the card click from landing on a view that is not displayed yet.
        await(() -> HintsBonusDialog.mDialogView != null && HintsBonusDialog.mDialogView.isShown());
        HintsBonusDialog.mDialogView.findViewById(R.id.scratch_1).performClick();
        // The latest dialog's decor view is returned so that callers can search buttons across the
        // whole dialog window, not only inside the dialog's own view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void dailyBonusIsScratchedTakenAndCounted() throws Exception {
        MainMenuActivity activity = PagesTestSupport.startMenu();
        // The win is read before scratching; with 10 hints on the server and a win of 5, taking
        // the bonus should leave 15.
        final int win = MainDataManager.getInstance().getDailyBonus().getWin();
        final int hints = server.hints(userId());
        Button take = PagesTestSupport.shownButton(scratchFirstCard(activity), "Забрать");
        assertNotNull(take);
        take.performClick();

        await(() -> server.hints(userId()) == hints + win);
        assertEquals(hints + win, MainDataManager.getInstance().getUserData().getHints());
    }

    @Test
    public void aWatchedVideoDoublesTheBonus() throws Exception {
        MainMenuActivity activity = PagesTestSupport.startMenu();
        final int win = MainDataManager.getInstance().getDailyBonus().getWin();
        final int hints = server.hints(userId());
        // The doubling button is pressed instead of the take button, so a win of 5 should add 10.
        PagesTestSupport.shownButton(scratchFirstCard(activity), "Удвоить").performClick();

        await(() -> server.hints(userId()) == hints + 2 * win);
        assertEquals(hints + 2 * win, MainDataManager.getInstance().getUserData().getHints());
        TextView done = (TextView) HintsBonusDialog.mDialogView.findViewById(R.id.hintsReceivedLabel);
        // The label must begin with the doubled amount; the actual text is the assertion message,
        // so a failure shows what was written.
        assertTrue(done.getText().toString(), done.getText().toString().startsWith("Вам начислено " + 2 * win));
    }

    @Test
    public void aReopenedBonusShowsItsScratchedCardAndIsTaken() throws Exception {
        MainMenuActivity activity = PagesTestSupport.startMenu();
        final int win = MainDataManager.getInstance().getDailyBonus().getWin();
        final int hints = server.hints(userId());
        scratchFirstCard(activity);
        // the dialog goes without the bonus being taken (the app was closed), and the bonus row opens it again
        for (android.app.Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof HintsBonusDialog) ((HintsBonusDialog) f).dismiss();
        // Pending fragment transactions are run at once so the dismissal has finished before the
        // row button is clicked again.
        activity.getFragmentManager().executePendingTransactions();
        MenuSkanwords menu = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
        ListView list = menu.getRegisteredFragment((ViewPager) activity.findViewById(R.id.menu_pager), 0).getListView();
        await(() -> PagesTestSupport.shownButton(list, "Получить") != null);
        PagesTestSupport.shownButton(list, "Получить").performClick();
        await(() -> HintsBonusDialog.mDialogView != null && HintsBonusDialog.mDialogView.isShown());
        // No card is scratched this time: the reopened dialog is expected to offer the take button
        // straight away.
        Button take = PagesTestSupport.shownButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Забрать");
        assertNotNull(take);
        take.performClick();

        // The reopened bonus is counted once, so the total is baseline plus one win, not two.
        await(() -> server.hints(userId()) == hints + win);
        assertEquals(hints + win, MainDataManager.getInstance().getUserData().getHints());
    }
}
