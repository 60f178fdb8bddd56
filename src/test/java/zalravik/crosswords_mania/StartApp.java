package zalravik.crosswords_mania;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.GameServer;
import zalravik.crosswords_mania.menu.MainMenuActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (not a test: its name keeps it out of the test run).
 * Starts the stand-in game server on a free loopback port, points the app at it, lets Robolectric start the
 * manifest's Application and the launcher activity as Android would, and prints the first screen's visible
 * texts from top to bottom. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(0);
        server.start();
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("GENERAL_PREFERENCES_NAME", 0).edit()
                    .putString("server_url", server.baseUrl()).commit();
            MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
            for (int i = 0; i < 60; i++) {   // let the network threads answer and the UI take it in
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            List<Object[]> texts = new ArrayList<>();
            collect(root, new Rect(0, 0, root.getWidth(), root.getHeight()), texts);
            texts.sort((a, b) -> (int) a[0] != (int) b[0] ? (int) a[0] - (int) b[0] : (int) a[1] - (int) b[1]);
            System.out.println("=== " + activity.getTitle() + " ===");
            for (Object[] t : texts) System.out.println(t[2]);
        } finally {
            server.stop();
        }
    }

    private static void collect(View v, Rect screen, List<Object[]> out) {
        if (!v.isShown()) return;
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        if (xy[0] >= screen.right || xy[1] >= screen.bottom || xy[0] + v.getWidth() <= 0 || xy[1] + v.getHeight() <= 0) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(new Object[]{xy[1], xy[0], ((TextView) v).getText().toString().replace('\n', ' ')});
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), screen, out);
        }
    }
}
