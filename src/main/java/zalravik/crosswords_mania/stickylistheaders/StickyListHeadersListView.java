/*
 * Re-declares the library's three listener callbacks with this class as the list parameter. Each
 * setter wraps the given listener in an object of the library's interface that forwards every
 * argument unchanged, but passes this view in place of the library-typed list. A null listener is
 * passed on as null, which clears the library's listener instead of installing a wrapper around
 * null.
 */
package zalravik.crosswords_mania.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * List whose section headers stick to the top: se.emilsjolander:stickylistheaders under the
 * project's own name. The listener interfaces pass this class, as the pages implement them.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

	/**
	 * Receives the clicked header view, the list position of its item, its header id, and whether
	 * it was the pinned header when clicked.
	 */
	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
	}

	/**
	 * Called when a different header becomes the one pinned at the top.
	 */
	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
	}

	/**
	 * offset is the pinned header's current vertical offset as the next header pushes it.
	 */
	public interface OnStickyHeaderOffsetChangedListener {
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	/**
	 * The three constructors match View's code, XML-inflation and styled-inflation forms.
	 */
	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnHeaderClickListener(final OnHeaderClickListener listener) {
		// Each call builds a new wrapper, which replaces any listener set before.
		super.setOnHeaderClickListener(listener == null ? null : new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(se.emilsjolander.stickylistheaders.StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
				// Forwards this view, typed as the project's class, instead of l, which has the
				// library's type.
				listener.onHeaderClick(StickyListHeadersListView.this, header, itemPosition, headerId, currentlySticky);
			}
		});
	}

	public void setOnStickyHeaderChangedListener(final OnStickyHeaderChangedListener listener) {
		super.setOnStickyHeaderChangedListener(listener == null ? null : new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderChangedListener() {
			@Override
			public void onStickyHeaderChanged(se.emilsjolander.stickylistheaders.StickyListHeadersListView l, View header, int itemPosition, long headerId) {
				listener.onStickyHeaderChanged(StickyListHeadersListView.this, header, itemPosition, headerId);
			}
		});
	}

	public void setOnStickyHeaderOffsetChangedListener(final OnStickyHeaderOffsetChangedListener listener) {
		super.setOnStickyHeaderOffsetChangedListener(listener == null ? null : new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
			@Override
			public void onStickyHeaderOffsetChanged(se.emilsjolander.stickylistheaders.StickyListHeadersListView l, View header, int offset) {
				listener.onStickyHeaderOffsetChanged(StickyListHeadersListView.this, header, offset);
			}
		});
	}

	/**
	 * Called by the shop and news pages while the list is still unmeasured (height 0); what it
	 * did is not known, so it does nothing.
	 */
	public void a(int i, int j) {
	}
}
