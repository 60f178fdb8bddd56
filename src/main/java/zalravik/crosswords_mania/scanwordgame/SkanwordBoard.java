/*
 * Builds and drives an interactive scanword grid. The constructor turns the Skanword data
 * (questions, answer runs, arrows, keyword cells) into a width-by-height array of SkanwordBox
 * cells and then restores saved letters. setHighlightLetter picks the selected cell and active
 * question. inputLetter, nextLetter and getPrevLetterBox read and move that selection as the user
 * types or deletes. A word counts as correct when the letters joined along its run, hashed with
 * md5Answer and the puzzle id, match the stored answer hash; revealing hints instead hashes each
 * candidate letter against a per-cell mask hash. drawSkanword paints into one cached bitmap and
 * repaints only the cells whose selection state changed, unless the scale changed.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.adapter.CellType;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword.Keyword;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword.Question;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword.Replace;
import zalravik.crosswords_mania.etc.TutorialManager;
import zalravik.crosswords_mania.Point2;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells are addressed as mBoxes[x][y], with x the column from 0 to getWidth()-1 and y the row from
 * 0 to getHeight()-1.
 */
public class SkanwordBoard {
    /**
     * Static, so every board shares it and the most recently constructed board sets it;
     * selectHighlighQuestion uses it to break ties between crossing words.
     */
    private static boolean isLandscape;

    /**
     * Буквы, которые перебираются при сравнении с хэшами маски
     */
    private static final String azbuka = "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0445\u044a\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u044d\u0451\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e";

    private final Skanword mSkanword;
    private final SkanwordBox[][] mBoxes;
    /**
     * Scale used for the last render; a different scale in drawSkanword forces a full repaint.
     */
    private float bitmapScale;


    private Position highlightQuestion;

    /**
     * Kind of the last operation, set by the constructor, drawSkanword, inputLetter and
     * setHighlightLetter.
     */
    private CrosswordActions action;
    private Bitmap selectedLayerBitmap;
    private Bitmap cacheEmptyBitmap;
    private Bitmap cacheBitmap;
    private Context mContext;
    private SkanwordBox selSkanwordBox = null;
    /**
     * Box whose selection overlay was drawn last, passed back to drawBackgroundSel to erase that
     * overlay.
     */
    private SkanwordBox seloldSkanwordBox = null;

    /**
     * Pixel origin of the last drawn selection overlay; -1 means none, and a scale change resets
     * it because the pixel positions no longer hold.
     */
    private int selold_x = -1;
    private int selold_y = -1;
    public float renderScale = 1;
    /**
     * Original text of the highlighted question, used in drawSkanword to find the box that shows
     * it.
     */
    String sel_textQuestion = "";
    /**
     * Copy of the question chosen in setHighlightLetter; its question-cell coordinates place the
     * selection overlay.
     */
    private Question sel_highlighQuestion;
    /**
     * Compared with highlightPosition in drawSkanword; while it is null, every active-word cell is
     * treated as changed and repainted.
     */
    private Position highlightPositionPrev;
    /**
     * Selected cell; null until the first setHighlightLetter call, and every input and navigation
     * method requires it.
     */
    private Position highlightPosition = null;
    /**
     * Question whose answer run is active; nextLetter and getPrevLetterBox dereference it without
     * a null check.
     */
    private Question highlighQuestion;
    /**
     * Was user press the letter in a cross word box
     */
    private boolean isUserHighlightLetterChange;
    /**
     * Raised whenever a letter is written or cleared; callers read and reset it through
     * isProgressChanged and setProgressChanged.
     */
    private boolean mProgressChanged = false;

    public List<SkanwordBox> changeNewSkanwordBox = new ArrayList<>();
    public List<SkanwordBox> changeOldSkanwordBox = new ArrayList<>();
    /**
     * Recomputed on each drawSkanword: x counts LATTER cells holding a letter, y counts all LATTER
     * cells, e.g. (42, 120).
     */
    public Point2 countOpenAllLatters = new Point2(0, 0);

