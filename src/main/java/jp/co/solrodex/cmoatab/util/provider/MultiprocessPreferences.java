/*
 * Exposes the app's shared preferences through a content provider so other processes can read and
 * write them with a ContentResolver. MultiprocessReader builds a key/type URI and queries it;
 * query answers with a one-column cursor named after the key, and the static read helpers turn
 * that cursor into a value or the caller's default. MultiprocessEditor collects values and sends
 * them in one insert, which the provider applies key by key, while delete clears every key. The
 * URI matcher and base URI are static and set up lazily, either by onCreate or by the first URI
 * build.
 */
package jp.co.solrodex.cmoatab.util.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.preferences.AppPreferences;

import java.util.Map.Entry;
import java.util.Set;

public class MultiprocessPreferences extends ContentProvider {

	private static UriMatcher uriMatcher;
	public static Uri baseUri;

	/*
	 * Content Provider core
	 */

	@Override
	public boolean onCreate() {
		if (uriMatcher == null) {
			initUriMatcher(getContext());
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.item/vnd.jp.co.solrodex.cmoatab.multiprocess.provider.item";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Code 65536 is the one registered for any two-segment path, so a path with one segment or
		// with three segments is rejected.
		if (uriMatcher.match(uri) != 65536) {
			throw new IllegalArgumentException("Unsupported uri " + uri);
		}
		String key = uri.getPathSegments().get(0);
		String type = uri.getPathSegments().get(1);

		// The column is named after the key, and a missing key returns an empty cursor so readers
		// fall back to their default.
		MatrixCursor result = new MatrixCursor(new String[] { key });
		SharedPreferences sharedPref = getPrefs();

		if (!sharedPref.contains(key)) {
			return result;
		}
		MatrixCursor.RowBuilder row = result.newRow();
		Object value;
		// Booleans travel as 1 or 0 because readBoolean reads them with getInt and treats any
		// positive value as true.
		if ("string".equals(type))
			value = sharedPref.getString(key, null);
		else if ("boolean".equals(type))
			value = sharedPref.getBoolean(key, false) ? Integer.valueOf(1) : Integer.valueOf(0);
		else if ("long".equals(type))
			value = Long.valueOf(sharedPref.getLong(key, 0L));
		else if ("integer".equals(type))
			value = Integer.valueOf(sharedPref.getInt(key, 0));
		else if ("float".equals(type))
			value = Float.valueOf(sharedPref.getFloat(key, 0.0f));
		else throw new IllegalArgumentException("Unsupported type " + uri);
		row.add(value);
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != 65536) {
			throw new IllegalArgumentException("Unsupported uri " + uri);
		}
		SharedPreferences sharedPref = getPrefs();
		Editor editor = sharedPref.edit();

		// The URI path is ignored here. Every entry is written, and a null value removes its key;
		// an unsupported type throws before apply, so nothing from the batch is saved.
		Set<Entry<String, Object>> entries = values.valueSet();
		for (Entry<String, Object> entry : entries) {
			Object value = entry.getValue();
			String key = entry.getKey();
			if (value == null){
				editor.remove(key);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, ((Boolean) value).booleanValue());
			} else if (value instanceof Long) {
				editor.putLong(key, ((Long) value).longValue());
			} else if (value instanceof Integer) {
				editor.putInt(key, ((Integer) value).intValue());
			} else if (value instanceof Float) {
				editor.putFloat(key, ((Float) value).floatValue());
			} else {
				throw new IllegalArgumentException("Unsupported type " + uri);
			}
		}
		// apply saves asynchronously, while delete uses commit, which blocks until the clear is
		// stored.
		editor.apply();
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uriMatcher.match(uri) != 65536) {
			throw new IllegalArgumentException("Unsupported uri " + uri);
		}
		SharedPreferences sharedPref = getPrefs();
		sharedPref.edit().clear().commit();
		// Reports zero rows even though every key is removed.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/*
	 * Edit support
	 */

	public static MultiprocessReader newReader(Context context) {
		return new MultiprocessReader(context);
	}

	public static class MultiprocessEditor {
		Context context;

		private ContentValues values;

		private MultiprocessEditor(Context paramContext) {
			context = paramContext;
			values = new ContentValues();
		}

		public void insertValues() {
			// The segments key and type are literal placeholders that only satisfy the two-segment
			// match; insert takes the real keys from values.
			context.getContentResolver().insert(MultiprocessPreferences.buildTypedUri(context, "key", "type"), values);
		}

		public MultiprocessEditor putBoolean(String key, boolean value) {
			values.put(key, Boolean.valueOf(value));
			return this;
		}

		public MultiprocessEditor putInt(String key, int value) {
			values.put(key, Integer.valueOf(value));
			return this;
		}

		public MultiprocessEditor putLong(String key, long value) {
			values.put(key, Long.valueOf(value));
			return this;
		}

		public MultiprocessEditor putString(String key, String value) {
			values.put(key, value);
			return this;
		}

		/**
		 * Nothing reaches the provider until this call or insertValues. The collected values are
		 * not cleared afterwards, so a second call resends them.
		 */
		public void commit2() {
			insertValues();
		}

		public void deleteValues() {
			context.getContentResolver().delete(MultiprocessPreferences.buildTypedUri(context, "key", "type"), null, null);
		}
	}

	public static class MultiprocessReader {
		private Context context;

		private MultiprocessReader(Context paramContext) {
			context = paramContext;
		}

		public boolean getBoolean(String key, boolean defaultValue) {
			// readBoolean closes the cursor; a null cursor, as when no provider resolves, yields
			// the default.
			return MultiprocessPreferences.readBoolean(context.getContentResolver().query(MultiprocessPreferences.buildTypedUri(context, key, "boolean"), null, null, null, null), defaultValue);
		}

		public int getInt(String key, int defaultValue) {
			return MultiprocessPreferences.readInt(context.getContentResolver().query(MultiprocessPreferences.buildTypedUri(context, key, "integer"), null, null, null, null), defaultValue);
		}

		public long getLong(String key, long defaultValue) {
			return MultiprocessPreferences.readLong(context.getContentResolver().query(MultiprocessPreferences.buildTypedUri(context, key, "long"), null, null, null, null), defaultValue);
		}

		public MultiprocessEditor edit2() {
			return new MultiprocessEditor(context);
		}

		public String getString(String key, String defaultValue) {
			return MultiprocessPreferences.readString(context.getContentResolver().query(MultiprocessPreferences.buildTypedUri(context, key, "string"), null, null, null, null), defaultValue);
		}
	}

	/**
	 * Returns defaultValue when the cursor is null or has no row; otherwise it reads column 0 and
	 * closes the cursor. The other read helpers work the same way.
	 */
	static boolean readBoolean(Cursor cursor, boolean defaultValue) {
		if (cursor == null) return defaultValue;
		if (cursor.moveToFirst()) {
			defaultValue = cursor.getInt(0) > 0 ? true : false;
		}
		cursor.close();
		return defaultValue;
	}

	static int readInt(Cursor cursor, int defaultValue) {
		if (cursor == null) return defaultValue;
		if (cursor.moveToFirst()) {
			defaultValue = cursor.getInt(0);
		}
		cursor.close();
		return defaultValue;
	}

	static long readLong(Cursor cursor, long defaultValue) {
		if (cursor == null) return defaultValue;
		if (cursor.moveToFirst()) {
			defaultValue = cursor.getLong(0);
		}
		cursor.close();
		return defaultValue;
	}

	static String readString(Cursor cursor, String defaultValue) {
		if (cursor == null) return defaultValue;
		if (cursor.moveToFirst()) {
			defaultValue = cursor.getString(0);
		}
		cursor.close();
		return defaultValue;
	}

	private SharedPreferences getPrefs(){
		return AppPreferences.getAppSharedPreferences(getContext().getApplicationContext());
	}

	private static void initUriMatcher(Context context) {
		uriMatcher = new UriMatcher(-1);
		uriMatcher.addURI("jp.co.solrodex.cmoatab.multiprocess.provider", "*/*", 65536);
		baseUri = Uri.parse("content://jp.co.solrodex.cmoatab.multiprocess.provider");
	}

	/**
	 * Despite the parameter names, the first argument becomes the first path segment, which is the
	 * preference key, and the second becomes the type. For example, theme and string give the path
	 * theme/string under baseUri.
	 */
	private static final Uri buildTypedUri(Context context, String authority, String key) {
		if (baseUri == null) {
			initUriMatcher(context);
		}
		return baseUri.buildUpon().appendPath(authority).appendPath(key).build();
	}

}
