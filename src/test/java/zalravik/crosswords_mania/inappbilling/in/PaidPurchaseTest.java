/*
 * Runs a purchase of the "hint.50" product while InAppActivity.sPaidForTests is true, with a
 * GameServer started for each test. It checks that the local and server hint counts both rise by
 * 50 and that no purchase is left in the purchases data. The flag is a static field, so tearDown
 * sets it back to false before stopping the server, otherwise later tests in the same process
 * would also run paid.
 */
package zalravik.crosswords_mania.inappbilling.in;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.menu.page.PagesTestSupport;

import static org.junit.Assert.assertEquals;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.userId;

/**
 * Only here is the billing stand-in set to paid: a paid purchase reaches purchaseComplete, the
 * payment request, and the hint count the server gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = PagesTestSupport.startServer();
        InAppActivity.sPaidForTests = true;
    }

    @After
    public void tearDown() {
        InAppActivity.sPaidForTests = false;
        server.stop();
    }

    @Test
    public void paidPurchaseBringsTheServersHints() {
        MainMenuActivity activity = PagesTestSupport.startMenu();
        // The server's hint count before buying is the baseline, for example 20 hints leads to an
        // expected 70 after the purchase.
        int hints = server.hints(userId());
        InAppManager.getInstance().purchaseProduct("hint.50", activity, InAppManager.PurchaseSource.SHOP);

        // The local count is polled until it reaches baseline plus 50; only then are the server
        // total and the empty purchases list checked.
        await(() -> MainDataManager.getInstance().getUserData().getHints() == hints + 50);
        assertEquals(hints + 50, server.hints(userId()));
        assertEquals(0, MainDataManager.getInstance().getPurchasesData().getPurchases().size());
    }
}
