/*
 * Draws an image through a pan-and-zoom matrix and routes each touch event to the scale detector
 * first, then the gesture detector. Taps, double taps and long presses are mapped through the
 * inverse matrix and handed to empty hooks that subclasses override. Drags move the matrix through
 * translate, which clamps the offset to the view. Pinches scale about the finger focus within
 * minScale and maxScale. A distance counter, reset at every ACTION_DOWN, fires the delegate's
 * scrollStarted at most once per gesture. Both bounds default to 1, so a pinch made before
 * setMinScale/setMaxScale pulls the scale back to 1.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView drawn through a pan and zoom matrix. Taps, double taps and long presses reach the
 * onClick/onDoubleClick/onLongClick hooks in bitmap pixels; a pinch scales the matrix between
 * minScale and maxScale and reports the scale reached through onScaleEnd.
 */
public class TouchImageView extends ImageView {

    /**
     * scaleStarted fires at the start of every pinch; scrollStarted fires once per gesture, after
     * the drag passes hideMovePoint.
     */
    public interface ImageViewDelegate {
        void scaleStarted();
        void scrollStarted();
    }

    /**
     * Current image matrix; every change is applied with setImageMatrix.
     */
    protected Matrix matrix = new Matrix();
    /**
     * These bounds are applied only in onScale; setScaleAndTranslate can set a scale outside them.
     */
    private float minScale = 1f;
    private float maxScale = 1f;
    /**
     * Drag distance in pixels after which a move counts as a scroll.
     */
    private float hideMovePoint = 30f;
    /**
     * Sum of |dx| + |dy| over the scroll steps since the last ACTION_DOWN, so back-and-forth
     * movement also counts. For example, steps (10, -5) and (8, 8) give 15 + 16 = 31, which passes
     * the default 30.
     */
    private float movedDistance = 0;
    /**
     * Keeps scrollStarted to one call per gesture until the next ACTION_DOWN clears it.
     */
    private boolean scrollReported = false;
    private ImageViewDelegate delegate;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView draws through the image matrix only in MATRIX scale type; with any other type,
        // setImageMatrix would have no visible effect.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Fires only after the double-tap timeout has passed, so a double tap yields
            // onDoubleClick alone and never two onClick calls.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClick(pixelToBitmapPos(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleClick(pixelToBitmapPos(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLongClick(pixelToBitmapPos(e.getX(), e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Two-finger movement during a pinch also produces scroll events; ignoring them
                // keeps a pinch from panning.
                if (scaleDetector.isInProgress())
                    return false;
                movedDistance += Math.abs(distanceX) + Math.abs(distanceY);
                if (!scrollReported && movedDistance >= hideMovePoint) {
                    scrollReported = true;
                    if (delegate != null)
                        delegate.scrollStarted();
                }
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to make the image follow the finger.
                translate(-distanceX, -distanceY);
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (delegate != null)
                    delegate.scaleStarted();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getScale();
                // For example, with current 2, a gesture factor of 1.5 and maxScale 2.5, the
                // wanted scale of 3 is clamped to 2.5, giving factor 1.25.
                float target = Math.min(Math.max(current * detector.getScaleFactor(), minScale), maxScale);
                float factor = target / current;
                // Scaling about the focus point keeps the spot under the fingers fixed on screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // The qualifier is required because the listener's own onScaleEnd hides the outer
                // method's name inside this class.
                TouchImageView.this.onScaleEnd(getScale());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            movedDistance = 0;
            scrollReported = false;
        }
        // The scale detector runs first so that isInProgress is already up to date when onScroll
        // checks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event, so the detectors receive the whole gesture.
        return true;
    }

    /**
     * The mapped point can lie outside the bitmap, with negative or too-large coordinates, when
     * the touch is off the image.
     */
    protected void onClick(PointF bitmapPos) {
    }

    protected void onDoubleClick(PointF bitmapPos) {
    }

    protected void onLongClick(PointF bitmapPos) {
    }

    /**
     * Called when a pinch ends, with the matrix scale reached.
     */
    protected void onScaleEnd(float scaleFactor) {
    }

    public void setDelegate(ImageViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setHideMovePoint(float px) {
        this.hideMovePoint = px;
    }

    public void setScaleAndTranslate(float s, float tx, float ty) {
        // Replaces the whole matrix: scale about the origin, then shift. For example, s = 2 and tx
        // = -100 put bitmap x 50 at view x 0.
        matrix.setScale(s, s);
        matrix.postTranslate(tx, ty);
        setImageMatrix(matrix);
    }

    /**
     * Maps a point of the view into bitmap pixels through the inverse matrix.
     */
    public PointF pixelToBitmapPos(float x, float y) {
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, for instance at scale 0, invert leaves inverse as
        // identity and the view coordinates come back unchanged.
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return new PointF(pt[0], pt[1]);
    }

    /**
     * Moves the image by (dx, dy), keeping it from leaving the view: an image wider than the view
     * keeps both edges outside it, a narrower one stays inside it.
     */
    public void translate(float dx, float dy) {
        // The move is applied first and then corrected, so the clamp sees the new offset.
        matrix.postTranslate(dx, dy);
        Drawable d = getDrawable();
        if (d != null) {
            float[] v = new float[9];
            matrix.getValues(v);
            // Uses only the scale entries for the on-screen size; without a drawable, the move is
            // applied unclamped.
            float imageWidth = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
            float imageHeight = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
            float tx = clamp(v[Matrix.MTRANS_X], getWidth() - imageWidth);
            float ty = clamp(v[Matrix.MTRANS_Y], getHeight() - imageHeight);
            // Shifts by the difference between the clamped and the raw offset, which leaves the
            // scale untouched.
            matrix.postTranslate(tx - v[Matrix.MTRANS_X], ty - v[Matrix.MTRANS_Y]);
        }
        setImageMatrix(matrix);
    }

    private static float clamp(float t, float free) {
        // free is the view size minus the image size. For a view of 1000 and an image of 1500,
        // free is -500 and t is kept in [-500, 0], so no gap shows. For an image of 600, free is
        // 400 and t is kept in [0, 400].
        return Math.min(Math.max(t, Math.min(0, free)), Math.max(0, free));
    }

    private float getScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // The X scale alone is enough because setScale(s, s) and postScale(factor, factor) always
        // scale both axes equally.
        return v[Matrix.MSCALE_X];
    }
}
