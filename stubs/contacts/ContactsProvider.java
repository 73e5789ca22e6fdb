/*
 * Stand-in for the device's contacts provider (ContactsContract's authority), which is a host
 * program and is not rebuilt. Registered under Robolectric as Android would register the real one;
 * it keeps the contacts and postal rows inserted into it and answers queries on them.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	private static final String[] CONTACT_COLUMNS = {ContactsContract.Contacts._ID,
			ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
	private static final String[] POSTAL_COLUMNS = {StructuredPostal._ID, StructuredPostal.CONTACT_ID,
			StructuredPostal.STREET};

	private final List<ContentValues> contacts = new ArrayList<>();
	private final List<ContentValues> postals = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private boolean isPostal(Uri uri) {
		return uri.getPath().startsWith(StructuredPostal.CONTENT_URI.getPath());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> table = isPostal(uri) ? postals : contacts;
		ContentValues row = new ContentValues(values);
		long id = table.size() + 1;
		row.put(ContactsContract.Contacts._ID, id);
		table.add(row);
		return Uri.withAppendedPath(uri, Long.toString(id));
	}

	/**
	 * Takes no selection, or one of the form "column = ?" with its argument.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		boolean postal = isPostal(uri);
		List<ContentValues> table = postal ? postals : contacts;
		String[] columns = projection != null ? projection : postal ? POSTAL_COLUMNS : CONTACT_COLUMNS;
		// sortOrder is ignored here, whereas the Android contacts provider sorts rows by it.
		String column = selection == null ? null : selection.split("=")[0].trim();
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : table) {
			if (column != null && !selectionArgs[0].equals(row.getAsString(column))) {
				continue;
			}
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Deletes nothing and returns 0 here; the Android contacts provider deletes matching rows and
	 * returns their count.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
