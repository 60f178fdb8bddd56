/*
 * Shows a scanword board as a bitmap drawn at renderScale, where every cell is 30 * renderScale
 * pixels, inside the zoomable TouchImageView, and turns taps into board cell positions for a
 * ClickListener. Zoom is split in two: the bitmap is redrawn at scales up to maxRenderScale, and
 * anything above that, up to displayScale, is applied through the view matrix as overScale. The
 * three-argument setBoard sets those limits and must run before any zooming; render, refresh and
 * setRenderScale all draw from the board. The view also declares itself a text editor so a soft
 * keyboard can attach to it.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.InputConnectionAccomodatingLatinIMETypeNullIssues;

import java.util.logging.Logger;

public class SkanwordImageView extends TouchImageView {
    private static final Logger LOG = Logger.getLogger(
            "com.example.crosswords");

    private RenderScaleListener renderScaleListener;
    private ClickListener clickListener;

    /**
     * Cell counts copied from the board by the three-argument setBoard; until then they stay 1, so
     * only position (0,0) passes the bounds check in onClickEvent.
     */
    private SkanwordBoard board;
    private int boardHeight = 1;
    private int boardWidth = 1;
    /**
     * Becomes true after the first real render in setRenderScale; before that the early return for
     * an unchanged scale is skipped, so the first call always draws and sets the matrix.
     */
    private boolean created = false;


    /**
     * Called after setRenderScale and refresh with the bitmap scale, which does not include any
     * overScale applied by the matrix.
     */
    public interface RenderScaleListener {
        public void onRenderScaleChanged(float newRenderScale);
    }

    /**
     * Each callback receives the touched cell, or null when the touch falls outside the board.
     */
    public interface ClickListener {
        public void onClick(SkanwordBoard.Position pos);
        public void onDoubleClick(SkanwordBoard.Position pos);
        public void onLongClick(SkanwordBoard.Position pos);
    }

    private enum ClickEvent {
        CLICK,
        DOUBLE_CLICK,
        LONG_CLICK
    }

    public SkanwordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Treats pos as a point in bitmap pixels and divides by the cell size, e.g. at renderScale 2
     * cells are 60 px, so (130, 45) maps to across 2, down 0.
     */
    private void onClickEvent(ClickEvent evt, PointF pos) {
        if (clickListener != null) {
            float scaledLetterSize = 30.0f * renderScale;
            int x = (int)(pos.x / scaledLetterSize);
            int y = (int)(pos.y / scaledLetterSize);

            SkanwordBoard.Position letterPos = null;
            // Points beyond the board leave letterPos null, and the listener is still called with
            // that null.
            if (x >= 0 && x < boardWidth && y >= 0 && y < boardHeight)
                letterPos = new SkanwordBoard.Position(x, y);

            switch (evt) {
            case CLICK:
                clickListener.onClick(letterPos);
                break;
            case DOUBLE_CLICK:
                clickListener.onDoubleClick(letterPos);
                break;
            case LONG_CLICK:
                clickListener.onLongClick(letterPos);
                break;
            }
        }
    }


    @Override
    protected void onClick(PointF pos) {
        onClickEvent(ClickEvent.CLICK, pos);
    }

    @Override
    protected void onDoubleClick(PointF pos) {
        onClickEvent(ClickEvent.DOUBLE_CLICK, pos);
    }

    @Override
    protected void onLongClick(PointF pos) {
        onClickEvent(ClickEvent.LONG_CLICK, pos);
    }

    /**
     * Only swaps the board reference; sizes and scale limits stay as they were.
     */
    public void setBoard(SkanwordBoard board) {
        this.board = board;
    }

    /**
     * Takes effect once: if a board is already set, by either overload, the whole call does
     * nothing.
     */
    public void setBoard(SkanwordBoard board, DisplayMetrics metrics,
            Integer textureSize) {
        if (this.board == null) {
            this.board = board;
            boardWidth = board.getWidth();
            boardHeight = board.getHeight();

            DisplayMetrics mymetrics = getContext().getResources()
                    .getDisplayMetrics();

            final int density = getContext().getResources()
                    .getDisplayMetrics().densityDpi;

            // actionBarHeight ends up as status bar height plus the theme's action bar size, or 0
            // when the theme defines no actionBarSize.
            TypedValue tv = new TypedValue();
            // Height of the action bar plus the status bar
            float actionBarHeight = 0;
            if (getContext().getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, tv, true)) {
                int resourceId = getResources().getIdentifier("status_bar_height",
                        "dimen", "android");
                actionBarHeight = (resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0)
                        + TypedValue.complexToDimensionPixelSize(
                        tv.data, getResources().getDisplayMetrics());
            }

            // The smallest scale is the larger of the fill-height and fill-width scales, each at
            // least 0.5, so at minimum zoom the board covers the screen both ways; e.g. 1080x1920
            // metrics, 200 px of bars and a 20x25 board give max(1720/750, 1080/600) = 2.293.
            minRenderScale = Math.max(Math.max(0.5f, (metrics.heightPixels - actionBarHeight)
                    / (boardHeight * 30)),
                    Math.max(0.5f, (float)metrics.widthPixels
                            / (boardWidth * 30)));

            Log.v("SkanwordImageView"," min render scales    " + (float)metrics.widthPixels
                    / (boardWidth * 30) + " "
                    + (metrics.heightPixels - actionBarHeight)
                    / (boardHeight * 30) );

            if (density == DisplayMetrics.DENSITY_XXXHIGH) {
                maxRenderScale = Math.min((float)textureSize / (
                        Math.max(boardWidth, boardHeight) * 30),
                         10);
                displayScale = MainDataManager.getInstance().getOptions().isIncreasedRatio()?maxRenderScale*2.0f:maxRenderScale*1.8f;

            } else if (density == 560) {

                maxRenderScale = Math.min((float)textureSize / (
                        Math.max(boardWidth, boardHeight) * 30),
                        10);

                displayScale = MainDataManager.getInstance().getOptions().isIncreasedRatio()?maxRenderScale*2.0f:maxRenderScale*1.8f;

            } else if(density ==DisplayMetrics.DENSITY_XXHIGH ) {
                maxRenderScale = Math.min((float)textureSize / (
                        Math.max(boardWidth, boardHeight) * 30),
                        6);

                displayScale = MainDataManager.getInstance().getOptions().isIncreasedRatio()?maxRenderScale*2.0f:maxRenderScale*1.4f;

            } else if (density == DisplayMetrics.DENSITY_XHIGH) {
                maxRenderScale = Math.min((float)textureSize / (
                        Math.max(boardWidth, boardHeight) * 30),
                        4.2f);

                displayScale =  MainDataManager.getInstance().getOptions().isIncreasedRatio()?maxRenderScale*2.0f:maxRenderScale*1.22f;

            } else {
                maxRenderScale = Math.min((float)textureSize / (
                        Math.max(boardWidth, boardHeight) * 30),
                        4);

                displayScale = MainDataManager.getInstance().getOptions().isIncreasedRatio()?maxRenderScale*1.4f:maxRenderScale*1.2f;

            }

            if ( boardWidth >= 40 * 40 )
            {
            }

            maxRenderScale = Math.min((float)textureSize / (
                    Math.max(boardWidth, boardHeight) * 30),
                    4);

            displayScale = MainDataManager.getInstance().getOptions().isIncreasedRatio()?maxRenderScale*1.8f:maxRenderScale*1.3f;

            // These limits depend only on the width in whole 480-pixel steps (integer division):
            // 1080 px gives 2 steps, so maxRenderScale 7 and displayScale 9; 720 px gives 5 and 7.
            if (mymetrics.widthPixels > mymetrics.heightPixels){
                maxRenderScale = (float)(3 + 2*(mymetrics.widthPixels/480));
                displayScale = (float)(5 + 2*(mymetrics.widthPixels/480));
            }
            else{
                maxRenderScale = (float)(3 + 2*(mymetrics.widthPixels/480));
                displayScale = (float)(5 + 2*(mymetrics.widthPixels/480));
            }

            // Clamps the current scale, 1 at first, into the new range; nothing is drawn here.
            renderScale = Math.min(Math.max(minRenderScale, renderScale), displayScale);


            Log.v("SkanwordImageView","mydensity:" + density + "   maxTextureSize:" + textureSize +"   displayScale:"
                    + displayScale +"  maxRenderScale:" + maxRenderScale +"   renderScale:" + renderScale  +"   boardWidth Scale:"
                    + boardWidth * renderScale * 30.0f +"   boardHeight Scale:"
                    + boardHeight * renderScale * 30.0f );
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRenderScaleListener(RenderScaleListener listener) {
        this.renderScaleListener = listener;
    }


    /**
     * scaleDiff is the factor the pinch changed the view scale by, so it is folded into the bitmap
     * scale and the board redrawn; a NaN factor is ignored.
     */
    @Override
    protected void onScaleEnd(float scaleDiff) {

        if (Math.abs(renderScale * scaleDiff - renderScale) < 0.0001f) {
        }
        if (!Float.isNaN(scaleDiff))
            setRenderScale(renderScale * scaleDiff);
    }

    /**
     * Requires a board; the repaint flag is passed straight to the board's drawing.
     */
    public void render(boolean repaint) {
        setImageBitmap(board.drawSkanword(renderScale, repaint));
    }

    public void refresh() {
        Log.v("SkanwordImageView","refresh Scanword Image View");
        // isNowRefresh stops a nested refresh, for example one triggered from the listener, from
        // rendering again while this one runs.
        if (!isNowRefresh) {
            isNowRefresh = true;
            render(false);
            // This uses the same matrix rule as setRenderScale: overScale or 1 normally, or the
            // forced ratio when the minimum cannot be reached.
            if (minRenderScale < displayScale)
                setScaleAndTranslate(overScale > 0 ? overScale : 1f, tx, ty);
            else
                setScaleAndTranslate(minRenderScale/ displayScale + 0.005f, tx, ty);

            if (renderScaleListener != null)
                renderScaleListener.onRenderScaleChanged(renderScale);
            isNowRefresh = false;
        }
    }

    /**
     * Bounds of the total zoom are minRenderScale to displayScale; maxRenderScale caps only the
     * bitmap, and overScale is the extra matrix factor above it, 0 when none.
     */
    private float minRenderScale = 1;
    private float maxRenderScale = 1;
    private float overScale = 0;
    private float displayScale = 1;


    public float renderScale = 1;
    /**
     * Last requested scale after clamping, including the part carried by overScale; zoomIn
     * compares against it.
     */
    private float zoomScale;
    private boolean isNowRefresh;

    /**
     * Matrix translation worked out in setRenderScale so the pivot stays put; refresh reuses it.
     */
    private float tx;
    private float ty;

    /**
     * Clamps the request, then rescales so the bitmap point under (fixedX, fixedY) stays under
     * that pixel after redrawing.
     */
    private float setRenderScale(float newRenderScale, float fixedX, float fixedY) {
        newRenderScale = Math.min(Math.max(newRenderScale, minRenderScale), displayScale);
        zoomScale = newRenderScale;

        PointF p = pixelToBitmapPos(fixedX, fixedY);
        // Taken before newRenderScale is capped, so it covers the full requested change including
        // any overScale part.
        float scaleFactor = newRenderScale / renderScale;
            // Scales above maxRenderScale are applied through the view matrix instead of the bitmap
            if (newRenderScale > maxRenderScale) {
                // E.g. maxRenderScale 7 and a request of 9 draw the bitmap at 7 with an overScale
                // of 1.2857 on the matrix.
                overScale =  newRenderScale / maxRenderScale;
                newRenderScale = maxRenderScale;
            }
            else {

                overScale = 0;
            }
            // Once the first render has happened, an unchanged bitmap scale returns here before
            // the translation, matrix limits or listener are touched.
            if (Math.abs(newRenderScale - renderScale ) < 0.0001f && created) {
                return renderScale;
            }

            tx = fixedX - p.x * scaleFactor;
            ty = fixedY - p.y * scaleFactor;
            renderScale = newRenderScale;
            // Passes the current cell size in pixels to the base class.
            setHideMovePoint(renderScale * 30.0f);
            render(false);
            created = true;

        Log.v("", " setRenderScale "+ (Math.abs(newRenderScale - renderScale )) + "   " + minRenderScale/ renderScale
                +"   " +  displayScale/ renderScale +"   " + (!(minRenderScale >= displayScale)));



        // Pinch limits are given relative to the current bitmap scale so the total range is min to
        // display, e.g. min 2, display 9, render 7 give 0.2857 to 1.2857.
        if (minRenderScale < displayScale) {
            setMinScale(minRenderScale/ renderScale);
            setMaxScale(displayScale/ renderScale);
            if (overScale > 0)
                setScaleAndTranslate(overScale, tx, ty);
            else
                setScaleAndTranslate(1, tx, ty);


        } else {
            // When the minimum is not below displayScale, both limits are set to the same value,
            // so pinching cannot change the zoom.
            setMinScale(minRenderScale/ renderScale + 0.005f);

            setMaxScale(minRenderScale/ renderScale + 0.005f);
            setScaleAndTranslate(minRenderScale/ displayScale + 0.005f, tx, ty);
        }
        if (renderScaleListener != null)
            renderScaleListener.onRenderScaleChanged(renderScale);
        return renderScale;
    }

    public float getRenderScale() {
        return renderScale;
    }

    /**
     * Pivots on the centre of the highlighted cell at the current cell size, or on cell (0,0) when
     * nothing is highlighted; any exception, such as a missing board, is logged and 1 returned.
     */
    public float setRenderScale(float newRenderScale) {

        try {
            Log.v("SkanwordImageView", "set render scale " + newRenderScale );
            float currentLetterSize = renderScale * 30.0f;
            SkanwordBoard.Position selectedLetter = board.getHighlightLetter();
            if (selectedLetter == null) selectedLetter = new SkanwordBoard.Position(0,0);
            return setRenderScale(newRenderScale,
                    (selectedLetter.across + 0.5f) * currentLetterSize,
                    (selectedLetter.down + 0.5f) * currentLetterSize);
        }
        catch (Exception e)
        {
            Log.v("SkanwordImageView", "error " + e );
        }
        return 1;

    }


    public void ensureVisible(SkanwordBoard.Position position) {


        try {
            Log.v("SkanwordImageView", "ensure visible");

            getImageMatrix();

            float matrixValues[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

            // Cell size as shown on screen, so it includes the matrix overScale as well as the
            // bitmap scale.
            float currentLetterSize = (overScale > 0 ? overScale * renderScale : renderScale) * 30.0f;

            float offsetX = (float)((position.across + 0.5 ) * currentLetterSize);
            float offsetY = (float)((position.down + 0.5 ) * currentLetterSize);


            float[] pt = new float[2];
            pt[0] = offsetX;
            pt[1] = offsetY;

            // Reads the base class matrix to get the current on-screen offset of the bitmap.
            matrix.getValues(matrixValues);

            float x = matrixValues[Matrix.MTRANS_X];
            float y = matrixValues[Matrix.MTRANS_Y];

            Log.v("SkanwordImageView", " size " +
                            " renderscale - " + renderScale +
                            "  display scale - " + displayScale +
                            "  max render scale - " + maxRenderScale +
                            "  zoom scale - " + zoomScale +
                            "  over scale - " + overScale +
                            "  x - " + x + "  y - " + y
            );

            // Shift so the letter ends up in the center of the view
            float dx = -offsetX + getWidth() / 2 - x;
            float dy = -offsetY + getHeight() / 2 - y;

            Log.v("SkanwordImageView", "" + currentLetterSize + " ensureVisible "+" dx - " + dx + "  dy - " + (dy));

            translate(dx, dy);

        } catch (Exception e)
        {
            Log.e("SkanwordImageView", e.toString());
        }

    }

    /**
     * Picks the scale at which the whole board fits the view, e.g. a 1000x1600 view and 20x25
     * board give min(1.667, 2.133) = 1.667; setRenderScale still raises it to minRenderScale.
     */
    public float fitToScreen() {
        Log.v("SkanwordImageView", "Fit to screen");
        float viewWidth = getWidth();



        float viewHeight = getHeight();
        float horizontalRatio = viewWidth / (boardWidth * 30);
        float verticalRatio = viewHeight / (boardHeight * 30);
        float newRenderScale = Math.min(horizontalRatio, verticalRatio);

        return setRenderScale(newRenderScale);
    }

    /**
     * Aims for about six cells across the width in portrait or the height in landscape, then keeps
     * the cell size between 60 and 128 px.
     */
    public float zoomIn() {
        Log.v("SkanwordImageView", "Zoom in");
        float viewSide = getWidth();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            viewSide = getHeight();
        float newRenderScale = ((viewSide/6.0f)/ 30.0f);
        // Above 128 px the scale drops to 4.266667 (128 / 30) unless minRenderScale is higher,
        // e.g. a 1080 px width would give 180 px cells.
        if (newRenderScale * 30.0f  > 128 ) {

            newRenderScale = Math.max(4.266667f, minRenderScale);
        }
        else
        if (newRenderScale * 30.0f  < 60)
        {
            // Below 60 px the scale becomes 2 (60 px cells), capped by displayScale.
            newRenderScale = Math.min(2.0f, displayScale);
        } else {
            newRenderScale = Math.min(Math.max(minRenderScale, newRenderScale),displayScale);
        }
        // zoomScale is the last scale asked for, here or by a pinch or key zoom, so zoomIn returns 0
        // without changing the scale only while the board is still at this target.
        if (newRenderScale == zoomScale ) return 0;
        zoomScale = newRenderScale;
        return setRenderScale(zoomScale);

    }

    public float zoomOut() {
        Log.v("SkanwordImageView", "Zoom out");
        // Each call divides the scale by 1.5; the private setRenderScale clamps it to
        // minRenderScale.
        float newRenderScale = renderScale / 1.5f;
        return setRenderScale(newRenderScale);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnectionAccomodatingLatinIMETypeNullIssues inputConnection = new InputConnectionAccomodatingLatinIMETypeNullIssues(this, false);
        outAttrs.actionLabel = null;
        outAttrs.inputType = 0;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return inputConnection;
    }


}
