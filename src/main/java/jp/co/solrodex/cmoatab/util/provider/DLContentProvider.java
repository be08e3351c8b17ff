/*
 * Content provider that only implements insert: it picks one of two local tables from a routing
 * entry in the values, inserts through the shared DatabaseManager, and reports success with a
 * non-null Uri or failure with null. The other operations are stubs.
 */
package jp.co.solrodex.cmoatab.util.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.data.DatabaseManager;
import app.util.AppLogger;

import jp.co.solrodex.cmoatab.exception.ExceptionBase;

public class DLContentProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long result = 0;
		// The routing key is removed before insertion so it is not written as a column. A missing
		// or unknown name inserts nothing, leaves result at 0, and still returns success.
		String table_name = values.getAsString("table_name");
		values.remove("table_name");

		DatabaseManager databaseManager = DatabaseManager.getInstance();
		try {
			AppLogger.logDebug("uri=" + uri + ", values=" + values);
			if("local_downloaded_content_table".equals(table_name)){
				result = databaseManager.insertDlContent(getContext(), values);
			} else if("local_downloaded_title_table".equals(table_name)){
				result = databaseManager.insertTitleValues(getContext(), values);
			}
			if(result == -1){
				throw new ExceptionBase(
					1,
					"AA",
					"SQL",
					"1001"
				);
			}
		} catch(ExceptionBase e) {
			AppLogger.logError(e.toString());
			return null;
		}
		return Uri.parse("success");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
