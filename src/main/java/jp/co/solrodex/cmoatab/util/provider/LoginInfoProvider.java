/*
 * Read-only content provider that answers a query with a one-row cursor of key and data columns,
 * where the key is the last path segment of the URI. Only the key userId resolves, to the value of
 * getOpenIdOrSuid from app preferences; insert, update, delete and getType are stubs.
 */
package jp.co.solrodex.cmoatab.util.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.preferences.AppPreferences;

public class LoginInfoProvider extends ContentProvider {
	public static final Uri USER_INFO_URI = Uri.parse("content://jp.co.solrodex.cmoatab.logininfo.provider/userInfo");

	private static final String[] COLUMNS = { "key", "data" };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String key = uri.getLastPathSegment();
		if (key == null) {
			return null;
		}

		// An unknown key or a missing stored value yields a null cursor rather than an empty one,
		// so callers must check for null.
		String data = lookupUserInfo(key);
		if (data == null) {
			return null;
		}

		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		cursor.addRow(new Object[] { key, data });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private String lookupUserInfo(String key) {
		String result = null;
		AppPreferences appPref = AppPreferences.getInstance(getContext());
		if ("userId".equals(key)) {
			result = appPref.getOpenIdOrSuid();
		}
		return result;
	}

}
