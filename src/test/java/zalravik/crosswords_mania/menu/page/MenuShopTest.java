/*
 * Checks the shop page, opened as menu index 1, against a GameServer. setUp opens it and waits for
 * five rows; the tests then read the server's hint packs, try a refused purchase of "hint.50", and
 * watch a video for one free hint. The activity and list fields are shared by the helper and the
 * tests and are rebuilt for each test by setUp.
 */
package zalravik.crosswords_mania.menu.page;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.datamanager.ClassSerializable.ShopDataManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.userId;

@RunWith(RobolectricTestRunner.class)
public class MenuShopTest {

    private GameServer server;
    private MainMenuActivity activity;
    private StickyListHeadersListView list;

    @Before
    public void setUp() throws Exception {
        server = PagesTestSupport.startServer();
        activity = PagesTestSupport.startMenu();
        activity.openMenu(1);
        list = (StickyListHeadersListView) activity.findViewById(R.id.shop_list);
        // premium row, the server's three hint packs, free hints row
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShopDataManager.Shop.ShopItemsSet.ShopItem item(int position) {
        // Casts the adapter's item at a position to a shop item; positions 1 to 3 are the hint
        // packs.
        return (ShopDataManager.Shop.ShopItemsSet.ShopItem) list.getAdapter().getItem(position);
    }

    @Test
    public void shopListsTheServersHintPacks() {
        // The names are joined and checked with contains, so the packs may come in any order; the
        // joined text is the failure message.
        String names = item(1).getName() + "|" + item(2).getName() + "|" + item(3).getName();
        assertTrue(names, names.contains("50 подсказок") && names.contains("300 подсказок") && names.contains("1000 подсказок"));
    }

    @Test
    public void purchaseIsRefusedAndGrantsNothing() {
        int hints = MainDataManager.getInstance().getUserData().getHints();
        // Picks the row whose id is "hint.50" among positions 1 and 2, falling back to 3 when
        // neither matches.
        int position = "hint.50".equals(item(1).getId()) ? 1 : "hint.50".equals(item(2).getId()) ? 2 : 3;
        // getView builds a fresh row whose buy button carries the adapter's click handling, so
        // clicking it starts the purchase without scrolling the list.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.buyButton).performClick();

        // The refusal arrives as a toast; after it, no purchase is recorded and both the local and
        // server hint counts keep their starting value.
        await(() -> "Покупка недоступна".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MainDataManager.getInstance().getPurchasesData().getPurchases().isEmpty());
        assertEquals(hints, MainDataManager.getInstance().getUserData().getHints());
        assertEquals(hints, server.hints(userId()));
    }

    @Test
    public void watchedVideoGivesOneHint() {
        int hints = server.hints(userId());
        // findViewById on the activity returns the first view with this id in the hierarchy; the
        // test expects that button to start the video offer.
        activity.findViewById(R.id.buyButton).performClick();

        await(() -> server.hints(userId()) == hints + 1);
        assertEquals(hints + 1, MainDataManager.getInstance().getUserData().getHints());
        // No alert dialog may exist at all after the video, shown or not.
        assertNull("no 'no offers' dialog after a shown video", ShadowAlertDialog.getLatestAlertDialog());
    }
}
