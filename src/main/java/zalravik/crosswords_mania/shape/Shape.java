package zalravik.crosswords_mania.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import zalravik.crosswords_mania.target.AnchorTarget;

/**
 * Shape of Highlight
 */

public interface Shape {

    /**
     * Draw the shape on canvas
     * @param canvas The canvas
     * @param eraserPaint The paint
     * @param x the x
     * @param y the y
     * @param padding the padding
     */
    void draw(Canvas canvas, Paint eraserPaint, int x, int y, int padding);

    /**
     * Get shape from target
     * @param target The target
     */
    void updateFromTarget(AnchorTarget target);

    /**
     * Unpadded size of the shape in pixels.
     */
    int getWidth();
    int getHeight();
}
