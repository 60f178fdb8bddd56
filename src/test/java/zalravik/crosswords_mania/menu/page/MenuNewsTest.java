/*
 * Checks the news page of MainMenuActivity, opened as menu index 3, against a GameServer that
 * supplies three news items. The tests check that the list fills with the highest id first, that
 * showing the page marks all news read, and that an item's action opens the shop. They also check
 * that the page refills after its view is rebuilt and that the left panel's badge follows the
 * unread count. Tests await the adapter because the list is filled only after the data arrives.
 */
package zalravik.crosswords_mania.menu.page;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ClassSerializable.NewsDataManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;

@RunWith(RobolectricTestRunner.class)
public class MenuNewsTest {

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
    public void newsFillNewestFirstAreReadAndTheShopActionOpensTheShop() {
        MainMenuActivity activity = PagesTestSupport.startMenu();
        activity.openMenu(3);
        final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.news_list);
        await(() -> list.getAdapter() != null);

        assertEquals(3, list.getAdapter().getCount());
        // The first row holds id 3, the highest of the three, which is what the test takes as
        // newest first.
        assertEquals(3, ((NewsDataManager.News) list.getAdapter().getItem(0)).getId());
        // Showing the page has already marked every item read, so the unread count is zero without
        // any row being opened.
        assertEquals(0, MainDataManager.getInstance().getNewsDataManager().getNotReadNewsCount());
        // the oldest news offers the shop
        list.getAdapter().getView(2, null, list).findViewById(R.id.actionButton).performClick();
        assertTrue(MainMenuActivity.mCurrentFragment instanceof MenuShop);
    }

    @Test
    public void aNewsViewBuiltAgainFillsItsListAndLeavesNoListenerWhenThePageGoes() {
        MainMenuActivity activity = PagesTestSupport.startMenu();
        activity.openMenu(3);
        await(() -> ((StickyListHeadersListView) activity.findViewById(R.id.news_list)).getAdapter() != null);
        // the page's view goes and is built again, as on a return from the back stack
        Fragment news = MainMenuActivity.mCurrentFragment;
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view at
        // once, so the new list has to be filled again.
        activity.getSupportFragmentManager().beginTransaction().detach(news).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(news).commitNow();
        final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.news_list);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        // Nothing is asserted after this: the test passes as long as dispatching the update and
        // idling the looper throw nothing once the page is gone.
        activity.openMenu(1);   // the news page is destroyed; a later news update no longer reaches it
        SmappsScanwords.getEventBus().dispatch(new SimpleEvent("EVENT_NEWS_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLeftPanelsNewsBadgeClearsOnceTheNewsAreRead() {
        MainMenuActivity activity = PagesTestSupport.startMenu();
        // Before the page is visited, all three news items are unread and the badge shows 3.
        await(() -> MainDataManager.getInstance().getNewsDataManager().getNotReadNewsCount() == 3);
        assertEquals("3", badgeInOpenedDrawer(activity));

        ListView rows = (ListView) activity.findViewById(R.id.options_list);
        // Options row 3 opens the news page, and the await waits for it to mark the news read.
        rows.performItemClick(null, 3, 3);
        await(() -> MainDataManager.getInstance().getNewsDataManager().getNotReadNewsCount() == 0);
        assertNull(badgeInOpenedDrawer(activity));
    }

    /** Closes and opens the drawer (the host runs no animation): the news row's badge count, or null when it shows none. */
    private static String badgeInOpenedDrawer(MainMenuActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) activity.findViewById(R.id.options_list);
        // ListView keeps children only for visible rows, so the news row at adapter position 3 is
        // found by subtracting the first visible position.
        View row = rows.getChildAt(3 - rows.getFirstVisiblePosition());
        // A visible marker gives its count text; a hidden marker gives null, which is what a
        // cleared badge is checked against.
        return row.findViewById(R.id.markerView).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.markerCount)).getText().toString() : null;
    }
}