    /**
     * Конструктор кроссворда
     *
     * @param infos информация о кроссворде
     */
    public SkanwordBoard(Context context, Skanword infos, int orientation, AssetManager assets) {
        action = CrosswordActions.NONE;
        mContext = context;
        mSkanword = infos;
        isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Sized width by height, so the first index is the column.
        mBoxes = new SkanwordBox[infos.getSettings().getWidth()][infos.getSettings().getHeight()];
        for (int x = 0; x < infos.getSettings().getWidth(); x++) {
            for (int y = 0; y < infos.getSettings().getHeight(); y++) {
                mBoxes[x][y] = new SkanwordBox(mContext, x, y, mSkanword.getImageDir(), assets);
            }
        }
        // Keyword cells get their ordinal so the box can draw the keyword frame and number.
        if (mSkanword.getKeyword() != null) {
            for (Keyword.KeywordCell p : mSkanword.getKeyword().getCells()) {
                mBoxes[p.getX()][p.getY()].setKeywordLetterNumber(p.getNumber());
            }
        }
        // Each question marks its own cell as primary. An image question spans width by height
        // cells, and every covered cell except the origin gets a secondary reference.
        for (Question question : mSkanword.getQuestions()) {
            Skanword.QuestionData qTxt = question.getQuestionData();
            mBoxes[qTxt.getX()][qTxt.getY()].addQuestionBox(question, true);
            if (!qTxt.getQuestionValue().isTextQuestion()) {
                for (int x = 0; x < qTxt.getQuestionValue().getWidth(); x++) {
                    for (int y = 0; y < qTxt.getQuestionValue().getHeight(); y++) {
                        // The origin cell already got the primary reference just above.
                        if (x != 0 || y != 0) {
                            int px = qTxt.getX() + x, py = qTxt.getY() + y;
                            // Covered cells that fall past the right or bottom grid edge are
                            // skipped.
                            if (mBoxes.length > px && mBoxes[px].length > py) {
                                mBoxes[px][py].addQuestionBox(question, false);
                            }
                        }
                    }
                }
            }
            // The arrow is drawn in the first answer cell, and only when that cell lies inside the
            // grid.
            if (mBoxes.length > question.getAnswer().getX() && mBoxes[question.getAnswer().getX()].length > question.getAnswer().getY()) {
                mBoxes[question.getAnswer().getX()][question.getAnswer().getY()].addArrow(ArrowType.create(mContext, question.getArrowData().getType()));
            }
            // Links every cell of the answer run to the question. A horizontal answer at (3,5) of
            // length 4 covers (3,5), (4,5), (5,5), (6,5); a vertical one grows y instead. These
            // indices are not range-checked, so the data must keep runs inside the grid.
            for (int f = 0; f < question.getAnswer().getLength(); f++) {
                int dx = question.getQuestionData().isVerticalOrientation() ? question.getAnswer().getX() : question.getAnswer().getX() + f;
                int dy = question.getQuestionData().isVerticalOrientation() ? question.getAnswer().getY() + f : question.getAnswer().getY();
                mBoxes[dx][dy].addQuestionRelation(question);
            }
        }
        // Starts with no selection; setAnswers then restores saved letters and re-marks completed
        // questions.
        highlightPosition = null;
        highlightQuestion = null;
        setAnswers();
        isUserHighlightLetterChange = false;

    }

    /**
     * Метод проверяет ячейку на наличие полного вопроса и проверяет ответы.
     *
     * @param source
     */
    private int checkIsCompleteQuestion(SkanwordBox source) {
        // Uses save_finished 0, so the finished-question count on the Skanword is never
        // recalculated.
        return checkIsCompleteQuestion(source, 0);
    }

    /**
     * Метод проверяет ячейку на наличие полного вопроса и проверяет ответы.
     *
     * @param source
     */
    private int checkIsCompleteQuestion(SkanwordBox source, int save_finished) {
        // Only letter cells with at least one linked question are checked; any other cell yields
        // 0.
        if (source != null &&
                source.getBoxType() == SkanwordBox.BoxType.LETTER
                && source.getQuestions() != null
                && source.getQuestions().size() > 0)
        {
            int i = 0;
            // Each question passing through the cell (across and/or down) has its answer rebuilt
            // from the grid.
            for (Question q : source.getQuestions()) {
                StringBuilder response = new StringBuilder();
                // start and end are positions along the answer's axis: y for vertical answers, x
                // for horizontal ones.
                int start = q.getQuestionData().isVerticalOrientation() ? q.getAnswer().getY() : q.getAnswer().getX();
                int end = start + q.getAnswer().getLength();
                boolean isFull = true;
                for (int p = start; p < end; p++) {
                    SkanwordBox boxTmp = !q.getQuestionData().isVerticalOrientation() ? mBoxes[p][q.getAnswer().getY()] : mBoxes[q.getAnswer().getX()][p];
                    // A blank " " cell marks the word as not full and stops the scan, so response
                    // stays shorter than the answer and the hash check below fails.
                    if (boxTmp.getLatterResponse() == " ") {
                        isFull = false;
                        break;
                    }
                    String s = boxTmp.getLatterResponse();
                    // Replace entries swap a specific letter at a specific cell before hashing;
                    // the source letter is compared without regard to case.
                    if (mSkanword.getReplaces() != null && mSkanword.getReplaces().size() > 0) {
                        {


                            for (Skanword.Replace r : mSkanword.getReplaces()) {

                                if (boxTmp.getX() == r.getCellX() && boxTmp.getY() == r.getCellY()) {
                                    if (s.toLowerCase().equals(r.getLetterSource().toLowerCase()))
                                        s = r.getLetterTarget();
                                }


                            }

                        }
                    }

                    response.append(s);
                }
                q.isComplete();
                // Complete only when every cell is filled and md5Answer of the joined letters,
                // salted with the puzzle id, equals the stored hash.
                q.setComplete((response.length() == q.getAnswer().getLength())
                        && SkanwordsDataManager.md5Answer(response.toString(), mSkanword.getId()).equals(q.getAnswer().getHash()));

                // The tutorial advances once a word is fully filled, whether or not it is correct.
                if (isFull) {
                    if (TutorialManager.getInstance().currentTutorialStep() ==
                            TutorialManager.TutorialStep.TUTORIAL_LETTER_ENTERED) {
                        TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_WORD_ENTERED);
                    } else if (TutorialManager.getInstance().currentTutorialStep() ==
                            TutorialManager.TutorialStep.TUTORIAL_LETTER_ENTERED_BY_HINT) {
                        TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_SKANWORD_COMPLETE);
                    }
                }

                if (q.isComplete())
                    i++;
            }

