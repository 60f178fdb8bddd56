/*
 * Queues tutorial items and shows them one at a time. addItem appends to the list; start posts
 * showNext after the style's startDelay; showNext takes items from the front until one is neither
 * remembered by TutorialHelper nor blocked by a finishing activity, and shows that item's Overlay.
 * When an Overlay is dismissed, it removes itself after its fade-out and calls showNext again, so
 * the list and the running flag are state shared between the sequence and its overlays. The chain
 * ends, and start works again, once the list is empty.
 */
package zalravik.crosswords_mania.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.shape.Shape;
import zalravik.crosswords_mania.target.ViewTarget;

/**
 * Shows tutorial items one after another: each darkens the window, cuts a hole (the style's shape)
 * around its target view and shows its message, with its hint as the "next" button. The first item
 * shows startDelay ms after start(); an item whose id was shown before is skipped (TutorialHelper).
 */
public class TutorialSequence {
    private final Activity activity;
    private final String sequenceId;
    private HighlightStyle style = new HighlightStyle();
    /**
     * Consumed from the front: each item is removed whether it is shown or skipped, so an instance
     * shows each item at most once.
     */
    private final List<Item> items = new ArrayList<Item>();
    /**
     * True from start until showNext finds the list empty; it keeps a second start from beginning
     * a parallel chain of overlays.
     */
    private boolean running = false;

    private static class Item {
        final View target;
        final String message;
        final String hint;
        final String id;

        Item(View target, String message, String hint, String id) {
            this.target = target;
            this.message = message;
            this.hint = hint;
            this.id = id;
        }
    }

    public TutorialSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setStyle(HighlightStyle style) {
        this.style = style;
    }

    public void addItem(View target, String message, String hint, String id) {
        items.add(new Item(target, message, hint, id));
    }

    /**
     * Does nothing while the sequence is already showing; items added meanwhile still show in turn.
     */
    public void start() {
        if (running) {
            return;
        }
        // Set before the delayed post, so a second start during the startDelay is ignored as well.
        running = true;
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        }, style.getStartDelay());
    }

    private void showNext() {
        while (!items.isEmpty()) {
            // Removed before the check, so skipped items are dropped. For example, with A
            // (remembered) and B queued, A is removed and skipped and B is shown.
            Item item = items.remove(0);
            if (!TutorialHelper.isShown(sequenceId, item.id) && !activity.isFinishing()) {
                // Marked before the overlay appears, so the item counts as seen even if the
                // activity closes while it is on screen. Once the activity is finishing, the loop
                // drains every remaining item without showing it.
                TutorialHelper.setShown(sequenceId, item.id);
                new Overlay(activity, item).show();
                return;
            }
        }
        running = false;
    }

    /**
     * The overlay of one item, added over the whole window; it takes every touch.
     */
    private class Overlay extends FrameLayout {
        private final ViewTarget target;
        private final View targetView;
        private final LinearLayout textBlock;
        private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean dismissed = false;

        Overlay(Context context, Item item) {
            super(context);
            targetView = item.target;
            target = new ViewTarget(item.target);
            // FrameLayout skips onDraw unless told otherwise, and the dimming and the hole are
            // drawn there. Being clickable makes the overlay consume touches, so views beneath it
            // get none.
            setWillNotDraw(false);
            setClickable(true);
            // CLEAR wipes the pixels the shape covers inside the saved layer, which is what opens
            // the hole.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            textBlock = new LinearLayout(context);
            textBlock.setOrientation(LinearLayout.VERTICAL);
            textBlock.setGravity(Gravity.CENTER_HORIZONTAL);
            int margin = getResources().getDimensionPixelSize(R.dimen.tutorial_text_margin);
            textBlock.setPadding(margin, margin, margin, margin);
            textBlock.setBackgroundColor(style.getBackgroundColor());   // readable where it lies over the hole

            TextView messageView = new TextView(context);
            messageView.setText(item.message);
            messageView.setTextColor(style.getTextColor());
            messageView.setTypeface(style.getTypeface());
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tutorial_message_size));
            textBlock.addView(messageView);

            TextView hintView = new TextView(context);
            // A null or empty hint falls back to the tutorial_next string.
            hintView.setText(item.hint == null || item.hint.length() == 0 ? getResources().getString(R.string.tutorial_next) : item.hint);
            hintView.setTextColor(style.getAccentColor());
            hintView.setTypeface(style.getTypeface());
            hintView.setGravity(Gravity.CENTER);
            hintView.setPadding(margin, margin, margin, margin);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tutorial_hint_size));
            hintView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            textBlock.addView(hintView);
            // Placed at the top for now; onLayout sets its real y once the target's position is
            // known.
            addView(textBlock, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

            // Without dismissOnTouch, only the hint closes the overlay, and other touches are
            // still swallowed.
            if (style.isDismissOnTouch()) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }

        // The target may move or get its size only later: redraw the hole when it does.
        private final OnLayoutChangeListener targetMoved = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                requestLayout();
                invalidate();
            }
        };

        void show() {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // The overlay starts fully transparent and fades in over the style's duration.
            setAlpha(0f);
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The listener is paired with its removal in dismiss, so the target does not keep a
            // dead overlay registered.
            targetView.addOnLayoutChangeListener(targetMoved);
            animate().alpha(1f).setDuration(style.getDuration());
        }

        void dismiss() {
            // The hint and the overlay can both be clicked, or tapped again during the fade.
            // Without this guard, showNext would run twice and open two overlays at once.
            if (dismissed) {
                return;
            }
            dismissed = true;
            targetView.removeOnLayoutChangeListener(targetMoved);
            // The view is removed and the next item shown only after the fade-out ends.
            animate().alpha(0f).setDuration(style.getDuration()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        parent.removeView(Overlay.this);
                    }
                    showNext();
                }
            });
        }

        /**
         * Target centre relative to this overlay.
         */
        private Point targetCentre() {
            // Subtracts the overlay's window position from the target point. For example, point
            // (300, 500) with the overlay at (0, 72) gives (300, 428).
            int[] own = new int[2];
            getLocationInWindow(own);
            Point p = target.getPoint();
            return new Point(p.x - own[0], p.y - own[1]);
        }

        /**
         * Puts the text below the hole when the target is in the upper half, else above it, kept inside
         * the overlay.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            Shape shape = style.getShape();
            shape.updateFromTarget(target);
            Point centre = targetCentre();
            // With a shape height of 100 and padding of 10, halfHole is 60. A centre y of 428 in a
            // 1200-high overlay is in the upper half, so the text starts at 488. Otherwise it ends
            // 60 above the centre.
            int halfHole = shape.getHeight() / 2 + style.getPadding();
            int y = centre.y < getHeight() / 2 ? centre.y + halfHole : centre.y - halfHole - textBlock.getHeight();
            // a hole as big as the window would push the text (and its button) off screen
            textBlock.setY(Math.max(0, Math.min(y, getHeight() - textBlock.getHeight())));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The off-screen layer confines CLEAR to the dimming: erasing directly would punch
            // through to the window behind. restoreToCount composites the layer back.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(style.getBackgroundColor());
            Shape shape = style.getShape();
            // The shape is refreshed on every draw as well as on layout, since the target's size
            // can change between the two.
            shape.updateFromTarget(target);
            Point centre = targetCentre();
            shape.draw(canvas, eraserPaint, centre.x, centre.y, style.getPadding());
            canvas.restoreToCount(layer);
        }
    }
}
