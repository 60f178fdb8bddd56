package zalravik.crosswords_mania.menu.page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.datamanager.ClassSerializable.NewsDataManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        assertEquals(3, ((NewsDataManager.News) list.getAdapter().getItem(0)).getId());
        assertEquals(0, MainDataManager.getInstance().getNewsDataManager().getNotReadNewsCount());
        // the oldest news offers the shop
        list.getAdapter().getView(2, null, list).findViewById(R.id.actionButton).performClick();
        assertTrue(MainMenuActivity.mCurrentFragment instanceof MenuShop);
    }
}
