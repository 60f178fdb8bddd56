/*
 * Represents one cell of a scanword grid and paints it onto a Canvas at a caller-given position
 * and scale. A cell is a letter cell or a question cell, which is either a master or a slave
 * question, and holds up to two linked questions, its typed letter and its selection,
 * word-highlight, completion and hint flags. The nested BoxType enum owns the Paints and does the
 * low-level drawing, while the outer methods pick which BoxType routine to call from the cell's
 * state. The gradient color table, the highlighted-question text, the context and the asset
 * manager are static and shared by every cell. The first constructor call must run before any
 * BoxType constant is touched.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.adapter.CellType;
import zalravik.crosswords_mania.adapter.TextLayout;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.etc.PhoneMemory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The public c* fields and cPositionText are written as side effects of drawing, so they describe
 * the last frame drawn for this cell.
 */
public class SkanwordBox implements Serializable {

    /**
     * Cell edge in pixels at scale 1; every draw uses (int) (BOX_SIZE * scale), so scale 2 gives
     * 60 and scale 1.5 gives 45.
     */
    public static final int BOX_SIZE = 30;

    public static final float SELECTED_SCALE = 1.1f;
    /**
     * Application context held statically; the BoxType constructors read it for colors, so it must
     * be assigned before BoxType is first used.
     */
    public static Context mContext;
    public float cWidth = 0, cHeight = 0, cX = 0, cY = 0;
    public String cImageFileName = "", cTextQuestion="";
    /**
     * Set by drawBackground to LATTER for letter cells, QUESTION for drawn text questions and
     * IMAGE for picture questions; slave question cells leave it unchanged.
     */
    public CellType cBlockTypeCell = CellType.EMPTY;
    public Boolean cKeywordFrame = false;
    /**
     * drawLetterBackground copies into the top and bottom colors the gradient row that matches the
     * state it just painted.
     */
    public int cTopColor=0, cBottomColor=0, cBottomMinColor=0;
    public int cQLines = 0;
    public float cLSize=0;


    /**
     * Filled by drawBackground for one-question text cells: one entry per line, with x at the box
     * centre and y as baseline minus box y.
     */
    List<TextLayout.PositionedText> cPositionText;
    private static final long serialVersionUID = 1L;
    /**
     * Kept from the first constructor call only; the LETTER constant loads its fonts from it.
     */
    private static AssetManager assetManager = null;

    private boolean isHintOpen;
    private boolean isComplete;
    private int keywordLetterNumber = 0;
    /**
     * Eight rows of {start, end} colors: 0 text question, 1 complete selected letter, 2 complete
     * letter in active word, 3 complete letter, 4 letter in active word, 5 highlighted text
     * question, 6 selected letter, 7 plain letter.
     */
    private static int[][] GRARIENTS_COLORS = null;
    private boolean isSelected;
    /**
     * Static, so setting it through any cell changes it for all cells.
     */
    private static boolean isHighlightdQuestion = false;
    /**
     * Static text of the highlighted question, shared by all cells; drawBackground highlights each
     * text question whose original text it contains.
     */
    private static String sel_textQuestion = "";

    private final String skanwordDirName;
    private final int x;
    private final int y;

    private Bitmap tempBitmap;

    private BoxType boxType;

    /**
     * Each constant owns its own Paints and Rect, so every cell of that type shares them, and each
     * draw sets what it needs right before drawing.
     */
    public enum BoxType {
        LETTER(0),
        MAIN_QUESTION(1),
        SLAVE_QUESTION(2);







        /**
         * Border thickness per unit of scale; getBorderSize clamps it to at least one pixel.
         */
        private static final float BORDER_SIZE = 0.75f;

        private final Paint whiteBox;
         private final Paint completeSelecteLetterdBox;
        private final Paint completeLetterdBox;


        private final Paint selecteLetterdBox, selecteLetterWordBox, completeSelecteLetterWordBox;
        private final Paint textBox;
        private final Rect boxRect;
        /**
         * 0 marks LETTER; the letter-only draw methods check it and do nothing for the two
         * question types.
         */
        private final int id;
        private final Paint responsePaint;
        private final Typeface[] fonts;






