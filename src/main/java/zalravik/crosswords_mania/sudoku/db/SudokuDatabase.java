/*
 * Keeps sudoku puzzles and their progress in one SQLite table that is filled on first creation
 * from a raw resource. Callers list a folder's puzzles by state, load one as a SudokuGame, write
 * its progress back, or reset it. Opening the database in the constructor runs that fill at once.
 */
package zalravik.crosswords_mania.sudoku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.sudoku.SudokuGame;
import zalravik.crosswords_mania.sudoku.gui.SudokuListFilter;

/**
 * Sudoku puzzles and progress. Folders: 1 easy, 2 medium, 3 hard. States: 0 playing,
 * 1 not started, 2 solved. On first open the table is filled from res/raw/sudoku_puzzles.txt
 * (lines "folder puzzle").
 */
public class SudokuDatabase {

	private static final String DATABASE_NAME = "sudoku.db";
	private static final int DATABASE_VERSION = 1;
	private static final String SUDOKU_TABLE = "sudoku";

	private final DatabaseHelper mOpenHelper;

	public SudokuDatabase(Context context) {
		mOpenHelper = new DatabaseHelper(context.getApplicationContext());
		// Opened here, so the table exists and is filled before the first query.
		mOpenHelper.getWritableDatabase();
	}

	/**
	 * Rows come in _id order, and the caller owns the returned cursor. Example: with only solved
	 * set, the arguments are folderId, -1, -1, 2, so only rows in state 2 match.
	 */
	public Cursor queryPuzzles(long folderId, SudokuListFilter filter) {
		// A state the filter leaves out is replaced by -1, which no row has.
		return mOpenHelper.getReadableDatabase().query(SUDOKU_TABLE,
				new String[] {"_id", "data", "state", "time", "last_played", "created", "puzzle_note"},
				"folder_id=? AND state IN (?,?,?)",
				new String[] {String.valueOf(folderId), filter.playing ? "0" : "-1",
						filter.notStarted ? "1" : "-1", filter.solved ? "2" : "-1"},
				null, null, "_id");
	}

	/**
	 * Clears the entered data: the puzzle goes back to its original board, not started, no time.
	 */
	public void deletePuzzle(long id) {
		// Only state, time, last_played and data change; created and puzzle_note stay. An id with
		// no row updates nothing.
		mOpenHelper.getWritableDatabase().execSQL(
				"UPDATE " + SUDOKU_TABLE + " SET state=1, time=0, last_played=0, data=original WHERE _id=?",
				new Object[] {id});
	}

	/**
	 * Returns null when no row has this id. last_played is not read back into the game.
	 */
	public SudokuGame getSudoku(long id) {
		Cursor c = mOpenHelper.getReadableDatabase().query(SUDOKU_TABLE,
				new String[] {"original", "data", "state", "time"}, "_id=?",
				new String[] {String.valueOf(id)}, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// The original board and the current data are both handed over, so the game keeps its
			// starting board apart from the entries.
			SudokuGame game = new SudokuGame(c.getString(0), c.getString(1));
			game.id = id;
			game.state = c.getInt(2);
			game.time = c.getLong(3);
			return game;
		} finally {
			// Closing in finally releases the cursor on both return paths and when a getter
			// throws.
			c.close();
		}
	}

	/**
	 * Matches the row by game.id, so the game should come from getSudoku. last_played is set to
	 * the current time on every save.
	 */
	public void updateSudoku(SudokuGame game) {
		ContentValues values = new ContentValues();
		values.put("data", game.serialize());
		values.put("state", game.state);
		values.put("time", game.time);
		values.put("last_played", System.currentTimeMillis());
		mOpenHelper.getWritableDatabase().update(SUDOKU_TABLE, values, "_id=?",
				new String[] {String.valueOf(game.id)});
	}

	public void close() {
		mOpenHelper.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private final Context mContext;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper calls this only when the database file is new, inside a
			// transaction, so an exception thrown during the fill aborts the open.
			db.execSQL("CREATE TABLE " + SUDOKU_TABLE + " (_id INTEGER PRIMARY KEY, folder_id INTEGER,"
					+ " created INTEGER, state INTEGER, time INTEGER, last_played INTEGER,"
					+ " data TEXT, original TEXT, puzzle_note TEXT)");
			// All seeded rows share one creation time.
			long now = System.currentTimeMillis();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					mContext.getResources().openRawResource(R.raw.sudoku_puzzles), "UTF-8"))) {
				String line;
				while ((line = reader.readLine()) != null) {
					// Field 0 is the folder and field 1 the puzzle. A blank line or a non-numeric
					// folder makes parseLong throw.
					String[] fields = line.split(" ");
					ContentValues values = new ContentValues();
					values.put("folder_id", Long.parseLong(fields[0]));
					values.put("created", now);
					values.put("state", SudokuGame.STATE_NOT_STARTED);
					values.put("time", 0);
					values.put("last_played", 0);
					values.put("data", fields[1]);
					// data and original start equal; deletePuzzle later copies original back into
					// data.
					values.put("original", fields[1]);
					db.insert(SUDOKU_TABLE, null, values);
				}
			} catch (IOException e) {
				// onCreate cannot throw a checked exception, so a read failure is wrapped.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
