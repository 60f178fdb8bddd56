/*
 * Mutable set of display settings for a highlight overlay: start delay, duration, typeface,
 * cut-out shape, padding, whether a touch dismisses it, and background, text and accent colours.
 * Each new instance starts from the public defaults, and callers change values through the setters
 * before the getters read them.
 */
package zalravik.crosswords_mania.highlight;

import android.graphics.Color;
import android.graphics.Typeface;

import zalravik.crosswords_mania.shape.CircleShape;
import zalravik.crosswords_mania.shape.Shape;

public class HighlightStyle {
    public static final long defaultDuration = 300;
    public static final long noDelay = 0;
    public static final String defaultShadowColor = "#de000000";
    /**
     * One CircleShape created once and shared by every HighlightStyle that keeps the default
     * shape. CircleShape changes its radius in updateFromTarget, so fitting it to one target
     * changes it for all of them.
     */
    public static final Shape defaultShape = new CircleShape();
    public static final int defaultPadding = 10;
    private long startDelay = 0;
    private Typeface typeface = Typeface.DEFAULT_BOLD;
    private long duration = defaultDuration;
    private Shape shape = defaultShape;
    private int padding = defaultPadding;
    private boolean dismissOnTouch = false;
    /**
     * Colour strings are parsed per instance with Color.parseColor, which reads the #RRGGBB and
     * #AARRGGBB forms.
     */
    private int backgroundColor = Color.parseColor(defaultShadowColor);
    private int textColor = Color.parseColor("#ffffff");
    private int accentColor = Color.parseColor("#fff47d00");

    /*** SETTERS ***/
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
    public void setShape(Shape shape) {
        this.shape = shape;
    }
    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /*** GETTERS ***/

    public long getStartDelay() {
        return startDelay;
    }
    public int getBackgroundColor() {
        return backgroundColor;
    }
    public Typeface getTypeface() {
        return typeface;
    }
    public Shape getShape() {
        return shape;
    }
    public int getTextColor() {
        return textColor;
    }
    public long getDuration() {
        return duration;
    }
    public int getAccentColor() {
        return accentColor;
    }
    public int getPadding() {
        return padding;
    }
    public boolean isDismissOnTouch() {
        return dismissOnTouch;
    }
}
