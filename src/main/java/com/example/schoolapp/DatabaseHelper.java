/*
 * The framework calls onCreate once, when the named database file is first made, and onUpgrade
 * when a higher version is passed in; onUpgrade does nothing here, so the table stays as first
 * created.
 */
package com.example.schoolapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the student database; Userid is the key of Userdetils, so a REPLACE keeps one row per user.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because Userid is the PRIMARY KEY, a second row with the same Userid conflicts: a plain
		// INSERT rejects it, and INSERT OR REPLACE deletes the old row first.
		db.execSQL("CREATE TABLE Userdetils (Username TEXT, Password TEXT, Userid TEXT PRIMARY KEY);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only one.
	}
}