        /**
         * Runs once per constant on first access to BoxType, reading the static mContext and
         * assetManager, so both must already be set by then.
         */
        BoxType(Integer id) {
            this.id = id;

            whiteBox = new Paint();
            whiteBox.setColor(mContext.getResources().getColor(R.color.SkanwordBox_empty_boxcolor));
            textBox = new Paint();
            textBox.setDither(true);
            selecteLetterdBox = new Paint();
            selecteLetterdBox.setColor(mContext.getResources().getColor(R.color.SkanwordBox_selecteLetterdBox));
            completeLetterdBox = new Paint();
            completeLetterdBox.setDither(true);
            completeSelecteLetterdBox = new Paint();
            completeSelecteLetterdBox.setDither(true);
            completeSelecteLetterWordBox = new Paint();
            completeSelecteLetterWordBox.setDither(true);
            boxRect = new Rect();
            selecteLetterWordBox = new Paint();
            selecteLetterWordBox.setDither(true);

            if (id == 0) {
                responsePaint = new Paint();
                responsePaint.setTextAlign(Paint.Align.CENTER);
                responsePaint.setColor(mContext.getResources().getColor(R.color.SkanwordBox_textcolor));
                responsePaint.setAntiAlias(true);

                // Index 0 is used for letters that are complete or opened by a hint, and index 1
                // for other letters and for question text.
                fonts = new Typeface[]{Typeface.createFromAsset(assetManager, "fonts/SEGOEUIB.TTF"), Typeface.createFromAsset(assetManager, "fonts/SEGOEUI.TTF")};


            } else {
                responsePaint = null;
                fonts = null;
            }
        }



        /**
         * Replaces the paint's shader with a diagonal gradient from the box's top-left to
         * bottom-right in color row i; an out-of-range row leaves the paint as it was. The shader
         * is rebuilt on every call because the paint is shared and the gradient depends on x and
         * y.
         */
        private Paint createGradient(Paint textPaint, int i, int x, int y, float scaleFactor) {
            if (textPaint != null && i >= 0 && i < GRARIENTS_COLORS.length) {
                final int size = (int) (BOX_SIZE * scaleFactor);

                textPaint.setShader(new LinearGradient(x, y, x + size, y + size, GRARIENTS_COLORS[i][0], GRARIENTS_COLORS[i][1], Shader.TileMode.CLAMP));
            }
            return textPaint;
        }

        /**
         * Fills the box but starts the fill one border width inside the top-left corner, leaving a
         * strip unpainted. For example, scale 2 gives size 60 and border round(1.5) = 2, so the
         * rect is (x+2, y+2, x+60, y+60).
         */
        private void drawLetterBox(Paint bitmapPaint, Canvas canvas, int x, int y, float scaleFactor) {

            final int size = (int) (BOX_SIZE * scaleFactor);


            final int borderSize = Math.round(getBorderSize(scaleFactor));
            boxRect.set(x + borderSize, y + borderSize, x + size, y + size);
            canvas.drawRect(boxRect, bitmapPaint);
        }

        /**
         * Scale 1 gives max(1, 0.75) = 1.0, and scale 4 gives 3.0.
         */
        private static float getBorderSize(float factor) {
            return Math.max(1.0f, BORDER_SIZE * factor);
        }

        protected void drawBackground(Canvas canvas, int x, int y, float scaleFactor) {
            drawLetterBox(whiteBox, canvas, x, y, scaleFactor);
        }

        public void drawCompleteBackground(Canvas canvas, int x, int y, float scaleFactor) {
            if (this.id == 0) {
                drawLetterBox(createGradient(completeLetterdBox, 3, x, y, scaleFactor), canvas, x, y, scaleFactor);
            }
        }

        protected void drawCompleteLetterSelected(Canvas canvas, int x, int y, float scaleFactor) {
            if (this.id == 0) {
                drawLetterBox(createGradient(completeSelecteLetterdBox, 1, x, y, scaleFactor), canvas, x, y, scaleFactor);
            }
        }

        protected void drawCompleteLetterWordSelected(Canvas canvas, int x, int y, float scaleFactor) {
            if (this.id == 0) {
                drawLetterBox(createGradient(completeSelecteLetterWordBox, 2, x, y, scaleFactor), canvas, x, y, scaleFactor);
            }
        }

