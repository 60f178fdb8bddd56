/*
 * Circular cut-out for a highlight: draw erases a circle centred on the given point. The radius
 * comes from a constructor, from setRadius or from a target's bounds. With fitToTarget on, which
 * is the default, each updateFromTarget call replaces the radius with half the larger side of the
 * target's bounds.
 */
package zalravik.crosswords_mania.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import zalravik.crosswords_mania.target.AnchorTarget;

/**
 * Circular shape
 */
public class CircleShape implements Shape {
    /**
     * Half the larger side, rounded down: a 120×81 rect gives 60.
     */
    public static int computeRadius(Rect boundsRect) {
        int rectWidth = boundsRect.width();
        int rectHeight = boundsRect.height();
        return Math.max(rectWidth, rectHeight) / 2;
    }

    private int radius = 200;
    private boolean fitToTarget = true;

    public CircleShape() {

    }

    /**
     * An explicit radius lasts only until updateFromTarget runs, unless setFitToTarget(false) is
     * called first.
     */
    public CircleShape(int radius) {
        this.radius = radius;
    }

    @SuppressWarnings("unused")
    public CircleShape(Rect boundsRect) {
        this(computeRadius(boundsRect));
    }

    @SuppressWarnings("unused")
    public CircleShape(AnchorTarget target) {
        this(target.getBounds());
    }

    @SuppressWarnings("unused")
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, Paint eraserPaint, int x, int y, int padding) {
        // A radius of 0 or less draws nothing, even with positive padding; otherwise padding
        // widens the circle, so radius 60 with padding 10 erases a circle of radius 70.
        if(radius > 0) {
            canvas.drawCircle(x, y, radius + padding, eraserPaint);
        }
    }

    @Override
    public void updateFromTarget(AnchorTarget target) {
        if(fitToTarget) {
            radius = computeRadius(target.getBounds());
        }
    }

    @SuppressWarnings("unused")
    public void setFitToTarget(boolean fitToTarget) {
        this.fitToTarget = fitToTarget;
    }

    @SuppressWarnings("unused")
    public boolean isFitToTarget() {
        return fitToTarget;
    }

    @SuppressWarnings("unused")
    public int getRadius() {
        return radius;
    }

    @Override
    @SuppressWarnings("unused")
    public int getWidth() {
        // Diameter without padding.
        return radius * 2;
    }

    @Override
    @SuppressWarnings("unused")
    public int getHeight() {
        return radius * 2;
    }
}
