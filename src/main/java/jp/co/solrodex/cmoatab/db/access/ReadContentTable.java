/*
 * Stores recently read titles in the SQLite table local_read_content_table, with one row per
 * title_id, and reads them back for display. saveRecord caps the table at 50 rows by evicting the
 * row with the smallest reading_dt before a new title is inserted, then upserts on title_id.
 * getRecentList reads only this table, while getRecentWithBookshelf joins it with the
 * purchased-title, bookshelf and max-chapter tables. normalizeTitles rereads every row through
 * getRecentList and writes changed names back through updateTitleInfo. The SQL run in the methods
 * turns an SQLiteException into ExceptionBase(1, "AA", "SQL", "1001") after logging it.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.TextNormalizer;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import dbutil.CursorReader;

/**
 * Built on an open database; the constructor creates the table when it is missing, so the methods
 * below can assume it exists.
 */
class ReadContentTable extends TableAccessBase
{
    public ReadContentTable(SQLiteDatabase database)
    {
        super(database, "local_read_content_table");

        // title_id is the primary key, so a title holds at most one row, and saveRecord's INSERT
        // OR REPLACE overwrites that row instead of adding a second one.
        if (!isExistsTable()) {
            database.execSQL(" CREATE TABLE local_read_content_table" +
                    "(" +
                    "title_id" + " TEXT " + " PRIMARY KEY " + " NOT NULL " + ", " +
                    "content_id" + " TEXT " + " NOT NULL " + ", " +
                    "title_nm" + " TEXT " + ", " +
                    "subtitle_nm" + " TEXT " + ", " +
                    "thumbnail_url" + " TEXT " + ", " +
                    "reading_dt" + " TEXT " + ", " +
                    "dl_limit_dt" + " TEXT " + ", " +
                    "disp_flg" + " INTEGER " + " NOT NULL " +
                    ")");
        }
    }

