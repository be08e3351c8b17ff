package model;

import android.content.ContentValues;

/**
 * One row of local_bookmark_marker_table. kind 0 is the auto bookmark, 1 a bookmark, 2 a marker.
 */
public class AutoBookmark {
    private final int id;
    private final String contentId;
    private final int kind;
    private final String markerString;
    private final String updated;

    public AutoBookmark(int id, String contentId, int kind, String markerString, String updated) {
        this.id = id;
        this.contentId = contentId;
        this.kind = kind;
        this.markerString = markerString;
        this.updated = updated;
    }

    public String getContentId() {
        return contentId;
    }

    public int getKind() {
        return kind;
    }

    /** The row's values without _id, which the table assigns on insert. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        values.put("kind", kind);
        values.put("marker_string", markerString);
        values.put("updated", updated);
        return values;
    }
}
