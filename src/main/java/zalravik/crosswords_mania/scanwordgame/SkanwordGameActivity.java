/*
 * Runs one scanword puzzle screen. onCreate loads the puzzle from the intent, a tournament set or
 * the database, builds a SkanwordBoard drawn by a SkanwordImageView, and sends key taps, hints and
 * cell clicks through the board, which updates score, sounds, tutorial steps and labels. The
 * static mBoard lets other code reach the running game through isGameActive and saveScanwordState
 * until onDestroy clears it. In tournament mode, portrait orientation adds a chat and score panel
 * that a one-second timer keeps in sync with the server, and the activity finishes with result 250
 * when the tournament ends. The nested MinishopListAdapter lists hint products, optionally headed
 * by a watch-video row.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zalravik.crosswords_mania.BuildConfig;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.chat_tour.ChatMess;
import zalravik.crosswords_mania.chat_tour.ChatMessDataAdapter;
import zalravik.crosswords_mania.chat_tour.MessageData;
import zalravik.crosswords_mania.chat_tour.ScoreTour;
import zalravik.crosswords_mania.chat_tour.StatusTour;
import zalravik.crosswords_mania.chat_tour.Tournament;
import zalravik.crosswords_mania.chat_tour.TournamentData;
import zalravik.crosswords_mania.chat_tour.TournametManeger;
import zalravik.crosswords_mania.chat_tour.UserTournament;
import zalravik.crosswords_mania.com.AutofitTextView;
import zalravik.crosswords_mania.datamanager.ClassSerializable.ShopDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.ShopDataManager.Shop.ShopItemsSet.ShopItem;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.etc.AdsManager;
import zalravik.crosswords_mania.etc.PhoneMemory;
import zalravik.crosswords_mania.etc.SoundsManager;
import zalravik.crosswords_mania.etc.TopActivityManager;
import zalravik.crosswords_mania.etc.TutorialManager;
import zalravik.crosswords_mania.etc.Utils;
import zalravik.crosswords_mania.inappbilling.in.InAppManager;
import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.menu.ArraySectionedListAdapter;
import zalravik.crosswords_mania.menu.HintForVideoDialog;
import zalravik.crosswords_mania.menu.HintsBonusDialog;
import zalravik.crosswords_mania.menu.page.MenuShop;
import zalravik.crosswords_mania.menu.skanwordsmenu.SkanwordsMenuIssuesList;
import zalravik.crosswords_mania.network.MainNetworkManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SkanwordGameActivity extends AppCompatActivity implements TopActivityManager.TopActivity, TouchImageView.ImageViewDelegate {
    public static final String EXTRA_SKAN_ID = "cross_id";
    public static final String EXTRA_SET_ID = "set_id";
    /**
     * The launch intent carries this key as an int question index, but result data from
     * QuestionsActivity carries a serialized Skanword.Question under the same key.
     */
    public static final String EXTRA_SELETED_QUESTION = "sel_question";
    public static final String EXTRA_SOLVE_STATE_OBJECT = "EXTRA_SOLVE_STATE_OBJECT";
    public static final String EXTRA_SKANWORD_OBJECT = "EXTRA_SCANWORD_OBJECT";
    public static final String EXTRA_SCANWORD_BOXES_OBJECT = "EXTRA_SCANWORD_BOXES_OBJECT";
    public static final String EXTRA_SCANWORD_TOUR = "EXTRA_SCANWORD_TOUR";
    public static final String EXTRA_SCANWORD_TOUR_NUM = "EXTRA_SCANWORD_TOUR_NUM";
    public static final String EXTRA_TOUR_MESS_TEXT = "tourMessText";
    private static final Logger LOG = Logger.getLogger("crosswords.mania");
    public static final String ALPHA = "йцукенгшщзхъфывапролджэёячсмитьбю";
    /**
     * Set to true by showKeyboard and to false by hideKeyboard and onResume; cellClicked reads it
     * to tell whether the on-screen keyboard was already open.
     */
    public static boolean isClickOpenKeyboard = false;
    /**
     * Sentinel winner IDs written into tourList entries; TOUR_USER_HE_EXIT is stored when the
     * server reports that the opponent left.
     */
    public static final int TOUR_USER_MY_EXIT = -1;
    public static final int TOUR_USER_HE_EXIT = -2;
    /**
     * Static cache of the GL maximum texture size, queried once on the first onCreate and passed
     * to the board view so it can size its textures.
     */
    private static int[] maxTextureSizes;
    /**
     * Static callback created in initPlayboard; it lets code outside this activity report that a
     * scanword was finished.
     */
    public static onScanWordEvents mScanWordEvents;
    /**
     * Static so the static helpers can reach the running board; null means no game is active,
     * which isGameActive reports.
     */
    public static SkanwordBoard mBoard;
    protected SharedPreferences prefs;
    RelativeLayout body_preview_image;
    ImageView preview_image;
    LinearLayout game_top_menu;
    ImageButton btn_top_questionPrevious;
    ImageButton btn_top_questionNext;
    ImageButton btn_top_back;
    TextView questions_list_button;
    ImageView open_shop_button;
    ImageView newVideoIcon;
    ImageView faqIcon;
    ImageButton watchVideoButton;
    /**
     * True in landscape; setOrientation sets it, and it decides whether the top menu follows
     * keyboard visibility.
     */
    boolean isLandscape;
    private int mIssueId;
    /**
     * True until the first onStart has run the interstitial and first-open logic, so that logic
     * runs once per activity instance and not on every return to the foreground.
     */
    private boolean isFirstStart = true;
    private Skanword mSkanword;
    private int mSkanwordId;
    private View keyboardView;
    private PlayLayout playLayout;
    /**
     * Last measured gap between the root view height and the visible window frame; the global
     * layout listener compares new gaps against it to detect the soft keyboard appearing or going
     * away.
     */
    private int heightKeyboard = 0;
    /**
     * Set once the banner ad loads; hideKeyboard reveals the ad view only when this is true, so an
     * empty banner slot never shows.
     */
    private boolean mBannerLoaded = false;
    private SkanwordImageView mBoardView = null;
    private Toast mHintToast = null;
    private DisplayMetrics metrics;
    private TextView use_hint_button = null;
    /**
     * Latched to true the first time the keyword is guessed, so checkKeywordComplete reports
     * completion, and the bonus dialog appears, only once.
     */
    private boolean mKeywordGuessed = false;
    /**
     * Question chosen in QuestionsActivity; onActivityResult stores it and onResume consumes it,
     * because the board view is ready only once the activity resumes.
     */
    private Skanword.Question mQuestionToOpen = null;
    private boolean mScanwordFinished = false;
    /**
     * Result code that GameFinishActivity can return for request 99; onActivityResult passes it on
     * to this activity's caller.
     */
    int RESULT_PROGRESS_UPDATE = 555;
    public Boolean isSkanwordTour = false;
    public TournametManeger mTournametManeger;
    /**
     * Incoming chat messages of the current poll, keyed by their time string; updateListChat
     * drains it into messChat and then replaces it with an empty map.
     */
    public Map<String, ChatMess> messChatData = new HashMap<>();
    /**
     * Ordered chat history that backs the chat list adapter.
     */
    public List<ChatMess> messChat = new ArrayList<>();
    private LinearLayout bodyChatView;
    private RelativeLayout tourBodyView;
    private ImageButton btnHideChatView;
    private TextView btnOpenChatView;
    private ImageButton btnSendMessView;
    private EditText textMessView;
    /**
     * Current user's ID; viewWillAppear sets it only for tournament games in portrait, and
     * tournament scoring matches it against the two player IDs.
     */
    int myID = 0;
    private ListView chatListView;
    private ImageView imageIdMyAvatar1;
    private ImageView imageIdMyAvatar2;
    private TextView labelId1;
    private TextView labelId2;
    private TextView labelId1Score;
    private TextView labelId1UseHint;
    private TextView labelId1OpenLater;
    private TextView labelId2OpenLater;
    private TextView labelId2Score;
    private TextView labelId2UseHint;
    private TextView labelIdMyScore;
    private TextView labelIdMyUseHint;
    private TextView labelIdMyOpenLater;
    private TextView labelOfflineUser1View;
    private TextView labelOfflineUser2View;
    float origXbtnOpenChat = 0;
    /**
     * viewCountMess is the number of messages the user has seen with the chat open; animBtnChat
     * shows messChat.size() minus this as the unread badge.
     */
    int viewCountMessOld = 0;
    int viewCountMess = 0;
    /**
     * timeSecondsInTour counts one-second timer ticks; when it reaches timeStepUpdate the server
     * is polled and the interval grows by 5 up to 45 seconds.
     */
    private int timeSecondsInTour = 0;
    int timeStepUpdate = 5;
    public Timer updateChatInfoTimer;
    private EventListener mTimerEventListener;
    private EventListener mTutorialStateListener;
    private EventListener mUserInfoEventListener;
    private MinishopListAdapter mMinishopListAdapter;
    private ProgressDialog loadProgressDialog;
    /**
     * Set by recalcField once the starting zoom has been applied.
     */
    private boolean hasSetInitialZoom = false;

    public SkanwordGameActivity() {
        Log.v("SkanwordGameActivity", "ScanwordGameActivity  constructor");
    }

    /**
     * Hides the system soft keyboard using the token of the focused view; when nothing has focus
     * it falls back to a new View so the call still has a view to take a token from.
     */
    public static void hidMainKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True while a board exists, that is, between initPlayboard and onDestroy of a game activity.
     */
    public static boolean isGameActive() {
        return sGetSkanwordBoard() != null;
    }

    public static SkanwordBoard sGetSkanwordBoard() {
        return mBoard;
    }

    /**
     * Persists the board's current skanword through SkanwordsDataManager; forceSave is passed
     * through unchanged, and nothing happens when no game is active.
     */
    public static void saveScanwordState(boolean forceSave) {
        if (mBoard != null) {
            MainDataManager.getInstance().getSkanwordsDataManager().saveSkanwordState(mBoard.getCurrentSkanword(), forceSave);
        }
    }

    /**
     * Adds points to both the all-time and the weekly score and stores the user data; tournament
     * games skip this because their score is tracked per tournament through addScoreTour.
     */
    private void addScore(int points) {
        if (!isSkanwordTour) {
            MainDataManager.getInstance().getUserData()
                    .setScoreScanwords(MainDataManager.getInstance().getUserData().getScoreScanwords() + points);
            MainDataManager.getInstance().getUserData()
                    .setWeekUserCurScore(MainDataManager.getInstance().getUserData().getWeekUserCurScore() + points);
            MainDataManager.getInstance().storeUserData();
        }
    }

    /**
     * Posts showKeyboard 250 ms later on the main looper, so it runs after postPuzzleLoaded
     * returns and the layout has had a chance to start; it then scrolls the highlighted cell into
     * view.
     */
    private void delayshowKeyboard() {
        Handler handlerr = new Handler(Looper.getMainLooper());
        handlerr.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
                mBoardView.ensureVisible(mBoard.getHighlightLetter());
            }
        }, 250);
    }

    /**
     * Handles a key press: s is a letter, a space, or null for delete. The board returns the
     * points earned, and a positive value drives the toast, score and sound. The branches are
     * ordered so a completed keyword shows the bonus dialog without the finish check, a finished
     * scanword plays the win sound, and otherwise the word-correct or letter sound plays.
     */
    private void enterLetter(String s) {
        letterEntered(false);
        int points = mBoard.inputLetter(s, false);
        updateQuestionCountLable(points);
        boolean complete = checkKeywordComplete();
        // Asks the view to recalculate only when a word was completed or the keyword finished; a
        // plain letter just redraws.
        render(points > 0 || complete);
        if (mBoard.getHighlightLetter() != null)
            mBoardView.ensureVisible(mBoard.getHighlightLetter());
        updateQuestionTextView();
        if (points > 0) {
            addScore(points);
            // In tournaments a completed word adds 1 to the tournament score; for addOpenLater the
            // value argument is not used, because addScoreTour reads the open-letter count from
            // the board itself.
            if (isSkanwordTour) {
                addScoreTour(1, ScoreTour.addScore,true);
            }
        }
        if (complete) {
            showKeywordBonus();
        } else if (checkScanwordFinished()) {
            SoundsManager.playSound(SkanwordGameActivity.this, R.raw.win);
        } else if (points > 0) {
            SoundsManager.playSound(SkanwordGameActivity.this, R.raw.word_correct);
        } else {
            SoundsManager.playSound(SkanwordGameActivity.this, R.raw.hint_letter);
            if (isSkanwordTour) {
                addScoreTour(1, ScoreTour.addOpenLater,true);
            }
        }
    }

    /**
     * Opens the question list with request code 1; the chosen question comes back through
     * onActivityResult and is opened in onResume. Leaving for the list also ends the hint tutorial
     * step.
     */
    private void goToQuestionsList() {
        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_CELL_FOR_HINT_SELECTED) {
            TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_COMPLETE);
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setClass(this, QuestionsActivity.class);
        intent.putExtra(EXTRA_SKAN_ID, mSkanwordId);
        if (mSkanword != null) {
            intent.putExtra(EXTRA_SKANWORD_OBJECT, mSkanword);
        }
        isClickOpenKeyboard = false;
        startActivityForResult(intent, 1);
        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_questions_enter");
    }

    /**
     * Hides the in-game keyboard panel and clears isClickOpenKeyboard even when the panel is not
     * yet bound. In landscape the top menu is shown only with the keyboard, so it is hidden here,
     * and in tournament portrait the score panel is brought back.
     */
    private void hideKeyboard() {
        LOG.info("Keyboard hide");
        isClickOpenKeyboard = false;
        if (keyboardView == null)
            return;
        if (keyboardView.getVisibility() != View.GONE) {
            keyboardView.setVisibility(View.GONE);
            if (mBannerLoaded) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
            if (isLandscape)
                game_top_menu.setVisibility(View.GONE);
            if (isSkanwordTour &&  this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                tourBodyView.setVisibility(View.VISIBLE);
            }
            Log.v("SkanwordsGame", "hidekeyboard");
        }
    }

    private void hintTutorialStep() {
        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_CELL_FOR_HINT_SELECTED) {
            TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_SKANWORD_COMPLETE);
        }
    }

    /**
     * Binds keyboardView; postPuzzleLoaded calls it after initPlayboard, and the layout listener
     * registered there reads keyboardView only on later layout passes.
     */
    private void initKeyboard() {
        updateKeyboardFromPrefs();
    }

    /**
     * Creates the finish callback, the board and its view wiring, and the layout listener that
     * follows the soft keyboard. mSkanword, playLayout, metrics and maxTextureSizes must all be
     * set before this runs.
     */
    private void initPlayboard() {
        mBoardView = (SkanwordImageView) findViewById(R.id.game_board);
        mBoardView.setDelegate(this);
        Log.v("SkanwordGameActivity", mSkanword + "  " + mSkanword.getImageDir());
        // The finish callback counts the finished scanwords of the current issue and grants a hint
        // bonus only on exact counts: 3 gives 5 hints, 7 gives 10 and 10 gives 30. For example,
        // finishing the seventh scanword of an issue adds 10 hints, while the eighth adds none.
        mScanWordEvents = new onScanWordEvents() {
            @Override
            public void onFinishScanword() {
                UserUpdatesManager.getInstance().scanwordFinish(true);
                UserUpdatesManager.getInstance().updateScanwordMasks(mSkanword);
                List<Skanword> skanwords = MainDataManager.getInstance().getSkanwordsDataManager().getSkanwordsForListType(SkanwordsDataManager.TaskListType.ISSUE_TASKS, mIssueId);
                int finishedCount = 0;
                for (int i = 0; i < skanwords.size(); i++) {
                    if (skanwords.get(i).isFinished())
                        finishedCount++;
                }
                int hintBonus = 0;
                switch (finishedCount) {
                    case 3:
                        hintBonus = 5;
                        break;
                    case 7:
                        hintBonus = 10;
                        break;
                    case 10:
                        hintBonus = 30;
                        break;
                    default:
                        break;
                }
                if (hintBonus > 0) {
                    MainDataManager.getInstance().addUserHints(hintBonus, false);
                }
                Log.v("SkanwordGameActivity", "Сканворд решен награда выплачена +" + String.valueOf(hintBonus));
            }
        };
        mBoard = new SkanwordBoard(this, mSkanword,
                getResources().getConfiguration().orientation, getAssets());
        // Reads the keyword state from the restored board so a keyword that was already solved
        // does not trigger the bonus dialog again.
        mKeywordGuessed = mBoard.isKeywordGuessed();
        mBoardView.setBoard(mBoard, metrics, maxTextureSizes[0]);
        registerForContextMenu(mBoardView);
        mBoardView.setClickListener(new SkanwordImageView.ClickListener() {
            @Override
            public void onClick(SkanwordBoard.Position cell) {
                cellClicked(cell);
            }

            // A double tap on a picture question shows its image full screen, decoded from the
            // skanword's image directory joined with the question's URL; any failure is swallowed
            // and nothing is shown.
            @Override
            public void onDoubleClick(SkanwordBoard.Position cell) {
                try {
                    if (mBoard.getCurrentSkanword() != null && mBoard.getHightlightQuestion() != null && !mBoard.getHightlightQuestion().getQuestionData().getQuestionValue().isTextQuestion()) {
                        hideKeyboard();
                        String imageURL = mBoard.getCurrentSkanword().getImageDir() + "/" + mBoard.getHightlightQuestion().getQuestionData().getQuestionValue().getUrl();
                        preview_image.setImageBitmap(BitmapFactory.decodeFile(imageURL));
                        body_preview_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setVisibility(View.GONE);
                            }
                        });
                        body_preview_image.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onLongClick(SkanwordBoard.Position cell) {
            }
        });

        // Records the keyboard state reported by the layout only while a cell is highlighted, so
        // cellClicked sees the right value.
        playLayout.setOnChangeKeyboadListener(new PlayLayout.IChandeKeyboardViewListener() {

            @Override
            public void onChange(boolean _isHide) {
                if (mBoardView != null && mBoard != null) {
                    if (mBoard.getHighlightLetter() != null) {
                        isClickOpenKeyboard = _isHide;
                    }
                }
            }
        });

        // Keeps the highlighted cell visible as the soft keyboard comes and goes. The gap is the
        // root view height minus the visible frame height: for example, a root of 1920 px with a
        // visible frame of 1080 px gives 840, which is stored, and the board refreshes and scrolls
        // once per change.
        playLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean isChangedKeyboard = true;

            @Override
            public void onGlobalLayout() {
                if (mBoard == null || mBoardView == null)
                    return;
                Log.v("SkanwordGameActivity", "onGlobalLayout");

                // isChangedKeyboard makes the first layout pass after a change scroll the
                // highlighted cell into view once, and is armed again whenever the gap changes.
                if (isChangedKeyboard) {
                    if (mBoard.getHighlightLetter() != null) {
                        isChangedKeyboard = false;
                        mBoardView.ensureVisible(mBoard.getHighlightLetter());
                    }
                }

                Rect r = new Rect();
                View view = (View) keyboardView.getParent();
                view.getWindowVisibleDisplayFrame(r);

                View rootView = ((View) mBoardView.getParent()).getRootView();

                int heightDiff = rootView.getHeight() - (r.bottom - r.top);
                LOG.info("heightDifference2 =" + heightDiff);

                if (heightDiff > 0 && heightKeyboard != heightDiff) {
                    heightKeyboard = heightDiff;
                    if (mBoardView != null && mBoard != null) {
                        if (mBoard.getHighlightLetter() != null) {
                            mBoardView.refresh();
                            mBoardView.ensureVisible(mBoard.getHighlightLetter());
                        }
                    }
                    isChangedKeyboard = true;
                }

                // A gap of zero means the keyboard has closed, so the board is refreshed even when
                // no cell is highlighted.
                if (heightDiff == 0 && heightKeyboard != heightDiff) {
                    heightKeyboard = heightDiff;
                    if (mBoardView != null && mBoard != null) {
                        mBoardView.refresh();
                        if (mBoard.getHighlightLetter() != null) {
                            mBoardView.ensureVisible(mBoard.getHighlightLetter());
                        }
                    }
                    isChangedKeyboard = true;
                }
            }
        });
        // A value of -1 is nonzero, so the remaining-question count is filled in, and negative, so
        // no points toast appears.
        updateQuestionCountLable(-1);
    }

    /**
     * Returns true whenever Base64.decode accepts the string; the bitmap decode result is ignored,
     * so the text need not be an image. updateListChat uses this to decide whether chat text
     * should be Base64-decoded.
     */
    private boolean isBase64(String s) {
        boolean isDecode = false;
        try {
            byte[] decodedString = Base64.decode(s, Base64.DEFAULT);
            BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            isDecode = true;
        } catch (Exception e) {
        }
        return isDecode;
    }

    /**
     * True only when the whole string parses as an int, so a numeric value beyond the int range
     * counts as not a number; updateTourInfo uses this to tell generated-avatar IDs from image
     * URLs.
     */
    private boolean isDigit(String s) {
        boolean isNumber = false;
        try {
            Integer.parseInt(s);
            isNumber = true;
        } catch (NumberFormatException e) {
        }
        return isNumber;
    }

    /**
     * The assignment inside the condition latches mKeywordGuessed, so this returns true only on
     * the call where the keyword first becomes guessed; scanwords without a keyword always return
     * false.
     */
    private boolean checkKeywordComplete() {
        return mSkanword.getKeyword() != null
                && !mKeywordGuessed
                && (mKeywordGuessed = mBoard.isKeywordGuessed());
    }

    /**
     * Because && binds tighter than ||, this advances the tutorial from WORD_SELECTED on any
     * entry, but from LETTER_ENTERED only when the letter came from a hint.
     */
    private void letterEntered(boolean byHint) {
        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_WORD_SELECTED
                || TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_LETTER_ENTERED
                && byHint) {
            TutorialManager.getInstance().setTutorialStep(
                    byHint ? TutorialManager.TutorialStep.TUTORIAL_LETTER_ENTERED_BY_HINT
                            : TutorialManager.TutorialStep.TUTORIAL_LETTER_ENTERED);
        }
    }

    /**
     * Opens the highlighted cell through the board and then runs the same bonus, finish, score and
     * sound sequence as enterLetter. It sets the volume keys to control music so the sound follows
     * the media volume.
     */
    private void openLetter() {
        letterEntered(true);
        int points = mBoard.openLetter();

        updateQuestionCountLable(points);
        boolean complete = checkKeywordComplete();
        render(points > 0 || complete);
        mBoardView.ensureVisible(mBoard.getHighlightLetter());
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        updateQuestionTextView();
        if (points > 0) {
            addScore(points);
            // When a hint completes a word, the score change is not saved so that the following
            // open-letter update saves both changes in a single saveTour call.
            if (isSkanwordTour) {
                addScoreTour(1, ScoreTour.addScore,false);
                addScoreTour(points, ScoreTour.addOpenLater ,true);
            }
        }
        if (complete) {
            showKeywordBonus();
        } else if (checkScanwordFinished()) {
            SoundsManager.playSound(SkanwordGameActivity.this, R.raw.win);
        } else if (points > 0) {
            SoundsManager.playSound(SkanwordGameActivity.this, R.raw.word_correct);
        } else {
            SoundsManager.playSound(SkanwordGameActivity.this, R.raw.hint_letter);
            if (isSkanwordTour) {
                addScoreTour(1, ScoreTour.addOpenLater, true);
            }
        }
    }

    /**
     * With tryToOpenCellForOffer set, and a rewarded video, the show_hints_offers preference, no
     * hints left and an unguessed highlighted cell all present, this asks whether to open a letter
     * for a video. Otherwise it shows the mini shop. Any exception is logged and a server info
     * request is sent instead.
     */
    private void openShop(final boolean tryToOpenCellForOffer) {
        try {
            SharedPreferences prefs = SmappsScanwords.getPreferences("GENERAL_PREFERENCES_NAME");
            boolean isOfferEnabled = prefs.getBoolean("show_hints_offers", false);
            boolean offerEnabled = mBoard.getHighlightLetter() != null
                    && !mBoard.isHighlightedBoxGuessed()
                    && isOfferEnabled && MainDataManager.getInstance().getUserData().getHints() < 1;
            final boolean hasOffer = AdsManager.getInstance().hasRewardedVideo(false)
                    && tryToOpenCellForOffer
                    && offerEnabled;
            if (hasOffer) {
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_hints4video_hintuse_show");
                final QustomDialog fin_builder = new QustomDialog()
                        .QustomDialogFragmentSet(getApplicationContext(),
                                R.style.Theme_Scanword_style_dialog);
                fin_builder.setTitle("Подсказки");
                fin_builder.setCancelable(true);
                fin_builder.setMessage("Открыть букву за просмотр видео?");
                fin_builder.setPositiveButton("OK",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_hints4video_hintuse_approve");
                                openCellForOffer();
                                fin_builder.dismiss();
                            }
                        })
                        .setNegativeButton("Отмена",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_hints4video_hintuse_cancel");
                                        fin_builder.dismiss();
                                    }
                                });
                fin_builder.show(getFragmentManager().beginTransaction(), null);
            }else {
                LayoutInflater inflater = LayoutInflater.from(this);
                final QustomDialog fin_qustomDialogBuilder = new QustomDialog()
                        .QustomDialogFragmentSet(getApplicationContext(),
                                R.style.Theme_Scanword_style_dialog);
                fin_qustomDialogBuilder.setTitle("Покупка подсказок");

                fin_qustomDialogBuilder.setCancelable(true);
                fin_qustomDialogBuilder.setPositiveButton("Закрыть", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_minishop_close");
                        fin_qustomDialogBuilder.dismiss();
                    }
                });

                View dialogList = inflater.inflate(R.layout.mini_shop_layout, null);
                ListView miniShopList = (ListView) dialogList.findViewById(R.id.miniShopList);
                // The mini shop lists MINI_SHOP products; when offerEnabled is true the adapter
                // puts a video-offer row in front of them.
                List<ShopItem> items = MainDataManager.getInstance().getShopDataManager().getShopItemsOfType(ShopDataManager.ShopProductType.MINI_SHOP);
                fin_qustomDialogBuilder.setCustomView(dialogList);
                Log.v("SkanwordGameActivity", "openShop  " + isOfferEnabled);
                mMinishopListAdapter = new MinishopListAdapter(this, R.layout.shop_item_row, items, this, offerEnabled, fin_qustomDialogBuilder);
                miniShopList.setAdapter(mMinishopListAdapter);
                fin_qustomDialogBuilder.show(getFragmentManager().beginTransaction(), null);
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_minishop_enter");
            }
        } catch (Exception e) {
            Log.w("SkanwordGameActivity", "Exception openShop " + e);
            MainNetworkManager.getInstance().requestInfoWithCompleteBlock(2, SkanwordGameActivity.this, null);
        }
    }

    /**
     * Builds the board and then the keyboard, in that order. An EXTRA_SELETED_QUESTION index
     * inside the question list highlights that question's cell and opens the keyboard after a
     * delay; for example, index 3 of 10 questions selects the fourth question, while -1 or 10 is
     * ignored.
     */
    private void postPuzzleLoaded() {
        initPlayboard();
        initKeyboard();
        int questionIndex = getIntent().getIntExtra(EXTRA_SELETED_QUESTION, -1);
        if (questionIndex >= 0 && questionIndex < mSkanword.getQuestions().size()) {
            Skanword.Question question = mSkanword.getQuestions().get(questionIndex);
            if (question != null) {
                mBoard.setHighlightLetter(new SkanwordBoard.Position(question.getQuestionData().getX(), question.getQuestionData().getY()));
                delayshowKeyboard();
            }
        }

    }

    /**
     * Builds the local copy of a message the user just sent, stamped with the current HH:mm:ss
     * time. The split limit of 2 keeps commas in the text: "12:05:33,hi, there" gives time
     * "12:05:33" and text "hi, there". The result is a one-entry map under the key "chatMess".
     */
    public Map<String, ChatMess> addChatMess(String messMy) {

        String currentDateTimeString = (new SimpleDateFormat("HH:mm:ss")).format(Calendar.getInstance().getTime());
        String mess = currentDateTimeString + "," + messMy;

        ChatMess chatMess = new ChatMess();
        String[] parts = mess.split(",", 2);
        String text = "";
        String timeClear = "";

        if (parts.length > 1) {
            text = String.valueOf(parts[1]);
        }
        timeClear = String.valueOf(parts[0]);

        chatMess.text = text;
        chatMess.userId = myID;
        chatMess.userName = MainDataManager.getInstance().getUserData().getFirstName();
        chatMess.time = timeClear;
        Map<String, ChatMess> mapMess = new HashMap<>();
        mapMess.put("chatMess", chatMess);

        return mapMess;
    }

    /**
     * Updates this player's counters in the local tournament record, first building that record
     * from tourCurrent if it is missing. The player is matched to user 1 or user 2 by myID, and an
     * ID that matches neither changes nothing. The record is saved through the manager only when
     * isSaveTour is true.
     */
    public void addScoreTour(int value, ScoreTour topicType ,Boolean isSaveTour) {
        if (mTournametManeger.myTournamentCurrent == null || mTournametManeger.myTournamentCurrent.id == null) {
            mTournametManeger.myTournamentCurrent = new Tournament();
            mTournametManeger.myTournamentCurrent.id = mTournametManeger.tourCurrent.tourID;
            mTournametManeger.myTournamentCurrent.user_1 = mTournametManeger.tourCurrent.userID1;
            mTournametManeger.myTournamentCurrent.user_2 = mTournametManeger.tourCurrent.userID2;
            mTournametManeger.myTournamentCurrent.user_1_data.ava = mTournametManeger.tourCurrent.userAva1;
            mTournametManeger.myTournamentCurrent.user_2_data.ava = mTournametManeger.tourCurrent.userAva2;
            mTournametManeger.myTournamentCurrent.id = mTournametManeger.tourCurrent.tourID;
        }

        Tournament tempTour = mTournametManeger.myTournamentCurrent;

        switch (topicType) {
            case addScore:
                if (myID == tempTour.getUser_1()) tempTour.getUser_1_data().addScore(value); else
                if (myID == tempTour.getUser_2()) tempTour.getUser_2_data().addScore(value);
                break;
            case addUsehint:
                if (myID == tempTour.getUser_1()) tempTour.getUser_1_data().addUsehint(value); else
                if (myID == tempTour.getUser_2()) tempTour.getUser_2_data().addUsehint(value);
                break;
            // The open-letter counter is fed from the board's countOpenAllLatters.x, so the value
            // argument does not apply in this case.
            case addOpenLater:
                int countOpenLater = mBoard.countOpenAllLatters.x;
                if (myID == tempTour.getUser_1()) tempTour.getUser_1_data().addOpenLater(countOpenLater); else
                if (myID == tempTour.getUser_2()) tempTour.getUser_2_data().addOpenLater(countOpenLater);
                break;
        }

        if (isSaveTour) {
            mTournametManeger.saveTour(mTournametManeger);
        }
    }

    /**
     * Shows the unread count on the chat button: with 12 messages and 9 seen it shows "3", plays a
     * sound and resets the poll interval to 5 seconds so an active chat is polled quickly.
     */
    public void animBtnChat() {

        if (viewCountMess != messChat.size()) {
            int unreadCount = messChat.size() - viewCountMess;
            btnOpenChatView.setText("" + String.valueOf(unreadCount));
            SoundsManager.playSound(SkanwordGameActivity.this, R.raw.definite);
            timeStepUpdate = 5;
        } else {
            btnOpenChatView.setText("");
        }
        if (btnOpenChatView.getText().equals("")) {
            btnOpenChatView.setText("");
        }
    }

    /**
     * Handles a board tap. Tapping the highlighted cell while the keyboard is closed only opens
     * the keyboard. Any other tap opens the keyboard if needed, moves the highlight, zooms in and
     * redraws, then scrolls the cell into view when the keyboard was already open or the cell
     * changed. A missing board ends the activity.
     */
    public void cellClicked(SkanwordBoard.Position cell) {
        if (cell == null)
            return;
        if (mBoard == null || mBoardView == null) {
            finish();
            return;
        }
        boolean moved = !cell.equals(mBoard.getHighlightLetter());
        if (cell != null && !moved && !isClickOpenKeyboard) {
            showKeyboard();
        } else {
            // isKeyboardHide holds the flag value from before showKeyboard sets it.
            boolean isKeyboardHide = isClickOpenKeyboard;
            if (!isKeyboardHide) {
                showKeyboard();
            }
            if (cell != null) {
                mBoard.setHighlightLetter(cell);
            }
            mBoardView.zoomIn();
            render(false);
            if (isKeyboardHide || moved) {
                mBoardView.ensureVisible(mBoard.getHighlightLetter());
            }
        }
        updateQuestionTextView();
    }

    /**
     * Detects completion and acts on it. Outside tournaments, once finished is latched the check
     * is skipped, so GameFinishActivity starts only once; tournaments check again on every call.
     * Returns the latest finished state.
     */
    public boolean checkScanwordFinished() {
        Log.v("SkanwordGameActivity", "checkScanwordFinished");
        if (!(mScanwordFinished && !isSkanwordTour)) {
            mScanwordFinished = mBoard.getCurrentSkanword().isFinished();
            if (mScanwordFinished) {
                if (isSkanwordTour) {
                    if (mTournametManeger.tourCurrent == null) return mScanwordFinished;
                    Log.v("SkanwordGameActivity", "isSkanwordTour");
                    // Reports the finish to the server, sending the tournament ID, a finish flag
                    // and this player's tournament record as Base64-encoded JSON.
                    List<NameValuePair> nameValuePairs;
                    nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("idTour", String.valueOf(mTournametManeger.tourCurrent.tourID)));
                    nameValuePairs.add(new BasicNameValuePair("isFinish", "true"));

                    Tournament tempTour = mTournametManeger.myTournamentCurrent;
                    Gson gson = new Gson();
                    String strData = gson.toJson(tempTour);
                    byte[] dataAsByteArray = strData.getBytes();
                    strData = Base64.encodeToString(dataAsByteArray, Base64.DEFAULT);
                    nameValuePairs.add(new BasicNameValuePair("u", strData));

                    MainNetworkManager.getInstance().tourCreateTournament(5 ,nameValuePairs, new MainNetworkManager.iTournament() {
                        @Override
                        public void onTournamentData(TournamentData tours) {

                        }

                        @Override
                        public void onTournaments(List<Tournament> serverData) {
                            // The callback acts only when the first returned tournament carries an
                            // error message; that text is passed to the issues list as the result
                            // message.
                            if ((serverData == null || serverData.size() <= 0)
                                    || serverData.get(0).getErrorMessage() == null) {
                                return;
                            }
                            // Stops polling, records the server's winner in the tournament list,
                            // sets the status flags to exited and won, saves them, and returns
                            // result 250.
                            if (updateChatInfoTimer != null) updateChatInfoTimer.cancel();

                            if (mTournametManeger.tourCurrent != null) {
                                mTournametManeger.tourList.get(mTournametManeger.tourCurrent.skanwordNum)
                                        .setWinerID(serverData.get(0).user_win);
                            }
                            mTournametManeger.tourCurrent = null;
                            mTournametManeger.setStatus(StatusTour.ZAY_CREATE, false);
                            mTournametManeger.setStatus(StatusTour.ZAY_CONNECT, false);
                            mTournametManeger.setStatus(StatusTour.TOUR_START, false);
                            mTournametManeger.setStatus(StatusTour.TOUR_EXIT, true);
                            mTournametManeger.setStatus(StatusTour.TOUR_WIN, true);
                            mTournametManeger.saveTour(mTournametManeger);

                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setClass(SkanwordGameActivity.this, SkanwordsMenuIssuesList.class);
                            intent.putExtra(EXTRA_TOUR_MESS_TEXT, serverData.get(0).getErrorMessage());
                            setResult(250, intent);
                            finish();
                        }
                    });
                } else {
                    // Outside tournaments it starts GameFinishActivity with request 99, whose
                    // result onActivityResult handles, and records the finish and the updated
                    // scanword masks.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setClass(this, GameFinishActivity.class);
                    intent.putExtra(EXTRA_SKAN_ID, mSkanword.getId());
                    intent.putExtra(EXTRA_SKANWORD_OBJECT, mSkanword);
                    intent.putExtra(EXTRA_SET_ID, mIssueId);
                    startActivityForResult(intent, 99);
                    SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_victory_enter");
                    UserUpdatesManager.getInstance().scanwordFinish(true);
                    UserUpdatesManager.getInstance().updateScanwordMasks(mSkanword);
                    // Counts the finished scanwords of the issue, this one saved as finished
                    // first, and grants the bonus hints for 3, 7 and 10, as the finish callback in
                    // initPlayboard does.
                    saveScanwordState(true);
                    List<Skanword> skanwords = MainDataManager.getInstance().getSkanwordsDataManager().getSkanwordsForListType(SkanwordsDataManager.TaskListType.ISSUE_TASKS, mIssueId);
                    int finishedCount = 0;
                    for (int i = 0; i < skanwords.size(); i++) {
                        if (skanwords.get(i).isFinished())
                            finishedCount++;
                    }
                    int hintBonus = 0;
                    switch (finishedCount) {
                        case 3:
                            hintBonus = 5;
                            break;
                        case 7:
                            hintBonus = 10;
                            break;
                        case 10:
                            hintBonus = 30;
                            break;
                    }
                    if (hintBonus > 0) {
                        MainDataManager.getInstance().addUserHints(hintBonus, false);
                    }
                }
            }
        }

        return mScanwordFinished;
    }

    /**
     * Each play step queues its highlight (shown once per step, by the step's name) and the
     * sequence is started on the UI thread; TUTORIAL_SKANWORD_COMPLETE schedules the move to
     * TUTORIAL_COMPLETE. The method runs from onStart and on every TUTORIAL_STATE_CHANGED event.
     */
    protected void checkTutorialState() {
        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_SKANWORD_OPENED) {
            TutorialManager.addSequenceItem(mBoardView, getString(R.string.tutorial_tap_cell), null, "TUTORIAL_SKANWORD_OPENED");
        }
        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_WORD_SELECTED
                || TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_LETTER_ENTERED
                || TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_LETTER_ENTERED_BY_HINT
                || TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_WORD_ENTERED) {
            TutorialManager.TutorialStep step = TutorialManager.getInstance().currentTutorialStep();
            boolean wordEntered = step == TutorialManager.TutorialStep.TUTORIAL_WORD_ENTERED;
            TutorialManager.addSequenceItem(wordEntered ? mBoardView : keyboardView, getString(wordEntered ? R.string.tutorial_select_cell
                    : step == TutorialManager.TutorialStep.TUTORIAL_WORD_SELECTED ? R.string.tutorial_enter_letter : R.string.tutorial_finish_word), null, step.name());
        }
        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_CELL_FOR_HINT_SELECTED) {
            TutorialManager.addSequenceItem(use_hint_button, getString(R.string.tutorial_use_hint), null, "TUTORIAL_CELL_FOR_HINT_SELECTED");
        }
        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_SKANWORD_COMPLETE) {
            tutorialComplete();
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TutorialManager.start();
            }
        });
    }

    /**
     * Hides both icons, then shows the help icon when there is no network or, with a network, the
     * video icon when a rewarded video is ready; neither icon shows when online without a video.
     */
    protected void checkVideoOfferAvailability() {
        boolean hasOffer = AdsManager.getInstance().hasRewardedVideo(false);
        boolean hasNetwork = MainNetworkManager.getInstance().hasNetworkConnection();
        newVideoIcon.setVisibility(View.INVISIBLE);
        faqIcon.setVisibility(View.INVISIBLE);
        if (!hasNetwork) {
            faqIcon.setVisibility(View.VISIBLE);
        } else if (hasOffer) {
            newVideoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The volume keys zoom the board in steps of 0.3 instead of changing volume. Both the down and
     * up events of one press reach this method and each changes the scale, so a single press moves
     * it by 0.6.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mBoardView.setRenderScale(mBoardView.getRenderScale() - 0.3f);
            result = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            mBoardView.setRenderScale(mBoardView.getRenderScale() + 0.3f);
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * onCreate calls this with a null view to attach a touch listener to every key on pages 1 and
     * 2, and to page 3 keys tagged "1". Pressing a key shows an enlarged letter preview. The
     * letter is entered in upper case on release, and the listener returns false so the button's
     * normal touch handling continues.
     */
    public void keyboardButtonClicked(View view) {

        final TextView key_big_help = (TextView) findViewById(R.id.key_big_help);

        View.OnTouchListener btn_key_Listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent e) {
                Button key_btn = (Button) view;
                String letter = key_btn.getText().toString().toUpperCase();

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        key_big_help.setVisibility(View.VISIBLE);
                        key_big_help.setText(letter);
                        break;
                    case MotionEvent.ACTION_UP:
                        key_big_help.setVisibility(View.GONE);
                        enterLetter(letter);
                        key_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_keyboard_d));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        key_big_help.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        key_big_help.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                return false;
            }
        };

        LinearLayout page1 = (LinearLayout) findViewById(R.id.page_key1);
        LinearLayout page2 = (LinearLayout) findViewById(R.id.page_key2);
        LinearLayout page3 = (LinearLayout) findViewById(R.id.page_key3);

        for (int i = 0; i < page1.getChildCount(); i++) {
            page1.getChildAt(i).setOnTouchListener(btn_key_Listener);
        }
        for (int i = 0; i < page2.getChildCount(); i++) {
            page2.getChildAt(i).setOnTouchListener(btn_key_Listener);
        }

        for (int i = 0; i < page3.getChildCount(); i++) {
            if (page3.getChildAt(i).getTag().toString().equals("1")) {
                page3.getChildAt(i).setOnTouchListener(btn_key_Listener);
            }
        }

    }

    /**
     * A null letter asks the board to delete.
     */
    public void keyboardDeleteButtonClicked(View view) {
        enterLetter(null);
    }

    public void keyboardHideButtonClicked(View view) {
        hideKeyboard();
    }

    public void keyboardSpaceButtonClicked(View view) {
        enterLetter(" ");
    }

    /**
     * Passes every result to InAppManager first so purchase flows finish. Request 99
     * (GameFinishActivity) with RESULT_OK ends the game, and with code 555 passes that code up.
     * Any other non-cancelled result carrying data is treated as a question picked in
     * QuestionsActivity and is opened in onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("SkanwordGameActivity", String.valueOf(requestCode) + " ---------onActivityResult---------  " + resultCode);
        InAppManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 99 && resultCode == RESULT_PROGRESS_UPDATE) {
            setResult(resultCode);
            finish();
        } else if (data != null && resultCode != RESULT_CANCELED) {
            // переход на выбранный вопрос из списка
            Bundle extras = data.getExtras();
            mQuestionToOpen = (Skanword.Question) extras.getSerializable(EXTRA_SELETED_QUESTION);
        }
    }

    /**
     * Back closes the keyboard first, then the picture preview, and only then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (keyboardView.getVisibility() != View.GONE) {
            hideKeyboard();
        } else if (body_preview_image.getVisibility() == View.VISIBLE) {
            body_preview_image.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            Log.v("SkanwordGameActivity", "onConfigurationChanged ORIENTATION_LANDSCAPE");
        } else {
            setOrientation(false);
            Log.v("SkanwordGameActivity", "onConfigurationChanged ORIENTATION_PORTRAIT");
        }
    }

    /**
     * Sets the theme before super.onCreate and again by orientation before setContentView. The
     * puzzle comes from the intent object, else the first tournament set at
     * EXTRA_SCANWORD_TOUR_NUM (default 0), else the database by ID. Views are looked up after
     * setContentView; postPuzzleLoaded runs after playLayout is bound and before the listeners
     * that read the board.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Theme style
        setTheme(R.style.Theme_Scanword_style_fullColor);
        super.onCreate(savedInstanceState);
        //Custom style
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setTheme(R.style.Theme_Scanword_style_full_timeColor);
            Log.v("SkanwordGameActivity", "onCreate ORIENTATION_LANDSCAPE");
        } else {
            setTheme(R.style.Theme_Scanword_style_fullColor);
            Log.v("SkanwordGameActivity", "onCreate ORIENTATION_PORTRAIT");
        }

        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_ISSUE_OPENED) {
            TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_SKANWORD_OPENED);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mSkanwordId = getIntent().getIntExtra(EXTRA_SKAN_ID, -1);
        mIssueId = getIntent().getIntExtra(EXTRA_SET_ID, -1);
        mSkanword = (Skanword) getIntent().getSerializableExtra(EXTRA_SKANWORD_OBJECT);
        isSkanwordTour = getIntent().getBooleanExtra(EXTRA_SCANWORD_TOUR, false);
        if (mSkanword == null) {
            if (isSkanwordTour) {
                mTournametManeger = MainDataManager.getInstance().getTournametManeger(false);
                int skanwordIndex = getIntent().getIntExtra(EXTRA_SCANWORD_TOUR_NUM, 0);
                mSkanword = mTournametManeger.skanwordsSetDataObject.getSetsList().get(0).getSkanwords().get(skanwordIndex);
            } else {
                mSkanword = SmappsScanwords.getDataBaseManager().getFullskanwordData(mSkanwordId);
            }
        }
        mScanwordFinished = mSkanword.isFinished();
        // A scanword without its files cannot be drawn, so the activity returns result 556 and
        // stops before any view is built.
        if (!mSkanword.hasFiles()) {
            setResult(556);
            finish();
            return;
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Every launch, tournament ones included, must carry EXTRA_SKAN_ID; -1 throws.
        if (mSkanwordId == -1) {
            throw new RuntimeException("WRONG ID crosswordId = " + mSkanwordId);
        }
        // Clears each question's complete flag before the board is built from this skanword.
        for (Skanword.Question question : mSkanword.getQuestions()) {
            question.setComplete(false);
        }
        // Queries the GL maximum texture size once per process, trying GLES20, then GLES11, then
        // falling back to the GLES10.GL_MAX_TEXTURE_SIZE constant so the board never receives 0.
        if (null == maxTextureSizes) {
            maxTextureSizes = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSizes, 0);
            if (maxTextureSizes[0] == 0) {
                GLES11.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSizes, 0);
            }
            if (maxTextureSizes[0] == 0) {
                maxTextureSizes[0] = GLES10.GL_MAX_TEXTURE_SIZE;
            }
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setContentView(R.layout.activity_game);
        TutorialManager.init(getApplicationContext(), this);
        // In tournament portrait the chat and score views are bound here, right after
        // setContentView, and the panel starts hidden.
        if (isSkanwordTour && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewWillAppear();
            tourBodyView.setVisibility(View.GONE);
        }

        game_top_menu = (LinearLayout) findViewById(R.id.game_top_menu);

        btn_top_questionPrevious = (ImageButton) findViewById(R.id.btn_top_questionPrevious);
        btn_top_questionPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionPreviousButtonClicked(v);
            }
        });

        btn_top_questionNext = (ImageButton) findViewById(R.id.btn_top_questionNext);
        btn_top_questionNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionNextButtonClicked(v);
            }
        });

        body_preview_image = (RelativeLayout) findViewById(R.id.body_preview_image);
        preview_image = (ImageView) findViewById(R.id.preview_image);
        preview_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                body_preview_image.setVisibility(View.GONE);
                preview_image.setImageBitmap(null);
            }
        });


        btn_top_back = (ImageButton) findViewById(R.id.btn_top_back);
        // The back button starts a fade animation and finishes the activity as soon as the
        // animation starts.
        btn_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final SkanwordGameActivity thisScanword = SkanwordGameActivity.this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_close);
                        myFadeOutAnimation.setFillAfter(false);
                        view.setAnimation(myFadeOutAnimation);
                        myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                thisScanword.finish();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                        view.startAnimation(myFadeOutAnimation);
                    }
                });

            }
        });


        newVideoIcon = (ImageView) findViewById(R.id.newVideoIcon);
        faqIcon = (ImageView) findViewById(R.id.faqIcon);

        use_hint_button = (TextView) findViewById(R.id.use_hint_button);
        use_hint_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useHint();
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_playscan_hintsbtn");
            }
        });

        // Looks the hint button up again to add a long-press label toast; the click listener set
        // above stays in place.
        use_hint_button = (TextView) findViewById(R.id.use_hint_button);
        use_hint_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showViewToast(v);
                return false;
            }
        });

        watchVideoButton = (ImageButton) findViewById(R.id.watchVideoButton);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoForHintDialog();
            }
        });

        watchVideoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showViewToast(v);
                return false;
            }
        });


        questions_list_button = (TextView) findViewById(R.id.questions_list_button);
        questions_list_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goToQuestionsList();
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_playscan_questionsbtn");
            }
        });

        questions_list_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showViewToast(v);
                return false;
            }
        });

        questions_list_button = (TextView) findViewById(R.id.questions_list_button);
        open_shop_button = (ImageView) findViewById(R.id.open_shop_button);
        open_shop_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShop(false);
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_playscan_openshop");
            }
        });

        // A long press shows the button's label toast; only a debug build opens every cell through
        // mBoard.openAll first.
        open_shop_button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (BuildConfig.DEBUG) mBoard.openAll();
                showViewToast(v);
                return false;
            }
        });

        checkVideoOfferAvailability();
        // Attaches the key touch listeners; the view argument is not used.
        keyboardButtonClicked(null);

        // playLayout must be bound before postPuzzleLoaded, because initPlayboard registers
        // listeners on it.
        playLayout = (PlayLayout) findViewById(R.id.gameLayout);
        postPuzzleLoaded();
        // On each application timer event, refreshes the mini-shop sale countdown while hints are
        // on sale, and updates the video icons; both touch views, so they run on the UI thread.
        mTimerEventListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if ((MainDataManager.getInstance().getShopDataManager().shopItemsTypeWithSale(ShopDataManager.ShopProductType.HINTS))) {
                            updateTimers();
                        }
                        checkVideoOfferAvailability();
                    }
                });
            }
        };
        if (mTimerEventListener != null) {
            SmappsScanwords.getEventBus().addListener("APPLICATION_TIMER_EVENT", mTimerEventListener);
        }
        updateHintsCountLabel();
        // Keeps the hint count label current when user info changes elsewhere.
        mUserInfoEventListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHintsCountLabel();
                    }
                });
            }
        };
        SmappsScanwords.getEventBus().addListener("EVENT_USER_INFO_UPDATE", mUserInfoEventListener);

        mTutorialStateListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                checkTutorialState();
            }
        };

        // Applies the orientation layout after all top-bar buttons are bound; this also decides
        // the back button's visibility, which the banner check below reads.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOrientation(true);
        } else {
            setOrientation(false);
        }

        SmappsScanwords.getEventBus().addListener("TUTORIAL_STATE_CHANGED", mTutorialStateListener);

        // The banner is requested only when the back button is visible (portrait), the first cross
        // banner entry is named "admob" with a positive coefficient, and the user has not turned
        // ads off.
        boolean isNeedAdmob = false;
        if(btn_top_back.getVisibility() == View.VISIBLE && MainDataManager.getInstance().getAppAds().getCrossBanners()!=null && MainDataManager.getInstance().getAppAds().getCrossBanners().size() > 0 && MainDataManager.getInstance().getAppAds().getCrossBanners().get(0).getName().equals("admob") && MainDataManager.getInstance().getAppAds().getCrossBanners().get(0).getCoefficient() > 0   ){
            isNeedAdmob = true;
        }

        if (isNeedAdmob) {
            AdView adView = (AdView) findViewById(R.id.adView);
            if ("zalravik.crosswords_mania".equals("zalravik.crosswords_mania.ex")) {
                adView.setVisibility(View.GONE);
            } else {
                if (!MainDataManager.getInstance().getUserData().isAdsOff()) {
                    // A loaded banner becomes visible only while the keyboard is hidden;
                    // mBannerLoaded lets hideKeyboard show it later.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (keyboardView.getVisibility() == View.GONE) {
                                findViewById(R.id.adView).setVisibility(View.VISIBLE);
                            }
                            mBannerLoaded = true;
                            super.onAdLoaded();
                        }
                    });

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Clears the static board so isGameActive returns false, detaches the view from the board and
     * its bitmap, moves a pending hint tutorial step to complete, marks that a game was played,
     * and removes event listeners.
     */
    @Override
    protected void onDestroy() {
        Log.v("SkanwordGameActivity", "onDestroy ----");

        if (mBoard != null) {
            mBoard.getCurrentSkanword();
        }
        mBoard = null;
        if (mBoardView != null) {
            mBoardView.setDelegate(null);
            mBoardView.setBoard(null);
            mBoardView.setImageBitmap(null);
        }

        mBoardView = null;

        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_CELL_FOR_HINT_SELECTED) {
            TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_COMPLETE);
        }
        SharedPreferences.Editor preferences = SmappsScanwords.getPreferencesEditor("GENERAL_PREFERENCES_NAME");
        preferences.putBoolean("game_played", true).commit();
        if (mTimerEventListener != null) {
            SmappsScanwords.getEventBus().removeListener("APPLICATION_TIMER_EVENT", mTimerEventListener);
        }
        if (mUserInfoEventListener != null) {
            SmappsScanwords.getEventBus().removeListener("EVENT_USER_INFO_UPDATE", mUserInfoEventListener);
        }
        SmappsScanwords.getEventBus().removeListener("TUTORIAL_STATE_CHANGED", mTutorialStateListener);
        if (loadProgressDialog != null) {
            loadProgressDialog.dismiss();
            loadProgressDialog = null;
        }
        super.onDestroy();

    }

    /**
     * Saves progress, forcing the save when the board reports changes. hideKeyboard clears
     * isClickOpenKeyboard, so its value is kept beforehand and put back.
     */
    @Override
    protected void onPause() {
        if (mBoard != null) {
            Log.v("SkanwordGameActivity", "onPause saveScanwordState " + mBoard.isProgressChanged());
            saveScanwordState(mBoard.isProgressChanged());
        }
        boolean isClickKeyboard = isClickOpenKeyboard;
        hideKeyboard();

        if (mHintToast != null) {
            mHintToast.cancel();
        }

        isClickOpenKeyboard = isClickKeyboard;

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("SkanwordGameActivity", " ------------------   onRestart");
    }

    /**
     * Resets the keyboard flag and opens any question picked in the question list. In tournament
     * portrait it starts the one-second poll timer, only when none is running, and runs each tick
     * on the UI thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.getInstance().activityResumed(this);
        isClickOpenKeyboard = false;
        if (mQuestionToOpen != null) {
            cellClicked(new SkanwordBoard.Position(mQuestionToOpen.getQuestionData().getX(), mQuestionToOpen.getQuestionData().getY()));
            mQuestionToOpen = null;
        }

        if (isSkanwordTour && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && updateChatInfoTimer == null) {
            updateChatInfoTimer = new Timer();
            updateChatInfoTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runUpdateChatInfoTimer();
                        }
                    });

                }
            }, 0, 1000);
        }
        Log.v("SkanwordGameActivity", " ------------------   onResume2");
    }

    /**
     * Runs once per instance. On even Calendar.DAY_OF_WEEK values (Monday, Wednesday and Friday,
     * since Sunday is 1) it shows an interstitial after a random 500 to 5499 ms. The first time a
     * skanword is opened it shows ads and marks the skanword opened and changed so onPause saves
     * that state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.v("SkanwordGameActivity", "onStart ");
        checkTutorialState();
        if (isFirstStart) {
            if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 2 == 0) &&
                    !MainDataManager.getInstance().getUserData().isAdsOff()) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdsManager.getInstance().showInterstitial(SkanwordGameActivity.this);
                        } catch (Exception e) {
                            Log.v("MainMenuActivity", " mTimerEventListener " + e);
                        }
                    }
                }, new Random().nextInt(5000) + 500);
            }

            if (!mSkanword.isOpened()) {
                AdsManager.getInstance().showAds(SkanwordGameActivity.this, new AdsManager.AdsEventsListener(), 11);
                mSkanword.setOpened(true);
                mSkanword.setChanged(true);
                mBoard.setProgressChanged(true);
            }
            isFirstStart = false;
        }
    }

    /**
     * Cancels and clears the poll timer so onResume can start a fresh one; a Timer cannot be
     * scheduled again after cancel.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isSkanwordTour) {
            if (updateChatInfoTimer != null) {
                updateChatInfoTimer.cancel();
                updateChatInfoTimer = null;
            }
        }
        Log.v("SkanwordGameActivity", " ------------------   onStop");
    }

    /**
     * recalcField applies the initial zoom only once, so later focus changes cost nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        recalcField();
    }

    /**
     * Shows a rewarded video under the placement "hc" plus the skanword ID. The letter opens only
     * when the watched video is closed, and the progress is saved right away. When no ad is
     * available, an apology dialog appears instead.
     */
    public void openCellForOffer() {
        hideKeyboard();
        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_hints4video_video_enter");

        AdsManager.getInstance().showVideoOffer(this, new AdsManager.AdsEventsListener() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onCompleteClose() {
                super.onCompleteClose();
                openLetter();
                if (mBoard != null) {
                    Log.v("SkanwordGameActivity", "openCellForOffer " + mBoard.isProgressChanged());
                    saveScanwordState(mBoard.isProgressChanged());
                }
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_hints4video_video_shown");
            }

            @Override
            public void onNoAds() {
                super.onNoAds();
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_hints4video_video_nowshown");
                QustomDialog fin_builder = new QustomDialog()
                        .QustomDialogFragmentSet(getApplicationContext(),
                                R.style.Theme_Scanword_style_dialog);
                fin_builder.setCancelable(true);
                fin_builder.setMessage("Извините, сейчас у нас нет предложений для вас. Пожалуйста, попробуйте позже.");
                fin_builder.setPositiveButton("OK", null);
                fin_builder.setTitle("Подсказки");
                fin_builder.show(getFragmentManager().beginTransaction(), null);

            }
        }, "hc" + mSkanword.getId(), false);
    }

    /**
     * Moves the highlight to the next question's cell through cellClicked; nothing happens without
     * a highlighted question or a next one.
     */
    public void questionNextButtonClicked(View view) {
        if (mBoard.getHightlightQuestion() != null) {
            Skanword.Question next = mSkanword.getNextToQuestion(mBoard.getHightlightQuestion());
            if (next != null) {
                cellClicked(new SkanwordBoard.Position(next.getQuestionData().getX(), next.getQuestionData().getY()));
            }
        }
    }

    public void questionPreviousButtonClicked(View view) {
        if (mBoard.getHightlightQuestion() != null) {
            Skanword.Question previous = mSkanword.getPreviousToQuestion(mBoard.getHightlightQuestion());
            if (previous != null) {
                cellClicked(new SkanwordBoard.Position(previous.getQuestionData().getX(), previous.getQuestionData().getY()));
            }
        }
    }

    /**
     * Called every second. Polls when the counter reaches the interval, then lengthens the
     * interval: polls come after 5, 10, 15 and so on up to 45 seconds, with 45 kept after that.
     * New chat activity resets the interval to 5.
     */
    public void runUpdateChatInfoTimer() {
        timeSecondsInTour++;
        if (timeSecondsInTour >= timeStepUpdate) {
            timeSecondsInTour = 0;
            if (timeStepUpdate < 45) {
                timeStepUpdate += 5;
            }
            updateTourInfo();
        }
    }

    /**
     * The board view calls this and scrollStarted when the user pinches or drags, so the keyboard
     * gets out of the way.
     */
    @Override
    public void scaleStarted() {
        hideKeyboard();
    }

    @Override
    public void scrollStarted() {
        hideKeyboard();
    }

    /**
     * Landscape shows the previous and next question buttons and the landscape question text and
     * hides the back button; portrait does the reverse.
     */
    public void setOrientation(boolean landscape) {
        isLandscape = landscape;
        if (landscape) {
            btn_top_questionPrevious.setVisibility(View.VISIBLE);
            btn_top_questionNext.setVisibility(View.VISIBLE);
            btn_top_back.setVisibility(View.GONE);
            ((AutofitTextView) findViewById(R.id.questionTextLand)).setVisibility(View.VISIBLE);

        } else if (!landscape) {
            btn_top_questionPrevious.setVisibility(View.GONE);
            btn_top_questionNext.setVisibility(View.GONE);
            btn_top_back.setVisibility(View.VISIBLE);
            ((AutofitTextView) findViewById(R.id.questionTextLand)).setVisibility(View.GONE);
        }
    }

    /**
     * Starts loading a rewarded video, then checks whether one is ready right now. Without a
     * network, or with no video, an explanatory dialog appears. Otherwise HintForVideoDialog
     * offers the video, and closing a completed video adds one hint and refreshes the counter.
     */
    protected void showVideoForHintDialog() {
        AdsManager.getInstance().loadRewardedVideoAd(this);
        boolean hasVideoOffer = AdsManager.getInstance().hasRewardedVideo(false);
        if (MainNetworkManager.getInstance().hasNetworkConnection()) {
            if (!hasVideoOffer) {
                QustomDialog dialog = new QustomDialog()
                        .QustomDialogFragmentSet(getApplicationContext(),
                                R.style.Theme_Scanword_style_dialog);
                dialog.setMessage("В данный момент, к сожалению, нет видео. Попробуйте позже.")
                        .setPositiveButton("OK", null)
                        .setTitle("Подсказки");
                dialog.setCancelable(true);
                dialog.show(getFragmentManager().beginTransaction(), null);
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "hfv_dialog_no_offer_click");
            } else {
                if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_CELL_FOR_HINT_SELECTED) {
                    TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_COMPLETE);
                }
                try {
                    HintForVideoDialog.showsDialogInContext(this,
                            new HintForVideoDialog.HintForVideoDialogDelegate() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onWatch() {

                                    try {
                                        AdsManager.getInstance().showVideoOffer(SkanwordGameActivity.this, new AdsManager.AdsEventsListener() {
                                            @Override
                                            public void onComplete() {
                                                super.onComplete();
                                                Log.w("showVideoForHintDialog", "onComplete ");
                                            }

                                            @Override
                                            public void onCompleteClose() {
                                                super.onComplete();
                                                MainDataManager.getInstance().addUserHints(1, true);
                                                HintForVideoDialog.showCompleteWatchDialogInContext(SkanwordGameActivity.this);
                                                updateHintsCountLabel();
                                                Log.w("showVideoForHintDialog", "onCompleteClose ");
                                            }

                                            @Override
                                            public void onNoAds() {
                                                super.onNoAds();
                                            }
                                        }, "hc" + mSkanword.getId(), false);
                                    } catch (Exception e) {
                                        Log.e("SkanwordGameActivity", "showVideoForHintDialog Exception " + e);
                                    }

                                }
                            });
                } catch (Exception e) {
                    Toast.makeText(this, "Попробуйте еще разок", Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            QustomDialog dialog = new QustomDialog()
                    .QustomDialogFragmentSet(getApplicationContext(),
                            R.style.Theme_Scanword_style_dialog);
            dialog.setCancelable(true);
            dialog.setMessage("Для получения подсказки необходимо подключение к сети Интернет.")
                    .setPositiveButton("Закрыть", null)
                    .setTitle("Подсказки");
            dialog.show(getFragmentManager().beginTransaction(), null);
            SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "hfv_dialog_no_network_click");
        }
    }

    public void updateHintsCountLabel() {
        use_hint_button.setText(String.valueOf(MainDataManager.getInstance().getUserData().getHints()));
    }

    /**
     * Turns a server tournament record into chat rows. Messages are "time,text" strings split on
     * every comma, so "12:00:01,a,b" keeps only "a". Text that Base64.decode accepts is decoded.
     * Messages from getUser_2_data are attributed to user 1's ID and name, and those from
     * getUser_1_data to user 2's. Rows are keyed by time, so two messages in the same second keep
     * only the one added last.
     */
    public void updateListChat(Tournament serverData, String messMy) {

        for (String mess : serverData.getUser_2_data().getMessData()) {
            ChatMess chatMess = new ChatMess();
            if (mess != null) {
                String[] parts = mess.split(",");
                String text = "";
                String timeClear = "";

                if (parts.length > 1) {
                    text = String.valueOf(parts[1]);
                }
                timeClear = String.valueOf(parts[0]);

                if (isBase64(text)) {
                    chatMess.text = new String(Base64.decode(text.getBytes(), android.util.Base64.DEFAULT));
                } else {
                    chatMess.text = text;
                }
                chatMess.userId = serverData.getUser_1();
                chatMess.userName = serverData.getUser_1_Name();
                chatMess.time = timeClear;
                messChatData.put(chatMess.time, chatMess);
            }
        }

        for (String mess : serverData.getUser_1_data().getMessData()) {
            ChatMess chatMess = new ChatMess();
            if (mess != null) {
                String[] parts = mess.split(",");
                String text = "";
                String timeClear = "";

                if (parts.length > 1) {
                    text = String.valueOf(parts[1]);
                }
                timeClear = String.valueOf(parts[0]);

                if (isBase64(text)) {
                    chatMess.text = new String(Base64.decode(text.getBytes(), android.util.Base64.DEFAULT));
                } else {
                    chatMess.text = text;
                }
                chatMess.userId = serverData.getUser_2();
                chatMess.userName = serverData.getUser_2_Name();
                chatMess.time = timeClear;
                messChatData.put(chatMess.time, chatMess);
            }
        }

        if (messChat.size() == 0) {
            messChat = new ArrayList<>();
        }

        int messCountOld = messChat.size();
        viewCountMessOld = viewCountMess;
        // The TreeMap orders entries by their HH:mm:ss time string before they are appended, and
        // they count as seen while the chat is open.
        Map<String, ChatMess> map = new TreeMap<>(messChatData);
        Set<String> set = new TreeSet<>(map.keySet());

        for (String key : set) {
            ChatMess value = map.get(key);
            messChat.add(value);

            if (bodyChatView.getVisibility() == View.VISIBLE) {
                viewCountMess++;
            }

        }

        // A message the user just sent is appended locally after the server's messages, except
        // when the chat was empty before this call. It also resets the poll interval to 5 seconds.
        if (!messMy.equals("")) {
            if (messCountOld != 0) {
                Map<String, ChatMess> chatMess = addChatMess(messMy);
                messChat.add(chatMess.get("chatMess"));

                if (bodyChatView.getVisibility() == View.VISIBLE) {
                    viewCountMess++;
                }

                SoundsManager.playSound(SkanwordGameActivity.this, R.raw.intuition);
                timeStepUpdate = 5;


            }
        }

        // A new adapter is set on every update and the list scrolls to the last row.
        ChatMessDataAdapter messChatAdapter = new ChatMessDataAdapter(this, messChat, myID, mTournametManeger);
        chatListView.setAdapter(messChatAdapter);

        if (messChat.size() > 0) {
            chatListView.setSelection(chatListView.getAdapter().getCount() - 1);
        }
        messChatData = new HashMap<>();

        animBtnChat();
    }

    /**
     * A positive value shows a centered "+N" toast, with one of three word forms picked for N, and
     * reports the bonus. Any nonzero value, including -1 at start-up, refreshes the button with
     * the questions left: 40 questions with 12 finished shows "28".
     */
    public void updateQuestionCountLable(int answerPoints) {
        if (answerPoints > 0) {
            Context context = this.getApplicationContext();
            String lable = "+" + answerPoints + " " + Utils.spellVariantForNumber(answerPoints, "очко", "очка", "очков");

            if (mHintToast != null) {
                mHintToast.cancel();
            }
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.layout_toast,
                    (ViewGroup) findViewById(R.id.toast_layout));
            TextView text = (TextView) layout.findViewById(R.id.setLabel);
            text.setText(lable);
            mHintToast = new Toast(context);
            mHintToast.setDuration(Toast.LENGTH_LONG);
            mHintToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mHintToast.setView(layout);
            mHintToast.show();
            UserUpdatesManager.getInstance().bonusWordUsed(answerPoints);
            UserUpdatesManager.getInstance().updateScanwordMasks(mSkanword);
        }
        if (answerPoints != 0) {
            questions_list_button.setText(String.valueOf(mSkanword.getQuestions().size()
                    - mBoard.getCurrentSkanword().getFinishedQuestionsCount()));
        }
    }

    private void updateTimers() {
        if (mMinishopListAdapter != null) {
            mMinishopListAdapter.updateTimerView();
        }
    }

    /**
     * Polls the server for tournament state. Without a current tournament it reports an error and
     * finishes with result 250. It sends the tournament ID, this player's record as Base64-encoded
     * JSON and the local message count as "mc", and handles the reply on the UI thread.
     */
    public void updateTourInfo() {
        if (mTournametManeger == null || mTournametManeger.tourCurrent == null) {
            MainNetworkManager.getInstance().requestError("Турнир", "Турнир не найден");
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setClass(SkanwordGameActivity.this, SkanwordsMenuIssuesList.class);
            intent.putExtra(EXTRA_TOUR_MESS_TEXT, "Турнир не найден");
            setResult(250, intent);
            SkanwordGameActivity.this.finish();
            return;
        }

        if (mTournametManeger.myTournamentCurrent == null || mTournametManeger.myTournamentCurrent.id == null) {
            mTournametManeger.myTournamentCurrent = new Tournament();
            mTournametManeger.myTournamentCurrent.id = mTournametManeger.tourCurrent.tourID;
            mTournametManeger.myTournamentCurrent.user_1 = mTournametManeger.tourCurrent.userID1;
            mTournametManeger.myTournamentCurrent.user_2 = mTournametManeger.tourCurrent.userID2;
            mTournametManeger.myTournamentCurrent.user_1_data.ava = mTournametManeger.tourCurrent.userAva1;
            mTournametManeger.myTournamentCurrent.user_2_data.ava = mTournametManeger.tourCurrent.userAva2;
            mTournametManeger.myTournamentCurrent.id = mTournametManeger.tourCurrent.tourID;
        }

        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("idTour", String.valueOf(mTournametManeger.tourCurrent.tourID)));

        Tournament tempTour = mTournametManeger.myTournamentCurrent;
        Gson gson = new Gson();
        String strData = gson.toJson(tempTour);
        byte[] dataAsByteArray = strData.getBytes();
        strData = Base64.encodeToString(dataAsByteArray, Base64.DEFAULT);
        nameValuePairs.add(new BasicNameValuePair("u", strData));
        nameValuePairs.add(new BasicNameValuePair("mc", String.valueOf(messChat.size())));


        MainNetworkManager.getInstance().tourInfoTournament(1, nameValuePairs, new MainNetworkManager.iTournament() {
            @Override
            public void onTournamentData(final TournamentData tours) {

                SkanwordGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tours != null) {
                            MessageData messageData = tours.getMessageData();
                            if (messageData != null) {
                                MainNetworkManager.getInstance().requestError(messageData.title, messageData.text);
                                // 4: the opponent left the tournament
                                if (tours.getStatus() == 4) {
                                    if (mTournametManeger.tourCurrent != null) {
                                        mTournametManeger.tourList.get(mTournametManeger.tourCurrent.skanwordNum)
                                                .setWinerID(TOUR_USER_HE_EXIT);
                                    }
                                    mTournametManeger.tourCurrent = null;
                                    mTournametManeger.saveTour(mTournametManeger);
                                    Intent intent = new Intent(Intent.ACTION_EDIT);
                                    intent.setClass(SkanwordGameActivity.this, SkanwordsMenuIssuesList.class);
                                    intent.putExtra(EXTRA_TOUR_MESS_TEXT, "Противник вышел с турнира");
                                    setResult(250, intent);
                                    SkanwordGameActivity.this.finish();
                                }
                                // 5: the tournament is over
                                if (tours.getStatus() == 5) {

                                    mTournametManeger.setStatus(StatusTour.ZAY_CREATE, false);
                                    mTournametManeger.setStatus(StatusTour.ZAY_CONNECT, false);
                                    mTournametManeger.setStatus(StatusTour.TOUR_START, false);
                                    mTournametManeger.setStatus(StatusTour.TOUR_EXIT, true);
                                    mTournametManeger.setStatus(StatusTour.TOUR_WIN, false);
                                    if (mTournametManeger.tourCurrent != null) {
                                        mTournametManeger.tourList.get(mTournametManeger.tourCurrent.skanwordNum)
                                                .setWinerID(tours.getWinerID());
                                    }
                                    mTournametManeger.tourCurrent = null;
                                    mTournametManeger.saveTour(mTournametManeger);
                                    Intent intent = new Intent(Intent.ACTION_EDIT);
                                    intent.setClass(SkanwordGameActivity.this, SkanwordsMenuIssuesList.class);
                                    intent.putExtra(EXTRA_TOUR_MESS_TEXT, "Турнир закончен");
                                    setResult(250, intent);
                                    SkanwordGameActivity.this.finish();
                                }
                            }

                            // Fills the panel from the first returned tournament. The player's row
                            // uses user 2's data when this user is user 2, and user 1's otherwise.
                            Tournament serverData = tours.getTournament().get(0);
                            labelId1.setText(serverData.getUser_1_Name());
                            labelId2.setText(serverData.getUser_2_Name());
                            int openedLetters = 0;
                            // The total letter count comes from countOpenAllLatters.y and stays 0
                            // when the board is already gone.
                            try {
                                openedLetters = mBoard.countOpenAllLatters.y;
                            } catch (NullPointerException e) {

                            }
                            int id = MainDataManager.getInstance().getUserData().getId();
                            UserTournament myUserData = serverData.getUser_1_data();
                            if (serverData.getUser_2() == id) {
                                myUserData = serverData.getUser_2_data();
                            }


                            // A positive user_N_update value marks that player offline. The avatar
                            // is dimmed to half opacity only when the offline label turns on, and
                            // restored only while the label is still hidden.
                            if (serverData.user_1_update != null && serverData.user_1_update > 0) {
                                if (labelOfflineUser1View.getVisibility() == View.INVISIBLE) {
                                    imageIdMyAvatar1.setAlpha(0.5f);
                                }
                                labelOfflineUser1View.setVisibility(View.VISIBLE);
                            } else {

                                if (labelOfflineUser1View.getVisibility() == View.INVISIBLE) {
                                    imageIdMyAvatar1.setAlpha(1f);
                                }
                                labelOfflineUser1View.setVisibility(View.INVISIBLE);
                            }
                            if (serverData.user_2_update != null && serverData.user_2_update > 0) {
                                if (labelOfflineUser2View.getVisibility() == View.INVISIBLE) {
                                    imageIdMyAvatar2.setAlpha(0.5f);
                                }
                                labelOfflineUser2View.setVisibility(View.VISIBLE);
                            } else {
                                if (labelOfflineUser2View.getVisibility() == View.INVISIBLE) {
                                    imageIdMyAvatar2.setAlpha(1f);
                                }
                                labelOfflineUser2View.setVisibility(View.INVISIBLE);
                            }

                            labelIdMyScore.setText("Очков : " + myUserData.getScore());
                            labelIdMyUseHint.setText("Подсказок : " + myUserData.getUsehint());
                            labelIdMyOpenLater.setText("Открыто букв : " + myUserData.getOpenLater() + " из " + String.valueOf(openedLetters));


                            // An avatar value longer than 2 characters is either all digits, drawn
                            // as a generated avatar, or an image URL loaded with the default
                            // placeholder; anything shorter gets the default picture.
                            String pathUrl = serverData.getUser_1_data().getAvatar();

                            if ((pathUrl != null && pathUrl.length() > 2 )) {
                                if (isDigit(pathUrl)) {
                                    imageIdMyAvatar1.setImageDrawable(PhoneMemory.generateAvatarBitmap(getApplicationContext(), pathUrl));
                                } else {
                                    UrlImageViewHelper.setUrlDrawable(imageIdMyAvatar1, pathUrl, R.drawable.avatar);
                                }
                            } else {
                                imageIdMyAvatar1.setImageResource(R.drawable.avatar);
                            }

                            pathUrl = serverData.getUser_2_data().getAvatar();

                            if ((pathUrl != null && pathUrl.length() > 2)) {
                                if (isDigit(pathUrl)) {
                                    imageIdMyAvatar2.setImageDrawable(PhoneMemory.generateAvatarBitmap(getApplicationContext(), pathUrl));
                                } else {
                                    UrlImageViewHelper.setUrlDrawable(imageIdMyAvatar2, pathUrl, R.drawable.avatar);
                                }
                            } else {
                                imageIdMyAvatar2.setImageResource(R.drawable.avatar);
                            }

                            if (serverData.getUser_1_data().getMessData().length > 0 || serverData.getUser_2_data().getMessData().length > 0) {
                                updateListChat(serverData, "");
                            }
                        }
                    }
                });


            }

            @Override
            public void onTournaments(List<Tournament> serverData) {

            }
        });
    }

    /**
     * Spends a hint on the highlighted cell. With no hints left it opens the shop with the video
     * offer allowed, and with no cell highlighted it explains how to pick one. A hint is charged
     * only when the cell is not yet guessed, but openLetter runs either way, and tournament games
     * also count the hint and the opened letter.
     */
    public void useHint() {
        if (mBoard == null)
            return;
        if (MainDataManager.getInstance().getUserData().getHints() <= 0) {
            openShop(true);
            return;
        }
        if (mBoard.getHighlightLetter() == null) {
            try {
                QustomDialog dialog = new QustomDialog()
                        .QustomDialogFragmentSet(getApplicationContext(),
                                R.style.Theme_Scanword_style_dialog);
                dialog.setMessage("Выберите клетку сканворда, чтобы использовать подсказку.")
                        .setPositiveButton("Закрыть", null)
                        .setTitle("Подсказки");
                dialog.setCancelable(true);
                dialog.show(getFragmentManager().beginTransaction(), null);
                return;
            } catch (Exception e) {

            }
            return;
        }

        if (!mBoard.isHighlightedBoxGuessed()) {
            MainDataManager.getInstance().addUserHints(-1, false);
            Context context = this.getApplicationContext();
            if (mHintToast != null) {
                mHintToast.cancel();
            }
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.layout_toast,
                    (ViewGroup) findViewById(R.id.toast_layout));
            TextView text = (TextView) layout.findViewById(R.id.setLabel);
            text.setText("-1 подсказка");
            mHintToast = new Toast(context);
            mHintToast.setDuration(Toast.LENGTH_LONG);
            mHintToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mHintToast.setView(layout);
            mHintToast.show();
            updateHintsCountLabel();
            UserUpdatesManager.getInstance().usedHint(1);
            hintTutorialStep();
        }
        openLetter();
        if (isSkanwordTour) {
            addScoreTour(1, ScoreTour.addUsehint, false);
            addScoreTour(1, ScoreTour.addOpenLater,true);
        }
    }


    /**
     * Callback for reporting that the current scanword was finished.
     */
    public interface onScanWordEvents {
        void onFinishScanword();
    }

    /**
     * Binds the tournament panel views and their listeners; it runs only in tournament portrait,
     * so these fields stay null otherwise. Opening the chat marks all messages as read and fetches
     * state when the chat is empty.
     */
    private void viewWillAppear() {
        myID = MainDataManager.getInstance().getUserData().getId();
        tourBodyView = (RelativeLayout) findViewById(R.id.tourBodyView);
        bodyChatView = (LinearLayout) findViewById(R.id.bodyChatView);
        chatListView = (ListView) findViewById(R.id.chatListView);
        btnHideChatView = (ImageButton) findViewById(R.id.btnHideChatView);
        btnSendMessView = (ImageButton) findViewById(R.id.btnSendMessView);
        textMessView = (EditText) findViewById(R.id.textMessView);


        labelId1 = (TextView) findViewById(R.id.labelId1);
        labelId2 = (TextView) findViewById(R.id.labelId2);
        imageIdMyAvatar1 = (ImageView) findViewById(R.id.imageIdMyAvatar1);
        imageIdMyAvatar2 = (ImageView) findViewById(R.id.imageIdMyAvatar2);
        labelIdMyScore = (TextView) findViewById(R.id.labelIdMyScore);
        labelIdMyUseHint = (TextView) findViewById(R.id.labelIdMyUseHint);
        labelIdMyOpenLater = (TextView) findViewById(R.id.labelIdMyOpenLater);

        labelOfflineUser1View = (TextView) findViewById(R.id.labelOfflineUser1View);
        labelOfflineUser2View = (TextView) findViewById(R.id.labelOfflineUser2View);

        btnOpenChatView = (TextView) findViewById(R.id.btnOpenChatView);

        ImageButton btnUpdateInfoView = (ImageButton) findViewById(R.id.btnUpdateInfoView);
        TextView textViewAll = (TextView) findViewById(R.id.textViewAll);
        textViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnUpdateInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTourInfo();
            }
        });


        btnOpenChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bodyChatView.setVisibility(bodyChatView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                viewCountMess = messChat.size();
                animBtnChat();
                if (bodyChatView.getVisibility() == View.VISIBLE && messChat.size() == 0) {
                    updateTourInfo();
                }
            }
        });

        // Returning true consumes every key event delivered to the message field through this
        // listener.
        textMessView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return true;
            }
        });


        // While the message field has focus the score panel is hidden to make room for the soft
        // keyboard.
        textMessView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tourBodyView.setVisibility(View.GONE);

                } else {
                    tourBodyView.setVisibility(View.VISIBLE);
                }

            }
        });

        btnHideChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidMainKeyboard(SkanwordGameActivity.this);
                textMessView.clearFocus();
                bodyChatView.setVisibility(View.GONE);

            }
        });

        // Sends the typed message: clears the field, builds the local tournament record if needed,
        // then posts the tournament ID, the record and the message as Base64 plus the message
        // count. The reply goes to updateListChat with the sent text so the local copy is
        // appended.
        btnSendMessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("btnSendMessView", "clickSendMess");
                hidMainKeyboard(SkanwordGameActivity.this);
                textMessView.clearFocus();
                final String message = textMessView.getText().toString();
                textMessView.setText("");
                if (!TextUtils.isEmpty(message)) {
                    if (mTournametManeger.myTournamentCurrent == null) {
                        Log.w("btnSendMessView", "clickSendMess myTournamentCurrent nil");
                        mTournametManeger.myTournamentCurrent = new Tournament();
                        mTournametManeger.myTournamentCurrent.id = mTournametManeger.tourCurrent.tourID;
                        mTournametManeger.myTournamentCurrent.user_1 = mTournametManeger.tourCurrent.userID1;
                        mTournametManeger.myTournamentCurrent.user_2 = mTournametManeger.tourCurrent.userID2;
                        mTournametManeger.myTournamentCurrent.user_1_data.ava = mTournametManeger.tourCurrent.userAva1;
                        mTournametManeger.myTournamentCurrent.user_2_data.ava = mTournametManeger.tourCurrent.userAva2;
                    }

                    List<NameValuePair> nameValuePairs;
                    nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("idTour", String.valueOf(mTournametManeger.tourCurrent.tourID)));

                    Tournament tempTour = mTournametManeger.myTournamentCurrent;
                    Gson gson = new Gson();
                    String strData = gson.toJson(tempTour);
                    byte[] dataAsByteArray = strData.getBytes();
                    strData = Base64.encodeToString(dataAsByteArray, Base64.DEFAULT);
                    nameValuePairs.add(new BasicNameValuePair("u", strData));

                    strData = Base64.encodeToString(message.getBytes(), Base64.DEFAULT);
                    nameValuePairs.add(new BasicNameValuePair("m", strData));
                    nameValuePairs.add(new BasicNameValuePair("mc", String.valueOf(messChat.size())));

                    MainNetworkManager.getInstance().tourInfoTournament(1, nameValuePairs, new MainNetworkManager.iTournament() {
                        @Override
                        public void onTournamentData(TournamentData serverData) {
                            MessageData messageData = serverData != null ? serverData.getMessageData() : null;
                            if (messageData != null) {
                                MainNetworkManager.getInstance().requestError(messageData.title, messageData.text);
                            }
                            if (serverData != null) {
                                final Tournament serverDataTournament = serverData.getTournament().get(0);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateListChat(serverDataTournament, message);
                                    }
                                });

                            }

                        }

                        @Override
                        public void onTournaments(List<Tournament> serverData) {

                        }
                    });
                }

            }
        });
    }

    /**
     * Single-section list for the mini-shop. When offers are on, row 0 is a null item drawn as the
     * watch-video offer and the products shift down by one.
     */
    public static class MinishopListAdapter extends ArraySectionedListAdapter<ShopItem> {

        private View mSectionHeaderView;
        private final Activity mActivity;
        private List<ShopItem> mObjectsList;
        private boolean mOffersEnabled;
        private int mResourceId;
        private QustomDialog miniShopDialog;

        public MinishopListAdapter(Context context, int resource, List<ShopItem> objects, Activity activity, boolean offersEnabled ,
         final QustomDialog  dialog) {
            super(context, resource, objects);
            this.mResourceId = resource;
            this.mActivity = activity;
            this.mObjectsList = objects;
            this.mOffersEnabled = offersEnabled;
            this.miniShopDialog = dialog;
        }

        private View createRowView(ViewGroup parent) {
            return LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
        }

        /**
         * Fills a row. A null item with offers on becomes the open-for-video button, which closes
         * the dialog and calls openCellForOffer. Products show their name, VIP days, sale label
         * and icon, and a buy button that starts the purchase. An empty price from InAppManager is
         * replaced by a fallback label.
         */
        private void rebuildView(View view, final ShopItem shopItem) {
            final Button buyButton = (Button) view.findViewById(R.id.buyButton);
            TextView nameLabelView = (TextView) view.findViewById(R.id.itemNameLabel);

            TextView delivierView = (TextView) view.findViewById(R.id.delivier);
            delivierView.setVisibility(View.VISIBLE);

            view.setClickable(true);
            nameLabelView.setTextColor(Color.BLACK);

            // offer case
            if (shopItem == null && mOffersEnabled) {
                nameLabelView.setText("Открыть\nза видео");
                ((LinearLayout) view.findViewById(R.id.sale_label)).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.itemTypeIcon)).setBackgroundResource(R.drawable.icon_open_for_video);
                buyButton.setText("Открыть");
                buyButton.setBackgroundResource(R.drawable.btn_orange_d);
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        miniShopDialog.dismiss();
                        ((SkanwordGameActivity)mActivity).openCellForOffer();
                        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_minishop_hint4video");
                    }
                });

            } else { // default case
                // Items with the icon name "hint1" hide the delivery label.
                if (shopItem.getIconName().equals("hint1")) {
                    delivierView.setVisibility(View.GONE);
                }
                nameLabelView.setText(shopItem.getName());
                LinearLayout sale_label = (LinearLayout) view.findViewById(R.id.sale_label);

                if (shopItem.getVipDay() > 0) {
                    ((TextView) view.findViewById(R.id.vipday)).setText("+" + shopItem.getVipDay() + " " + Utils.spellVariantForNumber(shopItem.getVipDay(), "день", "дня", "дней").toString());
                } else {
                    ((TextView) view.findViewById(R.id.vipday)).setVisibility(View.GONE);
                }
                // The sale label needs both the item's sale flag and sales being enabled globally.
                sale_label.setVisibility(shopItem.isSale() && MainDataManager.getInstance().getShopDataManager().saleEnabled() ? View.VISIBLE : View.GONE);
                ((ImageView) view.findViewById(R.id.itemTypeIcon)).setBackgroundResource(MenuShop.ShopItemsAdapter.getIconId(shopItem, ShopDataManager.ShopProductType.HINTS));

                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        InAppManager.getInstance().purchaseProduct(shopItem.getId(), mActivity, InAppManager.PurchaseSource.MINISHOP);
                        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_minishop_buy_" + shopItem.getId());
                    }
                });


                String itemPrice = InAppManager.getInstance().getPriceForProductId(shopItem.getId());
                if (itemPrice.equals("")) {
                    itemPrice = "купить";
                }
                if (itemPrice != null) {
                    buyButton.setText(itemPrice);
                }
            } // default case
        }

        /**
         * Rewrites the header's sale countdown on the UI thread, since it is also called from the
         * application timer event; nothing happens before the header exists.
         */
        private void updateTimerView() {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mSectionHeaderView != null) {
                        ((TextView) mSectionHeaderView.findViewById(R.id.setLabel)).setText("Акция! Осталось: " +
                                Utils.secondsToTimerType(MainDataManager.getInstance().getShopDataManager().getSaleTimeLeft()));
                        mSectionHeaderView.invalidate();
                    }
                }
            });
        }

        @Override
        protected void bindRowViewInSection(Context context, int section, int position, View view) {
            rebuildView(view, getItemInSectionAndRow(section, position));
        }

        @Override
        protected void bindSectionView(Context context, int section, View view) {
            Log.v("SkanwordGameActivity", " bindSectionView");
            view.setClickable(true);
            updateTimerView();
        }

        /**
         * With offers on, position 0 returns null for the offer row and later positions read one
         * item back: with 3 products, position 2 returns mObjectsList.get(1).
         */
        @Override
        public ShopItem getItemInSectionAndRow(int section, int position) {
            Log.v("SkanwordGameActivity", mOffersEnabled + " getItemInSectionAndRow " + position);
            return mOffersEnabled ? position == 0 ? null : mObjectsList.get(position - 1) : mObjectsList.get(position);
        }

        @Override
        protected int getNumberOfRowsInSection(int section) {
            // Adds one row for the offer when it is on: 3 products give 4 rows.
            return (mOffersEnabled ? 1 : 0) + mObjectsList.size();
        }

        @Override
        protected int getNumberOfSections() {
            return 1;
        }

        @Override
        protected View newRowViewInSection(Context context, int section, int position, ViewGroup parent) {
            return createRowView(parent);
        }

        /**
         * Without a hints sale the header is an empty View; otherwise the sale header is inflated
         * once and reused, so updateTimerView always updates the view on screen.
         */
        @Override
        protected View newSectionView(Context context, int section, ViewGroup parent) {
            if (!MainDataManager.getInstance().getShopDataManager().shopItemsTypeWithSale(ShopDataManager.ShopProductType.HINTS)) {
                return new View(getContext());
            }
            if (mSectionHeaderView == null) {
                mSectionHeaderView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header, parent, false);
            }
            return mSectionHeaderView;
        }

    }

    /**
     * Applies the starting zoom once, from the "initialZoom" preference string. A value near zero
     * (below 0.01) or one that does not parse fits the board to the screen; "1.5" sets render
     * scale 1.5.
     */
    private void recalcField() {
        if (!hasSetInitialZoom) {
            float scale = 0;
            try {
                scale = Float.parseFloat(prefs.getString("initialZoom", "0"));
            } catch (NumberFormatException e) {
            }

            if (Math.abs(scale) < 0.01f) {
                mBoardView.fitToScreen();
            } else {
                mBoardView.setRenderScale(scale);
            }

            hasSetInitialZoom = true;
            render(false);
        }
    }

    /**
     * Redraws the board and gives it focus again; needRecalc asks the view for a full
     * recalculation.
     */
    private void render(boolean needRecalc) {
        Log.v("SkanwordGameActivity", "render  Play crossword activity");
        mBoardView.render(needRecalc);
        mBoardView.requestFocus();
    }

    /**
     * Opens the keyboard panel and advances the tutorial from SKANWORD_OPENED to WORD_SELECTED. On
     * a hidden-to-visible change it hides the banner, shows the top menu in landscape and hides
     * the tournament panel in portrait, then scrolls the highlighted cell into view.
     */
    private void showKeyboard() {
        Log.v("SkanwordGameActivity", "Keyboard show");
        isClickOpenKeyboard = true;
        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_SKANWORD_OPENED)
            TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_WORD_SELECTED);
        if (keyboardView.getVisibility() != View.VISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
            findViewById(R.id.adView).setVisibility(View.GONE);
            if (isLandscape)
                game_top_menu.setVisibility(View.VISIBLE);
            if (isSkanwordTour && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                tourBodyView.setVisibility(View.GONE);
            }
            updateBoardViewPosition();
            Log.v("SkanwordsGame", "showkeyboard");
        }
    }

    /**
     * Shows the keyword bonus dialog. Taking the bonus or watching the video (placement "ck" plus
     * the skanword ID) both grant one hint and sync with the server; doubled only changes the
     * completion dialog. Cancel runs the finish check that enterLetter and openLetter skip when
     * the keyword completes.
     */
    private void showKeywordBonus() {
        KeywordHintBonusDialog.showDialogInContext(this, new HintsBonusDialog.HintsBonusDialogDelegate() {
            private void showCompl(final boolean doubled, boolean rewarded) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainDataManager.getInstance().addUserHints(1, false);
                        UserUpdatesManager.getInstance().bonusRecieved(false, false, false);
                        KeywordHintBonusDialog.showCompleteBonusDialogInContext(SkanwordGameActivity.this, doubled);
                        MainNetworkManager.getInstance().requestSyncExec();
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.v("SkanwordGameActivity", "showKeywordBonus onCancel");
                checkScanwordFinished();
            }

            @Override
            public void onDouble() {
                AdsManager.getInstance().showVideoOffer(SkanwordGameActivity.this,
                        new AdsManager.AdsEventsListener() {
                            @Override
                            public void onComplete() {
                                super.onComplete();
                                Log.v("SkanwordsAds", "onComplete listener");
                            }

                            @Override
                            public void onCompleteClose() {
                                super.onCompleteClose();
                                Log.v("SkanwordsAds", "onCompleteClose listener");
                                showCompl(true, true);
                            }

                            @Override
                            public void onNoAds() {
                                showCompl(false, false);
                                Log.v("SkanwordsAds", "onNoAds listener");
                            }

                            @Override
                            public void onSkipped() {
                                super.onSkipped();
                                Log.v("SkanwordsAds", "videoSkipped listener");
                                showCompl(false, true);
                            }
                        },
                        "ck" + mSkanword.getId(), false);
            }

            @Override
            public void onTake(boolean free) {
                showCompl(false, free);
            }
        }, mBoard.getKeywordString());
    }

    /**
     * Shows a label toast under a toolbar button, at x equal to the view's left times the screen
     * density rounded by adding 0.5, and y equal to 48 times the density. Views without a label
     * show nothing.
     */
    private void showViewToast(View view) {
        String label = null;
        switch (view.getId()) {
            case R.id.use_hint_button:
                label = "Подсказка";
                break;
            case R.id.watchVideoButton:
                label = "Бесплатная подсказка";
                break;
            case R.id.open_shop_button:
                label = "Магазин";
                break;
            case R.id.questions_list_button:
                label = "Список вопросов";
                break;
        }
        if (label != null) {
            LayoutInflater inflater = getLayoutInflater();
            View toastlayout = inflater.inflate(R.layout.layout_toast,
                    (ViewGroup) findViewById(R.id.toast_layout));
            TextView text = (TextView) toastlayout.findViewById(R.id.setLabel);
            text.setText(label);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            float dpi = getApplicationContext().getResources()
                    .getDisplayMetrics().density;
            toast.setGravity(Gravity.TOP | Gravity.LEFT,
                    (int) (dpi * view.getLeft() + 0.5f),
                    (int) (dpi * 48 + 0.5f));
            toast.setView(toastlayout);
            toast.show();
        }
    }

    /**
     * Moves the tutorial to complete after 3 seconds, only if no other step has been set in
     * between.
     */
    private void tutorialComplete() {
        SmappsScanwords.getScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_SKANWORD_COMPLETE) {
                    TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_COMPLETE);
                }
            }
        }, 3, TimeUnit.SECONDS);
    }

    /**
     * Posted 1 ms later so the keyboard's visibility change takes effect before the highlighted
     * cell is scrolled into view; it stops if the activity has already cleared the board view.
     */
    private void updateBoardViewPosition() {
        Handler handlerr = new Handler(Looper.getMainLooper());
        handlerr.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBoardView == null) return;
                mBoardView.ensureVisible(mBoard.getHighlightLetter());
            }
        }, 1);
    }

    /**
     * Binds keyboardView and starts it hidden; all show and hide helpers depend on it being set.
     */
    private void updateKeyboardFromPrefs() {
        keyboardView = findViewById(R.id.playKeyboard);
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * Shows the highlighted question's text, or a fixed caption for picture questions, in both the
     * portrait and landscape question views; nothing changes without a highlighted question.
     */
    private void updateQuestionTextView() {
        if (mBoard == null || mBoard.getHightlightQuestion() == null)
            return;
        Log.v("SkanwordsGame", "updateQuestionTextView " + mBoard.getHightlightQuestion().getQuestionData().getQuestionValue().getOriginal());
        String originalQuestion;
        if (mBoard.getHightlightQuestion().getQuestionData().getQuestionValue().isTextQuestion()) {
            originalQuestion = mBoard.getHightlightQuestion().getQuestionData().getQuestionValue().getOriginal();
        } else {
            originalQuestion =  "Картинка";
        }
        ((AutofitTextView) findViewById(R.id.questionText)).setText(originalQuestion);
        ((AutofitTextView) findViewById(R.id.questionTextLand)).setText(originalQuestion);
    }
}
