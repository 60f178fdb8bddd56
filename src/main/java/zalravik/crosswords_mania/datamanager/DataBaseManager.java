/*
 * Keeps the app's data in one SQLite file, as Java-serialized objects stored in BLOB columns.
 * Every write is an insert-or-replace keyed by id, so storing again under the same id overwrites
 * the row. Every read goes through readObjects, which deserializes each row and drops rows that
 * fail to read. The skanwords table also keeps started, finished and words as plain columns beside
 * the blob. That lets getSetProgress sum an issue's progress in SQL without deserializing a single
 * scanword.
 */
package zalravik.crosswords_mania.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import zalravik.crosswords_mania.datamanager.ClassSerializable.ShopDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store "smappsscanword".
 * general_data: numbered slots, each a Java-serialized object (null included) as a BLOB
 * (3 shop, 4 news, 5 ratings, 6 user, 7 friends, 8 options, 9 purchases, 10-12 config parts, 14 read news,
 * 15-17 hashes, 18 versions, 19 daily bonus, 0 issue lists state, 1 user updates not yet synced).
 * sets: SkanwordsSetInfo per issue id. skanwords: every downloaded scanword with its progress columns.
 */
public class DataBaseManager extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "smappsscanword";
	/**
	 * Raising this runs onUpgrade, which drops all three tables. That loses downloaded scanwords,
	 * their progress and any updates not yet synced.
	 */
	private static final int DATABASE_VERSION = 1;

	public DataBaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE general_data (id INTEGER PRIMARY KEY, data BLOB)");
		db.execSQL("CREATE TABLE sets (id INTEGER PRIMARY KEY, data BLOB)");
		// started, finished and words copy values that are also inside the blob. storeSkanword
		// rewrites them on each save so getSetProgress stays in step with the stored objects.
		db.execSQL("CREATE TABLE skanwords (id INTEGER PRIMARY KEY, set_id INTEGER, started INTEGER, "
				+ "finished INTEGER, words INTEGER, data BLOB)");
		db.execSQL("CREATE INDEX skanwords_set ON skanwords (set_id)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing is migrated: each table is dropped and then recreated empty by onCreate.
		db.execSQL("DROP TABLE IF EXISTS general_data");
		db.execSQL("DROP TABLE IF EXISTS sets");
		db.execSQL("DROP TABLE IF EXISTS skanwords");
		onCreate(db);
	}

	public Object retrieveGeneralData(int slot) {
		// Gives null both for a slot never written and for one whose bytes no longer deserialize.
		// SkanwordsDataManager and UserUpdatesManager then start from new empty objects.
		return readObject("general_data", "id = ?", new String[]{String.valueOf(slot)});
	}

	public void storeGeneralData(Object value, int slot) {
		ContentValues values = new ContentValues();
		values.put("id", slot);
		values.put("data", toBytes(value));
		// The value is serialized first, so a null value stores a serialized null, and that reads
		// back as null.
		getWritableDatabase().insertWithOnConflict("general_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The shop goes to slot 3, where ShopDataManager.retrieveData reads it.
	 */
	public void storeShopData(ShopDataManager.Shop shop) {
		storeGeneralData(shop, 3);
	}

	public Skanword getFullskanwordData(int skanwordId) {
		return (Skanword) readObject("skanwords", "id = ?", new String[]{String.valueOf(skanwordId)});
	}

	public boolean hasSkanword(int skanwordId) {
		Cursor c = getReadableDatabase().query("skanwords", new String[]{"id"}, "id = ?",
				new String[]{String.valueOf(skanwordId)}, null, null, null);
		try {
			// True exactly when a row with this id exists. SkanwordsDataManager uses false to
			// treat a scanword as a tournament scanword.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void storeSkanword(Skanword skanword) {
		ContentValues values = new ContentValues();
		values.put("id", skanword.getId());
		values.put("set_id", skanword.getSetId());
		values.put("started", skanword.isStarted() ? 1 : 0);
		values.put("finished", skanword.isFinished() ? 1 : 0);
		values.put("words", skanword.getFinishedQuestionsCount());
		values.put("data", toBytes(skanword));
		getWritableDatabase().insertWithOnConflict("skanwords", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The scanwords of one issue in id order; setId <= 0 means of every issue.
	 */
	public List<Skanword> getSkanwords(int setId) {
		if (setId > 0) {
			// Ordering by id keeps each issue's scanwords in a stable order.
			return readObjects("skanwords", "set_id = ?", new String[]{String.valueOf(setId)}, "id");
		}
		return readObjects("skanwords", null, null, "id");
	}

	/**
	 * Of one issue: {scanwords stored, started, finished, words solved}.
	 */
	public int[] getSetProgress(int setId) {
		// Example: an issue with three stored scanwords, two started, one finished, and 5, 7 and 0
		// solved words gives {3, 2, 1, 12}. For an issue with no stored scanwords, COUNT(*) is 0.
		// SkanwordsDataManager.updateProgress checks that value before using the counts.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT COUNT(*), SUM(started), SUM(finished), SUM(words) FROM skanwords WHERE set_id = ?",
				new String[]{String.valueOf(setId)});
		try {
			// If the cursor has no row, all four entries stay 0.
			int[] result = new int[4];
			if (c.moveToFirst()) {
				for (int i = 0; i < 4; i++) {
					result[i] = c.getInt(i);
				}
			}
			return result;
		} finally {
			c.close();
		}
	}

	public void storeSetInfo(SkanwordsSetInfo info) {
		ContentValues values = new ContentValues();
		values.put("id", info.getId());
		values.put("data", toBytes(info));
		getWritableDatabase().insertWithOnConflict("sets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public List<SkanwordsSetInfo> getSetInfos() {
		List<SkanwordsSetInfo> result = new ArrayList<SkanwordsSetInfo>();
		for (Object o : readObjects("sets", null, null, "id")) {
			result.add((SkanwordsSetInfo) o);
		}
		return result;
	}

	private Object readObject(String table, String selection, String[] args) {
		List<Object> list = readObjects(table, selection, args, null);
		// Only the first matching row is used. With id as primary key, there is at most one.
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> readObjects(String table, String selection, String[] args, String orderBy) {
		List<T> result = new ArrayList<T>();
		Cursor c = getReadableDatabase().query(table, new String[]{"data"}, selection, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				Object o = fromBytes(c.getBlob(0));
				// Both unreadable blobs and stored nulls come back as null here and are skipped. A
				// returned list can therefore be shorter than the table.
				if (o != null) {
					result.add((T) o);
				}
			}
		} finally {
			c.close();
		}
		return result;
	}

	private static byte[] toBytes(Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			// A stored object with a field that cannot be serialized stops the write with an
			// unchecked exception, so the row is not written.
			throw new RuntimeException("DataBaseManager can't serialize " + value, e);
		}
	}

	/**
	 * Data that no longer reads (a class changed) counts as missing.
	 */
	private static Object fromBytes(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (Exception e) {
			// Only a warning is logged, and the row counts as missing.
			Log.w("DataBaseManager", "fromBytes " + e);
			return null;
		}
	}
}
