/*
 * Pans and zooms its children with one Matrix. dispatchDraw applies only the matrix's translation
 * and scale to the canvas. dispatchTouchEvent maps each touch through the inverse into content
 * coordinates before the children see it. onTouchEvent maps it back to screen coordinates and runs
 * a drag/zoom state machine. Each move rebuilds the matrix from a snapshot taken when the gesture
 * started. The listener is told of touches, the resulting scale and the translation.
 */
package zalravik.crosswords_mania.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ZoomableView extends ViewGroup {
	/**
	 * Coordinates passed to onTouch are screen coordinates; onScale and onTranslate receive the
	 * matrix's absolute scale and translation.
	 */
	public interface TouchListener {
		public void onTouch(float xOffset, float yOffset);
		public void onTranslate(float x, float y);
		public void onScale(float x, float y);
	}

	private static final byte STATE_IDLE = 0, STATE_DRAG = 1, STATE_ZOOM = 2, STATE_FLING = 3;
	private byte touchMode = STATE_IDLE;

	private Matrix matrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();
	/**
	 * matrix is the live transform and inverseMatrix must be re-inverted after each change.
	 * savedMatrix holds the gesture-start snapshot that each MOVE rebuilds from, so offsets are
	 * totals, not accumulated steps.
	 */
	private Matrix savedMatrix = new Matrix();

	private PointF downPoint = new PointF();
	private PointF zoomCenter =new PointF();
	/**
	 * Finger distance when the second finger went down; the zoom factor is the current distance
	 * divided by this.
	 */
	private float lastSpacing = 1;

	private TouchListener listener;

	// x0, x1, y0, y1 of the tracked touch points, or null.
	private float[] touchPoints = null;

	/**
	 * Down time of the previous tap; 0 once a double tap has been used or cancelled.
	 */
	private long lastTapTime = 0;

	public ZoomableView(Context context) {
		super(context);
		init(context);
	}
	public ZoomableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ZoomableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// Reads pointer 1, so it is only called when at least two pointers are down; fingers at
		// (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		Log.w("spacing","x "+x+" y"+y);
		return (float)Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		// Fingers at (10,20) and (30,60) give (20,40).
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
		Log.w("midPoint","x "+point.x+" y"+point.y);
	}

	private float[] transformPoints(float[] pts) {
		matrix.mapPoints(pts);
		return pts;
	}
	private float[] inverseTransformPoints(float[] pts) {
		inverseMatrix.mapPoints(pts);
		return pts;
	}

	@Override // ViewGroup
	protected void dispatchDraw(Canvas canvas) {
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		canvas.save();
		// Only translation and scale are applied; with scale 2 and translation (100,50), a child
		// point (10,10) is drawn at (120,70).
		canvas.translate(matrixValues[2], matrixValues[5]); // Matrix.MTRANS_X, Matrix.MTRANS_Y
		canvas.scale(matrixValues[0], matrixValues[4]); // Matrix.MSCALE_X, Matrix.MSCALE_Y
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	private float[] dispatchBuf = new float[2];
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		dispatchBuf[0] = ev.getX();
		dispatchBuf[1] = ev.getY();
		// With that matrix, a screen touch at (120,70) reaches children as (10,10); the buffer is
		// reused to avoid allocating per event.
		dispatchBuf = inverseTransformPoints(dispatchBuf);
		ev.setLocation(dispatchBuf[0], dispatchBuf[1]);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Every visible child gets the same origin and its measured size, so children are
				// stacked.
				final int childLeft = l;
				final int childTop = t;
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				child.layout(childLeft, childTop, childLeft + width, childTop + height);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		touchBuf[0] = event.getX();
		touchBuf[1] = event.getY();
		// When no child consumes the event, it arrives here still in content coordinates. Mapping
		// it forward restores screen pixels, so drag offsets do not shift as the content moves.
		touchBuf = transformPoints(touchBuf);
		event.setLocation(touchBuf[0], touchBuf[1]);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			savedMatrix.set(matrix);
			touchMode = STATE_DRAG;
			touchPoints = null;

			long now = event.getDownTime();
			// A second down within 300 ms that lands within 40 dp of the previous one enters zoom
			// mode. For example, at density 2 the limit is 80 px. One-finger moves then zoom
			// around the tapped point.
			if (now - lastTapTime < 300) { // 300ms double-tap timeout
				float scale = getResources().getDisplayMetrics().density;
				float maxPixelsMoved = scale * 40;
				float xDelta = Math.abs(downPoint.x - event.getX());
				float yDelta = Math.abs(downPoint.y - event.getY());
				if (Math.max(xDelta, yDelta) < maxPixelsMoved) {
					savedMatrix.set(matrix);
					zoomCenter.set(event.getX(),event.getY());
					touchMode = STATE_ZOOM;
					touchPoints = new float[] {event.getX(), event.getX(), event.getY(), event.getY()};
				}
				// Cleared so a third quick tap does not count as another double tap.
				lastTapTime = 0;
			} else {
				lastTapTime = now;
			}
			// Updated only after the double-tap check, which compares against the previous down
			// point.
			downPoint.set(event.getX(), event.getY());

			if (listener != null)
				listener.onTouch(event.getX(), event.getY());
		}
		break;
		// Lifting any finger ends the gesture, so moves by a remaining finger do nothing until the
		// next down.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP: {
			touchMode = STATE_IDLE;
			touchPoints = null;
			if (listener != null)
				listener.onTouch(event.getX(), event.getY());
		}
		break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			lastSpacing = spacing(event);
			// If the finger separation is big enough, go into zoom mode
			if (lastSpacing > 10f) {
				savedMatrix.set(matrix);
				midPoint(zoomCenter, event);
				touchMode = STATE_ZOOM;
			}
			touchPoints = new float[] {event.getX(0), event.getX(1), event.getY(0), event.getY(1)};

		}
		break;
		case MotionEvent.ACTION_MOVE: {
			float scale = getResources().getDisplayMetrics().density;
			if (touchMode == STATE_DRAG) {
				// Down at (100,100) and now at (130,90) adds (30,-10) to the saved translation, so
				// the content follows the finger exactly.
				matrix.set(savedMatrix);
				float xOff = event.getX() - downPoint.x;
				float yOff = event.getY() - downPoint.y;

				float[] matrixValues = new float[9];
				matrix.getValues(matrixValues);
				{
					float left = matrixValues[Matrix.MTRANS_X];
					float top = matrixValues[Matrix.MTRANS_Y];

				}

				matrix.postTranslate(xOff, yOff);
				matrix.invert(inverseMatrix);
				// Moving more than 20 dp cancels a pending double tap.
				if (Math.max(Math.abs(downPoint.x - event.getX()), Math.abs(downPoint.y - event.getY())) > 20 * scale)
					lastTapTime = 0;
			} else if (touchMode == STATE_ZOOM) {
				if (event.getPointerCount() > 1) {
					float newSpacing = spacing(event);
					float minSpacing = 10 * scale;
					if (newSpacing > minSpacing) {
						matrix.set(savedMatrix);
						// lastSpacing 100 and newSpacing 150 give s = 1.5, applied to the snapshot
						// about the midpoint; spacings at or below 10 dp leave the matrix
						// unchanged.
						float s = newSpacing / lastSpacing;
						matrix.postScale(s, s, zoomCenter.x, zoomCenter.y);
						matrix.invert(inverseMatrix);
					}
				} else {
					matrix.set(savedMatrix);
					// Dragging down from y = 200 to 300 scales by 1.5; dragging up shrinks.
					float s = event.getY() / downPoint.y;
					matrix.postScale(s, s, zoomCenter.x, zoomCenter.y);
					matrix.invert(inverseMatrix);
				}
				if (listener != null) {
					float[] matrixValues = new float[9];
					matrix.getValues(matrixValues);
					listener.onScale(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSCALE_Y]);
				}
			}
			// Sent on every MOVE in any mode, including idle.
			if (listener != null) {
				listener.onTouch(event.getX(), event.getY());
				float[] matrixValues = new float[9];
				matrix.getValues(matrixValues);
				float left = matrixValues[Matrix.MTRANS_X];
				float top = matrixValues[Matrix.MTRANS_Y];
				listener.onTranslate(left, top);
			}
		}
		break;
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private float[] touchBuf = new float[2];



	public void setTouchListener(TouchListener listener) {
		this.listener = listener;
	}
}
