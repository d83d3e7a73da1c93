/*
 * Opens the app's SQLite database and runs SQL script files from the app assets against it. Each
 * script is read from sql/<name>, joined line by line, and run as a statement whenever a line ends
 * in a semicolon. initTable runs init.sql and updateTable runs update.sql, each on a writable
 * handle that it closes afterwards. An upgrade calls the base class onCreate and then runs
 * clear.sql on the same handle.
 */
package com.garrirel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBHelper extends BaseSQLiteHelper {
	private static final String TAG = DBHelper.class.getSimpleName();;
	public static String DB_NAME = "smartymall.sqlite";
	public static int DB_VERSION = 1;
	private Context context;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The base class creation runs first, so clear.sql runs against the tables it set up.
		super.onCreate(db);
		this.executeSchema(db, "clear.sql");
		Log.e(TAG, "SQLiteHelper db onUpgrade!");
	}

	private void executeSchema(SQLiteDatabase db, String schema) {
		BufferedReader input = null;
		try {
			input = new BufferedReader(new InputStreamReader(context.getAssets()
					.open("sql/" + schema)));
			String line, sql = "";
			while ((line = input.readLine()) != null) {
				// Lines are joined with no separator, so "select a" followed by "from t" becomes
				// "select afrom t"; a statement that spans lines needs whitespace kept at the line
				// edges.
				sql += line;

				// Text after the last semicolon-terminated line is never executed.
				if (line.trim().endsWith(";")) {
					try {
						// Every semicolon is removed, including any inside string literals. A
						// failing statement is logged and the script goes on with the next one.
						db.execSQL(sql.replace(";", ""));
					} catch (Exception e) {
						Log.d(TAG, "");
					}
					sql = "";
				}
			}
		} catch (IOException ex) {
			Log.e(TAG, ex.toString(), ex);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.toString(), ex);
				}
			}
		}
	}

	/**
	 * Works the same as executeSchema, except that statement failures are logged at error level.
	 */
	private void updateSchema(SQLiteDatabase db, String schema) {
		BufferedReader input = null;
		try {
			input = new BufferedReader(new InputStreamReader(context.getAssets()
					.open("sql/" + schema)));
			String line, sql = "";
			while ((line = input.readLine()) != null) {
				sql += line;

				if (line.trim().endsWith(";")) {
					try {
						db.execSQL(sql.replace(";", ""));
					} catch (Exception e) {
						Log.e(TAG, "");
					}
					sql = "";
				}
			}
		} catch (IOException ex) {
			Log.e(TAG, ex.toString(), ex);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.toString(), ex);
				}
			}
		}
	}

	public void initTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		this.executeSchema(db, "init.sql");
		if (db != null) {
			db.close();
		}
	}

	public void updateTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		this.updateSchema(db, "update.sql");
		if (db != null) {
			db.close();
		}
	}

}
