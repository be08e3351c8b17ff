/*
 * Mutable holder for one reading-history row, filled field by field through its setters. Until
 * set, the ids read as null and both flags as 0.
 */
package model;

/**
 * One row of local_read_history_content_table.
 */
public class ReadHistoryInfo {
    private String titleId;
    private String contentId;
    /**
     * Both flags are kept as int values, not booleans.
     */
    private int readingFlg;
    private int finishReading;

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getReadingFlg() {
        return readingFlg;
    }

    public void setReadingFlg(int readingFlg) {
        this.readingFlg = readingFlg;
    }

    public int getFinishReading() {
        return finishReading;
    }

    public void setFinishReading(int finishReading) {
        this.finishReading = finishReading;
    }
}
