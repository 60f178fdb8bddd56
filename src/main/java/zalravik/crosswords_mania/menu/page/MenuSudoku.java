/*
 * Shows a sudoku puzzle list page: three difficulty tabs pick a folder, a list is filled from a
 * database cursor limited by filter flags saved in preferences, and each row can start a game or
 * offer to clear its puzzle. onCreateView builds everything in order (tabs, bus listener,
 * database, filter, adapter) and then runs the first query. updateList is the only place mCursor
 * is replaced, and both tab clicks and the clear confirmation go through it. The inner view binder
 * formats each row from the cursor's state, time and date columns. onDestroy unregisters the bus
 * listener and closes the cursor and database that onCreateView opened.
 */
package zalravik.crosswords_mania.menu.page;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.etc.CustomFragment;
import zalravik.crosswords_mania.etc.TopActivityManager;
import zalravik.crosswords_mania.sudoku.SudokuPlayActivity;
import zalravik.crosswords_mania.sudoku.db.SudokuDatabase;
import zalravik.crosswords_mania.sudoku.gui.FolderDetailLoader;
import zalravik.crosswords_mania.sudoku.gui.GameTimeFormatter;
import zalravik.crosswords_mania.sudoku.gui.SudokuListFilter;

import java.text.DateFormat;
import java.util.Date;

public class MenuSudoku extends CustomFragment implements ActionBar.TabListener, View.OnClickListener {

    public final static String EXTRA_FOLDER_ID = "folder_id";
	/**
	 * Preference keys for the three list filter flags; each is read in onCreateView with a default
	 * of true, so with nothing saved all puzzle states are listed.
	 */
	private final static String FILTER_STATE_PLAYING = "filter0";
	private final static String FILTER_STATE_NOT_STARTED = "filter1";
	private final static String FILTER_STATE_SOLVED = "filter2";

	private View mMainView;
	private	LinearLayout tab_menu;
	private SimpleCursorAdapter mAdapter;
	ListView android_list;
	Animation anim_in;
	Animation anim_out;
	private TextView tv_type_title;
	
	private SudokuDatabase mDatabase;

	private FolderDetailLoader mFolderDetailLoader;
	/**
	 * Folder whose puzzles are listed; it starts at 1 and is replaced by the numeric tag of
	 * whichever difficulty tab is tapped.
	 */
	private long mFolderID;
	private SudokuListFilter mListFilter;
	private Cursor mCursor;
	private TextView mFilterStatus;
	/**
	 * Set when a row's delete icon is tapped and read later by the dialog's confirm button.
	 */
	private long mDeletePuzzleID;
	private TextView mEditNoteInput;
	private long mEditNotePuzzleID;
	private long mResetPuzzleID;
	private EventListener mSudukuUpdateEvent;

	public MenuSudoku() {
		Log.v("MenuSudoku", "MenuSudoku constructor");
	}



	/**
	 * Requires mDatabase, mFolderID, mListFilter and mAdapter to be set, which is why onCreateView
	 * calls this only after building them. The old cursor is released from activity management
	 * before it is replaced; changeCursor then hands the new one to the adapter, which closes the
	 * cursor it held before.
	 */
	private void updateList() {
		if( mCursor != null)
			getActivity().stopManagingCursor(mCursor);
		mCursor = mDatabase.queryPuzzles(mFolderID, mListFilter);
		getActivity().startManagingCursor(mCursor);
		mAdapter.changeCursor(mCursor);
	}


	@Override
	public void fragmentOpened() {
	this.updateFragment();
	super.fragmentOpened();
}



	@Override
    public void onClick(View v) {
        // Only the three difficulty tabs are handled; any other view id falls through and does
        // nothing.
        switch (v.getId()) {
		case R.id.tab_menu_easy:
		case R.id.tab_menu_medium:
		case R.id.tab_menu_hard:
				// The tab's tag must parse as an integer; for example a tag of "2" lists folder 2.
				mFolderID = Integer.valueOf(v.getTag().toString());
				updateList();
				// Every child of tab_menu is cast to Button, so that layout must hold only
				// buttons. All are enabled first and then the tapped one is disabled, leaving
				// exactly one disabled tab to mark the current folder.
				for (int i=0; i<tab_menu.getChildCount(); i++) {
					Button tab = (Button)tab_menu.getChildAt(i);
					tab.setEnabled(true);
				}
				v.setEnabled(false);
            break;
		default:
            break;
        }
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_sudoku, container, false);



		mMainView.findViewById(R.id.tab_menu_easy).setOnClickListener(this);
		mMainView.findViewById(R.id.tab_menu_medium).setOnClickListener(this);
		mMainView.findViewById(R.id.tab_menu_hard).setOnClickListener(this);

//ENTRANCE & EXIT ANIMATIONS
		anim_out = null;
		anim_in = null;
		// This listener is registered for two bus events here and removed for the same two in
		// onDestroy, and here too when the view is built again. Both sets of event names must stay
		// in step.
		if (mSudukuUpdateEvent != null) {
			SmappsScanwords.getEventBus().removeListener("EVENT_NEWS_UPDATE", mSudukuUpdateEvent);
			SmappsScanwords.getEventBus().removeListener("EVENT_USER_INFO_UPDATE", mSudukuUpdateEvent);
		}
		mSudukuUpdateEvent = new EventListener() {
            @Override
            public void onEvent(Event event) {
                  update();
            }
		};

