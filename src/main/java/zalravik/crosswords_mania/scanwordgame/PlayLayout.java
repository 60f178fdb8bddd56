package zalravik.crosswords_mania.scanwordgame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the game screen. When its height changes while the width stays, the system
 * keyboard has appeared (the layout shrank) or gone away (it grew), and the listener is told.
 */
public class PlayLayout extends RelativeLayout {

    public interface IChandeKeyboardViewListener {
        void onChange(boolean isHide);
    }

    private IChandeKeyboardViewListener mListener;

    public PlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeKeyboadListener(IChandeKeyboardViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null && oldh > 0 && w == oldw && h != oldh) {
            mListener.onChange(h > oldh);
        }
    }
}
