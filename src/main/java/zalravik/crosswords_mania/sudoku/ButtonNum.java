/*
 * A button that draws its main label with an outline, plus one extra piece of text chosen by a
 * flag: a small number placed at one of nine spots, or an orange label in the top-right corner.
 * onDraw sizes the text from the view's smaller side and draws the extra text first. It then runs
 * the base drawing twice, once as a stroke in the outline color and once with the original colors.
 * set_subShow stores and blanks the main text when the small number is shown, and puts it back
 * when hidden.
 */
package zalravik.crosswords_mania.sudoku;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import zalravik.crosswords_mania.R;

public class ButtonNum extends AppCompatButton {

    private int outlineColor = 0;
    private int strokeWidth = 2;
    private int subText = 0;
    /**
     * Values 1 to 9 pick a cell of a 3x3 grid, row by row: 1–3 top left/center/right, 4–6 middle,
     * 7–9 bottom; any other value draws no small number.
     */
    private int gravity = 1; // положение цифирки
    private boolean subShow = false;
    private String rText = ""; //правая цифра
    /**
     * Like margin below, this is in dp and goes through dpToPx before use.
     */
    private int verticalOffset = 12;
    private int viewWidth,viewHeight;
    private int margin = 7;
    /**
     * Holds the main label while the small number is shown, so set_subShow(false) can restore it.
     */
    private String savedText = "";

    public ButtonNum(Context context) {
        super(context);
    }