		if (mSudukuUpdateEvent != null) {
			SmappsScanwords.getEventBus().addListener("EVENT_NEWS_UPDATE", mSudukuUpdateEvent);
			SmappsScanwords.getEventBus().addListener("EVENT_USER_INFO_UPDATE", mSudukuUpdateEvent);
		}

		update();

		// The first tab starts disabled to match the initial folder of 1 set below.
		tab_menu = (LinearLayout) mMainView.findViewById(R.id.tab_menu);
		Button tab = (Button)tab_menu.getChildAt(0);
		tab.setEnabled(false);

		mFilterStatus = (TextView) mMainView.findViewById(R.id.filter_status);
		tv_type_title = (TextView) mMainView.findViewById(R.id.tv_type_title);
		
        android_list = (ListView) mMainView.findViewById(R.id.android_list);
		mDatabase = new SudokuDatabase(getContext());
		mFolderDetailLoader = new FolderDetailLoader(getContext());

		mFolderID = 1L;

		// The filter flags are copied from preferences once, when the view is built; later
		// preference changes reach the list only after the view is rebuilt.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		mListFilter = new SudokuListFilter(getContext());
		mListFilter.notStarted = prefs.getBoolean( FILTER_STATE_NOT_STARTED, true);
		mListFilter.playing = prefs.getBoolean( FILTER_STATE_PLAYING, true);
		mListFilter.solved = prefs.getBoolean( FILTER_STATE_SOLVED, true);

		// The adapter starts with no cursor; updateList supplies one below.
		mAdapter = new SimpleCursorAdapter(getContext(), R.layout.sudoku_list_item, null,
			new String[] {
				"data",
				"state",
				"time",
				"last_played",
				"created",
				"puzzle_note"
			},
			new int[]{ R.id.item_day,   R.id.setLabel, R.id.setScore, R.id.imageView_delete });
		// The binder returns true for every view, so all row content comes from
		// SudokuListViewBinder rather than the adapter's default text binding.
		mAdapter.setViewBinder(new SudokuListViewBinder(getContext()));

		// The first query runs before the adapter is attached to the list, so the list shows rows
		// as soon as it is given the adapter.
		updateList();
		android_list.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		android_list.setOnCreateContextMenuListener(this);

