package zalravik.crosswords_mania.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Scrollbar helper drawn by its ListView. The host must forward onSizeChanged, draw and
 * onTouchEvent. onSizeChanged must run before draw or contains, because bounds is null until then.
 */
public class FastScroller {
	private static final int STATE_HIDDEN = 0, STATE_SHOWING = 1, STATE_VISIBLE = 2, STATE_HIDING = 3;

	// Fade timings
	private static final int FADE_INTERVAL = 10, FADE_START_DELAY = 3000;
	
	private int state = STATE_HIDDEN;
	private float alpha;
	
	// The current section index for the list view, if dragging, or -1 otherwise.
	private int currentSection = -1;
	// Moving/scrolling flag
	private boolean dragging = false;
	
	// The listview we're attached to
	private ListView listView = null;
	// Section indexer furnished by the list view's adapter
	private SectionIndexer indexer = null;
	// Section labels shown in the scroll bar
	private String[] sections = null;
	
	// Scaled density value for converting between screen and view measurement units,
	// regardless of pixel density.
	private float density, scaledDensity;
	
	// Dimensions of our fast scroller control
	private int viewWidth, viewHeight;
	// Width of the scrollbar touch region
	private float scrollbarWidth;
	// Defines the padding around the scrollbar when hit-testing
	private float edgePadding;
	// Defines additional padding around the section text when drawing
	private float textPadding;
	// Rect to draw our scrollbar
	private RectF bounds;

