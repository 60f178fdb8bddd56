/*
 * Plays scanwords 1041 to 1043 of the downloaded issue end to end through SkanwordGameActivity,
 * against a GameServer that startWithIssue starts before each test and tearDown stops after it.
 * Each test opens a scanword from the issue list the way a user would, acts through taps, keys,
 * dialogs and the activity's own methods, then checks the board, the user's data in
 * MainDataManager, the dialogs shown and the activities started. The board is held in a static
 * that SkanwordGameActivity exposes, so the helpers always read the scanword opened last. Some
 * tests also go through AdsManager, sounds, shared preferences and the sync queue.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager.TaskListType;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.etc.AdsManager;
import zalravik.crosswords_mania.etc.SoundsManager;
import zalravik.crosswords_mania.menu.HintForVideoDialog;
import zalravik.crosswords_mania.menu.skanwordsmenu.SkanwordsDayListActivity;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalravik.crosswords_mania.datamanager.ClassSerializable.ShopDataManager.ShopProductType.MINI_SHOP;
import static zalravik.crosswords_mania.scanwordgame.GameTestSupport.*;

/**
 * Playing a scanword of the stand-in server's downloaded issue, one test per job of the game.
 * Scanword 1041 is the 4x3 block МЯЧ (down from 1,0), РАЙ (down from 3,0), ЯМА (across from 1,1),
 * ЧАЙ (across from 1,2), with its questions at 0,0 / 2,0 / 0,1 / 0,2 and the keyword М М Р.
 */
@RunWith(RobolectricTestRunner.class)
public class SkanwordGameTest {

    /**
     * One server per test; tearDown stops it, so its port and data are never shared between tests.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = startWithIssue();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The scanword of the board shown now; after a second open it belongs to the new activity.
     */
    private static Skanword skanword() {
        return SkanwordGameActivity.sGetSkanwordBoard().getCurrentSkanword();
    }

    /**
     * The user's hint count, which the hint, shop, video and keyword bonus paths change.
     */
    private static int hints() {
        return MainDataManager.getInstance().getUserData().getHints();
    }

