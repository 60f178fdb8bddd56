package zalravik.crosswords_mania.com;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TextView that shrinks its text to fit: me.grantland:autofittextview under the project's own
 * name, so layouts and casts keep this package.
 */
public class AutofitTextView extends me.grantland.widget.AutofitTextView {

	public AutofitTextView(Context context) {
		super(context);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