            // With save_finished 1 and at least one complete question, the Skanword recomputes its
            // finished-question count.
            if (save_finished == 1 && i > 0) {
                mSkanword.calculateFinishedQuestions();
            }

            // Number of complete questions through this cell. A crossing cell with a correct
            // across word and an unfinished down word returns 1.
            return i;

        }

        return 0;
    }


    /**
     * Moves one cell back along the highlighted answer and wraps from the first cell to the last.
     * For a horizontal answer at x=2 of length 5, stepping back from x=2 gives x=6. The result
     * also becomes highlightPosition.
     */
    private SkanwordBox getPrevLetterBox(int x, int y) {
        int nex_x = x;
        int nex_y = y;
        if (highlighQuestion.getQuestionData().isVerticalOrientation()) {
            if (highlighQuestion.getAnswer().getY() < y) {
                nex_y--;
            } else {
                nex_y = highlighQuestion.getAnswer().getY() + highlighQuestion.getAnswer().getLength() - 1;
            }
        } else {
            if (highlighQuestion.getAnswer().getX() < x) {
                nex_x--;
            } else {
                nex_x = highlighQuestion.getAnswer().getX() + highlighQuestion.getAnswer().getLength() - 1;
            }
        }

        SkanwordBox prevBox = mBoxes[nex_x][nex_y];


        // With skip-guessed on and the word unfinished, solved or hint-opened cells are passed
        // over by recursing from the new cell.
        if ((prevBox.isComplete() || prevBox.isHintOpen()) && MainDataManager.getInstance().getOptions().isSkipGuessedLetters() && !highlighQuestion.isComplete()) {

            return getPrevLetterBox(nex_x, nex_y);
        } else {
            highlightPosition = new Position(nex_x, nex_y);
            return prevBox;
        }


    }

    /**
     * Linear search by id; returns null when the puzzle or its question list is absent or no id
     * matches.
     */
    private Question getQuestionForId(int id) {
        if (mSkanword != null && mSkanword.getQuestions() != null) {
            for (Question q : mSkanword.getQuestions()) {
                if (q.getId() == id) {
                    return q;
                }
            }
        }
        return null;
    }


    /**
     * Finds the cell where typing starts for a question: the first blank letter cell of the answer
     * when skip-guessed is on, otherwise the answer's first cell.
     */
    private Position getStartInputAnswer(Question question) {
        Position pos = null;

        if (question != null) {


            int start = question.getQuestionData().isVerticalOrientation() ? question.getAnswer().getY() : question.getAnswer().getX();
            int end = start + question.getAnswer().getLength();
            Log.w("SkanwordBoard", "START INDEX = " + start + " STOP INDEX = " + end + "vertical " + question.getQuestionData().isVerticalOrientation());
            boolean isInput = false;
            SkanwordBox box = null;
            // Walks the answer run in order and stops at the first LETTER cell that still holds "
            // ".
            for (int p = start; p < end; p++) {
                if (isInput) {
                    break;
                }

                box = !question.getQuestionData().isVerticalOrientation() ? mBoxes[p][question.getAnswer().getY()] : mBoxes[question.getAnswer().getX()][p];
                Log.w("SkanwordBoard", box.toString());
                if (box.getBoxType() == SkanwordBox.BoxType.LETTER) {

                    if (box.getLatterResponse() == " ") {
                        isInput = true;

                        break;
                    }
                }
            }

            // Falls back to the answer's first cell when no blank cell was found or the
            // skip-guessed option is off.
            if (!isInput || !MainDataManager.getInstance().getOptions().isSkipGuessedLetters()) {
                box = mBoxes[question.getAnswer().getX()][question.getAnswer().getY()];
            }

            pos = new Position(box.getX(), box.getY());

        }
        Log.w("SkanwordBoard", "X = " + pos.across + " Y = " + pos.down);
        return pos;


    }

    /**
     * Tells whether (x,y) lies on the highlighted answer's run. With a horizontal answer at (2,4)
     * of length 3, (3,4) is active but (3,5) is not. Returns false when nothing is highlighted or
     * x or y is past the grid.
     */
    private boolean isAcriveWord(int x, int y) {
        boolean isActive = false;
        if (highlighQuestion != null && x < mBoxes.length && y < mBoxes[x].length) {
            int pos_x;
            int pos_y;
            if (!highlighQuestion.getQuestionData().isVerticalOrientation()) {
                pos_x = x;
                pos_y = highlighQuestion.getAnswer().getY();
                if (y == pos_y && pos_x >= highlighQuestion.getAnswer().getX() && pos_x < highlighQuestion.getAnswer().getX() + highlighQuestion.getAnswer().getLength()) {
                    isActive = true;
                }
            } else {
                pos_x = highlighQuestion.getAnswer().getX();
                pos_y = y;
                if (x == pos_x && pos_y >= highlighQuestion.getAnswer().getY() && pos_y < highlighQuestion.getAnswer().getY() + highlighQuestion.getAnswer().getLength()) {
                    isActive = true;
                }
            }

        }
        return isActive;
    }

    private void nextLetter() {
        nextLetter(highlightPosition.across, highlightPosition.down);
    }


    /**
     * Advances one cell along the highlighted answer. At the last cell, the
     * skip-open-letters-start option stores 9999999 to mean stay put; without it the cursor wraps
     * to the answer's first cell.
     */
    private void nextLetter(int x, int y) {
        int next_x = x;
        int next_y = y;
        if (highlighQuestion.getQuestionData().isVerticalOrientation()) {
            if (MainDataManager.getInstance().getOptions().isSkipOpenLettersStart()) {
                if ((highlighQuestion.getAnswer().getY() + highlighQuestion.getAnswer().getLength()) > (next_y + 1)) {
                    next_y++;
                } else {
                    next_y = 9999999;
                }

            } else {
                if ((highlighQuestion.getAnswer().getY() + highlighQuestion.getAnswer().getLength()) > (next_y + 1)) {
                    next_y++;
                } else {
                    next_y = highlighQuestion.getAnswer().getY();
                }
            }

        } else {
            if (MainDataManager.getInstance().getOptions().isSkipOpenLettersStart()) {
                if ((highlighQuestion.getAnswer().getX() + highlighQuestion.getAnswer().getLength()) > (next_x + 1)) {
                    next_x++;
                } else {
                    next_x = 9999999;
                }
            } else {
                if ((highlighQuestion.getAnswer().getX() + highlighQuestion.getAnswer().getLength()) > (next_x + 1)) {
                    next_x++;
                } else {

                    next_x = highlighQuestion.getAnswer().getX();
                }
            }
        }

        // The 9999999 marker leaves highlightPosition unchanged at the end of the word.
        if (next_x != 9999999 && next_y != 9999999) {
            SkanwordBox nextBox = mBoxes[next_x][next_y];


            // As in getPrevLetterBox, solved or hint-opened cells are skipped recursively while
            // the word is unfinished and skip-guessed is on.
            if ((nextBox.isComplete() || nextBox.isHintOpen()) && MainDataManager.getInstance().getOptions().isSkipGuessedLetters() && !highlighQuestion.isComplete()) {

                nextLetter(next_x, next_y);
            } else {
                highlightPosition = new Position(next_x, next_y);
            }
        }
    }

    /**
     * Chooses the active question for a tapped cell. With one question that question is used. With
     * two: tapping the selected cell again toggles between them, tapping inside the active word
     * keeps it, otherwise a question whose answer starts here wins, and failing that screen
     * orientation decides.
     */
    private Question selectHighlighQuestion(Position pointer) {
        Question q = mBoxes[pointer.across][pointer.down].getQuestions().get(0);
        SkanwordBox th = mBoxes[pointer.across][pointer.down];
        if (th.getQuestions().size() == 1) {
            q = th.getQuestions().get(0);
        } else if (th.getQuestions().size() == 2) {
            if (highlighQuestion != null && highlightPosition.equals(pointer)) {
                if (th.getQuestions().get(0).equals(highlighQuestion)) {
                    q = th.getQuestions().get(1);
                } else {
                    q = th.getQuestions().get(0);
                }
            } else if (highlighQuestion != null && isAcriveWord(pointer.across, pointer.down)) {
                // The tapped cell lies on the active word, so the current question is returned
                // unchanged.
                highlightQuestion = pointer;
                q = highlighQuestion;
            } else {
                if (th.getQuestions().get(0).getAnswer().getX() == pointer.across && th.getQuestions().get(0).getAnswer().getY() == pointer.down) {
                    q = th.getQuestions().get(0);
                } else if (th.getQuestions().get(1).getAnswer().getX() == pointer.across && th.getQuestions().get(1).getAnswer().getY() == pointer.down) {
                    q = th.getQuestions().get(1);
                } else {
                    // In landscape a vertical first question is swapped for the second; in
                    // portrait a horizontal first question is swapped.
                    if ((q.getQuestionData().isVerticalOrientation() && isLandscape) ||
                            (!q.getQuestionData().isVerticalOrientation() && !isLandscape)) {
                        q = mBoxes[pointer.across][pointer.down].getQuestions().get(1);
                    }
                }
            }

        }
        return q;
    }

    /**
     * The saved answers string flattens the grid column by column: index i maps to x = i / height
     * and y = i % height, so with height 10, i=23 is cell (2,3). A space means empty. The hints
     * string uses the same layout, with "." marking a hint-opened cell.
     */
    private void setAnswers() {
        if (mSkanword != null && mSkanword.getAnswers() != null && mSkanword.getAnswers().length() > 0) {
            for (int i = 0; i < mSkanword.getAnswers().length(); i++) {
                int x = (int) Math.floor(i / getHeight());
                int y = i - (getHeight() * x);
                if (x < mBoxes.length && y < mBoxes[x].length) {
                    String lett = mSkanword.getAnswers().substring(i, i + 1);
                    if (!lett.equals(" ")) {
                        boolean isHintOpen = mSkanword.getHints().substring(i, i + 1).equals(".");
                        mBoxes[x][y].setResponse(lett.toUpperCase());
                        mBoxes[x][y].setHintOpen(isHintOpen);

                        // Each restored letter rechecks its words without recounting finished
                        // questions.
                        checkIsCompleteQuestion(mBoxes[x][y], 0);
                    }
                }
            }


        }
    }

    /**
     * Each box is 30*scale pixels; at scale 1.5 a 12x15 grid gives 45-pixel boxes and a 540x675
     * bitmap. The cached bitmap is rebuilt when the scale changes, when it is missing, or in debug
     * mode; otherwise only changed cells are repainted into it.
     */
    public Bitmap drawSkanword(float scale, boolean debug) {
        Bitmap bitmap;
        boolean needDrawCashe = false;
        Log.v("SkanwordBoard", "drawSkanword start");
        int boxSize = (int) (30.0F * scale);
        if (scale != bitmapScale) {
            selold_x = -1;
            selold_y = -1;
            needDrawCashe = true;
        }
        if (scale != bitmapScale || cacheEmptyBitmap == null || debug) {
            try {
                Log.v("SkanwordBoard", "drawSkanword render all getWidth" + getWidth() + ", boxSize " + boxSize + ", getHeight" + getHeight());
                action = CrosswordActions.CHANGE_SCALE;
                // The old bitmap is recycled before a new one is allocated, to free its pixel
                // memory first.
                if (cacheEmptyBitmap != null) {
                    cacheEmptyBitmap.recycle();
                    cacheEmptyBitmap = null;
                }
                cacheEmptyBitmap = Bitmap.createBitmap(getWidth() * boxSize, getHeight() * boxSize, Bitmap.Config.RGB_565);
                // Filled with the frame colour so the gaps between boxes show as the grid lines.
                cacheEmptyBitmap.eraseColor(mContext.getResources().getColor(R.color.SkanwordBox_frame));
                Log.v("SkanwordBoard", "drawSkanword render all end");
            } catch (Exception e) {
                Log.v("SkanwordBoard", "drawSkanword OutOfMemoryError " + e);
            }
            needDrawCashe = true;
        }
        bitmapScale = scale;
        bitmap = cacheEmptyBitmap;
        Canvas canvasBitmap = new Canvas(bitmap);
        // True when the selection moved since highlightPositionPrev, so active-word cells must be
        // repainted.
        boolean highlightPosChanged = highlightPositionPrev == null || !highlightPosition.equals(highlightPositionPrev);
        Log.v("SkanwordBoard", "drawSkanword draw boxes start");
        String sel_TypeQuestion = "";
        boolean isDrawSel = false;
        SkanwordBox oldsBox = selSkanwordBox;
        if (getHightlightQuestion() != null) {
            sel_textQuestion = getHightlightQuestion().getQuestionData().getQuestionValue().getOriginal();

        }
        // When the highlighted question has no original text, the question type of the previously
        // selected box decides whether an image overlay must be erased.
        if (sel_textQuestion == null) {
            sel_TypeQuestion = oldsBox.getQuestions().get(0).getQuestionData().getQuestionValue().getQuestionType();
        }

        int x = 0, y = 0;

        // Counts are reset here and rebuilt by the loop over all cells.
        countOpenAllLatters = new Point2(0, 0);
        for (int j = 0; j < getWidth(); j++) {
            for (int i = 0; i < getHeight(); i++) {
                SkanwordBox box = mBoxes[j][i];

                boolean isSelectedBox = (highlightPosition != null && j == highlightPosition.across && i == highlightPosition.down);
                boolean isActiveWord = isAcriveWord(j, i);
                // A cell is repainted on a full redraw, when its selected or active-word state
                // differs from what the box last stored, or when it is in the active word and the
                // selection moved.
                if (needDrawCashe || box.isSelected() != isSelectedBox || box.isActiveWorld() != isActiveWord || (box.isActiveWorld() && highlightPosChanged)) {
                    //Drawing single cell
                    x = j * boxSize;
                    y = i * boxSize;
                    box.setTextQuestion(sel_textQuestion);
                    box.setHighlightLetter(isSelectedBox);
                    box.setHighlightdWord(isActiveWord);
                    box.drawBackground(canvasBitmap, x, y, scale);
                    if (box.getKeywordLetterNumber() > 0) {
                        box.drawKeywordFrame(canvasBitmap, x, y, scale, box.getKeywordLetterNumber());
                    }
                    box.drawResultLetters(canvasBitmap, x, y, scale);

                    box.drawArrow(canvasBitmap, x, y, scale);
                }

                // For an image question the previous overlay is erased once, and clearing the type
                // stops this from repeating.
                if (sel_TypeQuestion.contains("image")) {
                    sel_TypeQuestion = "";
                    if (selold_x != -1 && selold_y != -1) {
                        box.drawBackgroundSel(canvasBitmap, selold_x, selold_y, scale, false, seloldSkanwordBox);
                    }
                }

                // The first box whose primary question text contains the selected text gets the
                // overlay: the old overlay is erased, a new one is drawn at the selected
                // question's cell, and isDrawSel limits this to once per call.
                if (!debug && sel_textQuestion != null && !isDrawSel && TextUtils.isEmpty(sel_textQuestion) == false) {

                    String str = box.getQuestions().get(0).getQuestionData().getQuestionValue().getOriginal();
                    if (str != null && !TextUtils.isEmpty(str)) {
                        if (str.contains(sel_textQuestion)) {
                            isDrawSel = true;
                            box.setTextQuestion(sel_textQuestion);
                            if (selold_x != -1 && selold_y != -1) {
                                box.drawBackgroundSel(canvasBitmap, selold_x, selold_y, scale, false, seloldSkanwordBox);
                            }

                            int new_x = sel_highlighQuestion.getQuestionData().getX();
                            int new_y = sel_highlighQuestion.getQuestionData().getY();
                            new_x *= boxSize;
                            new_y *= boxSize;
                            selold_x = new_x;
                            selold_y = new_y;
                            seloldSkanwordBox = box;
                            box.drawBackgroundSel(canvasBitmap, new_x, new_y, scale, true, null);
                            Log.w("111", "sel_TextQuestion = " + sel_textQuestion);
                        }

                    }
                }

                // Tallies letter cells for countOpenAllLatters; a cell counts as filled when its
                // response is non-empty and has no space.
                if (box.cBlockTypeCell == CellType.LATTER) {
                    String bs = box.getLatterResponse();
                    if (!bs.isEmpty() && !bs.contains(" ")) {
                        countOpenAllLatters.x = countOpenAllLatters.x + 1;

                    }
                    countOpenAllLatters.y = countOpenAllLatters.y + 1;
                }
            }

        }

        Log.v("SkanwordBoard", "drawSkanword draw boxes end");
        selectedLayerBitmap = null;
        if (selectedLayerBitmap != null) {

            Log.v("SkanwordBoard", "drawSkanword selected layer start");
            Canvas canvasBitmapsel = new Canvas(cacheBitmap);
            canvasBitmapsel.drawBitmap(selectedLayerBitmap, x, y, null);

            Log.v("SkanwordBoard", "drawSkanword selected layer end");
        }
        Log.v("SkanwordBoard", "drawSkanword end");
        // Returns the cached bitmap itself, so later calls draw into the same object the caller
        // holds.
        return cacheEmptyBitmap;
    }

    /**
     * Kinds of operation recorded in action.
     */
    private enum CrosswordActions {
        NONE,
        CHANGE_SCALE,
        CHANGE_SELECT,
        CHANGE_INPUT
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

    }

    public Bitmap getActiveQuestion() {
        Bitmap bitmap = null;
        int i = 0;
        // Scans questions in order until one box has a cached bitmap. If none has one, it returns
        // null.
        while (bitmap == null && i < mSkanword.getQuestions().size()) {
            Skanword.QuestionData txt = mSkanword.getQuestions().get(i).getQuestionData();
            bitmap = mBoxes[txt.getX()][txt.getY()].getTempBitmap();
            Log.w("SkanwordBoard", "bitmap =  " + bitmap);
            i++;
        }
        return bitmap;
    }

    public SkanwordBox[][] getBoxes() {
        return mBoxes;
    }

    public synchronized Skanword getCurrentSkanword() {
        return mSkanword;
    }

    public int getHeight() {
        return mSkanword.getSettings().getHeight();
    }

    /**
     * Returns the field itself; changing its coordinates changes the selection.
     */
    public Position getHighlightLetter() {
        return highlightPosition == null ? null : highlightPosition;
    }

    /**
     * Null when nothing is selected; otherwise the box at highlightPosition.
     */
    public SkanwordBox getHighlightedBox() {
        return getHighlightLetter() == null ? null : mBoxes[highlightPosition.across][highlightPosition.down];
    }

    public Question getHightlightQuestion() {
        return highlighQuestion;
    }

    /**
     * Joins the keyword cells' letters in the keyword's own cell order, with blank cells adding "
     * ". Expects the puzzle to have a keyword.
     */
    public String getKeywordString() {
        StringBuilder response = new StringBuilder();
        for (Keyword.KeywordCell p : mSkanword.getKeyword().getCells()) {
            response.append(mBoxes[p.getX()][p.getY()].getLatterResponse());

        }
        return response.toString();
    }

    public int getWidth() {
        return mSkanword.getSettings().getWidth();
    }

    /**
     * Записывает букву в выделенную ячейку текущего слова
     *
     * @param response
     * @param isOpen
     * @return complete question count after set letter
     */
    public int inputLetter(String response, boolean isOpen) {
        int result = 0;
        if (highlighQuestion != null && highlightPosition != null) {
            SkanwordBox box = getHighlightedBox();
            if (box != null) {
                action = CrosswordActions.CHANGE_INPUT;
                if (response != null && !box.isHintOpen() && !box.isComplete()) {

                    // Replace entries for this cell turn a matching typed letter into its target
                    // letter, uppercased.
                    for (Replace r : mSkanword.getReplaces()) {

                        if (box.getX() == r.getCellX() && box.getY() == r.getCellY()) {
                            if (response.toLowerCase().equals(r.getLetterSource().toLowerCase()))
                                response = r.getLetterTarget().toUpperCase();

                        }


                    }

                    // The model stores the letter at highlightPosition, with the grid size passed
                    // along.
                    mSkanword.setLetter(highlightPosition, new Point(getWidth(), getHeight()), response, isOpen);
                    mProgressChanged = true;
                    box.setResponse(response);
                    box.setHintOpen(isOpen);
                    // Returns the number of complete words through the cell and updates the
                    // finished-question count.
                    result = checkIsCompleteQuestion(box, 1);
                } else {
                    if (response == null) {
                        if (!isUserHighlightLetterChange) {
                            // After a plain delete the cursor first steps back, so backspace
                            // clears the previous cell. Right after the user moved the selection,
                            // the selected cell itself is cleared.
                            box = getPrevLetterBox(highlightPosition.across, highlightPosition.down);
                        }
                        if (!box.isHintOpen() && !box.isComplete()) {
                            box.setResponse(" ");
                            box.setHintOpen(isOpen);
                            // Uses highlightPosition, which getPrevLetterBox has already moved to
                            // the cleared cell.
                            mSkanword.setLetter(highlightPosition, new Point(getWidth(), getHeight()), " ", isOpen);
                            mProgressChanged = true;
                        }
                    }
                }
                if (response != null) {
                    // After typing, the cursor advances unless the letter completed a word and the
                    // active question is complete.
                    if (result < 1 || !highlighQuestion.isComplete()) {
                        nextLetter();
                    }
                }

            }
            isUserHighlightLetterChange = false;
        }
        return result;
    }

    /**
     * True when the selected cell is already revealed or solved, so typing there is ignored.
     */
    public boolean isHighlightedBoxGuessed() {
        return getHighlightedBox() != null
                && highlighQuestion != null
                && (getHighlightedBox().isHintOpen()
                || getHighlightedBox().isComplete());

    }


    /**
     * Returns false without a keyword. Otherwise the model rechecks the keyword if it is not yet
     * guessed, and keyword cells flagged as persisted are marked complete on every call.
     */
    public boolean isKeywordGuessed() {


        if (mSkanword.getKeyword() == null) {
            return false;
        } else {
            if (!mSkanword.getKeyword().isGuessed()) {
                mSkanword.checkKeyword();
            }

            for (Keyword.KeywordCell p : mSkanword.getKeyword().getCells()) {
                SkanwordBox box = mBoxes[p.getX()][p.getY()];
                if (p.isPersist()) {
                    box.setCompletition();
                }
            }

            return mSkanword.getKeyword().isGuessed();
        }

    }


    public boolean isProgressChanged() {
        return mProgressChanged;
    }

    /*Открывает все буквы кроссворда как подсказки и сохраняет Skanword.
    Возвращает кол-во вопросов*/
    public int openAll() {
        for (int x = 0; x < getWidth(); x++)
            for (int y = 0; y < getHeight(); y++)
                    if (mSkanword.getMask()[x][y] == null || mSkanword.getMask()[x][y].equals("false") == true) {
                        continue;
                    } else {
                        String maskHash = mSkanword.getMask()[x][y];
                        for (int i = 0; i < azbuka.length(); i++) {
                            String opt = azbuka.substring(i, i + 1);
                            if (SkanwordsDataManager.md5Answer(opt, mSkanword.getId()).equals(maskHash) == true) {
                                SkanwordBox th = mBoxes[x][y];
                                for (Replace r : mSkanword.getReplaces()) {

                                    if (th.getX() == r.getCellX() && th.getY() == r.getCellY()) {
                                        if (opt.toLowerCase().equals(r.getLetterSource().toLowerCase()))
                                            opt = r.getLetterTarget().toUpperCase();
                                    }


                                }

                                th.setResponse(opt.toUpperCase());
                                th.setHintOpen(true);
                                checkIsCompleteQuestion(th, 0);
                                mSkanword.setLetter(new Position(x, y), new Point(getWidth(), getHeight()), opt, true, false);
                                mProgressChanged = true;

                            }
                        }
                    }


        // Finished questions are recounted once after all cells and the masks are sent to
        // UserUpdatesManager; the return value is the total question count, not the number of
        // letters opened.
        int all_Quests = mSkanword.getQuestions().size();
        mSkanword.calculateFinishedQuestions();
        UserUpdatesManager.getInstance().updateScanwordMasks(mSkanword);
        return all_Quests;

    }

    /**
     * Reveals the selected cell by matching its mask hash against each candidate letter. The
     * letter goes through inputLetter with isOpen true, so replacements, saving and cursor advance
     * all apply. Returns 0 when the cell has no mask or no letter matches.
     */
    public int openLetter() {
        int result = 0;
        if (highlightPosition != null) {
            String maskHash = mSkanword.getMask()[highlightPosition.across][highlightPosition.down];
            if (maskHash == null || maskHash.equals("false") == true) {

            } else {

                for (int i = 0; i < azbuka.length(); i++) {
                    String opt = azbuka.substring(i, i + 1);
                    if (SkanwordsDataManager.md5Answer(opt, mSkanword.getId()).equals(maskHash) == true) {
                        result = inputLetter(opt.toUpperCase(), true);
                        break;
                    }
                }
            }


        }

        return result;
    }

    public void setHighlightLetter(Position pointer) {

        // A null pointer leaves the selection unchanged.
        if (pointer == null) {
        } else if (highlightPosition == null
                || (pointer.across < mBoxes.length
                && pointer.down < mBoxes[pointer.across].length)
                ) {

            // The question is chosen before highlightPosition changes, because
            // selectHighlighQuestion compares the tap with the previous selection to toggle
            // direction.
            highlighQuestion = selectHighlighQuestion(pointer);
            sel_highlighQuestion = highlighQuestion;


            if (!pointer.equals(highlightPosition)) {
                isUserHighlightLetterChange = true;
                SkanwordBox box = mBoxes[pointer.across][pointer.down];
                if (box.arrowTypes.size() > 0) {
                    Log.d("ddd ", "dd 0 " + box.arrowTypes.get(0).name() + " = " + box.arrowTypes.get(0).ordinal() + " = " + box.arrowTypes.size());
                    if (box.arrowTypes.size() > 1) {
                        Log.d("ddd ", "dd 1 " + box.arrowTypes.get(1).name() + " = " + box.arrowTypes.get(1).ordinal() + " = " + box.arrowTypes.size());

                    }
                }
                selSkanwordBox = box;
                highlightQuestion = pointer;
                highlightPosition = pointer;
                // A letter cell is selected directly; tapping a question cell jumps to the typing
                // start of that cell's first question.
                if (box.getBoxType() == SkanwordBox.BoxType.LETTER) {

                    highlightPosition = pointer;
                } else {
                    highlightPosition = getStartInputAnswer(box.getQuestions().get(0));

                }
            }

            SkanwordBox selectedBox = mBoxes[highlightPosition.across][highlightPosition.down];


            // The tutorial advances only when the new selection still needs a letter.
            if (!selectedBox.isComplete() && !selectedBox.isHintOpen()) {
                if (TutorialManager.getInstance().currentTutorialStep() ==
                        TutorialManager.TutorialStep.TUTORIAL_WORD_ENTERED) {
                    TutorialManager.getInstance().setTutorialStep(
                            TutorialManager.TutorialStep.TUTORIAL_CELL_FOR_HINT_SELECTED);
                }

            }

            action = CrosswordActions.CHANGE_SELECT;
        }
    }

    public void setProgressChanged(boolean fl) {

        mProgressChanged = fl;
    }

    /**
     * Grid coordinate: across is the column (x) and down is the row (y).
     */
    public static class Position {

        public int down;

        public int across;


        protected Position() {
        }

        public Position(int across, int down) {
            this.down = down;
            this.across = across;
        }

        public Position(Position p) {
            across = p.across;
            down = p.down;
        }

        @Override
        public boolean equals(Object o) {
            // Only objects of exactly the same class compare equal, so subclasses never equal a
            // Position.
            if (o == null || o.getClass() != getClass()) {
                return false;
            }
            Position p = ((Position) o);
            return p.down == down && p.across == across;
        }

        @Override
        public int hashCode() {
            // XOR of the coordinates is consistent with equals; mirrored cells such as (1,2) and
            // (2,1) share hash 3.
            return across ^ down;
        }

        @Override
        public String toString() {
            return "[" + across + " x " + down + "]";
        }

    }

}
