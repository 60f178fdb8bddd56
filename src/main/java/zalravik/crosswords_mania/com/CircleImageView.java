package zalravik.crosswords_mania.com;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar image: de.hdodenhof:circleimageview under the project's own name, so layouts and
 * casts keep this package. The library allows only the CENTER_CROP scale type.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