	/**
	 * While showing, alpha moves 20% of the remaining way to 1 every 10ms (0, 0.2, 0.36, 0.488...)
	 * and snaps to 1 above 0.9. A VISIBLE tick starts hiding: after a 3000ms delay alpha loses 20%
	 * per tick and drops to 0 below 0.1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (state) {
			case STATE_SHOWING:
				// A showing animation to bring the amount visible
				alpha = (float) (alpha + (1f - alpha)*0.2);
				
				// If done, show normally
				if (alpha > 0.9) {
					alpha = 1;
					setState(STATE_VISIBLE);
				}
				
				listView.invalidate();
				scheduleFade(FADE_INTERVAL);
				break;
			case STATE_VISIBLE:
				// Begin hiding once fully shown
				setState(STATE_HIDING);
				break;
			case STATE_HIDING:
				// A hiding animation to fade the scrollbar
				alpha = (float) (alpha - alpha*0.2);
				
				if (alpha < 0.1) {
					alpha = 0;
					setState(STATE_HIDDEN);
				}
				
				listView.invalidate();
				scheduleFade(FADE_INTERVAL);
				break;
			}
		}
	};
	
	// Returns the section associated with the location
	private int sectionForY(float y) {
		// With no sections, every y maps to section 0.
		if (sections == null || sections.length == 0) return 0;
		
		// Clamp to top and bottom sections
		if (y < bounds.top+edgePadding) return 0;
		if (y >= bounds.top+bounds.height()-edgePadding) return sections.length-1;
		
		// Example: height 520 and edgePadding 20 leave 480px. With 24 sections each band is 20px,
		// so a y 65px below top falls in section 2.
		int section = (int)((y - bounds.top - edgePadding) / ((bounds.height()-2*edgePadding)/sections.length));
		return section;
	}
	
	// Changes the fast scroller control state, scheduling a fade to come
	private void setState(int newState) {
		// Boundary check newState
		if (newState < 0 || newState > 3) return;
		
		state = newState;
		switch (state) {
		// HIDDEN and VISIBLE cancel pending fades. VISIBLE holds alpha until something sets
		// HIDING.
		case STATE_HIDDEN: handler.removeMessages(HANDLER_FADE);
			break;
		case STATE_SHOWING:
			alpha = 0;
			scheduleFade(0);
			break;
		case STATE_VISIBLE: handler.removeMessages(HANDLER_FADE);
			break;
		case STATE_HIDING:
			alpha=1;
			scheduleFade(FADE_START_DELAY);
			break;
		}
	}
	
	private static final int HANDLER_FADE = 0;
	// Schedules the fade for visible dragging
	private void scheduleFade(long delayMS) {
		// Removing first keeps at most one fade message pending.
		handler.removeMessages(HANDLER_FADE);
		handler.sendEmptyMessageAtTime(HANDLER_FADE, SystemClock.uptimeMillis() + delayMS);
	}
	
	public FastScroller(Context context, ListView listView) {
		density = (context.getResources().getDisplayMetrics().density);
		scaledDensity = (context.getResources().getDisplayMetrics().scaledDensity);
		
		this.listView = listView;
		// Initialize internal data
		this.setAdapter(this.listView.getAdapter());

		
		scrollbarWidth = (20)*density;
		edgePadding = (10)*density;
		textPadding = (5)*density;
	}
	
	public void show() {
		// Calling show while hiding restarts HIDING, which resets alpha to 1 and restarts the
		// 3000ms delay.
		if (state == STATE_HIDDEN) setState(STATE_SHOWING);
		else if(state==STATE_HIDING) setState(STATE_HIDING);
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Scroller bounds
		viewWidth=w;
		viewHeight=h;

		// Strip along the right edge, inset by edgePadding. With density 2 and w 720, it spans x
		// 660 to 700.
		bounds = new RectF(w - edgePadding - scrollbarWidth, edgePadding, w - edgePadding, h - edgePadding);
	}

	public void draw(Canvas c) {
		// Fast return if we're hidden
		if (state == STATE_HIDDEN) return;
		// Draw the background
		Paint barPaint =  new Paint();
		barPaint.setColor(Color.BLACK);
		// Background alpha never exceeds 64.
		barPaint.setAlpha((int) (64*alpha));
		barPaint.setAntiAlias(true);
		c.drawRoundRect(bounds, (5)*density, (5)*density, barPaint);

		// Draw the scroll and section text, if applicable
		if (sections != null && sections.length > 0) {
			if (currentSection >= 0) {
				// Draw the currently visible section
				Paint popupPaint =  new Paint();
				popupPaint.setColor(Color.BLACK);
				popupPaint.setAlpha(96);
				popupPaint.setAntiAlias(true);
				popupPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
				
				Paint popupTextPaint =  new Paint();
				popupTextPaint.setColor(Color.WHITE);
				popupTextPaint.setAntiAlias(true);
				popupTextPaint.setTextSize(50*scaledDensity);
				float textWidth = popupTextPaint.measureText(sections[currentSection]);
				float padding = (textPadding * 2);

				// The popup is a square whose side is the text line height plus padding, centred
				// in the view.
				float w =  padding + popupTextPaint.descent() - popupTextPaint.ascent();
				float y =  (viewHeight - w)/2;
				float x =  (viewWidth - w)/2;
				RectF bounds = new RectF(x, y, x+w, y+w);

				c.drawRoundRect(bounds, density*5, density*5, popupPaint);
				c.drawText(sections[currentSection],
						bounds.left + (w - textWidth) / 2f - 1,
						bounds.top + textPadding - popupTextPaint.ascent() + 1, popupTextPaint);
			}
			
			// need to draw letters
			Paint sectionTextPaint =  new Paint();
			sectionTextPaint.setColor(Color.WHITE);
			sectionTextPaint.setAlpha((int) (255*alpha));
			sectionTextPaint.setAntiAlias(true);
			sectionTextPaint.setTextSize(12*scaledDensity);
			// Same band height as sectionForY, so the labels line up with their touch bands.
			float sectionHeight = (bounds.height()-(2*edgePadding))/(sections.length);
			// For all items
			float y = (sectionHeight - (sectionTextPaint.descent() - sectionTextPaint.ascent())) / 2;
			for (int i = 0; i < sections.length; i++) {
				float textWidth = sectionTextPaint.measureText(sections[i]);
				c.drawText(sections[i], bounds.left + (scrollbarWidth - textWidth) / 2f, bounds.top + edgePadding + (i*sectionHeight) + y - sectionTextPaint.ascent() , sectionTextPaint);
			}
		}
	}

	public void setAdapter(Adapter adapter) {
		// A non-indexer adapter leaves the previous indexer and sections unchanged. The cast
		// requires getSections to return an actual String[].
		if (adapter instanceof SectionIndexer) {
			indexer = (SectionIndexer) adapter;
			sections = (String[]) indexer.getSections();
		}
	}

	public boolean contains(float x, float y) {
		// Check if the coordinates are within the bounds
		return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches are only taken while the bar is shown. Otherwise this returns false and the
			// list receives them.
			if (state != STATE_HIDDEN && contains(event.getX(), event.getY())) {
				setState(STATE_VISIBLE);
				dragging = true;
				currentSection = sectionForY(event.getY());
				// Without a section indexer the bar shows but does not move the list.
				if (indexer != null)
					listView.setSelection(indexer.getPositionForSection(currentSection));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				currentSection = -1;
			}
			// Lifting a finger from a visible bar starts the 3000ms hide delay.
			if (state == STATE_VISIBLE) setState(STATE_HIDING);
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				if (contains(event.getX(), event.getY())) {
					currentSection = sectionForY(event.getY());
					if (indexer != null)
						listView.setSelection(indexer.getPositionForSection(currentSection));
				}
				return true;
			}
			break;
		}
		return false;		
	}

	public void hide() {
		if (state == STATE_VISIBLE) setState(STATE_HIDING);
	}
}
