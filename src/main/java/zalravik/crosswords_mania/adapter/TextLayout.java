/*
 * Draws a list of strings in red at 20 px. onDraw takes each string's baseline from its point's y.
 * It sets x from the string's own measured width, not from its point. When items is null, nothing
 * is drawn. initPaint, called by both constructors, builds the shared Paint and measures the text
 * field.
 */
package zalravik.crosswords_mania.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class TextLayout extends View {
  /**
   * Read on every draw; the list is drawn in order, later strings over earlier ones.
   */
  public List<PositionedText> items; 
  public static class PositionedText {
    public Point position;
    public String text;
    public PositionedText(String text, Point position) { 
      this.text=text;
      this.position=position;
    }
  }
  public Paint paint;
  String text="Test";
  int textSize=20;
  public int baseOffset=50;
  float textWidth; 
  float charWidths[];
  
  public TextLayout(Context context) {
    super(context);
    initPaint();
  }

  public TextLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }
  
  public void initPaint() {
    paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    // The size is set before measuring, so textWidth and charWidths reflect 20 px text.
    paint.setTextSize(textSize);
    paint.setColor((Color.RED));
    textWidth=paint.measureText(text);
    charWidths=new float[text.length()];
    paint.getTextWidths(text, charWidths);
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    if(items!=null) {
      for(PositionedText pt:items) {
        String text=pt.text;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds );
        // x is half the text's bound width plus 12, so a string 40 px wide starts at x = 32;
        // position.x is never read, and position.y is the baseline.
        canvas.drawText(text, bounds.width()/2+12, pt.position.y, paint);
      }
    }
  }

  public void setText(String string) {
    text = string;
    // invalidate must be called on the UI thread, unlike the postInvalidate used elsewhere.
    invalidate();
  }
}
