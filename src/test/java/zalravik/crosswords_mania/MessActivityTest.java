/*
 * Checks the message screen against the GameServer. Sending with an empty field is refused with a
 * toast, and sending a text shows a success toast, clears the field and shows the success icon.
 */
package zalravik.crosswords_mania;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;
import zalravik.crosswords_mania.menu.page.PagesTestSupport;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessActivityTest {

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
    public void emptyMessageIsRefusedAndATextIsSent() {
        PagesTestSupport.startMenu();
        MessActivity activity = Robolectric.buildActivity(MessActivity.class).setup().get();
        View send = activity.findViewById(R.id.btn_mess);
        send.performClick();
        // The empty field is refused before anything is sent.
        assertEquals("Введите сначала Ваш текст письма.", ShadowToast.getTextOfLatestToast());

        EditText text = (EditText) activity.findViewById(R.id.editMess);
        text.setText("Спасибо за игру");
        // The same button now sends the text to the server.
        send.performClick();
        assertEquals("Ваше сообщение отправлено!", ShadowToast.getTextOfLatestToast());
        // The field is cleared once the send succeeded.
        assertEquals("", text.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_sucess).getVisibility());
    }
}
