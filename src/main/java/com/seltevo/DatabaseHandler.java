/*
 * Keeps favourites and street addresses taken from contacts in one SQLite database through
 * SQLiteOpenHelper. onCreate makes only the favourites table. The address table appears only when
 * osoitetaulun_lisays runs, which is why getAllAddress checks isTableExists first and gives an
 * empty list before then. Both tables are read through readAll, which turns each row into a Tiedot
 * from three columns taken in the order id, name, text. Each method fetches the database from the
 * helper on every call and closes its own cursor or statement before returning.
 */
package com.seltevo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites (table suosikit) and the street addresses imported from contacts (table osoitteet).
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, and onUpgrade
	 * as written changes no table.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "seltevo.db";

	private static final String TABLE_FAVOURITES = "suosikit";
	private static final String TABLE_ADDRESSES = "osoitteet";

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_CONTACT_ID = "contact_id";
	private static final String KEY_STREET = "street";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses a deleted row's id, so ids follow the order in which
		// favourites were added.
		db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_NAME + " TEXT, " + KEY_ADDRESS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addTiedot(Tiedot tiedot) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, tiedot.getName());
		values.put(KEY_ADDRESS, tiedot.getAddress());
		getWritableDatabase().insert(TABLE_FAVOURITES, null, values);
	}

	/**
	 * The favourites in the order they were added.
	 */
	public List<Tiedot> getAllTiedot() {
		// readAll reads column 0 as the id, 1 as the name and 2 as the address, so this select
		// list must keep that order.
		return readAll("SELECT " + KEY_ID + ", " + KEY_NAME + ", " + KEY_ADDRESS + " FROM " + TABLE_FAVOURITES
				+ " ORDER BY " + KEY_ID);
	}

	public void updateTiedot(String id, String name, String address) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_ADDRESS, address);
		// The id string is matched against the INTEGER column; an id that matches no row updates
		// nothing and raises no error.
		getWritableDatabase().update(TABLE_FAVOURITES, values, KEY_ID + " = ?", new String[] {id});
	}

	public void deleteTiedo(String id) {
		getWritableDatabase().delete(TABLE_FAVOURITES, KEY_ID + " = ?", new String[] {id});
	}

	/**
	 * The address of the favourite with this name, or null when there is none.
	 */
	public String getTiedot_suosikki(String name) {
		// Ordered by id and limited to "1", so when two favourites share a name the one added
		// first wins; the name must match exactly, case included.
		Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITES, new String[] {KEY_ADDRESS},
				KEY_NAME + " = ?", new String[] {name}, null, null, KEY_ID, "1");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public boolean isTableExists(String tableName) {
		SQLiteStatement statement = getReadableDatabase().compileStatement(
				"SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?");
		try {
			statement.bindString(1, tableName);
			return statement.simpleQueryForLong() > 0;
		} finally {
			statement.close();
		}
	}

	/**
	 * Creates the table of contact addresses. One contact may have several, so the contact id is
	 * no key.
	 */
	public void osoitetaulun_lisays() {
		// A plain CREATE TABLE without IF NOT EXISTS fails when the table is there already, so
		// this may run only while isTableExists gives false for osoitteet.
		getWritableDatabase().execSQL("CREATE TABLE " + TABLE_ADDRESSES + " (" + KEY_CONTACT_ID + " INTEGER, "
				+ KEY_NAME + " TEXT, " + KEY_STREET + " TEXT)");
	}

	/**
	 * Whether this contact's address is stored already; a missing name or street matches a
	 * missing one.
	 */
	public boolean Exists(String id, String name, String address) {
		// A comparison with = against NULL is never true, hence IS for name and street; the
		// contact id still uses =, so a null id matches nothing.
		SQLiteStatement statement = getReadableDatabase().compileStatement("SELECT COUNT(*) FROM " + TABLE_ADDRESSES
				+ " WHERE " + KEY_CONTACT_ID + " = ? AND " + KEY_NAME + " IS ? AND " + KEY_STREET + " IS ?");
		String[] args = {id, name, address};
		try {
			// Parameters are numbered from 1, and bindString refuses null, so null values go
			// through bindNull.
			for (int i = 0; i < args.length; i++) {
				if (args[i] == null) {
					statement.bindNull(i + 1);
				} else {
					statement.bindString(i + 1, args[i]);
				}
			}
			return statement.simpleQueryForLong() > 0;
		} finally {
			statement.close();
		}
	}

	public void addAddress(Tiedot tiedot) {
		ContentValues values = new ContentValues();
		values.put(KEY_CONTACT_ID, tiedot.getID());
		values.put(KEY_NAME, tiedot.getName());
		values.put(KEY_STREET, tiedot.getAddress());
		getWritableDatabase().insert(TABLE_ADDRESSES, null, values);
	}

	/**
	 * The imported contact addresses; none before the first import has made their table.
	 */
	public List<Tiedot> getAllAddress() {
		// Before the first import the table is missing and the select below would throw, so an
		// empty list comes back instead.
		if (!isTableExists(TABLE_ADDRESSES)) {
			return new ArrayList<Tiedot>();
		}
		return readAll("SELECT " + KEY_CONTACT_ID + ", " + KEY_NAME + ", " + KEY_STREET + " FROM " + TABLE_ADDRESSES);
	}

	private List<Tiedot> readAll(String query) {
		List<Tiedot> list = new ArrayList<Tiedot>();
		Cursor cursor = getReadableDatabase().rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				list.add(new Tiedot(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
