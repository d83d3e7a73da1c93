package com.garrirel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of DBHelper. The tables come from assets/sql/init.sql, which DBHelper runs on every start,
 * so creating the database needs nothing more here.
 */
public abstract class BaseSQLiteHelper extends SQLiteOpenHelper {

	public BaseSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Nothing to do here, since init.sql builds the tables. onUpgrade stays abstract for the
	 * subclass.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
}
