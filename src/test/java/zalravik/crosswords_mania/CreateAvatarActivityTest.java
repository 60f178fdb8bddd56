/*
 * Checks the avatar screen against the GameServer. The screen shows an avatar image, and saving
 * stores a ten-digit code in the user data. The activity then finishes with result code 10002.
 */
package zalravik.crosswords_mania;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.menu.page.PagesTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateAvatarActivityTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started before each test and stopped after it, so no test sees another's
        // data.
        server = PagesTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savedAvatarIsTheCodeOfItsParts() {
        PagesTestSupport.startMenu();
        CreateAvatarActivity activity = Robolectric.buildActivity(CreateAvatarActivity.class).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageAvatar)).getDrawable());

        activity.findViewById(R.id.saveAvatarButton).performClick();

        String code = MainDataManager.getInstance().getUserData().getAvatarUrl();
        // The code must be exactly ten digits. The assertion message shows the code that was
        // stored.
        assertTrue(code, code.matches("\\d{10}"));
        assertNotEquals("0000000000", code);
        // shadowOf reads the result code that the activity set before it finished.
        assertEquals(10002, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
