package zalravik.crosswords_mania.etc;

import android.support.v4.app.Fragment;

import zalravik.crosswords_mania.com.CustomSwipeRefreshLayout;

/**
 * Base of the main menu pages. MainMenuActivity calls fragmentOpened when it shows a page and
 * updateFragment(true) on a user refresh; the pages override both and call super.
 */
public class CustomFragment extends Fragment {

	private CustomSwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Called by MainMenuActivity.openMenu after the page is shown. Subclasses run their own
	 * updateFragment() before calling super, so the base does nothing more.
	 */
	public void fragmentOpened() {
	}

	/**
	 * Page-open refresh: never shows the no-network message.
	 */
	public void updateFragment() {
		updateFragment(false);
	}

	/**
	 * The argument means the user asked for the refresh, so a missing connection may be shown.
	 * The base only stops the pull-to-refresh spinner.
	 */
	public void updateFragment(boolean showIndicator) {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.refreshComplete();
		}
	}

	public void setSwipeRefreshLayout(CustomSwipeRefreshLayout swipeRefreshLayout) {
		mSwipeRefreshLayout = swipeRefreshLayout;
	}
}
