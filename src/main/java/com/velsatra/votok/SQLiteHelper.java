package com.velsatra.votok;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database at Const.FILEPATH_DB. Database.createTables builds the tables, so onCreate and
 * onUpgrade do nothing (calling DBUtil from here would recurse into connect).
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	public SQLiteHelper(Context context) {
		super(context, Const.FILEPATH_DB, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
