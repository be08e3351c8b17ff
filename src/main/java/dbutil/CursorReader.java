package dbutil;

import android.database.Cursor;

/**
 * Reads one column of the current cursor row by name. A column the query did not select reads as
 * 0, null or false, so one row reader serves queries that select fewer columns.
 */
public final class CursorReader {

    private CursorReader() {
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public static boolean readBoolean(Cursor cursor, String column) {
        return getInt(cursor, column) != 0;
    }
}