    private void deleteOldest()
    {
        try {
            // The subquery picks one title_id with the smallest reading_dt, and because title_id
            // is unique exactly one row goes. reading_dt is TEXT, so "smallest" means first in
            // string order, which matches oldest only when every stored date string uses the same
            // sortable format.
            mDataBase.execSQL(" DELETE  FROM local_read_content_table" +
                    " WHERE title_id=" +
                    "(" +
                    " SELECT title_id FROM local_read_content_table" +
                    " ORDER BY reading_dt ASC " +
                    " LIMIT 1" +
                    ")"
            );
        } catch (SQLiteException e) {
            // ロギング
            AppLogger.logVerbose("最も古いレコードを1つ削除します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    private void updateTitleInfo(ContentsListInfo update)
    {
        try {
            String args[] = {update.getTitleName(), update.getSubTitle(), update.getTitleId()};
            // Rewrites only the two name columns of the row keyed by the info's title id; other
            // columns and the row count stay as they are, and an id with no row changes nothing.
            mDataBase.execSQL(" UPDATE local_read_content_table" +
                    " SET title_nm = ?, subtitle_nm = ?" +
                    " WHERE title_id = ?"
                    , args);
        } catch (SQLiteException e) {
            // ロギング
            AppLogger.logVerbose("タイトル情報を更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    // 最近読んだ本削除
    public void deleteByTitleId(String titleId)
    {
        // String.valueOf turns a null titleId into the text "null", so a null argument matches
        // only a row stored under that literal id.
        delete("title_id", String.valueOf(titleId));
    }

    //ContentIDの先頭で種別を判断し、指定種別のコンテンツを削除する
    public void deleteByContentKind(int kind) {

        // The kind is chosen from the first character of content_id. Kind 1 removes rows whose
        // content_id starts with "0", and every other value removes rows starting with "1", so
        // kind 3 behaves the same as kind 2.
        String query = " DELETE  FROM local_read_content_table WHERE content_id LIKE ";
        if (kind == 1) {
            query += "'0%'"; //「0」から始まるContentID
        } else {
            query += "'1%'"; //「1」から始まるContentID
        }

        try {
            mDataBase.execSQL(query);
        } catch (SQLiteException e) {
            // ロギング
            AppLogger.logVerbose("最近読んだ本の巻・話型情報を削除します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }

    }

    // 最近読んだ本のコンテンツリストを要求
    @SuppressWarnings("rawtypes")
    public ArrayList getRecentWithBookshelf()
    {
        Cursor curContent = null;
        ArrayList<ContentsInfo> resultList = new ArrayList<ContentsInfo>();

        try {

            // The INNER JOIN keeps only recent rows whose title_id also exists in
            // local_purchased_title_table, and the LEFT JOINs leave the bookshelf and chapter
            // columns null when nothing matches. Rows come newest reading_dt first. thumbnail_url
            // is read from the title table, not from this table's own column.
            String sql = " SELECT bookshelf.*," +
                    " recent.title_id, recent.content_id, recent.title_nm, recent.subtitle_nm, recent.reading_dt, recent.dl_limit_dt, recent.disp_flg," +
                    " title.author_nm, title.large_genre_nm, title.publisher_nm, title.magazine_nm, title.series_nm," +
                    " title.purchase_max_content_id, title.volume_contents_num, title.story_contents_num, title.unread_num, title.thumbnail_url," +
                    " chapter.max_chapter" +
                    " FROM local_read_content_table AS recent" +
                    " INNER JOIN local_purchased_title_table AS title ON recent.title_id=title.title_id" +
                    " LEFT JOIN local_bookshelf_table AS bookshelf ON bookshelf.bookshelf_id=title.bookshelf_id" +
                    " LEFT JOIN local_max_chapter_table AS chapter ON title.title_id=chapter.title_id" +
                    " ORDER BY recent.reading_dt DESC ";
            curContent = mDataBase.rawQuery(sql, null);

            // An empty result skips the loop, so the caller gets an empty list, never null.
            if (curContent != null && curContent.getCount() > 0) {

                while (curContent.moveToNext()) {

                    ContentsInfo info = new ContentsInfo();

                    // Each joined row is split into three objects, one each for this table's
                    // columns, the bookshelf columns and the purchased-title columns, and all
                    // three are attached to one ContentsInfo.
                    ContentsListInfo sub_list = new ContentsListInfo();
                    sub_list.setTitleId(CursorReader.getString(curContent, "title_id"));
                    sub_list.setContentId(CursorReader.getString(curContent, "content_id"));
                    sub_list.setTitleName(CursorReader.getString(curContent, "title_nm"));
                    sub_list.setSubTitle(CursorReader.getString(curContent, "subtitle_nm"));
                    sub_list.setThumb(CursorReader.getString(curContent, "thumbnail_url"));
                    sub_list.setReadingDt(CursorReader.getString(curContent, "reading_dt"));
                    sub_list.setDlLimitDt(CursorReader.getString(curContent, "dl_limit_dt"));
                    sub_list.setDispFlg(CursorReader.getInt(curContent, "disp_flg"));

                    BookShelfInfo sub_info = new BookShelfInfo();
                    sub_info.setBookShelfId(CursorReader.getInt(curContent, "bookshelf_id"));
                    sub_info.setBookShelfName(CursorReader.getString(curContent, "bookshelf_name"));

                    ContentTitleInfo title_info = new ContentTitleInfo();
                    title_info.setTitleId(CursorReader.getString(curContent, "title_id"));
                    title_info.setTitleNm(CursorReader.getString(curContent, "title_nm"));
                    title_info.setAuthorNm(CursorReader.getString(curContent, "author_nm"));
                    title_info.setUnReadNum(CursorReader.getInt(curContent, "unread_num"));
                    title_info.setVolumeContentsNum(CursorReader.getInt(curContent, "volume_contents_num"));
                    title_info.setStoryContentsNum(CursorReader.getInt(curContent, "story_contents_num"));
                    title_info.setLargeGenreNm(CursorReader.getString(curContent, "large_genre_nm"));
                    title_info.setPublisherNm(CursorReader.getString(curContent, "publisher_nm"));
                    title_info.setMagazineNm(CursorReader.getString(curContent, "magazine_nm"));
                    title_info.setSeriesNm(CursorReader.getString(curContent, "series_nm"));
                    title_info.setPurchaseMaxContentId(CursorReader.getString(curContent, "purchase_max_content_id"));
                    title_info.setMaxChapter(CursorReader.getString(curContent, "max_chapter"));

                    info.setContentsListInfo(sub_list);
                    info.setBookShelfInfo(sub_info);
                    info.setContentTitleInfo(title_info);

                    resultList.add(info);
                }
            }
        }

        // SQLiteException
        catch (SQLiteException e) {
            // ロギング
            AppLogger.logVerbose(" 最近読んだ本のコンテンツリストを要求します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            // Runs both after success and on the rethrow path, so the cursor is closed either way.
            closeCursor(curContent);
        }

        return resultList;
    }

    // 最近読んだ本のコンテンツリストを要求
    @SuppressWarnings("rawtypes")
    public ArrayList getRecentList(int count, boolean dispF)
    {
        Cursor curContent = null;
        ArrayList<ContentsListInfo> resultList = new ArrayList<ContentsListInfo>();

        String sql = " SELECT * FROM local_read_content_table" +
                " ORDER BY local_read_content_table.reading_dt DESC ";

        // A count of zero or less leaves out LIMIT and returns every row. For example, count 5
        // yields at most the five rows with the newest reading_dt, while count 0 yields all of
        // them, which normalizeTitles relies on.
        if (count > 0) {
            sql = " SELECT * FROM local_read_content_table" +
                    " ORDER BY local_read_content_table.reading_dt DESC " +
                    " LIMIT " + count;
        }

        try {
            curContent = mDataBase.rawQuery(sql, null);

            if (curContent != null && curContent.getCount() > 0) {

                while (curContent.moveToNext()) {

                    ContentsListInfo sub_list = new ContentsListInfo();
                    sub_list.setTitleId(CursorReader.getString(curContent, "title_id"));
                    sub_list.setContentId(CursorReader.getString(curContent, "content_id"));
                    sub_list.setTitleName(CursorReader.getString(curContent, "title_nm"));
                    sub_list.setSubTitle(CursorReader.getString(curContent, "subtitle_nm"));
                    sub_list.setThumb(CursorReader.getString(curContent, "thumbnail_url"));
                    sub_list.setReadingDt(CursorReader.getString(curContent, "reading_dt"));
                    sub_list.setDlLimitDt(CursorReader.getString(curContent, "dl_limit_dt"));
                    sub_list.setDispFlg(CursorReader.getInt(curContent, "disp_flg"));

                    resultList.add(sub_list);
                }
            }
        }

        // SQLiteException
        catch (SQLiteException e) {
            // ロギング
            AppLogger.logVerbose(" 最近読んだ本のコンテンツリストを要求します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(curContent);
        }

        return resultList;
    }


    // 最近読んだ本に登録
    public void saveRecord(ContentsListInfo regist, Context con)
    {
        // 読んだ本が一定数を超えたら、最も古い本を削除する
        int count = this.getCount();
        // Eviction is skipped for a title already stored, because replacing its row does not grow
        // the table. With 50 rows, a new title deletes the oldest row and is then inserted,
        // leaving 50; rereading a stored title replaces its row and also leaves 50.
        boolean has = this.hasRecord("local_read_content_table", "title_id", regist.getTitleId());
        if (count >= 50 && !has) {
            this.deleteOldest();
        }

        // 追加
        try {
            // The title_id column is filled from AppUtils.extractTitleId applied to the
            // content id.
            String titleId = AppUtils.extractTitleId(regist.getContentId());

            String args[] = {
                    titleId,
                    regist.getContentId(),
                    regist.getTitleName(),
                    regist.getSubTitle(),
                    regist.getThumb(),
                    regist.getReadingDt(),
                    regist.getDlLimitDt(),
                    String.valueOf(regist.getDispFlg())
            };
            // OR REPLACE makes this an upsert keyed on title_id. An existing row for the title is
            // replaced whole, including reading_dt, so a reread title moves to the top of the
            // newest-first lists.
            mDataBase.execSQL(" INSERT  OR  REPLACE  INTO local_read_content_table" +
                            "("
                            + "title_id" + ", " +
                            "content_id" + ", " +
                            "title_nm" + ", " +
                            "subtitle_nm" + ", " +
                            "thumbnail_url" + ", " +
                            "reading_dt" + ", " +
                            "dl_limit_dt" + ", " +
                            "disp_flg" +
                            ") VALUES (?,?,?,?,?,?,?,?)"
                    , args
            );
        } catch (SQLiteException e) {
            // ロギング
            AppLogger.logVerbose("最近読んだ本の情報を登録します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    // 登録済みのタイトル・サブタイトルを正規化し、変化があれば更新する
    public void normalizeTitles()
    {
        try {
            // Count 0 means no LIMIT, so every stored row is checked.
            ArrayList<ContentsListInfo> recents = getRecentList(0, true);

            if (recents == null || recents.size() == 0)
                return;

            for (ContentsListInfo info : recents) {

                boolean bUpdate = false;
                String title_decode;
                String title_before = info.getTitleName();
                // Each name is passed through TextNormalizer and compared with equals. Only a real
                // change marks the row, so rows that are already normalized cost no write.
                title_decode = (title_before == null) ? null : TextNormalizer.normalize(title_before);
                // A null name is left as it is, and the loop goes on to the next row.
                if (title_before != null && title_before.equals(title_decode) == false) {
                    info.setTitleName(title_decode);
                    bUpdate = true;
                }

                String subtitle_decode;
                String subtitle_before = info.getSubTitle();
                subtitle_decode = (subtitle_before == null) ? null : TextNormalizer.normalize(subtitle_before);

                if (subtitle_before != null && subtitle_before.equals(subtitle_decode) == false) {
                    info.setSubTitle(subtitle_decode);
                    bUpdate = true;
                }

                // One UPDATE per changed row writes both names together, even when only one of
                // them changed.
                if (bUpdate)
                    updateTitleInfo(info);
            }
        }

        catch (ExceptionBase e) {
            // ロギング
            AppLogger.logError(e.getErrorCode());
        } catch (Exception e) {
            // Errors are only logged here, so a failure on one row skips the rows after it but
            // never reaches the caller.
            AppLogger.logError(e.toString());
        }
    }

}
