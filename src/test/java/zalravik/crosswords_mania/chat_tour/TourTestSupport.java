package zalravik.crosswords_mania.chat_tour;

import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.ScanwordDialogBuilder;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.menu.skanwordsmenu.MenuSkanwords;
import zalravik.crosswords_mania.menu.skanwordsmenu.SkanwordsMenuIssuesList;
import zalravik.crosswords_mania.scanwordgame.GameTestSupport;
import zalravik.crosswords_mania.scanwordgame.SkanwordBoard;
import zalravik.crosswords_mania.scanwordgame.SkanwordGameActivity;

import static org.robolectric.Shadows.shadowOf;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.shownButton;

/**
 * The tournament tab as a user runs it, and a second player who talks to the stand-in server the way the app does.
 */
final class TourTestSupport {

    private TourTestSupport() {
    }

    /** The tournament tab (the fourth page of the scanwords menu), once its first list came. */
    static SkanwordsMenuIssuesList tourPage(MainMenuActivity activity) {
        ViewPager pager = activity.findViewById(R.id.menu_pager);
        MenuSkanwords menu = (MenuSkanwords) MainMenuActivity.mCurrentFragment;
        pager.setCurrentItem(3);
        await(() -> menu.getRegisteredFragment(pager, 3) != null && menu.getRegisteredFragment(pager, 3).getView() != null);
        SkanwordsMenuIssuesList page = menu.getRegisteredFragment(pager, 3);
        await(() -> page.getView().findViewById(R.id.tournamentListView) != null && shown(page, R.id.labelTournamenName).length() > 0);
        return page;
    }

    /** Loads the tournament pack with the tab's button. */
    static void loadPack(SkanwordsMenuIssuesList page) {
        page.getView().findViewById(R.id.btnLoadTourPack).performClick();
        await(() -> page.getView().findViewById(R.id.btnCreateTournament).isShown());
    }

    /** Creates a tournament through the dialog: name, difficulty button (0-based), stake button, "Создать". */
    static void create(MainMenuActivity activity, SkanwordsMenuIssuesList page, String name, int diff, int stake) {
        page.getView().findViewById(R.id.btnCreateTournament).performClick();
        ScanwordDialogBuilder dialog = dialog(activity, ScanwordDialogBuilder.class);
        dialog.tourNameEdit.setText(name);
        ((LinearLayout) dialog.getView().findViewById(R.id.bodySelectDiff)).getChildAt(diff).performClick();
        ((LinearLayout) dialog.getView().findViewById(R.id.bodySelectRateHint)).getChildAt(stake).performClick();
        shownButton(dialog.getView(), "Создать").performClick();
    }

    /** The shown dialog fragment of this class. */
    static <T extends Fragment> T dialog(MainMenuActivity activity, Class<T> type) {
        await(() -> {
            activity.getFragmentManager().executePendingTransactions();
            for (Fragment f : activity.getFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded()) return true;
            return false;
        });
        for (Fragment f : activity.getFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        return null;
    }

    /**
     * Pulls the tournament list down: the layout's refresh listener, which the widget calls when its spinner
     * animation ends (views are not drawn here, so that animation never ends by itself).
     */
    static void pull(SkanwordsMenuIssuesList page) throws Exception {
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeRefreshLayoutTour);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Picks the list tab: 0 own (and joinable), 1 open, 2 rating. */
    static void tab(SkanwordsMenuIssuesList page, int index) {
        ((LinearLayout) page.getView().findViewById(R.id.bodyButtonsSelectPageList)).getChildAt(index).performClick();
    }

    /** The shown row of the tournament list whose texts contain this text, or null. */
    static View row(SkanwordsMenuIssuesList page, String text) {
        ListView list = page.getView().findViewById(R.id.tournamentListView);
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The shown button of a row (or any view) with this text, or null. */
    static Button button(View root, String text) {
        return root == null ? null : shownButton(root, text);
    }

    static String texts(View v) {
        if (!v.isShown()) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The text of a shown view of the tab, or "". */
    static String shown(SkanwordsMenuIssuesList page, int id) {
        TextView v = page.getView().findViewById(id);
        return v != null && v.isShown() ? v.getText().toString() : "";
    }

    static String toast(SkanwordsMenuIssuesList page) {
        return ((TextView) page.getView().findViewById(R.id.toastLabel)).getText().toString();
    }

    /** Presses the tab's "Играть" button: the game the fragment asks Android to start. */
    static Intent play(MainMenuActivity activity, SkanwordsMenuIssuesList page) {
        page.getView().findViewById(R.id.btnGoTourView).performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static ActivityController<SkanwordGameActivity> game(Intent intent) {
        return Robolectric.buildActivity(SkanwordGameActivity.class, intent).setup().windowFocusChanged(true);
    }

    /** Hands the finished game's result to the menu, as Android does when the game closes. */
    static void returnResult(MainMenuActivity activity, ActivityController<SkanwordGameActivity> game, Intent request) {
        shadowOf(activity).receiveResult(request, shadowOf(game.get()).getResultCode(), shadowOf(game.get()).getResultIntent());
        game.pause().stop().destroy();
    }

    /** Types a word's letters on the game's keyboard after tapping the question cell. */
    static void word(SkanwordGameActivity game, int questionX, int questionY, String letters) {
        game.cellClicked(new SkanwordBoard.Position(questionX, questionY));
        GameTestSupport.type(game, letters);
    }

    /** Solves the pack's first scanword (9001: ПИР, ШАГ down; ИВА, РОГ across, crossing them). */
    static void solveFirst(SkanwordGameActivity game) {
        word(game, 0, 0, "пир");
        word(game, 2, 0, "шаг");
        word(game, 0, 1, "в");
        word(game, 0, 2, "о");
    }

    /** The second player: a guest of the stand-in server with a nickname and a generated avatar. */
    static final class Opponent {
        final String base;
        final String id;
        final String key;

        Opponent(GameServer server, String name, String avatar) throws Exception {
            base = server.baseUrl() + "v_3/";
            Map<?, ?> login = new Gson().fromJson(post("login", "net", "", "device_id", "opponent-" + name), Map.class);
            id = (String) login.get("user_id");
            key = (String) login.get("auth_key");
            post("syncex", "snnn", Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
            post("syncex", "atru", avatar);
        }

        TournamentData tour(String request, String... params) throws Exception {
            return new Gson().fromJson(post(request, params), TournamentData.class);
        }

        /** Polls the tournament as the game does, optionally with a chat message. */
        TournamentData info(int idTour, int messages, String message) throws Exception {
            return message == null ? tour("tournament_info", "type", "1", "idTour", "" + idTour, "mc", "" + messages)
                    : tour("tournament_info", "type", "1", "idTour", "" + idTour, "mc", "" + messages,
                    "m", Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        }

        String post(String request, String... params) throws Exception {
            StringBuilder form = new StringBuilder("user_id=" + (id != null ? id : "") + "&auth_key=" + (key != null ? key : ""));
            for (int k = 0; k < params.length; k += 2) {
                form.append('&').append(params[k]).append('=').append(URLEncoder.encode(params[k + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(base + request).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(answer);
            }
            return answer.toString("UTF-8");
        }
    }
}