    @Test
    public void theBoardIsDrawnAndAPictureQuestionOpensFullSizeOnADoubleTap() {
        SkanwordGameActivity game = open(1043).get();
        SkanwordImageView board = game.findViewById(R.id.game_board);
        assertNotNull(board.getDrawable());
        Skanword.Question picture = null;
        // Keeps the last question that is not text. Scanword 1043 must have one, or reading its
        // position throws.
        for (Skanword.Question q : skanword().getQuestions()) {
            if (!q.getQuestionData().getQuestionValue().isTextQuestion()) picture = q;
        }
        int x = picture.getQuestionData().getX(), y = picture.getQuestionData().getY();
        tapCell(game, x, y);
        assertEquals("Картинка", text(game.getWindow().getDecorView(), R.id.questionText));
        long t = SystemClock.uptimeMillis();
        // Maps the cell's centre from bitmap units (30 per cell times the render scale) into view
        // coordinates through the image matrix, as tapCell does. For cell 1,0 at render scale 2
        // that gives 90,30 before the matrix is applied.
        float cell = 30f * board.getRenderScale();
        float[] at = {(x + 0.5f) * cell, (y + 0.5f) * cell};
        board.getImageMatrix().mapPoints(at);
        // Each event moves t on by 40 ms, so the two down-up pairs on the same point make a double
        // tap on the picture cell.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t += 40, action, at[0], at[1], 0));
        }
        idle();
        assertEquals(View.VISIBLE, game.findViewById(R.id.body_preview_image).getVisibility());
        assertNotNull(((ImageView) game.findViewById(R.id.preview_image)).getDrawable());
        // Back first closes the full-size preview instead of leaving the game.
        game.onBackPressed();
        assertEquals(View.GONE, game.findViewById(R.id.body_preview_image).getVisibility());
    }

    @Test
    public void lettersGoInFromTheKeyboardAndACorrectWordIsCheckedMarkedAndSounded() {
        // Collects the shadow of each MediaPlayer that is created, so the last one shows which
        // sound played.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Gives every data source empty media info, so ShadowMediaPlayer accepts the game's
        // sounds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> players.add(shadow));
        SkanwordGameActivity game = open(1041).get();
        int score = MainDataManager.getInstance().getUserData().getScoreScanwords();

        tapCell(game, 0, 1);                          // the question of ЯМА: cursor on its first cell
        assertEquals(View.VISIBLE, game.findViewById(R.id.playKeyboard).getVisibility());
        assertEquals(skanword().getQuestions().get(2).getQuestionData().getQuestionValue().getOriginal(),
                text(game.getWindow().getDecorView(), R.id.questionText));
        // Я goes to 1,1 and Х to 2,1, so ЯМА is not complete yet.
        type(game, "ЯХ");
        assertEquals("Х", letterAt(2, 1));
        key(game, "Удалить").performClick();        // backspace: back one cell and clear it
        assertEquals(" ", letterAt(2, 1));
        // МА fills 2,1 and 3,1 and completes ЯМА.
        type(game, "МА");
        assertTrue(skanword().getQuestions().get(2).isComplete());
        // The questions button shows how many questions are left: four in all, one of them solved,
        // gives 3.
        assertEquals("3", text(game.getWindow().getDecorView(), R.id.questions_list_button));
        // A solved word earns one point, which is shown in a toast and added to the user's
        // scanword score.
        assertEquals("+1 очко", text(ShadowToast.getLatestToast().getView(), R.id.setLabel));
        assertEquals(score + 1, MainDataManager.getInstance().getUserData().getScoreScanwords());
        assertEquals(R.raw.word_correct, players.get(players.size() - 1).getSourceResId());

        game.cellClicked(new SkanwordBoard.Position(0, 2));   // ЧАЙ
        // After Ч at 1,2 and a space at 2,2, the cursor has moved on to 3,2.
        type(game, "Ч");
        key(game, "Пробел").performClick();         // a space is an empty cell, the cursor goes on
        assertEquals(new SkanwordBoard.Position(3, 2), SkanwordGameActivity.sGetSkanwordBoard().getHighlightLetter());
        key(game, "Скрыть").performClick();
        assertEquals(View.GONE, game.findViewById(R.id.playKeyboard).getVisibility());
    }

    @Test
    public void theBoardZoomsAndADragPansItAndHidesTheKeyboard() {
        SkanwordGameActivity game = open(1043).get();
        SkanwordImageView board = game.findViewById(R.id.game_board);
        // Volume up acts as a zoom key and raises the board's render scale.
        float scale = board.getRenderScale();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(board.getRenderScale() > scale);
        // Tapping a cell shows the keyboard, which the drag must then hide.
        tapCell(game, 1, 0);
        board.layout(0, 0, 120, 120);                 // a view smaller than the board, so it can pan
        // translate(0, 0) runs after the new layout, so the matrix is settled before its x
        // translation (index 2 of the matrix values) is read.
        board.translate(0, 0);
        float before = matrixValues(board)[2];
        long t = SystemClock.uptimeMillis();
        // A drag from x 100 to x -100 in 20-pixel steps, one every 20 ms; moving left must lower
        // the x translation.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
        for (int i = 1; i <= 10; i++) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 - 20 * i, 60, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, -100, 60, 0));
        assertTrue(matrixValues(board)[2] < before);
        assertEquals(View.GONE, game.findViewById(R.id.playKeyboard).getVisibility());
    }

    /** Zooms the board as far as it goes; returns the scale reached: the bitmap's scale times the view matrix's. */
    private static float mostZoom(SkanwordGameActivity game) {
        SkanwordImageView board = game.findViewById(R.id.game_board);
        // Asks for far more zoom than the board allows, so the result is the largest zoom it
        // reaches.
        board.setRenderScale(100f);
        return board.getRenderScale() * matrixValues(board)[0];
    }

    @Test
    public void aTapZoomsBackInAfterAnotherZoomAndARefreshKeepsTheZoomBeyondTheBitmapScale() {
        SkanwordGameActivity game = open(1043).get();
        SkanwordImageView board = game.findViewById(R.id.game_board);
        tapCell(game, 1, 0);
        // The render scale after a tap is the value a later cell choice has to return to.
        float tapped = board.getRenderScale();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(board.getRenderScale() != tapped);
        // Choosing another cell after the volume-key zoom brings the render scale back to the
        // tapped value.
        game.cellClicked(new SkanwordBoard.Position(2, 1));
        assertEquals(tapped, board.getRenderScale(), 0.0001f);

        float most = mostZoom(game);
        assertTrue(matrixValues(board)[0] > 1.01f);         // zoomed past the bitmap's largest scale
        board.refresh();                                   // as when the soft keyboard comes or goes
        // After refresh, the bitmap scale times the matrix scale must be the same as before, so
        // the extra matrix zoom is not lost.
        assertEquals(most, board.getRenderScale() * matrixValues(board)[0], 0.0001f);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeThePreviousAndNextButtonsMoveBetweenQuestions() {
        SkanwordGameActivity game = open(1041).get();
        // In landscape the top back button is hidden.
        assertEquals(View.GONE, game.findViewById(R.id.btn_top_back).getVisibility());
        game.cellClicked(new SkanwordBoard.Position(0, 0));
        // Next goes from the first question to the second in list order, and previous goes back to
        // the first.
        game.findViewById(R.id.btn_top_questionNext).performClick();
        assertEquals(skanword().getQuestions().get(1), SkanwordGameActivity.sGetSkanwordBoard().getHightlightQuestion());
        game.findViewById(R.id.btn_top_questionPrevious).performClick();
        assertEquals(skanword().getQuestions().get(0), SkanwordGameActivity.sGetSkanwordBoard().getHightlightQuestion());
    }

    @Test
    public void aHintOpensTheLetterForOneHintAndWithoutHintsTheMiniShopOpens() {
        SkanwordGameActivity game = open(1041).get();
        int before = hints();
        game.findViewById(R.id.use_hint_button).performClick();        // no cell chosen
        // With no cell chosen, a message dialog asks for one; it is closed before the test goes
        // on.
        assertTrue(dialogText(game).contains("Выберите клетку"));
        last(dialogs(game)).dismiss();

        game.cellClicked(new SkanwordBoard.Position(2, 0));             // РАЙ
        // A hint on РАЙ opens its first letter, Р at 3,0, marks that cell as hint-opened and costs
        // one hint, which the button's label then shows.
        game.findViewById(R.id.use_hint_button).performClick();
        assertEquals("Р", letterAt(3, 0));
        assertTrue(SkanwordGameActivity.sGetSkanwordBoard().getBoxes()[3][0].isHintOpen());
        assertEquals(before - 1, hints());
        assertEquals(String.valueOf(before - 1), text(game.getWindow().getDecorView(), R.id.use_hint_button));

        game.findViewById(R.id.open_shop_button).performLongClick();   // shows the button's label only
        // The long click must not spend a hint or open a letter.
        assertEquals(" ", letterAt(1, 0));
        assertEquals(before - 1, hints());

        // Takes away every hint, so the next hint click opens the mini shop.
        MainDataManager.getInstance().addUserHints(-hints(), false);
        await(() -> MainDataManager.getInstance().getShopDataManager().getShopItemsOfType(MINI_SHOP) != null);   // the shop info of the first start
        game.findViewById(R.id.use_hint_button).performClick();
        DialogFragment shop = last(dialogs(game));
        ListView list = shop.getView().findViewById(R.id.miniShopList);
        assertTrue(MainDataManager.getInstance().getShopDataManager().getShopItemsOfType(MINI_SHOP).size() > 0);
        View row = null;
        // Uses the first row that has a buy button and skips rows without one.
        for (int p = 0; p < list.getAdapter().getCount() && row == null; p++) {
            View v = list.getAdapter().getView(p, null, list);
            if (v.findViewById(R.id.buyButton) != null) row = v;
        }
        row.findViewById(R.id.buyButton).performClick();                // the billing stand-in answers unpaid
        idle();
        // The purchase is answered unpaid, so no hints are added.
        assertEquals(0, hints());
    }

    @Test
    public void withoutHintsTheFreeHintButtonOffersAVideoThatGivesOneHint() {
        SkanwordGameActivity game = open(1041).get();
        AdsManager.getInstance().init(game);            // as the main menu does at the app's start
        // Polls for up to 15 seconds until a rewarded video has loaded.
        await(() -> AdsManager.getInstance().hasRewardedVideo(false));
        MainDataManager.getInstance().addUserHints(-hints(), false);
        // With no hints, the free hint button offers the video in a HintForVideoDialog.
        game.findViewById(R.id.watchVideoButton).performClick();
        DialogFragment offer = last(dialogs(game));
        assertTrue(offer instanceof HintForVideoDialog);
        offer.getView().findViewById(R.id.btn_positive).performClick();   // "Смотреть"
        idle();
        // Watching the video gives exactly one hint; the hint button shows it, and another
        // HintForVideoDialog reports it.
        assertEquals(1, hints());
        assertEquals("1", text(game.getWindow().getDecorView(), R.id.use_hint_button));
        assertTrue(last(dialogs(game)) instanceof HintForVideoDialog && dialogText(game).contains("1 подсказка"));
    }

    @Test
    public void anInterstitialShowsOnlyWhenDueAndTheNextOneLoadsBehindIt() {
        SkanwordGameActivity game = open(1041).get();
        AdsManager ads = AdsManager.getInstance();
        ads.init(game);                                 // as the main menu does at the app's start
        await(ads::hasInterstitialVideo);
        // ads_show_time is the time of the last ad; set to now, no interstitial is due yet.
        SharedPreferences.Editor prefs = SmappsScanwords.getPreferencesEditor("GENERAL_PREFERENCES_NAME");
        prefs.putLong("ads_show_time", new Date().getTime()).commit();   // an ad was shown just now
        assertFalse(ads.showInterstitial(game));
        prefs.putLong("ads_show_time", 1).commit();                      // long ago
        // With ads turned off the show is refused too, and a refused show must not use up the
        // loaded ad.
        MainDataManager.getInstance().getUserData().setAdsOff(true);
        assertFalse(ads.showInterstitial(game));
        assertTrue(ads.hasInterstitialVideo());          // not spent
        MainDataManager.getInstance().getUserData().setAdsOff(false);
        // Once it is due and ads are allowed, the ad shows.
        assertTrue(ads.showInterstitial(game));
        idle();                                          // shown and closed, the next one requested at the show loads
        assertTrue(ads.hasInterstitialVideo());
    }

    @Test
    public void theQuestionsListShowsSolvedAndUnsolvedAndTakesTheChoiceBackToTheBoard() {
        ActivityController<SkanwordGameActivity> controller = open(1041);
        SkanwordGameActivity game = controller.get();
        // ЯМА is solved and ЧАЙ gets two of its letters, so the list has one solved question and
        // one partly filled.
        word(game, 0, 1, "ЯМА");
        word(game, 0, 2, "ЧА");
        game.findViewById(R.id.questions_list_button).performClick();
        // The list is started for a result; its intent builds QuestionsActivity here and is used
        // again when the choice is handed back.
        Intent toList = shadowOf(game).getNextStartedActivityForResult().intent;
        QuestionsActivity list = Robolectric.buildActivity(QuestionsActivity.class, toList).setup().get();
        StickyListHeadersListView rows = list.findViewById(R.id.questions_list_ex);
        // keyword row, the 3 unsolved questions, the solved one
        assertEquals(5, rows.getAdapter().getCount());
        View keywordRow = rows.getAdapter().getView(0, null, rows.getWrappedList());
        // One cell for each of the keyword's three letters.
        assertEquals(3, ((LinearLayout) keywordRow.findViewById(R.id.keywordLayout)).getChildCount());
        // Row 3 is ЧАЙ among the unsolved rows, and it shows the two letters typed.
        View chai = rows.getAdapter().getView(3, null, rows.getWrappedList());
        LinearLayout letters = chai.findViewById(R.id.letters);
        assertEquals("Ч", text(letters.getChildAt(0), R.id.letter_text));
        assertEquals("А", text(letters.getChildAt(1), R.id.letter_text));
        View yama = rows.getAdapter().getView(4, null, rows.getWrappedList());
        // The solved ЯМА, in the last row, has its question text struck through.
        assertTrue((((TextView) yama.findViewById(R.id.question_text)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        rows.getWrappedList().performItemClick(keywordRow, 0, 0);   // the keyword row is no question to go to
        assertFalse(list.isFinishing());
        // Choosing the ЧАЙ row closes the list.
        rows.getWrappedList().performItemClick(chai, 3, 3);
        assertTrue(list.isFinishing());
        // The list's result is handed back to the game directly, and pause and resume let the game
        // apply it before the highlighted question is checked.
        shadowOf(game).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.pause().resume();
        assertEquals(skanword().getQuestions().get(3).getId(),
                SkanwordGameActivity.sGetSkanwordBoard().getHightlightQuestion().getId());
    }

    @Test
    public void guessingTheKeywordShowsTheBonusDialogThatGivesAHint() {
        SkanwordGameActivity game = open(1041).get();
        // МЯЧ and ЯМА are solved first, so that the single Р typed next completes the keyword.
        word(game, 0, 0, "МЯЧ");
        word(game, 0, 1, "ЯМА");
        int before = hints();
        word(game, 2, 0, "Р");                         // the last keyword letter
        DialogFragment bonus = last(dialogs(game));
        assertTrue(bonus instanceof KeywordHintBonusDialog);
        LinearLayout keyword = bonus.getView().findViewById(R.id.keywordLayout);
        assertEquals("М", text(keyword.getChildAt(0), R.id.letter_text));
        assertEquals("Р", text(keyword.getChildAt(2), R.id.letter_text));
        // Taking the bonus adds one hint, and a message dialog confirms it.
        bonus.getView().findViewById(R.id.btn_positive).performClick();
        idle();
        assertEquals(before + 1, hints());
        assertTrue(dialogText(game).contains("Начислено 1 подсказку"));
    }

    @Test
    public void finishingTheThirdScanwordOfTheIssueShowsTheScoreAndGrantsTheBonus() throws Exception {
        // The first two scanwords of the issue are each solved in their own activity; each gives
        // one point per question and ends by starting GameFinishActivity.
        for (int id : new int[]{1041, 1042}) {
            int score = MainDataManager.getInstance().getUserData().getScoreScanwords();
            ActivityController<SkanwordGameActivity> controller = open(id);
            solve(controller.get(), id);
            // a point for each word, the keyword's and the last one's too
            assertEquals(score + skanword().getQuestions().size(), MainDataManager.getInstance().getUserData().getScoreScanwords());
            assertEquals(GameFinishActivity.class.getName(),
                    shadowOf(controller.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
            // Ends the activity's whole life before the next scanword opens.
            controller.pause().stop().destroy();
        }
        int before = hints();
        ActivityController<SkanwordGameActivity> controller = open(1043);
        solve(controller.get(), 1043);
        assertEquals(before + 5, hints());             // the bonus for the third solved scanword of the issue
        Intent finish = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The finish screen is told the issue id through the set_id extra.
        assertEquals(ISSUE, finish.getIntExtra("set_id", 0));
        GameFinishActivity screen = Robolectric.buildActivity(GameFinishActivity.class, finish).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals("Вы получили бонус: 5", text(root, R.id.bonus_text));
        assertTrue(text(root, R.id.totalEarnedRatingPoints).startsWith("260 "));   // level 3: 250 + 10 answers
        // The new scanword button closes the finish screen with RESULT_OK.
        screen.findViewById(R.id.newScanwordButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aScanwordLeftHalfDoneIsResumedAndListedAsStartedAndItsProgressQueuedForSync() {
        ActivityController<SkanwordGameActivity> controller = open(1041);
        // МЯЧ is solved and РАЙ is left at РА, so one of the four questions is solved and 3,2
        // stays empty.
        word(controller.get(), 0, 0, "МЯЧ");
        word(controller.get(), 2, 0, "РА");
        controller.get().onBackPressed();              // the keyboard goes first
        controller.get().onBackPressed();
        // Pause, stop and destroy come before the checks, which read the half-done state through
        // the started list, the issue list and the sync queue.
        controller.pause().stop().destroy();

        List<Skanword> started = MainDataManager.getInstance().getSkanwordsDataManager()
                .getSkanwordsForListType(TaskListType.STARTED_TASKS, ISSUE);
        // The scanword is now first in the issue's started list.
        assertEquals(1041, started.get(0).getId());
        SkanwordsDayListActivity list = issueList().get();
        ListView rows = list.findViewById(R.id.skanwordsList);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Решено 1 из 4", text(row, R.id.progressLabel));
        // the solved word went into the progress the next sync sends
        assertTrue(new Gson().toJson(UserUpdatesManager.getInstance().takeUpdates()).contains("\"answers\":\"   МЯЧ"));

        // Opening it again restores the typed letters, including А at 3,1 that came from РА, and
        // leaves 3,2 empty.
        open(1041);
        assertEquals("М", letterAt(1, 0));
        assertEquals("А", letterAt(3, 1));
        assertEquals(" ", letterAt(3, 2));
        assertTrue(skanword().getQuestions().get(0).isComplete());
    }

    @Test
    public void theSoundIdsWrittenAsNumbersAreTheRawSounds() throws Exception {
        // Each SoundsManager constant has to equal the raw resource id generated for its sound.
        assertEquals(R.raw.hourly_bonus, SoundsManager.SOUND_BONUS_SCRATCH);
        assertEquals(R.raw.hourly_bonus_ding, SoundsManager.SOUND_BONUS_SCRATCH_REST);
        assertEquals(R.raw.hint_letter, SoundsManager.SOUND_HINT_LETTER);
        assertEquals(R.raw.win, SoundsManager.SOUND_WIN);
        assertEquals(R.raw.word_correct, SoundsManager.SOUND_WORD_CORRECT);
        // Each of these raw sounds has to open and hold at least one byte.
        for (int raw : new int[]{R.raw.win, R.raw.word_correct, R.raw.hint_letter, R.raw.definite, R.raw.intuition}) {
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(raw)) {
                assertTrue(in.read() >= 0);
            }
        }
    }

    /**
     * The last dialog in the fragment manager's order, which the tests treat as the one shown most
     * recently; it throws on an empty list.
     */
    private static DialogFragment last(List<DialogFragment> dialogs) {
        return dialogs.get(dialogs.size() - 1);
    }

    /**
     * Joins the tv_mess text of every shown dialog, plus its headLabel where it has one, so a test
     * can look for a phrase without knowing which dialog holds it. Every dialog read here needs a
     * tv_mess view.
     */
    private static String dialogText(Activity activity) {
        StringBuilder all = new StringBuilder();
        for (DialogFragment d : dialogs(activity)) {
            all.append(text(d.getView(), R.id.tv_mess)).append(' ');
            View head = d.getView().findViewById(R.id.headLabel);
            if (head != null) all.append(((TextView) head).getText());
        }
        return all.toString();
    }
}
