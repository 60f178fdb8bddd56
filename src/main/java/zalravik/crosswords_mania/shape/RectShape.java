/*
 * Rectangular cut-out for a highlight, kept as a Rect centred on the origin and shifted to the
 * requested point when drawn. Its size comes from an explicit width and height or from a target's
 * bounds. With autoUpdate on, the default, each updateFromTarget refits it. unlimitedWidth makes
 * the width Integer.MAX_VALUE, so the rectangle reaches past any screen width.
 */
package zalravik.crosswords_mania.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import zalravik.crosswords_mania.target.AnchorTarget;

/**
 * Rectangular shape
 */
public class RectShape implements Shape {

    private Rect bounds;
    private boolean unlimitedWidth = false;
    private int width = 0;
    private int height = 0;
    private boolean autoUpdate = true;

    public RectShape(int width, int height) {
        this.width = width;
        this.height = height;
        updateBounds();
    }

    public RectShape(Rect boundsRect) {
        this(boundsRect, false);
    }

    public RectShape(Rect boundsRect, boolean unlimitedWidth) {
        this.unlimitedWidth = unlimitedWidth;
        height = boundsRect.height();

        if(unlimitedWidth)
            width = Integer.MAX_VALUE;
        else
            width = boundsRect.width();
        updateBounds();
    }

    private void updateBounds() {
        // Integer halving drops odd pixels: width 101 gives -50 to 50, a 100-pixel rect, and width
        // 1 gives an empty one.
        bounds = new Rect(-width / 2, -height / 2, width / 2, height / 2);
    }

    @Override
    public void draw(Canvas canvas, Paint eraserPaint, int x, int y, int padding) {
        // Empty bounds, such as zero width or height, draw nothing; otherwise padding is added on
        // all four sides around (x, y).
        if(!bounds.isEmpty()) {
            canvas.drawRect(bounds.left + x - padding, bounds.top + y - padding, bounds.right + x + padding, bounds.bottom + y + padding, eraserPaint);
        }
    }

    @Override
    public void updateFromTarget(AnchorTarget target) {
        if(autoUpdate) {
            Rect boundsRect = target.getBounds();
            height = boundsRect.height();
            if(unlimitedWidth)
                width = Integer.MAX_VALUE;
            else
                width = boundsRect.width();
            updateBounds();
        }
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
