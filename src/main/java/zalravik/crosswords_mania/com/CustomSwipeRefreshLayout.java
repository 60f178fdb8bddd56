package zalravik.crosswords_mania.com;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh wrapper around one list. The pages use its own listener type and
 * refreshComplete() to stop the spinner.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
	}

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refreshComplete() {
		setRefreshing(false);
	}
}
