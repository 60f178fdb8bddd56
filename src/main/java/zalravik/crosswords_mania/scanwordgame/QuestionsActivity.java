/*
 * Shows the clue list for one scanword puzzle under sticky headers: a keyword row, then unsolved
 * clues, then solved clues. A tapped clue is handed back to the calling screen. onCreate reads the
 * puzzle from the intent into the static mSkanword and copies its questions into mQuestions. For
 * each unsolved clue it counts the unguessed cells against the live board from getBoxes(). It then
 * tags every row with a section number, appends placeholder rows and sorts by section.
 * QuestionsBaseAdapter renders that same sorted list, so onCreate must set the static fields
 * before buildKeyword or the adapter run.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import zalravik.crosswords_mania.BuildConfig;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.TimeUtils;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword.Question;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword.QuestionData;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword.QuestionValue;
import zalravik.crosswords_mania.etc.TopActivityManager;
import zalravik.crosswords_mania.menu.page.OptionsActivity;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersAdapter;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuestionsActivity extends AppCompatActivity implements  AdapterView.OnItemClickListener, TopActivityManager.TopActivity, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderChangedListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

    public final static String EXTRA_QUESTIONS = "EXTRA_QUESTIONS";
    public static final String EXTRA_SOLVE_STATE = "EXTRA_SOLVE_STATE";
    public static final String EXTRA_CROSS = "cross";

    /**
     * Rows of the list in display order once onCreate finishes: the real questions plus
     * placeholder rows, sorted by section. The item click listener indexes it by list position.
     */
    public static List<Skanword.Question> mQuestions = null;
    /**
     * Holds the same list object as mQuestions, so changes made through either field are seen
     * through both.
     */
    public static List<Skanword.Question> mNQuestions = null;
    private QuestionsBaseAdapter mAdapter_questions = null;
    private StickyListHeadersListView mListViewEx = null;
    private String mEmptyText = "";
    private String mScanwordImagesDir = "";

    /**
     * Puzzle being shown, read from the launching intent in onCreate. It is static so buildKeyword
     * and the adapter can read it, which means both need onCreate to have run first.
     */
    public static Skanword mSkanword;

    /**
     * Fills layout with one letter cell per keyword cell. Each cell shows the letter the player
     * entered in that board box, with a guessed background when the box has its hint open or is
     * complete. The layout is hidden when the puzzle has no keyword or the keyword has no cells.
     * Views are cleared first, so calling it again for another top row does not duplicate letters.
     */
    public static void buildKeyword(LinearLayout layout) {
                if (mSkanword.getKeyword() == null || mSkanword.getKeyword().getCells().size() < 1) {
                    layout.setVisibility(View.GONE);
                } else {
                    // Uses the application context so this static method works without an activity
                    // instance.
                    LayoutInflater inflater = LayoutInflater.from(SmappsScanwords.getAppContext());
                    layout.removeAllViewsInLayout();

                    String latterResponse = "";
                    // With no board loaded every lookup below yields null, and the loop returns at
                    // the first cell, leaving the layout empty but visible.
                    SkanwordBox[][] boxes = getBoxes();
                    for (int i = 0; i < mSkanword.getKeyword().getCells().size(); i++) {
                        Skanword.Keyword.KeywordCell keywordCell = mSkanword.getKeyword().getCells().get(i);
                        SkanwordBox mSkanwordBox = null;
                        // Keyword cells are looked up as boxes[x][y], the same column-first
                        // indexing used for answer cells.
                        if(boxes!=null) mSkanwordBox = boxes[keywordCell.getX()][keywordCell.getY()];
                        // stop building as soon as a keyword cell has no board box
                        if (mSkanwordBox == null) {
                            return;
                        }

                        // This is the player's entry, not the solution; a single space means a
                        // blank cell and leaves the text unset below.
                        latterResponse = mSkanwordBox.getLatterResponse();
                        boolean allGuessed = false;
                        if (mSkanwordBox.isHintOpen() || mSkanwordBox.isComplete())
                            allGuessed = true;

                        // Inflated without a parent, so the view has no LayoutParams until addView
                        // gives it LinearLayout defaults; the casts below rely on adding it first.
                        View view = inflater.inflate(R.layout.item_question_letter, null);
                        layout.addView(view);

                        ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin = 10;
                        ((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin = 2;
                        // Setting the same params object again makes the view lay out with the
                        // changed margins.
                        view.setLayoutParams(view.getLayoutParams());

                        // The unguessed background is set first and replaced when the cell is
                        // guessed, so each cell ends with exactly one of the two.
                        view.findViewById(R.id.letter_view).setBackgroundResource(R.drawable.keyword_letter_unguessed_cell);
                        if(allGuessed)view.findViewById(R.id.letter_view).setBackgroundResource(R.drawable.keyword_letter_guessed_cell);
                        if(!latterResponse.equalsIgnoreCase(" "))((TextView) view.findViewById(R.id.letter_text)).setText(latterResponse);
                    }
                }
            }

    /**
     * Returns the box grid of the board that SkanwordGameActivity holds statically, or null when
     * there is no board. Every caller treats null as no box for any cell.
     */
    public static SkanwordBox[][] getBoxes() {


        SkanwordBox[][] boxes;
        if (SkanwordGameActivity.sGetSkanwordBoard() != null)
            boxes = SkanwordGameActivity.sGetSkanwordBoard().getBoxes();
        else boxes = null;

        return boxes;
    }

    private interface ItemAction {
        public void clickItem(Skanword.Question q);
    }

    /**
     * Builds a new list from the puzzle's questions: 0 keeps the unsolved ones, 1 the solved ones,
     * 3 all of them, and any other value gives an empty list. The items are the same question
     * objects, so setters called on them change the puzzle's questions. Adding rows to the
     * returned list leaves the puzzle's own list unchanged.
     */
    private List<Question> getQuestionsForList(int sectionFor) {

        List<Skanword.Question> mSectionList = new ArrayList<Skanword.Question>();
        for (int i = 0; i < mSkanword.getQuestions().size(); i++) {

            Skanword.Question question = mSkanword.getQuestions().get(i);

            if (sectionFor == 0 && !question.isComplete()) {
                mSectionList.add(question);
            } else if (sectionFor == 1 && question.isComplete()) {
                mSectionList.add(question);
            } else if (sectionFor == 3) {
                mSectionList.add(question);
            }
        }

        return mSectionList;
    }

    /**
     * Returns the chosen question under sel_question and the puzzle id under cross_id as this
     * activity's result, then closes. The intent only carries result data; no activity is started
     * from it.
     */
    private void openQuestion(Question question) {

        Intent intent = new Intent(Intent.ACTION_EDIT, null, this, SkanwordGameActivity.class);
        intent.putExtra("cross_id", mSkanword.getId());
        intent.putExtra("sel_question", question);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Whichever theme is set here is replaced below according to orientation. Both calls come
        // before setContentView, so the layout is inflated with the orientation's theme; landscape
        // gets the full_time variant.
        setTheme(R.style.Theme_Scanword_style_fullColor);
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setTheme(R.style.Theme_Scanword_style_full_timeColor);
            Log.v("SkanwordGameActivity", "onCreate ORIENTATION_LANDSCAPE");
        } else {
            setTheme(R.style.Theme_Scanword_style_fullColor);
            Log.v("SkanwordGameActivity", "onCreate ORIENTATION_PORTRAIT");
        }
        setContentView(R.layout.activity_questions);
        TimeUtils.startTimer();
        TimeUtils.endTimer();

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        MobileAds.setAppMuted(true);

        // Everything below reads mSkanword, so the caller must put a Skanword under this extra.
        mSkanword = (Skanword) getIntent().getSerializableExtra("EXTRA_SCANWORD_OBJECT");

        // Keeps the soft keyboard hidden while this screen is shown.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Filter value 3 copies all questions into a fresh list, which later receives placeholder
        // rows and is sorted.
        mQuestions = getQuestionsForList(3);
        mNQuestions = mQuestions;

        // For each unsolved question, counts the answer cells whose box is neither hint-opened nor
        // complete. A missing board or box counts as unguessed. Solved questions are left at zero.
        for (Skanword.Question question: mNQuestions) {
            question.setUnguessedCellsCount(0);

                if (!question.isComplete()) {
                    boolean isVertical = question.getQuestionData().isVerticalOrientation();

                    int i = 0;
                    // Cells advance along x for a horizontal answer and along y for a vertical
                    // one. An answer at x=2, y=5 of length 3 covers (2,5), (3,5), (4,5) across, or
                    // (2,5), (2,6), (2,7) down.
                    while (i < question.getAnswer().getLength()) {
                        int x = question.getAnswer().getX();
                        if (isVertical) x += 0;
                        else x += i;
                        int y = question.getAnswer().getY();
                        if (isVertical) y += i;
                        else y += 0;

                        SkanwordBox mSkanwordBox;
                        if(getBoxes()!=null)

                            mSkanwordBox = getBoxes()[x][y];
                            else
                            mSkanwordBox = null;

                        boolean allGuessed = false;
                        if (mSkanwordBox != null) {
                            if (mSkanwordBox.isHintOpen() || mSkanwordBox.isComplete())
                                allGuessed = true;
                        }

                        if (!allGuessed) {

                            question.setUnguessedCellsCount(question.getUnguessedCellsCount() + 1);
                        }

                        i++;
                    }
                }
        }


        // Folder from which the adapter decodes image clues by file path.
        mScanwordImagesDir = mSkanword.getImageDir();

        ((TextView) findViewById(R.id.text_top_menu)).setText("Список вопросов");


        // Relies on mSkanword having been set from the intent above.
        buildKeyword((LinearLayout) findViewById(R.id.keywordLayout));

        ((ImageButton) findViewById(R.id.btn_top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Clicks arrive on the UI thread, so runOnUiThread runs this block immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_close);
                        animation.setFillAfter(false);
                        view.setAnimation(animation);

                        // finish() runs when the close animation starts, not when it ends, so the
                        // activity begins closing at once.
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                finish();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        view.startAnimation(animation);

                    }
                });
            }
        });
        ((ImageButton) findViewById(R.id.btn_top_settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_EDIT, null, QuestionsActivity.this, OptionsActivity.class));
            }
        });

        // noneComplete decides whether an empty solved-section row is appended; solvedCount feeds
        // the solved and total counts shown in the headers.
        boolean noneComplete = true;
        int solvedCount = 0;

        // Assigns the section numbers used for sorting and headers. Unsolved questions get 2 and
        // their unguessed cell count, solved ones get 3, and the keyword row added below takes 1.
        for (Skanword.Question question: mQuestions) {
            question.setUnguessedCellsCount(0);

            if(!question.isComplete()){
                question.setSection(2);
                // A real unsolved row is never treated as the empty placeholder, which getView
                // draws as a message instead of a clue.
                question.setEmpty(false);

                boolean isVertical = question.getQuestionData().isVerticalOrientation();

                int i = 0;
                while (i < question.getAnswer().getLength()) {
                    int x = question.getAnswer().getX();
                    if (isVertical) x += 0;
                    else x += i;
                    int y = question.getAnswer().getY();
                    if (isVertical) y += i;
                    else y += 0;

                    SkanwordBox mSkanwordBox;
                    if(getBoxes()!=null)mSkanwordBox = getBoxes()[x][y];
                    else
                    mSkanwordBox = null;
                    boolean allGuessed = false;
                    if (mSkanwordBox != null) {
                        if (mSkanwordBox.isHintOpen() || mSkanwordBox.isComplete())
                            allGuessed = true;
                    }

                    if (!allGuessed) {

                        question.setUnguessedCellsCount(question.getUnguessedCellsCount() + 1);
                    }

                    i++;
                }

            }else{
                question.setSection(3);
            }
            // solvedCount counts only real solved questions, not the placeholder rows added below.
            if(question.isComplete()) { noneComplete = false; solvedCount++; }
        }

        // placeholder row for the keyword section
        Question q1 = new Question(mQuestions.size()+1, new QuestionData(0,0, "", new QuestionValue("", "", "","",0 ,0)), null, null);
        // Section 1 sorts before every question, and both getView and getHeaderView treat any
        // section of 1 or less as the keyword row. Its null answer keeps the click listener from
        // opening it.
        q1.setSection(1);
        q1.setEmpty(false);
        q1.setComplete(false);
        mQuestions.add(q1);

        // placeholder row shown in the solved section while nothing is solved yet
        if (noneComplete) {
            // Marked complete and empty in section 3, so it sorts into the solved group and
            // getView shows the fixed message instead of a clue. Its id is one more than the
            // keyword row's, since the list grew by one.
            q1 = new Question(mQuestions.size()+1, new QuestionData(0,0, "", new QuestionValue("", "", "","",0 ,0)), null, null);
            q1.setComplete(true);
            q1.setEmpty(true);
            q1.setSection(3);
            mQuestions.add(q1);
            solvedCount += 0;
        }

        // Sorting by section gives the order keyword row, unsolved, solved. Collections.sort is
        // stable, so questions keep the puzzle's order inside each section. Subtraction cannot
        // overflow because every section here is 1, 2 or 3.
        Collections.sort(mQuestions, new Comparator<Question>() {
            public int compare(Question s1, Question s2) {
                return s1.getSection() - s2.getSection();
            }
        });


        mScanwordImagesDir = mSkanword.getImageDir();
        Log.v("QuestionsActivity", "" + mAdapter_questions + "onCreateView questionsActivity " + mSkanword);

        mListViewEx = findViewById(R.id.questions_list_ex);


        // mQuestions is the same sorted list the adapter shows, so a list position maps straight
        // to the question in that row. The placeholder rows have no answer and open nothing.
        mListViewEx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mQuestions.get(position).getAnswer() != null) openQuestion(mQuestions.get(position));
            }
        });


        // The adapter receives the same list object, so list view positions and mQuestions indices
        // agree. solvedCount lets the adapter work out the header totals.
        mAdapter_questions = new QuestionsBaseAdapter(this, mQuestions, mScanwordImagesDir, mSkanword, solvedCount);
        mListViewEx.setAdapter(mAdapter_questions);

        // A banner is requested only when the first cross banner entry is named admob with a
        // positive coefficient, the application id is not the .ex one, and the user has not turned
        // ads off. In every other case the view stays hidden.
        if(MainDataManager.getInstance().getAppAds().getCrossBanners()!=null&&MainDataManager.getInstance().getAppAds().getCrossBanners().size()>0){
            if(MainDataManager.getInstance().getAppAds().getCrossBanners().get(0).getName().equals("admob")&&MainDataManager.getInstance().getAppAds().getCrossBanners().get(0).getCoefficient()>0){
                final AdView adView = findViewById(R.id.adView);
                if ("zalravik.crosswords_mania.ex".equals(BuildConfig.APPLICATION_ID)) {
                    adView.setVisibility(View.GONE);
                }else {
                    // Kept hidden until a banner actually loads, so no empty space shows while
                    // loading or after a failed request.
                    adView.setVisibility(View.GONE);
                    if (!MainDataManager.getInstance().getUserData().isAdsOff()) {
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                findViewById(R.id.adView).setVisibility(View.VISIBLE);
                                super.onAdLoaded();
                            }
                        });
                        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice("YOUR_TEST_DEVICE_ID")
                                .build();
                        adView.loadAd(adRequest);
                    }
                }
            }
        }
    }




    public void setEmptyLabelText(String text) {
        mEmptyText = text;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {


    }

    @Override
    @TargetApi(11)
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }

    @Override
    @TargetApi(11)
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Adapter over the sorted row list built by onCreate. Rows are grouped under sticky headers by
     * runs of equal section numbers. getView draws the keyword row for sections 1 or less and a
     * clue row with its answer cells otherwise. getHeaderView titles each group with the solved
     * and total counts.
     */
    public static class QuestionsBaseAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

        private List<Skanword.Question> questionsListData;
        /**
         * Same list object as questionsListData; every lookup in this adapter goes through this
         * field.
         */
        private List<Skanword.Question> questionsAllListData;
        private LayoutInflater mInflater;
        private final Context mContext;
        private final String mScanwordImagesDir;
        private Skanword mScanword;
        /**
         * Grid read once when the adapter is created, so getView uses this reference rather than
         * calling getBoxes() for each row.
         */
        private SkanwordBox[][] mBoxes = QuestionsActivity.getBoxes();
        /**
         * Start position of each run of equal sections; sections 1,2,2,2,3,3 give 0,1,4.
         */
        private int[] mSectionIndices;
        private Character[] mSectionLetters;
        /**
         * c_openqu is the number of solved questions and c_allqu the number of real questions,
         * placeholder rows excluded.
         */
        private int c_openqu = 0;
        private int c_allqu = 0;




        public QuestionsBaseAdapter(Context context, List<Skanword.Question> list, String dirPath, Skanword scanword, int solvedCount) {

            mContext = context;
            mInflater = LayoutInflater.from(context);
            questionsListData = list;
            mScanwordImagesDir = dirPath;
            mScanword = scanword;
            questionsAllListData = questionsListData;
            // Subtracting one removes the keyword row. With 10 questions and 3 solved there are 11
            // rows, so c_allqu is 10. With none solved there are 12 rows, giving 11 here and 10
            // after the next step.
            c_allqu=questionsAllListData.size()-1;
            c_openqu=solvedCount;
            // solvedCount is the number of solved questions. Zero here means onCreate also appended
            // the empty solved-section row.
            if(c_openqu==0) c_allqu -= 1;

            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }

        /**
         * Walks the rows once, recording position 0 and every position whose section differs from
         * the previous row. It needs a non-empty list sorted by section, which onCreate provides
         * because the keyword row is always added and the list is sorted.
         */
        private int[] getSectionIndices() {

            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();


            int lastFirstRowLetter = questionsAllListData.get(0).getSection();

            sectionIndices.add(0);


            for (int i = 1; i < questionsAllListData.size(); i++) {

                if (questionsAllListData.get(i).getSection() != lastFirstRowLetter) {

                    lastFirstRowLetter = questionsAllListData.get(i).getSection();
                    sectionIndices.add(i);
                }

            }

            int[] sections = new int[sectionIndices.size()];

            for (int i = 0; i < sectionIndices.size(); i++) {

                sections[i] = sectionIndices.get(i);
            }


            return sections;
        }

        /**
         * Same filter as the activity's version, but over the adapter's rows, so placeholder rows
         * are included by their complete flag.
         */
        private List<Question> getQuestionsForList(int sectionFor) {

            List<Skanword.Question> mSectionList = new ArrayList<Skanword.Question>();
            for (int i = 0; i < questionsAllListData.size(); i++) {

                Skanword.Question question = questionsAllListData.get(i);

                if (sectionFor == 0 && !question.isComplete()) {
                    mSectionList.add(question);
                } else if (sectionFor == 1 && question.isComplete()) {
                    mSectionList.add(question);
                } else if (sectionFor == 3) {
                    mSectionList.add(question);
                }
            }

            return mSectionList;
        }

        /**
         * Each label is the first digit of its run's section number, so section 2 gives '2'; these
         * are the labels getSections reports.
         */
        private Character[] getSectionLetters() {

            Character[] letters = new Character[mSectionIndices.length];

            for (int i = 0; i < mSectionIndices.length; i++)
                letters[i] = String.valueOf(questionsAllListData.get(mSectionIndices[i]).getSection()).charAt(0);

            return letters;
        }


        /**
         * Counts placeholder rows as well as questions, matching the positions used by the click
         * listener.
         */
        public int getCount() {
            return questionsAllListData.size();
        }

        public Object getItem(int position) {
            return questionsAllListData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void restore() {
        }

        class ViewHolder {

            Skanword.Question question;
            TextView empty_text;
            TextView question_text;
            ImageView question_image;
            LinearLayout letters;
            LinearLayout item_questtext;
            LinearLayout keywordLayout;
            ImageView comlite_item;


        }
        class HeaderViewHolder {

            TextView text;
            TextView action;
        }

        public void clear() {

        }

        /**
         * Inflates a new row on every call and does not use contentView, so each row is built from
         * the current question and board state.
         */
        public View getView(int position, View contentView, ViewGroup container) {

            View view = null;
            Question question = questionsAllListData.get(position);

            // Sections 1 or less are the keyword row, filled by buildKeyword from the static
            // puzzle rather than from this row's question.
            if (question.getSection()<=1){
                view = mInflater.inflate(R.layout.item_question_top_row, container, false);

                buildKeyword((LinearLayout) view.findViewById(R.id.keywordLayout));

            }else {
                view = mInflater.inflate(R.layout.item_question_row, container, false);

                TextView empty_text = (TextView) view.findViewById(R.id.empty_text);
                TextView   question_text = (TextView) view.findViewById(R.id.question_text);
                ImageView question_image = (ImageView) view.findViewById(R.id.question_image);
                LinearLayout letters = (LinearLayout) view.findViewById(R.id.letters);
                LinearLayout item_questtext = (LinearLayout) view.findViewById(R.id.item_questtext);
                ImageView comlite_item = (ImageView) view.findViewById(R.id.comlite_item);

                // Empty placeholder rows, and any row without question data, show only the fixed
                // no-solved-questions message.
                if (question.getQuestionData()==null||question.isEmpty()) {
                    empty_text.setVisibility(View.VISIBLE);
                    item_questtext.setVisibility(View.GONE);
                    comlite_item.setVisibility(View.GONE);
                    empty_text.setText("У вас нет ни одного решенного вопроса");
                } else {

                    empty_text.setVisibility(View.GONE);
                    item_questtext.setVisibility(View.VISIBLE);

                    if (question.isComplete()) {
                        question_text.setTextColor(mContext.getResources().getColor(R.color.green));
                        question_text.setText(question.getQuestionData().getQuestionValue().getOriginal());
                        // Solved clues are drawn green with strike-through and the completion
                        // mark.
                        question_text.setPaintFlags(question_text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        comlite_item.setVisibility(View.VISIBLE);

                    } else {

                        question_text.setTextColor(mContext.getResources().getColor(R.color.black_keyiphone));
                        // A failure to read the clue text is logged and the row is still shown.
                        try {
                                question_text.setText(question.getQuestionData().getQuestionValue().getOriginal());
                        }catch (Exception e){
                            Log.v("QuestionsActivity", "question getView() " + e);
                        }
                        question_text.setPaintFlags(empty_text.getPaintFlags());
                        comlite_item.setVisibility(View.GONE);

                    }

                    // Any exception in this block, such as an index outside the answers string, is
                    // logged and leaves the row partly filled instead of breaking the list.
                    try {
                        if (question.getQuestionData().getQuestionValue().isTextQuestion()) {
                            question_text.setVisibility(View.VISIBLE);
                            question_image.setVisibility(View.GONE);
                        } else {
                            // The image file is the clue's url inside the puzzle's image folder.
                            // decodeFile returns null when the file cannot be read, which leaves
                            // the image view empty.
                            Bitmap image = BitmapFactory.decodeFile(mScanwordImagesDir + "/" + question.getQuestionData().getQuestionValue().getUrl());
                            Log.v("QuestionsActivity", "" + mScanwordImagesDir + "/" + question.getQuestionData().getQuestionValue().getUrl());
                            question_image.setImageBitmap(image);
                            question_image.setVisibility(View.VISIBLE);
                            question_text.setVisibility(View.GONE);

                        }


                        if (!question.isEmpty()) {
                            // работа с ответом
                            LayoutInflater inflater = LayoutInflater.from(mContext);
                            letters.removeAllViewsInLayout();
                            boolean isVertical = question.getQuestionData().isVerticalOrientation();

                            // Placeholder rows have no answer and get no letter cells.
                            if (question.getAnswer() != null) {
                                for (int i = 0; i < question.getAnswer().getLength(); i++) {


                                    int x = question.getAnswer().getX();
                                    if (isVertical) x += 0;
                                    else x += i;
                                    int y = question.getAnswer().getY();
                                    if (isVertical) y += i;
                                    else y += 0;

                                    SkanwordBox mSkanwordBox;
                                    if(mBoxes!=null)  mSkanwordBox = mBoxes[x][y];
                                    else
                                    mSkanwordBox = null;

                                    // The solution string stores the grid column by column, so
                                    // cell (x, y) is at height*x + y. With height 10, cell (2, 5)
                                    // is character 25.
                                    int oneD = mScanword.getSettings().getHeight() * x + y;
                                    String mSkanwordLetter = mScanword.getAnswers().substring(oneD, oneD + 1);

                                    boolean allGuessed = false;
                                    if (mSkanwordBox != null) {
                                        if (mSkanwordBox.isHintOpen() || mSkanwordBox.isComplete())
                                            allGuessed = true;
                                    }

                                    // As in buildKeyword, the view gets LinearLayout default
                                    // params from addView, and the margin cast below depends on
                                    // that order.
                                    View letterView = inflater.inflate(R.layout.item_question_letter, null);

                                    letters.addView(letterView);
                                    ((LinearLayout.LayoutParams) letterView.getLayoutParams()).rightMargin = 10;
                                    letterView.setLayoutParams(letterView.getLayoutParams());


                                    // Cells that belong to the keyword (letter number above zero)
                                    // always get the keyword cell drawable. Other cells get one
                                    // drawable when the clue is solved or the box is guessed, and
                                    // another otherwise.
                                    if (question.isComplete() || allGuessed) {
                                        if(mSkanwordBox!=null&&mSkanwordBox.getKeywordLetterNumber()>0){
                                            letterView.findViewById(R.id.letter_view).setBackgroundResource(R.drawable.keyword_letter_guessed_cell);
                                        }else{
                                            letterView.findViewById(R.id.letter_view).setBackgroundResource(R.drawable.keyword_simple_letter_unguessed_cell);
                                        }
                                    } else {
                                        if(mSkanwordBox!=null&&mSkanwordBox.getKeywordLetterNumber()>0){

                                            letterView.findViewById(R.id.letter_view).setBackgroundResource(R.drawable.keyword_letter_guessed_cell);
                                        }else{
                                            letterView.findViewById(R.id.letter_view).setBackgroundResource(R.drawable.simple_letter_guessed_cell);
                                        }
                                    }
                                        // The cell shows the solution letter from the answers
                                        // string whether or not the player has guessed it; a space
                                        // leaves it blank.
                                        if (!mSkanwordLetter.equalsIgnoreCase(" "))
                                            ((TextView) letterView.findViewById(R.id.letter_text)).setText(mSkanwordLetter);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.v("QuestionsActivity", "question 2 getView() " + e);
                    }

                    }
            }



            return view;
        }


        /**
         * Clamps the section into range, so with starts 0,1,4 section 5 maps to position 4 and
         * section -1 to position 0. An empty index array gives 0.
         */
        @Override
        public int getPositionForSection(int section) {

            if (mSectionIndices.length == 0) {
                return 0;
            }

            if (section >= mSectionIndices.length) {
                section = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }

            return mSectionIndices[section];
        }

        /**
         * Returns the last section whose start is at or before position. With starts 0,1,4,
         * position 0 gives 0, position 2 stops at start 4 and gives 1, and position 5 falls
         * through to 2.
         */
        @Override
        public int getSectionForPosition(int position) {

            for (int i = 0; i < mSectionIndices.length; i++) {

                if (position < mSectionIndices[i]) {

                    return i - 1;
                }
            }

            return mSectionIndices.length - 1;
        }

        @Override
        public Object[] getSections() {
            return mSectionLetters;
        }

        /**
         * Reuses convertView and its HeaderViewHolder tag when one is passed, inflating a header
         * only when none is given.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            View view = null;

            HeaderViewHolder holder;

            if (convertView == null) {

                holder = new HeaderViewHolder();
                view = mInflater.inflate(R.layout.item_header, parent, false);
                holder.text = (TextView) view.findViewById(R.id.setLabel);
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (HeaderViewHolder) view.getTag();
            }

            Question question = questionsAllListData.get(position);
            String title="";
            // The keyword group hides its title text. The unsolved header shows remaining over
            // total and the solved header solved over total. With 10 questions and 3 solved these
            // read 7/10 and 3/10.
            if(question.getSection()<=1){
                holder.text.setVisibility(View.GONE);
                title="Бонусное слово:";
            }else
            if(question.getSection()==2){
                holder.text.setVisibility(View.VISIBLE);
                title="Нерешенные вопросы ("+(c_allqu-c_openqu)+"/"+c_allqu+"):";
            }else
            if(question.getSection()==3){
                holder.text.setVisibility(View.VISIBLE);
                title="Решенные вопросы ("+c_openqu+"/"+c_allqu+"):";
            }

            holder.text.setText(title);

            return view;
        }

        /**
         * The header id is the section run index, so every row of one run shares a single sticky
         * header.
         */
        @Override
        public long getHeaderId(int position) {

            return getSectionForPosition(position);
        }



    }

}
