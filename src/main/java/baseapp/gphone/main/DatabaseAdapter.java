/*
 * Keeps the saved login in a one-table SQLite database opened through SQLiteOpenHelper. open()
 * must run before update, getAll or deleteAll, since they all use the database it stores, and
 * close() releases it. update empties the table and inserts in one transaction, so getAll finds at
 * most one row.
 */
package baseapp.gphone.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored login: one row of login, password, avatar id and display name (columns 1 to 4;
 * column 0 is the row id). Used between open() and close().
 */
public class DatabaseAdapter {

	private static final String DATABASE_NAME = "gphone.db";
	/**
	 * Raising this version makes onUpgrade drop the table, so the stored login is lost.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "login";

	private static final String KEY_ROWID = "_id";
	private static final String KEY_LOGIN = "login";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_DISPLAY = "display";

	private DatabaseHelper helper_;
	private SQLiteDatabase db_;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ROWID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_LOGIN + " TEXT, "
					+ KEY_PASSWORD + " TEXT, " + KEY_AVATAR + " TEXT, " + KEY_DISPLAY + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	public DatabaseAdapter(Context context) {
		helper_ = new DatabaseHelper(context);
	}

	public void open() {
		// Until this runs db_ is null and the other data calls fail.
		db_ = helper_.getWritableDatabase();
	}

	public void close() {
		helper_.close();
	}

	/** The stored row replaces any row there was. */
	public void update(String login, String password, String avatarId, String displayName) {
		ContentValues values = new ContentValues();
		values.put(KEY_LOGIN, login);
		values.put(KEY_PASSWORD, password);
		values.put(KEY_AVATAR, avatarId);
		values.put(KEY_DISPLAY, displayName);

		// Delete and insert commit together: if either throws, endTransaction without
		// setTransactionSuccessful rolls both back and the old row stays.
		db_.beginTransaction();
		try {
			db_.delete(TABLE, null, null);
			db_.insert(TABLE, null, values);
			db_.setTransactionSuccessful();
		} finally {
			db_.endTransaction();
		}
	}

	public Cursor getAll() {
		// Columns come in this order, so cursor index 1 is the login, 2 the password, 3 the avatar
		// and 4 the display name.
		return db_.query(TABLE, new String[] { KEY_ROWID, KEY_LOGIN, KEY_PASSWORD, KEY_AVATAR,
				KEY_DISPLAY }, null, null, null, null, null);
	}

	public void deleteAll() {
		db_.delete(TABLE, null, null);
	}
}
