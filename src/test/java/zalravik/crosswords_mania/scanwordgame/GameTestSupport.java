package zalravik.crosswords_mania.scanwordgame;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager.TaskListType;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;
import zalravik.crosswords_mania.etc.AdsManager;
import zalravik.crosswords_mania.etc.TutorialManager;
import zalravik.crosswords_mania.menu.skanwordsmenu.SkanwordsDayListActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.network.RequestCompletionBlock;

import static org.robolectric.Shadows.shadowOf;
import static zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager.TaskListDirrectionType.TOP_DIRRECTION;

/**
 * What the game tests share: a new user with today's issue (104) of the stand-in server downloaded, the
 * issue's scanword list, and a user's taps on the board and the in-game keyboard.
 */
public final class GameTestSupport {

    static final int ISSUE = 104;

    private GameTestSupport() {
    }

    /** Fresh singletons, the stand-in server, and the issue downloaded as the issues menu does it. */
    static GameServer startWithIssue() throws Exception {
        for (Class<?> c : new Class<?>[]{MainNetworkManager.class, MainDataManager.class, UserUpdatesManager.class,
                TutorialManager.class, AdsManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        AdsManager.mRewardedVideoAd = null;   // a video another test loaded would turn the shop into the video offer
        MainDataManager.getInstance();   // made here first: the network thread's login would make one of its own at the same time
        GameServer server = new GameServer(0);
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(MainDataManager.GENERAL_PREFERENCES_NAME, 0).edit()
                .putString("server_url", server.baseUrl()).commit();
        final AtomicReference<Boolean> listed = new AtomicReference<>();
        MainNetworkManager.getInstance().requestIssuesListExecWithCompleteBlock(TaskListType.ISSUE_TASKS, TOP_DIRRECTION,
                new RequestCompletionBlock() {
                    @Override
                    public void complete(boolean ok) {
                        listed.set(ok);
                    }

                    @Override
                    public void error() {
                    }
                }, null);
        await(() -> listed.get() != null);
        await(() -> MainDataManager.getInstance().getDailyBonus() != null);   // the first start's config and sync
        SkanwordsSetInfo info = MainDataManager.getInstance().getSkanwordsDataManager().getSkanwordSetInfoWithId(ISSUE, false);
        final AtomicInteger progress = new AtomicInteger();
        MainDataManager.getInstance().downloadSetWithId(null, info, p -> {
            if (p == 100 || p < 0) progress.set(p);
        }, new HashMap<String, String>());
        await(() -> progress.get() != 0);
        if (progress.get() != 100) throw new AssertionError("issue not downloaded");
        return server;
    }

    /** The issue's scanword list as the issues menu opens it. */
    static ActivityController<SkanwordsDayListActivity> issueList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkanwordsDayListActivity.class)
                .putExtra("LIST_TYPE", TaskListType.ISSUE_TASKS)
                .putExtra("ISSUE_ID", ISSUE)
                .putExtra("LIST_TITLE", "Выпуск")
                .putExtra("SKANWORDS_OVER", MainDataManager.getInstance().getSkanwordsDataManager().getSkanwordSetInfoWithId(ISSUE, false));
        return Robolectric.buildActivity(SkanwordsDayListActivity.class, intent).setup();
    }

    /** Taps the scanword's row in the issue list and starts the game the list asked for. */
    static ActivityController<SkanwordGameActivity> open(int crossId) {
        SkanwordsDayListActivity list = issueList().get();
        ListView rows = list.findViewById(R.id.skanwordsList);
        for (int p = 0; p < rows.getCount(); p++) {
            if (((Skanword) rows.getItemAtPosition(p)).getId() == crossId) {
                rows.performItemClick(rows.getAdapter().getView(p, null, rows), p, p);
            }
        }
        Intent started = shadowOf(list).getNextStartedActivity();
        ActivityController<SkanwordGameActivity> game = Robolectric.buildActivity(SkanwordGameActivity.class, started)
                .setup().windowFocusChanged(true);
        idle();
        return game;
    }

