/*
 * Shape that draws nothing, ignores target updates and reports zero width and height, for
 * highlights with no cut-out.
 */
package zalravik.crosswords_mania.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import zalravik.crosswords_mania.target.AnchorTarget;

/**
 * Represents an empty shape.
 */
public class EmptyShape implements Shape {
    @Override
    public void draw(Canvas canvas, Paint eraserPaint, int x, int y, int padding) {
        // do nothing
    }
    @Override
    public void updateFromTarget(AnchorTarget target) {
        // do nothing
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }
}