    public ButtonNum(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        TypedArray a = ctx.obtainStyledAttributes(attr, R.styleable.ButtonNum);

        outlineColor = a.getColor(R.styleable.ButtonNum_bn3_outlineColor, outlineColor);
        strokeWidth = a.getDimensionPixelSize(R.styleable.ButtonNum_bn4_strokeWidth, strokeWidth);
        subText = a.getInt(R.styleable.ButtonNum_bn0_subText, subText);
        gravity = a.getInt(R.styleable.ButtonNum_bn1_gravity, gravity);
        subShow = a.getBoolean(R.styleable.ButtonNum_bn2_subShow, subShow);
        // Whatever stroke width the attribute gave is replaced by a fixed 3 pixels here.
        strokeWidth = 3;
        setTypeface(null, Typeface.BOLD);
        rText = "";
        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        ColorStateList states = getTextColors();
        viewWidth = getWidth();
        viewHeight = getHeight();

        TextPaint paint = getPaint();

        if(viewHeight>0 && viewWidth >0){
            // The main label uses half the smaller side, e.g. a 100x80 view gives 80/2 = 40.
            int textSize = computeTextSize(viewHeight,viewWidth,2);
            paint.setTextSize(textSize);
        }


        // The small number is drawn only when it is positive and shown; otherwise the right-corner
        // text rText is drawn instead.
        if( subText>0 && subShow) {
            String text = String.valueOf(subText);
            paint.getTextSize();
            paint.setColor(Color.LTGRAY);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            if(viewHeight>0 && viewWidth >0){
                // The small number uses a quarter of the smaller side, e.g. 80/4 = 20; before
                // layout, a fixed 20dp is used.
                int textsize = computeTextSize(viewHeight, viewWidth,4);
                paint.setTextSize(textsize);
            }else {
                paint.setTextSize(dpToPx(20));
            }
            // Half the text size is used to keep top-row text off the top edge and bottom-row text
            // off the bottom edge.
            int padding = (int) paint.getTextSize () / 2;
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            int w = bounds.width();
            int h = bounds.height();
            switch (gravity) {
                case 1:
                    canvas.drawText(text, dpToPx(margin),
                            padding + dpToPx(verticalOffset ), paint);
                    break;
                case 2:
                    canvas.drawText(text, viewWidth / 2 - w / 2,
                            padding + dpToPx(verticalOffset ),  paint);
                    break;
                case 3:
                    canvas.drawText(text, viewWidth - w - dpToPx(margin),
                            padding +dpToPx(verticalOffset ), paint);
                    break;
                case 4:
                    canvas.drawText(text, dpToPx(margin) ,
                            viewHeight / 2 + h/ 2, paint);
                    break;
                case 5:
                    canvas.drawText(text, viewWidth / 2 - w / 2,
                            viewHeight / 2 + h/ 2, paint);
                    break;
                case 6:
                    canvas.drawText(text, viewWidth - w - dpToPx(margin),
                            viewHeight / 2 + h/ 2, paint);
                    break;
                case 7:
                    canvas.drawText(text, dpToPx(margin),
                            h + (viewHeight-dpToPx(verticalOffset ))- padding, paint);
                    break;
                case 8:
                    canvas.drawText(text, viewWidth / 2 - w / 2,
                            h + (viewHeight-dpToPx(verticalOffset ))- padding, paint);
                    break;
                case 9:
                    canvas.drawText(text, viewWidth - w - dpToPx(margin),
                            h + (viewHeight-dpToPx(verticalOffset ))- padding, paint);
                    break;
            }
        }
        else{
            // The current size is saved so the main-label passes below run at the size set
            // earlier, not the quarter size.
            float textSize = paint.getTextSize();
            paint.setTextSize(computeTextSize(viewHeight,viewWidth,4));

            paint.setColor(Color.parseColor("#ff9335"));
            Rect bounds = new Rect();
            paint.getTextBounds(rText, 0, rText.length(), bounds);

            int w = bounds.width();
            int h = bounds.height();
            // Right-aligns rText with half a margin from the right edge; the baseline sits one
            // text height plus half a margin below the top.
            canvas.drawText(rText, viewWidth - w - dpToPx(margin)/2, h+dpToPx(margin)/2, paint);
            paint.setTextSize(textSize);
        }


        // First pass: the base class draws the label as a stroke in outlineColor. The second
        // super.onDraw call then fills it on top in the restored colors, which leaves a border
        // round the glyphs.
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeMiter(10);
            setTextColor(outlineColor);

            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL);
            // Restores the full color state list saved at the start, so pressed or disabled colors
            // still work after the outline pass.
            setTextColor(states);
        }

        super.onDraw(canvas);
    }

    public void setRText(String number){
        rText = number;
    }

    public void setSelectedNum(boolean isSelected){
        // Only buttons with a positive small number change color; others keep their current text
        // color.
        if(get_subText()>0){
            if (isSelected) {
                setTextColor(getResources().getColor(R.color.backgroundColorSelectedAllNum));
            } else {
                setTextColor(Color.WHITE);
            }
        }
    }


    private int getDisplayWidth(){
        Resources res = getResources();
        Configuration cfg = res.getConfiguration();
        DisplayMetrics outMetrics = res.getDisplayMetrics();

        double dpWidth = cfg.screenWidthDp;
        // Converts the screen width from dp to pixels, adding 0.5 to round to the nearest pixel.
        return (int) (outMetrics.density * dpWidth + 0.5);
    }

    public float dpToPx(float dp) {
        float px = 0;
        px = getDensity()*dp;
        return px;
    }
    public float getDensity(){
        float density = 1;
        density = getResources().getDisplayMetrics().density;
        return density;
    }

    public boolean get_subShow(){
        return subShow;
    }

    public int get_subText(){
        return subText;
    }

    public void set_subShow(boolean b){
        if(b) {
            // Showing the number blanks the main label so the two don't overlap; the old text is
            // kept in savedText.
            savedText = getText().toString();
            setText("");
        }
        else {
            // An empty saved text leaves the current label as it is rather than setting it blank.
            if(!savedText.equals("")){
                setText(savedText);
            }
        }
        subShow = b;
    }

    /**
     * Divides the smaller of the two sides by Coef, then raises the result to at least 15. For
     * example, a 40x40 view with Coef 4 gives 10, which becomes 15.
     */
    private int computeTextSize(int maxHeight, int maxWidth,int Coef){
        int txtSize;
        if (maxHeight > maxWidth) {
            txtSize = maxWidth / Coef;
        } else {
            txtSize = maxHeight / Coef;
        }
        if(txtSize < 15) txtSize = 15;

        return txtSize;
    }
}
