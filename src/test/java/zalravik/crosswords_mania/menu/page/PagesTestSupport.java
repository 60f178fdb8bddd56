package zalravik.crosswords_mania.menu.page;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import stubserver.GameServer;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.AdsManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app against the stand-in game server on a free loopback port, as a new user.
 */
public final class PagesTestSupport {

    private PagesTestSupport() {
    }

    /** Starts the server and points the app at it; the singletons outlive each test's Application. */
    public static GameServer startServer() throws Exception {
        for (Class<?> c : new Class<?>[]{MainNetworkManager.class, MainDataManager.class, UserUpdatesManager.class, AdsManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        GameServer server = new GameServer(0);
        server.start();
        pointAt(server.baseUrl());
        return server;
    }

    /** Points the app's requests at this base URL. */
    public static void pointAt(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainDataManager.GENERAL_PREFERENCES_NAME, 0).edit()
                .putString("server_url", url).commit();
    }

    /** A started loopback server that answers every request with the body given for its path. */
    public static HttpServer serve(Function<String, byte[]> body) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            byte[] answer = body.apply(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        http.start();
        return http;
    }

    /** The main menu, once the first login, config and sync (with its daily bonus) are done. */
    public static MainMenuActivity startMenu() {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        await(() -> MainDataManager.getInstance().getDailyBonus() != null);
        return activity;
    }

    public static int userId() {
        return Integer.parseInt(MainNetworkManager.getInstance().getUserAuth().getUserId());
    }

    /** Runs the main thread (and its frames) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown button with this text under root, or null. */
    public static Button shownButton(View root, String text) {
        if (root instanceof Button && root.isShown() && text.equals(((Button) root).getText().toString()))
            return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = shownButton(((ViewGroup) root).getChildAt(i), text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
