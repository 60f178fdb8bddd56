/*
 * Checks the rating page, opened as menu index 2, against a GameServer. Its common and friends
 * tabs are child fragments of the current fragment whose arguments carry LIST_TYPE, and the
 * helpers find each tab's list by scanning them. Tests await the data, check row contents and
 * on-screen layout, then sign in, reopen the page and use the find-me button to scroll to the
 * user's row.
 */
package zalravik.crosswords_mania.menu.page;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.datamanager.ClassSerializable.RatingDataManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.userId;

@RunWith(RobolectricTestRunner.class)
public class MenuRatingTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = PagesTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static StickyListHeadersListView tab(RatingDataManager.RatingType type) {
        // Only child fragments that already have a view are matched; the LIST_TYPE enum constant
        // is compared with ==, and null is returned when no tab matches, so every await checks for
        // null first.
        for (Fragment f : MainMenuActivity.mCurrentFragment.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments().getSerializable("LIST_TYPE") == type)
                return (StickyListHeadersListView) f.getView().findViewById(R.id.rating_list_ex);
        }
        return null;
    }

    private static RatingDataManager.UsersRating row(StickyListHeadersListView list, int position) {
        // Casts the adapter's item to a rating row; position 0 is the header row, so a place is
        // read from position 1 onward.
        return (RatingDataManager.UsersRating) list.getAdapter().getItem(position);
    }

    @Test
    public void bothTabsFillFromTheServer() {
        PagesTestSupport.startMenu().openMenu(2);
        await(() -> tab(RatingDataManager.RatingType.SCANWORD_COMMON) != null && tab(RatingDataManager.RatingType.SCANWORD_COMMON).getAdapter() != null
                && tab(RatingDataManager.RatingType.SCANWORD_FRIENDS) != null && tab(RatingDataManager.RatingType.SCANWORD_FRIENDS).getAdapter() != null);

        // row 0 is last week's winners, then places from 1
        StickyListHeadersListView all = tab(RatingDataManager.RatingType.SCANWORD_COMMON);
        assertEquals("Анна", row(all, 1).getSocialUser().getUserName());
        assertEquals(1, row(all, 1).getUserPlace());
        // More than five rows shows that the server's list filled the tab beyond the first few
        // places.
        assertTrue(all.getAdapter().getCount() > 5);
        // a guest's friends rating holds only the guest
        StickyListHeadersListView friends = tab(RatingDataManager.RatingType.SCANWORD_FRIENDS);
        // The guest's only friend row is itself, and its id is compared as the string form of the
        // numeric user id.
        assertEquals(String.valueOf(userId()), row(friends, 1).getUserId());
    }

    @Test
    public void tabsAndListShowOnScreen() {
        PagesTestSupport.startMenu().openMenu(2);
        // The await also waits until no layout is pending, so the heights and visible rects read
        // below come from a finished layout pass.
        await(() -> tab(RatingDataManager.RatingType.SCANWORD_COMMON) != null && tab(RatingDataManager.RatingType.SCANWORD_COMMON).getAdapter() != null
                && !tab(RatingDataManager.RatingType.SCANWORD_COMMON).isLayoutRequested());

        View tabs = MainMenuActivity.mCurrentFragment.getView().findViewById(R.id.tab_menu);
        // A non-zero height together with a visible global rect means the tab bar is really laid
        // out on screen.
        assertTrue(tabs.getHeight() > 0 && tabs.getGlobalVisibleRect(new Rect()));
        StickyListHeadersListView all = tab(RatingDataManager.RatingType.SCANWORD_COMMON);
        assertTrue(all.getListChildCount() > 0 && all.getListChildAt(0).getHeight() > 0 && all.getListChildAt(0).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void signedInFindMeScrollsToTheUsersRow() {
        MainMenuActivity activity = PagesTestSupport.startMenu();
        activity.openMenu(2);
        MainMenuActivity.mCurrentFragment.getView().findViewById(R.id.vkAuthButton).performClick();
        await(() -> MainNetworkManager.getInstance().isUserAuthorised());
        // opened again: the rating holds the user's row under the network's id (a new player is last)
        activity.openMenu(2);
        await(() -> {
            StickyListHeadersListView list = tab(RatingDataManager.RatingType.SCANWORD_COMMON);
            return list != null && list.getAdapter() != null && MainNetworkManager.getInstance().getUserAuth().getUserSocialId()
                    .equals(row(list, list.getAdapter().getCount() - 1).getSocialUser().getUserId());
        });
        StickyListHeadersListView all = tab(RatingDataManager.RatingType.SCANWORD_COMMON);
        int mine = all.getAdapter().getCount() - 1;
        // Before find-me is pressed, the user's row lies below the visible rows, so the scroll can
        // be observed.
        assertTrue(all.getLastVisiblePosition() < mine);

        MainMenuActivity.mCurrentFragment.getView().findViewById(R.id.findMeButton).performClick();
        // After the click, the user's row must lie between the first and last visible positions.
        await(() -> all.getFirstVisiblePosition() <= mine && mine <= all.getLastVisiblePosition());
    }
}