        /**
         * Draws a filled triangle in the top-right corner spanning 40% of the edge and writes the
         * keyword letter number over it. At scale 2, size is 60 and border 4, so the triangle runs
         * from (x+60, y+1.6) to (x+60, y+22) to (x+36, y+1.6), and the number is drawn at (x+51,
         * y+12).
         */
        public void drawKeywordFrame(Canvas canvas, int x, int y, float scaleFactor, int letterNumber) {
            final int size = (int) (BOX_SIZE * scaleFactor);
            int border = Math.round(2 * scaleFactor);
            Rect lmRect = new Rect((border / 2) + x, (border / 2) + y, x + size, y + size);
            Paint mPaint = new Paint();
            mPaint.setColor(mContext.getResources().getColor(R.color.SkanwordBox_drawKeywordFrame));
            Path angledSquarePath = new Path();


            angledSquarePath.moveTo(x + size, (float) y + (float) (border / 2.5));
            angledSquarePath.lineTo(x + size, 0.4f * size + y - border / 2);
            angledSquarePath.lineTo(x + size - (0.4f * size), (float) (border / 2.5) + y);
            angledSquarePath.close();

            canvas.drawPath(angledSquarePath, mPaint);

            // Changes the text settings on the shared whiteBox paint; its drawRect fills elsewhere
            // do not use them.
            whiteBox.setTextSize(5f * scaleFactor);
            whiteBox.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));