		return mMainView;
	}



	@Override
	public void onDestroy() {
		if( mSudukuUpdateEvent != null) {
			SmappsScanwords.getEventBus().removeListener("EVENT_NEWS_UPDATE", mSudukuUpdateEvent);
			SmappsScanwords.getEventBus().removeListener("EVENT_USER_INFO_UPDATE", mSudukuUpdateEvent);
		}
		mAdapter = null;
		// the list's cursor and database go with the page
		if (mCursor != null) {
			getActivity().stopManagingCursor(mCursor);
			mCursor.close();
		}
		// The database is closed only after the cursor it produced has been closed.
		if (mDatabase != null)
			mDatabase.close();

		super.onDestroy();
	}


	public void update() {

	}

	@Override
	public void updateFragment(boolean is_reopen){
		super.updateFragment(is_reopen);

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

	@Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

	@Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }


	
	/**
	 * Always opens the game as a new start, since resume_game is passed as false; the id is the
	 * puzzle's _id taken from the row tag.
	 */
	public void playSudoku(long id) {
		Intent i = new Intent(getActivity(), SudokuPlayActivity.class);
		i.putExtra("sudoku_id", id);
		i.putExtra("resume_game", false);
		startActivity(i);
	}



	/**
	 * Binds one cursor row to its views. The state column is read as 0 for playing, 1 for not
	 * started and 2 for solved, and a value of 0 in any time column means the event never
	 * happened, so that view is hidden.
	 */
	private class SudokuListViewBinder implements SimpleCursorAdapter.ViewBinder {

		private Context mContext;
		private GameTimeFormatter mGameTimeFormatter;
		private DateFormat mDateTimeFormatter;
		private DateFormat mTimeFormatter;

		public SudokuListViewBinder(Context context) {
			mGameTimeFormatter = new GameTimeFormatter();
			mDateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			mTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
			mContext = context;
		}


		/**
		 * Picks one of three phrasings by comparing against midnight today and against exactly 24
		 * hours ago. For example, at 10:00 a time of 09:00 today reads "at" a time, 11:00 the
		 * previous day falls after the 24-hour mark and reads "yesterday at", and 09:00 the
		 * previous day falls back to a full day-month-year text.
		 */
		private String getDateAndTimeForHumans(long time) {
			Date date = new Date(time);
			Date now = new Date(System.currentTimeMillis());
			Date today = new Date(now.getYear(), now.getMonth(), now.getDate());
			Date yesterday = new Date(System.currentTimeMillis()-1000*60*60*24);
			String string;
			if (date.after(today)) {
				string = mContext.getString(R.string.at_time, mTimeFormatter.format(date));
			} else if (date.after(yesterday)) {
				string = mContext.getString(R.string.yesterday_at_time, mTimeFormatter.format(date));
			} else {
				android.text.format.DateFormat df = new android.text.format.DateFormat();
				string = mContext.getString(R.string.on_date, df.format("dd-MM-yyyy (hh:mm)", date));
			}
			return string;
		}

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			int state = cursor.getInt(cursor.getColumnIndex("state"));
			// current_id is _id minus one; the tags below add the one back, so a row with _id 5 is
			// labelled "id4" yet plays and clears puzzle 5.
			int current_id = cursor.getInt(cursor.getColumnIndex("_id"))-1;
			String string = null;
			switch (view.getId()) {
				case R.id.item_day:
					view.setTag(current_id+1);
					view.setOnClickListener(new View.OnClickListener() {

							public void onClick(View vv) {
								int id = Integer.valueOf(String.valueOf(vv.getTag()));
								playSudoku(id);
							}
						});
					
					// This branch is empty, so odd ids above zero get no special treatment.
					if (current_id>0 && current_id%2==1) {
					}

					break;
				case R.id.last_played:
					 long lastPlayed = cursor.getLong(columnIndex);
					if (lastPlayed != 0) {
						string = mContext.getString(R.string.last_played_at, getDateAndTimeForHumans(lastPlayed));
					}
					((TextView) view).setVisibility(string != null ? View.VISIBLE : View.GONE);
					((TextView) view).setText(string);
					break;

				case R.id.created:
					long created = cursor.getLong(columnIndex);
					if (created != 0) {
						string = mContext.getString(R.string.created_at, getDateAndTimeForHumans(created));
					}
					((TextView) view).setVisibility(string != null ? View.VISIBLE : View.GONE);
					((TextView) view).setText(string);
					break;

				case R.id.note:
					String note = cursor.getString(columnIndex);
					TextView tempPuzzle = (TextView) view;
					if (note==null || note.trim() == "") {
						((TextView) view).setVisibility(View.GONE);
					} else {
						((TextView) view).setText(note);
					}
					// This second check is the one that decides visibility: a null note, or one
					// that is empty after trimming, hides the view.
					tempPuzzle.setVisibility(note == null || note.trim().equals("") ? View.GONE : View.VISIBLE);
					tempPuzzle.setText(note);

					
					break;

				case R.id.setLabel:
					  
                    string = "";
					((TextView) view).setVisibility(string==null? View.GONE:View.VISIBLE);
					
					switch (state) {
						case 1: // not started
							string = mContext.getString(R.string.not_started);
							break;
						case 0: // playing
							string = "";
							break;
						case 2: // solved
							string = mContext.getString(R.string.solved);
							break;
					}
					((TextView) view).setText("id" + current_id + " " + string);
					break;

				case R.id.setScore:

					// A zero duration hides the view and clears its text; otherwise the formatted
					// duration is shown after a fixed label.
					long time = cursor.getLong(columnIndex);
					if (time != 0) {
						string = mGameTimeFormatter.format(time);
					}

					((TextView) view).setVisibility(string != null ? View.VISIBLE : View.GONE);
					((TextView) view).setText("Продолжительность: " + string);
					if (time == 0)((TextView) view).setText("");
					break;
				case R.id.imageView_delete:
					ImageView delete_button = (ImageView) view;
					// The icon is shown for playing and solved puzzles and hidden for ones not
					// started; any other state value leaves whatever visibility the recycled view
					// already had.
					switch (state) {
						case 0:
							delete_button.setVisibility(View.VISIBLE);
							break;
						case 1:
							delete_button.setVisibility(View.GONE);
							break;
						case 2:
							delete_button.setVisibility(View.VISIBLE);
							break;
					}

					delete_button.setTag(current_id+1);
					delete_button.setOnClickListener(new View.OnClickListener() {

							public void onClick(View vv) {
								// The id is kept in a field so the confirm button, which runs
								// later inside the dialog, clears the puzzle that was tapped.
								mDeletePuzzleID = Integer.valueOf(String.valueOf(vv.getTag()));
								final QustomDialog fin_builder = new QustomDialog().QustomDialogFragmentSet(
									TopActivityManager.get().getTopActivity(),
									R.style.Theme_Scanword_style_dialog);


								fin_builder.setMessage("Очистить все введенные данные в судоку").setPositiveButton("Да", new View.OnClickListener() {

										public void onClick(View v) {
											// After the clear, the list is queried again so the
											// row reflects the change at once.
											mDatabase.deletePuzzle(mDeletePuzzleID);
											updateList();
											fin_builder.dismiss();
										}
									}).setNegativeButton("Нет", new  View.OnClickListener() {

										public void onClick(View v) {
											fin_builder.dismiss();
										}
									}).setTitle("Судоку!");


								// The dialog is shown on the top activity's fragment manager, not
								// necessarily the one hosting this page.
								fin_builder.show(TopActivityManager.get().getTopActivity().getFragmentManager().beginTransaction(), null);
							}
						});
					break;
			}
			return true;
		}
	}
}