    /** A finger tap on the board cell (x, y), through the view's touch handling. */
    static void tapCell(SkanwordGameActivity game, int x, int y) {
        SkanwordImageView board = game.findViewById(R.id.game_board);
        float cell = 30f * board.getRenderScale();
        float[] at = {(x + 0.5f) * cell, (y + 0.5f) * cell};
        board.getImageMatrix().mapPoints(at);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Presses and releases the in-game key of each letter. */
    public static void type(Activity game, String letters) {
        for (char c : letters.toCharArray()) {
            Button key = key(game, String.valueOf(c).toLowerCase());
            long t = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 1, 1, 0));
            idle();
        }
    }

    /** The key of the in-game keyboard with this text. */
    static Button key(Activity game, String text) {
        List<ViewGroup> rows = new ArrayList<>();
        rows.add(game.findViewById(R.id.playKeyboard));
        for (int r = 0; r < rows.size(); r++) {
            for (int i = 0; i < rows.get(r).getChildCount(); i++) {
                View v = rows.get(r).getChildAt(i);
                if (v instanceof ViewGroup) rows.add((ViewGroup) v);
                else if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
            }
        }
        throw new AssertionError("no key " + text);
    }

    /**
     * Solves a scanword of the stand-in's data/scanwords.txt by typing its words, in the order that file lists
     * them, at the question cells the stand-in lays them out at (4x3 blocks side by side, then 2-row strips).
     */
    static void solve(SkanwordGameActivity game, int crossId) throws Exception {
        String line = null;
        for (String l : Files.readAllLines(new File("stubs/stubserver/data/scanwords.txt").toPath(), StandardCharsets.UTF_8)) {
            if (l.startsWith("sw " + crossId + " ")) line = l;
        }
        String[] groups = line.substring(line.indexOf(' ', line.indexOf(' ', 3) + 1) + 1).split(" / ");
        int bx = 0, y = 3;
        for (String group : groups) {
            String[] w = group.trim().split(" ");
            if (w.length == 4) {
                int[][] cells = {{bx, 0}, {bx + 2, 0}, {bx, 1}, {bx, 2}};
                for (int i = 0; i < 4; i++) word(game, cells[i][0], cells[i][1], w[i]);
                bx += 4;
            } else {
                word(game, 0, y, w[0]);
                word(game, 0, y + 1, w[1]);
                y += 2;
            }
        }
    }

    /**
     * Taps a question cell, which puts the cursor on the first empty cell of its answer, and types the word's
     * letters for its empty cells (the cursor skips the solved ones).
     */
    static void word(SkanwordGameActivity game, int questionX, int questionY, String word) {
        game.cellClicked(new SkanwordBoard.Position(questionX, questionY));
        SkanwordBoard board = SkanwordGameActivity.sGetSkanwordBoard();
        Skanword.Answer a = board.getBoxes()[questionX][questionY].getQuestions().get(0).getAnswer();
        boolean down = board.getBoxes()[questionX][questionY].getQuestions().get(0).getQuestionData().isVerticalOrientation();
        for (int k = 0; k < word.length(); k++) {
            if (letterAt(down ? a.getX() : a.getX() + k, down ? a.getY() + k : a.getY()).equals(" ")) {
                type(game, word.substring(k, k + 1));
            }
        }
    }

    /** The dialogs the activity shows now. */
    static List<DialogFragment> dialogs(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        idle();
        List<DialogFragment> out = new ArrayList<>();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) out.add((DialogFragment) f);
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String letterAt(int x, int y) {
        return SkanwordGameActivity.sGetSkanwordBoard().getBoxes()[x][y].getLatterResponse();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static float[] matrixValues(SkanwordImageView board) {
        float[] v = new float[9];
        Matrix m = new Matrix(board.getImageMatrix());
        m.getValues(v);
        return v;
    }
}