            canvas.drawText(String.valueOf(letterNumber), x + size * 0.85f, size * 0.2f + y, whiteBox);

        }

        protected void drawLetterSelected(Canvas canvas, int x, int y, float scaleFactor) {
            if (this.id == 0) {
                drawLetterBox(selecteLetterdBox, canvas, x, y, scaleFactor);
            }
        }

        protected void drawLetterWordSelected(Canvas canvas, int x, int y, float scaleFactor) {
            if (this.id == 0) {
                drawLetterBox(createGradient(selecteLetterWordBox, 4, x, y, scaleFactor), canvas, x, y, scaleFactor);
            }
        }

        /**
         * Draws the letter centred in a letter cell, in text size 15 * scale.
         */
        protected void drawResponseLettter(Canvas canvas, int x, int y, String latterResponse, boolean isOpen, float scale) {
            int size = (int) (BOX_SIZE * scale);

            if (this.id == 0 && latterResponse != " ") {
                char[] symbol = latterResponse.toCharArray();
                responsePaint.setTextSize(15 * scale);
                responsePaint.setTypeface(fonts[(isOpen) ? 0 : 1]);

                // At scale 1, size is 30 and text size 15, so the x centre is x+15 and the
                // baseline is y + round(22.5) = y+23.
                canvas.drawText(symbol, 0, symbol.length,
                        x + Math.round(size / 2),
                        y + Math.round(((size + responsePaint.getTextSize()) / 2)),
                        responsePaint);
            }
        }

        public void drawTextBackground(Canvas canvas, int x, int y, float scaleFactor) {
            drawLetterBox(createGradient(textBox, 0, x, y, scaleFactor), canvas, x, y, scaleFactor);
        }

        /**
         * When visible, strokes a dark outline and then fills the same inset rect with gradient
         * row 5; when not visible, it draws the same as drawTextBackground.
         */
        public void drawTextBackgroundSel(Canvas canvas, int x, int y, float scaleFactor, boolean isVisible) {
            if (isVisible) {

                final int size = (int) (BOX_SIZE * scaleFactor);
                final int borderSize = Math.round(getBorderSize(scaleFactor));
                boxRect.set(x + borderSize, y + borderSize, x + size, y + size);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);

                // borderSize / 2 is integer division: at scale 1 the border is 1, so the width is
                // 0 (a hairline); at scale 2 the border is 2, so the width is 1 * 2 = 2.
                paint.setStrokeWidth(borderSize / 2 * scaleFactor);
                paint.setColor(Color.parseColor("#252525"));

                canvas.drawRect(boxRect, paint);

                paint.setStyle(Paint.Style.FILL);


                // The fill covers the inner half of the stroke, so only the outer half of the
                // outline shows.
                paint.setShader(new LinearGradient(x, y, x + size, y + size, GRARIENTS_COLORS[5][0], GRARIENTS_COLORS[5][1], Shader.TileMode.CLAMP));
                canvas.drawRect(boxRect, paint);
            } else {
                drawLetterBox(createGradient(textBox, 0, x, y, scaleFactor), canvas, x, y, scaleFactor);

            }


        }

        /**
         * Only LETTER has fonts; the constructor calls this while boxType is still LETTER.
         */
        protected Typeface getQuestionFont() {
            return fonts[1];
        }
    }

    /**
     * At most two entries, enforced by addQuestionRelation.
     */
    private final List<Skanword.Question> questions;

    private String response;
    public Paint questionText;

    /**
     * Every call rebuilds the shared GRARIENTS_COLORS table from the given context, so the newest
     * cell's context decides the colors for all cells.
     */
    public SkanwordBox(Context context, int x, int y, String skanwordDir, AssetManager assetManager) {
        mContext = context.getApplicationContext();
        this.x = x;
        this.y = y;
        this.skanwordDirName = skanwordDir;

        // The first non-null asset manager wins, and later ones are ignored.
        if (SkanwordBox.assetManager==null) SkanwordBox.assetManager = assetManager;

        // This is the first touch of BoxType, so it runs the enum constructors; it has to come
        // after mContext and assetManager are assigned above.
        boxType = BoxType.LETTER;
        questions = new ArrayList<Skanword.Question>(2);

        questionText = new Paint();
        questionText.setTextAlign(Paint.Align.CENTER);
        questionText.setColor(context.getResources().getColor(R.color.SkanwordBox_drawKeywordTextColor));
        questionText.setAntiAlias(true);
        questionText.setTypeface(boxType.getQuestionFont());


        isAddedArrow = false;

        arrowTypes = new ArrayList<>(8);

        isSelected = false;

        isActiveWorld = false;

        response = " ";


        // On Android O and later, rows 0, 2, 3 and 5 use the v8 color resources; all other rows
        // are the same on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            GRARIENTS_COLORS = new int[][]{
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_0_1v8), context.getResources().getColor(R.color.SkanwordBox_iArr_0_2v8)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_1_1), context.getResources().getColor(R.color.SkanwordBox_iArr_1_2)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_2_1v8), context.getResources().getColor(R.color.SkanwordBox_iArr_2_2v8)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_3_1v8), context.getResources().getColor(R.color.SkanwordBox_iArr_3_2v8)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_4_1), context.getResources().getColor(R.color.SkanwordBox_iArr_4_2)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_5_1v8), context.getResources().getColor(R.color.SkanwordBox_iArr_5_2v8)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_6_1), context.getResources().getColor(R.color.SkanwordBox_iArr_6_2)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_7_1), context.getResources().getColor(R.color.SkanwordBox_iArr_7_2)}
            };

        }else{
            GRARIENTS_COLORS = new int[][]{
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_0_1), context.getResources().getColor(R.color.SkanwordBox_iArr_0_2)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_1_1), context.getResources().getColor(R.color.SkanwordBox_iArr_1_2)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_2_1), context.getResources().getColor(R.color.SkanwordBox_iArr_2_2)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_3_1), context.getResources().getColor(R.color.SkanwordBox_iArr_3_2)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_4_1), context.getResources().getColor(R.color.SkanwordBox_iArr_4_2)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_5_1), context.getResources().getColor(R.color.SkanwordBox_iArr_5_2)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_6_1), context.getResources().getColor(R.color.SkanwordBox_iArr_6_2)},
                    {context.getResources().getColor(R.color.SkanwordBox_iArr_7_1), context.getResources().getColor(R.color.SkanwordBox_iArr_7_2)}
            };

        }



    }

    /**
     * Latches completion: once any linked question reports complete, isComplete is set and stays
     * true, because no shown code clears it. It returns the resulting state.
     */
    private boolean isCompleteCheck() {
        boolean status = isComplete;
        if (questions != null && !isComplete) {
            for (Skanword.Question question : questions) {
                if (question.isComplete()) {
                    status = isComplete = true;
                    break;
                }

            }
        }
        return status;
    }

    public void addArrow(ArrowType arrowType) {
        isAddedArrow = true;
        arrowTypes.add(arrowType);
    }
    private boolean isAddedArrow;
    public List<ArrowType> arrowTypes;

    /**
     * Turns the cell into a question cell of the given kind and links the question, so the
     * two-question limit applies here too.
     */
    public void addQuestionBox(Skanword.Question question, Boolean isMaster) {
        boxType = isMaster ? BoxType.MAIN_QUESTION : BoxType.SLAVE_QUESTION;
        addQuestionRelation(question);
    }


    /**
     * Letter cells also call this to link the questions that pass through them; isCompleteCheck
     * reads them. A third link throws.
     */
    public void addQuestionRelation(Skanword.Question question) {
        if (getQuestions().size() < 2) {
            getQuestions().add(question);
        } else {
            throw new RuntimeException("full activity_questions List");
        }
    }

    /**
     * Draws the added arrows in insertion order; each arrow's own draw decides its placement from
     * the same x, y and scale.
     */
    public void drawArrow(Canvas canvas, int x, int y, float scaleFactor) {
        if (isAddedArrow) {
            for (ArrowType arrow: arrowTypes
                    ) {


                arrow.draw(canvas,x,y,scaleFactor);


            }


        }
    }




    /**
     * Slave question cells match no case and draw nothing. Any exception while drawing a question
     * cell ends the draw silently, leaving a partly drawn cell.
     */
    public void drawBackground(Canvas canvas, int x, int y, float scaleFactor) {

        if (canvas == null) {
            return;
        }

        final int size = (int) (BOX_SIZE * scaleFactor);

        switch (boxType) {
            case LETTER:
                if (!isHighlightdQuestion()&&isHighlightdQuestion){


                }
                drawLetterBackground(canvas, x, y, scaleFactor);
                this.cBlockTypeCell = CellType.LATTER;
                break;
            case MAIN_QUESTION:
                // A text question uses the gradient background and the "_"-separated formatted
                // text; any other question is treated as a picture.
                if (getQuestions().get(0).getQuestionData().getQuestionValue().isTextQuestion()) {
                    String question = getQuestions().get(0).getQuestionData().getQuestionValue().getOriginal();
                    // Highlighted when the shared selected-question text contains this question's
                    // original text.
                    if (question != null && getTextQuestion() != null && getTextQuestion().contains(question)) {
                        boxType.drawTextBackgroundSel(canvas, x, y, scaleFactor, true);

                    } else {
                        boxType.drawTextBackground(canvas, x, y, scaleFactor);
                    }

                    final float textSize = scaleFactor * 5;

                    try {


                        // Every call records the positions of the drawn lines, in place of the
                        // last draw's. They are stored relative to the box: centre x and baseline
                        // y - box y.
                        if (cPositionText==null) cPositionText=new ArrayList<>(); else cPositionText.clear();

                        questionText.setTextSize(textSize);
                        int lineSpacing = (int) (textSize * 1.2);

                        // Text is drawn only for exactly one linked question; with any other count
                        // the code falls through to the RuntimeException below.
                        if (getQuestions().size() == 1) {
                            String[] xQuestionParts = getQuestions().get(0).getQuestionData().getQuestionValue().getFormatted().split("_");
                            // At scale 2, size is 60, text size 10 and spacing 12, so yPos = y+20.
                            // Two lines shift up by 6 and sit at y+14 and y+26, while three lines
                            // sit at y+20, y+32 and y+44.
                            int yPos = y + Math.round(size / 2 - textSize);
                            if (xQuestionParts.length % 2 == 0) {
                                yPos -= lineSpacing / 2;
                            }

                            for (int i = 0, questionPartsLength = xQuestionParts.length; i < questionPartsLength; i++) {
                                String questionPart = xQuestionParts[i];
                                canvas.drawText(questionPart, x + Math.round(size / 2), yPos, questionText);

                                cPositionText.add(new TextLayout.PositionedText(questionPart,
                                        new Point(Math.round((size/2)), yPos-y)));

                                yPos += lineSpacing;
                            }
                            this.cBlockTypeCell = CellType.QUESTION;
                            break;

                        }
                    }  catch (Exception e) {
                        // Exceptions such as missing question data end the draw without an error.
                        break;
                    }

                    // Reached only when a text question cell has zero or two linked questions.
                    throw new RuntimeException("Wrong Question data in Box");
                }
                try {
                    // The picture file is looked up as the grid directory joined with the
                    // question's URL.
                    final String filePath = skanwordDirName + "/" + getQuestions().get(0).getQuestionData().getQuestionValue().getUrl();

                    // Decoded once per cell with the 90, 90 arguments and reused afterwards; a
                    // failed decode leaves it null and nothing is drawn.
                    if (getTempBitmap()== null) {
                         tempBitmap= PhoneMemory.decodeSampledBitmapFromResource(filePath, 90, 90);
                    }

                    final float borderSize = getBorderSize(scaleFactor);

                    // Width and height are multiples of the cell size minus one border. For
                    // example, scale 1 with width 2 gives round(60 - 1) = 59 pixels, drawn from
                    // x+1.
                    final int w = Math.round(size * getQuestions().get(0).getQuestionData().getQuestionValue().getWidth() - borderSize);
                    final int h = Math.round(size * getQuestions().get(0).getQuestionData().getQuestionValue().getHeight() - borderSize);

                    // Set before drawing, so the cell counts as an image even when no bitmap
                    // loaded.
                    this.cBlockTypeCell = CellType.IMAGE;

                        if (getTempBitmap() != null) {
                            canvas.drawBitmap(Bitmap.createScaledBitmap( getTempBitmap(), w, h, false), Math.round(x + borderSize), Math.round(y + borderSize), null);

                        }
                    break;

                } catch (Exception e) {
                    break;
                }

        }
    }
    /**
     * Redraws a question cell's text background, highlighted when isSel is true, with text taken
     * from sel's first question when sel is given and from its own otherwise. Unlike
     * drawBackground it does not check boxType, does not record line positions and needs at least
     * one linked question.
     */
    public void drawBackgroundSel(final Canvas canvas, int x, int y, float scaleFactor, boolean isSel, SkanwordBox sel) {



        if (canvas == null) {
            return;
        }




        final int size = (int) (BOX_SIZE * scaleFactor);




                // A picture question still gets a text background here when isSel is false and sel
                // is given.
                if (getQuestions().get(0).getQuestionData().getQuestionValue().isTextQuestion() || (!isSel&&sel!=null)) {
                    boxType.drawTextBackgroundSel(canvas, x, y, scaleFactor, isSel);

                    final float textSize = scaleFactor * 5;
                    questionText.setTextSize(textSize);
                    int lineSpacing = (int) (textSize * 1.2);

                    if (getQuestions().size() >= 1) {

                        String[] xQuestionParts;
                        // The line layout is the same as in drawBackground: starting at y + size/2
                        // - textSize, moved up half a spacing for an even line count.
                        if (sel==null){
                            xQuestionParts = getQuestions().get(0).getQuestionData().getQuestionValue().getFormatted().split("_");}else{
                            xQuestionParts = sel.getQuestions().get(0).getQuestionData().getQuestionValue().getFormatted().split("_");
                            }
                        int yPos = y + Math.round(size / 2 - textSize);
                        if (xQuestionParts.length % 2 == 0) {
                            yPos -= lineSpacing / 2;
                        }

                        for (int i = 0, questionPartsLength = xQuestionParts.length; i < questionPartsLength; i++) {
                            String questionPart = xQuestionParts[i];
                            canvas.drawText(questionPart, x + Math.round(size / 2), yPos, questionText);
                            yPos += lineSpacing;
                        }
                    }
                }





    }

    public void drawKeywordFrame(Canvas canvas, int x, int y, float scale, int number) {
        boxType.drawKeywordFrame(canvas, x, y, scale, number);
    }

    /**
     * Refreshes the completion latch first, so a letter whose question has just been solved is
     * painted in its complete colors on the same draw.
     */
    public void drawLetterBackground(Canvas canvas, int x, int y, float scaleFactor) {

        isCompleteCheck();

        switch (boxType) {
            case LETTER:

                // The selected state takes priority over active-word highlighting, which takes
                // priority over the plain state; in each, a complete or hint-opened letter gets
                // the complete variant.
                if (isSelected()) {
                    if (!isComplete && !isHintOpen) {
                        boxType.drawLetterSelected(canvas, x, y, scaleFactor);
                        this.cTopColor=GRARIENTS_COLORS[6][0];
                        this.cBottomColor=GRARIENTS_COLORS[6][1];

                    } else {
                        boxType.drawCompleteLetterSelected(canvas, x, y, scaleFactor);

                        this.cTopColor=GRARIENTS_COLORS[1][0];
                        this.cBottomColor=GRARIENTS_COLORS[1][1];

                    }


                } else if (isActiveWorld()) {

                    if (!isComplete && !isHintOpen) {
                        boxType.drawLetterWordSelected(canvas, x, y, scaleFactor);
                        this.cTopColor=GRARIENTS_COLORS[4][0];
                        this.cBottomColor=GRARIENTS_COLORS[4][1];

                    } else {
                        boxType.drawCompleteLetterWordSelected(canvas, x, y, scaleFactor);
                        this.cTopColor=GRARIENTS_COLORS[2][0];
                        this.cBottomColor=GRARIENTS_COLORS[2][1];

                    }
                } else {
                    if (!isComplete && !isHintOpen) {
                        boxType.drawBackground(canvas, x, y, scaleFactor);
                        this.cTopColor=GRARIENTS_COLORS[7][0];
                        this.cBottomColor=GRARIENTS_COLORS[7][1];

                    } else {
                        boxType.drawCompleteBackground(canvas, x, y, scaleFactor);
                        this.cTopColor=GRARIENTS_COLORS[3][0];
                        this.cBottomColor=GRARIENTS_COLORS[3][1];

                    }
                }

                break;
        }

    }

    /**
     * Complete or hint-opened letters are drawn in font 0, and all others in font 1.
     */
    public void drawResultLetters(Canvas canvas, int x, int y, float scale) {


        boxType.drawResponseLettter(canvas, x, y, response, (isComplete || isHintOpen), scale);



    }

    /**
     * Adds one to the scale, so scale 1 draws a 60-pixel box and scale 2 a 90-pixel one.
     */
    public void drawTextBackground(Canvas canvas, int x, int y, float scaleFactor) {
        boxType.drawTextBackground(canvas, x, y, (scaleFactor + 1f));
    }

    public float getBorderSize(float mScaleFactor) {
        return BoxType.getBorderSize(mScaleFactor);
    }

    public BoxType getBoxType() {
        return boxType;
    }

    public int getKeywordLetterNumber() {
        return keywordLetterNumber;
    }



    public String getLatterResponse() {
        return response;
    }

    public List<Skanword.Question> getQuestions() {
        return questions;
    }

    public Bitmap getTempBitmap() {

        return tempBitmap;

    }

    /**
     * Reads the static value, so every cell returns the same text.
     */
    public String getTextQuestion() {
        return sel_textQuestion;
    }

    public void setTextQuestion(String textQuestion) {
        sel_textQuestion=textQuestion;
    }


    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isActiveWorld() {
        return isActiveWorld;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isHighlightdQuestion() {
        return isHighlightdQuestion;
    }

    public boolean isHintOpen() {
        return isHintOpen;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCompletition() {
        isComplete = true;
    }

    public void setHighlightLetter(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Writes the static flag, affecting all cells.
     */
    public void setHighlightdQuestion(boolean status) {
        this.isHighlightdQuestion = status;
    }

    public void setHighlightdWord(boolean status) {
        this.isActiveWorld = status;
    }

    public void setHintOpen(boolean status) {
        this.isHintOpen = status;
    }

    public void setKeywordLetterNumber(int keywordLetterNumber) {
        this.keywordLetterNumber = keywordLetterNumber;
    }



    /**
     * Ignored once the letter is complete or opened by a hint, so a solved letter cannot be
     * overwritten.
     */
    public void setResponse(String response) {
        if (!isComplete && !isHintOpen) {
            this.response = response;
        }
    }

    private boolean isActiveWorld;


    /**
     * Formats as "BOX[x, y] type =TYPE  letter =R", with two spaces before "letter".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BOX[").append(x).append(", ").append(y).append("] type =").append(boxType).append("  letter =").append(response);
        return builder.toString();
    }
}
