package zalravik.crosswords_mania.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter that shows its rows in sections. The flat positions are
 * [header 0][rows of section 0][header 1][rows of section 1]...: every section has a header
 * position, even when there is only one section. getItem keeps ArrayAdapter's meaning (an index
 * into the backing list); subclasses map sections and rows to their items themselves.
 *
 * View types: 0 is a header, a row has getViewTypeForRowInSection (1 unless overridden), so
 * getNumberOfViewTypeForRows must exceed every row type used.
 */
public abstract class ArraySectionedListAdapter<T> extends ArrayAdapter<T> {

	public ArraySectionedListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public ArraySectionedListAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	protected abstract int getNumberOfSections();

	protected abstract int getNumberOfRowsInSection(int section);

	public abstract Object getItemInSectionAndRow(int section, int row);

	protected abstract View newSectionView(Context context, int section, ViewGroup parent);

	protected abstract void bindSectionView(Context context, int section, View view);

	protected abstract View newRowViewInSection(Context context, int section, int row, ViewGroup parent);

	protected abstract void bindRowViewInSection(Context context, int section, int row, View view);

	protected int getViewTypeForRowInSection(int section, int row) {
		return 1;
	}

	protected int getNumberOfViewTypeForRows() {
		return 1;
	}

	/**
	 * Section holding the flat position (a header belongs to its own section); -1 past the end.
	 */
	public int getSectionForPosition(int position) {
		int start = 0;
		for (int section = 0; section < getNumberOfSections(); section++) {
			int end = start + 1 + getNumberOfRowsInSection(section);
			if (position < end) {
				return section;
			}
			start = end;
		}
		return -1;
	}

	/**
	 * Row within its section of the flat position; -1 for a header or past the end.
	 */
	public int getRowForPosition(int position) {
		int start = 0;
		for (int section = 0; section < getNumberOfSections(); section++) {
			int end = start + 1 + getNumberOfRowsInSection(section);
			if (position < end) {
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getNumberOfSections(); section++) {
			count += 1 + getNumberOfRowsInSection(section);
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int row = getRowForPosition(position);
		return row < 0 ? 0 : getViewTypeForRowInSection(getSectionForPosition(position), row);
	}

	@Override
	public int getViewTypeCount() {
		return getNumberOfViewTypeForRows() + 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getRowForPosition(position) >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int row = getRowForPosition(position);
		View view = convertView;
		if (row < 0) {
			if (view == null) {
				view = newSectionView(getContext(), section, parent);
			}
			bindSectionView(getContext(), section, view);
		} else {
			if (view == null) {
				view = newRowViewInSection(getContext(), section, row, parent);
			}
			bindRowViewInSection(getContext(), section, row, view);
		}
		return view;
	}
}
