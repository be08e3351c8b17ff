package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import app.data.DatabaseManager;
import dbutil.CursorReader;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import app.util.AppLogger;
import app.util.AppUtils;

/**
 * Reads and writes local_purchased_title_table, which holds one row per title keyed by title_id,
 * each row tied to one bookshelf_id.
 */
class PurchasedTitleDao extends TableAccessBase {
    public PurchasedTitleDao(SQLiteDatabase db) {
        super(db, "local_purchased_title_table");
        // A new table gets the full schema. An existing table only gains unpurchase_update_dt when
        // it lacks that column, so every other column must already be present.
        if (!isExistsTable()) {
            db.execSQL(" CREATE TABLE local_purchased_title_table(title_id TEXT  PRIMARY KEY , bookshelf_id INTEGER  NOT NULL , disp_order INTEGER  NOT NULL , title_nm TEXT , search_title_nm TEXT , thumbnail_url TEXT , author_nm TEXT , search_author_nm TEXT , purchase_dt TEXT , disp_flg INTEGER  NOT NULL , dl_limit_dt TEXT , volume_contents_num INTEGER  NOT NULL , story_contents_num INTEGER  NOT NULL , unread_num INTEGER  NOT NULL , unpurchase_update_dt TEXT , title_kn TEXT , search_title_kn TEXT , author_kn TEXT , search_author_kn TEXT , large_genre_nm TEXT , publisher_nm TEXT , magazine_nm TEXT , series_nm TEXT , open_dt TEXT , arbitrary_order INTEGER  NOT NULL , non_disp_dt TEXT , purchase_max_content_id TEXT )");
        } else if (!isExistColumn(db, "unpurchase_update_dt")) {
            insertColumn(db, "unpurchase_update_dt", " TEXT ");
        }
    }

    /**
     * Returns at once and writes the rows on a new thread. The same list object is handed to that
     * thread, so the caller must not change it until the write finishes. A null list writes
     * nothing.
     */
    public void saveTitlesAsync(final int bookshelfId, ArrayList<ContentTitleInfo> titles) {
        if (titles == null) {
            return;
        }
        final ArrayList<ContentTitleInfo> tilteInfo = titles;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchasedTitleDao.this.saveTitles(tilteInfo, bookshelfId);
            }
        }).start();
    }

    void saveTitles(ArrayList<ContentTitleInfo> titles, int bookshelfId) {
        // All inserts and updates share one transaction. commit is reached only after every title
        // has been written, and end() in finally closes the transaction whether or not commit ran.
        begin();
        try {
            int count = titles.size();
            for (int i = 0; i < count; i++) {
                ContentTitleInfo titleInfo = titles.get(i);
                AppLogger.logVerbose("insertList====================" + titleInfo.getTitleId() + ":" + i);
                String strBookshelfId = String.valueOf(bookshelfId);
                // disp_order is the title's 0-based position in the incoming list, so the third
                // title gets 2.
                String strDispOrder = String.valueOf(i);
                String titleNmValue = titleInfo.getTitleNm();
                String searchTitleNm = AppUtils.normalizeText(titleNmValue);
                String authorNmValue = titleInfo.getAuthorNm();
                String searchAuthorNm = AppUtils.normalizeText(authorNmValue);
                String titleKnValue = titleInfo.getTitleKn();
                String searchTitleKn = AppUtils.normalizeText(titleKnValue);
                String authorKnValue = titleInfo.getAuthorKn();
                String searchAuthorKn = AppUtils.normalizeText(authorKnValue);
                String dispFlg = String.valueOf(titleInfo.getDispFlg());
                String volNum = String.valueOf(titleInfo.getVolumeContentsNum());
                String storyNum = String.valueOf(titleInfo.getStoryContentsNum());
                String unReadNum = String.valueOf(titleInfo.getUnReadNum());
                String arbitraryOrder = titleInfo.getArbitraryOrder();
                // A missing, blank or whitespace-only order is stored as -1 because the column is NOT NULL
                // INTEGER. Under sort type 5, which sorts ascending, such titles come before those
                // numbered 0 and up by updateArbitraryOrder.
                if (arbitraryOrder == null || "".equals(arbitraryOrder.trim())) {
                    arbitraryOrder = "-1";
                }
                ContentValues values = new ContentValues();
                values.put("title_id", titleInfo.getTitleId());
                values.put("bookshelf_id", strBookshelfId);
                values.put("disp_order", strDispOrder);
                values.put("title_nm", titleNmValue);
                values.put("search_title_nm", searchTitleNm);
                values.put("thumbnail_url", titleInfo.getThumb());
                values.put("author_nm", authorNmValue);
                values.put("search_author_nm", searchAuthorNm);
                values.put("purchase_dt", titleInfo.getPurchaseDt());
                values.put("disp_flg", dispFlg);
                values.put("dl_limit_dt", titleInfo.getDlLimitDt());
                values.put("volume_contents_num", volNum);
                values.put("story_contents_num", storyNum);
                values.put("unread_num", unReadNum);
                values.put("unpurchase_update_dt", titleInfo.getUnPurchaseUpdateDt());
                values.put("title_kn", titleKnValue);
                values.put("search_title_kn", searchTitleKn);
                values.put("author_kn", authorKnValue);
                values.put("search_author_kn", searchAuthorKn);
                values.put("large_genre_nm", titleInfo.getLargeGenreNm());
                values.put("publisher_nm", titleInfo.getPublisherNm());
                values.put("magazine_nm", titleInfo.getMagazineNm());
                values.put("series_nm", titleInfo.getSeriesNm());
                values.put("open_dt", titleInfo.getOpenDt());
                values.put("arbitrary_order", arbitraryOrder);
                values.put("non_disp_dt", titleInfo.getNonDispDt());
                values.put("purchase_max_content_id", titleInfo.getPurchaseMaxContentId());
                long rowId = insertWithOnConflict(values, 4);
                if (rowId == -1) {
                    // Reached when the insert returns -1, which is taken to mean a row with this
                    // title_id already exists. Every column is overwritten from the new data
                    // except open_dt, which keeps its stored value unless that value is NULL or
                    // empty. title_id is set to itself. The bound array must follow the
                    // placeholder order exactly, with the title id repeated last for the WHERE.
                    mDataBase.execSQL(" UPDATE local_purchased_title_table SET title_id = ?,bookshelf_id = ?,disp_order = ?,title_nm = ?,search_title_nm = ?,thumbnail_url = ?,author_nm = ?,search_author_nm = ?,purchase_dt = ?,disp_flg = ?,dl_limit_dt = ?,volume_contents_num = ?,story_contents_num = ?,unread_num = ?,unpurchase_update_dt = ?,title_kn = ?,search_title_kn = ?,author_kn = ?,search_author_kn = ?,large_genre_nm = ?,publisher_nm = ?,magazine_nm = ?,series_nm = ?,open_dt= CASE  WHEN (open_dt = ''  OR open_dt IS NULL ) THEN ? ELSE open_dt END ,arbitrary_order = ?,non_disp_dt = ?,purchase_max_content_id = ? WHERE title_id = ?", new String[]{titleInfo.getTitleId(), strBookshelfId, strDispOrder, titleNmValue, searchTitleNm, titleInfo.getThumb(), authorNmValue, searchAuthorNm, titleInfo.getPurchaseDt(), dispFlg, titleInfo.getDlLimitDt(), volNum, storyNum, unReadNum, titleInfo.getUnPurchaseUpdateDt(), titleKnValue, searchTitleKn, authorKnValue, searchAuthorKn, titleInfo.getLargeGenreNm(), titleInfo.getPublisherNm(), titleInfo.getMagazineNm(), titleInfo.getSeriesNm(), titleInfo.getOpenDt(), arbitraryOrder, titleInfo.getNonDispDt(), titleInfo.getPurchaseMaxContentId(), titleInfo.getTitleId()});
                }
            }
            commit();
        } catch (SQLiteException e) {
            // SQLite failures are rethrown as ExceptionBase. When this runs from saveTitlesAsync,
            // that exception leaves the worker thread's run method.
            AppLogger.logError(e.toString());
            AppLogger.logVerbose("購入済みタイトル情報リストを登録します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            end();
        }
    }

    /**
     * Runs the search on a new thread; results arrive only through the listener.
     */
    public void searchTitlesAsync(final String keyword, final boolean[] status, final ArrayList genreList, final int sortType, final DatabaseManager.SearchListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchasedTitleDao.this.searchTitles(genreList, status, sortType, keyword, l);
            }
        }).start();
    }

    /**
     * Searches every bookshelf, matching the keyword against the title and author search columns.
     */
    private void searchTitles(ArrayList genreList, boolean[] status, int sortType, String keyword, DatabaseManager.SearchListener l) {
        Cursor c = null;
        ArrayList<ContentTitleInfo> titles = null;
        String genreClause = "";
        // Bound values in placeholder order: the keyword four times, then the genres
        ArrayList<String> args = new ArrayList<>();
        // String.valueOf turns a null keyword into the text "null", which is then searched for
        // literally.
        String keywordArg = String.valueOf(keyword);
        args.add(keywordArg);
        args.add(keywordArg);
        args.add(keywordArg);
        args.add(keywordArg);
        StringBuilder searchCondition = new StringBuilder();
        // Genres are joined with OR inside one parenthesized group, and that group is joined with
        // AND to the rest. LIKE without wildcards matches the whole name, ignoring case only for
        // ASCII letters. Elements must be Strings or the cast throws.
        if (genreList != null && genreList.size() > 0) {
            searchCondition.append(" AND (");
            searchCondition.append("large_genre_nm LIKE ?");
            args.add(String.valueOf((String) genreList.get(0)));
            for (int i = 1; i < genreList.size(); i++) {
                searchCondition.append(" OR large_genre_nm LIKE ?");
                args.add(String.valueOf((String) genreList.get(i)));
            }
            searchCondition.append(")");
        }
        // The flags are read only when the array has at least two entries; a shorter array applies
        // neither filter.
        if (status != null && status.length > 1) {
            if (status[0]) {
                // status[0] keeps titles whose volume count plus stored unread count exceeds their
                // read history count, with missing values counting as 0.
                searchCondition.append(" AND ( IFNULL (purchased.volume_contents_num, 0)  +  IFNULL (purchased.unread_num, 0)) >  IFNULL (read.read_num, 0)");
            }
            if (status[1]) {
                // status[1] keeps titles whose purchase_max_content_id is below the max_chapter
                // joined from local_max_chapter_table, with missing values counting as 0.
                searchCondition.append(" AND  IFNULL (purchased.purchase_max_content_id, 0) <  IFNULL (chapter.max_chapter, 0)");
            }
        }
        // Any sortType outside 1 to 5 leaves genreClause empty, so rows come back in no defined
        // order. Every defined order ends with title_id so that ties always resolve the same way.
        switch (sortType) {
            case 1:
                genreClause = " ORDER BY purchased.purchase_dt DESC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
            case 2:
                genreClause = " ORDER BY purchased.search_title_kn ASC, purchased.purchase_dt DESC, purchased.title_id ASC ";
                break;
            case 3:
                genreClause = " ORDER BY purchased.search_author_kn ASC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
            case 4:
                // IS NULL yields 0 or 1, so dated titles come first and NULL open_dt rows come
                // last. An empty-string open_dt is not NULL, so it sorts after every real date
                // under the DESC key.
                genreClause = " ORDER BY purchased.open_dt IS NULL , purchased.open_dt DESC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
            case 5:
                genreClause = " ORDER BY purchased.arbitrary_order ASC, purchased.purchase_dt DESC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
        }
        // Each keyword placeholder is wrapped in % on both sides with ^ as the escape character,
        // so a caller wanting a literal % or _ must prefix it with ^. An empty keyword matches
        // every row in which any of the four search columns is non-null. The keyword is compared
        // against the normalizeText forms written by saveTitles.
        String sql = " SELECT purchased.*, chapter.max_chapter, read.read_num FROM local_purchased_title_table AS purchased LEFT JOIN local_max_chapter_table AS chapter ON purchased.title_id=chapter.title_id LEFT JOIN ( SELECT title_id, COUNT (title_id)  AS read_num FROM local_read_history_content_table WHERE reading_flg IS NOT NULL  GROUP BY title_id) AS read ON read.title_id=purchased.title_id WHERE (search_title_nm LIKE '%' || ? || '%' ESCAPE '^' OR search_title_kn LIKE '%' || ? || '%' ESCAPE '^' OR search_author_nm LIKE '%' || ? || '%' ESCAPE '^' OR search_author_kn LIKE '%' || ? || '%' ESCAPE '^')" + searchCondition.toString() + genreClause;
        try {
            c = mDataBase.rawQuery(sql, args.toArray(new String[0]));
            titles = readTitles(c);
        } catch (SQLiteException e) {
            AppLogger.logError(e.toString());
        } finally {
            TableAccessBase.closeCursor(c);
        }
        // A failed query leaves titles null and the listener gets onSearchComplete. A successful
        // query goes to onSearchItem, even when it finds no rows. Both calls run on the worker
        // thread, not on the caller's thread.
        if (titles != null && l != null) {
            l.onSearchItem(0, 0, titles.size(), 0, titles.size(), true, titles);
        } else if (l != null) {
            l.onSearchComplete();
        }
    }

    /**
     * Sets an absolute unread count. A title_id with no row changes nothing.
     */
    public void updateUnreadNum(String titleId, int unreadNum) {
        try {
            mDataBase.execSQL(" UPDATE local_purchased_title_table SET unread_num=? WHERE title_id=?", new String[]{String.valueOf(unreadNum), titleId});
        } catch (SQLiteException e) {
            AppLogger.logVerbose("未読数を更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    public void deleteByBookshelfId(int bookshelfId) {
        delete("bookshelf_id", String.valueOf(bookshelfId));
    }

    /**
     * Returns true or throws; it never returns false.
     */
    public boolean deleteByTitleId(String titleId) {
        try {
            delete("title_id", titleId);
            return true;
        } catch (SQLiteException e) {
            AppLogger.logVerbose("購入済みタイトル情報を削除します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * All deletions share one transaction, so either every listed title is removed or none is. A
     * row is removed only when both bookshelf_id and title_id match.
     */
    public void deleteTitles(ArrayList<String> targetList, int bookshelfId) {
        begin();
        try {
            for (String titleId : targetList) {
                mDataBase.execSQL(" DELETE  FROM local_purchased_title_table WHERE bookshelf_id=? AND title_id=?", new String[]{String.valueOf(bookshelfId), String.valueOf(titleId)});
            }
            commit();
        } catch (SQLiteException e) {
            AppLogger.logError(e.toString());
            AppLogger.logVerbose("購入済みタイトル情報を削除します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            end();
        }
    }

    /**
     * Fills only title_id, bookshelf_id and the four search columns. An SQLite error is logged
     * rather than thrown, and the result is never null.
     */
    public ArrayList<ContentTitleInfo> getAllTitles() {
        ArrayList<ContentTitleInfo> titles = new ArrayList<>();
        Cursor c = null;
        try {
            c = mDataBase.rawQuery(" SELECT * FROM local_purchased_title_table", null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    ContentTitleInfo titleInfo = new ContentTitleInfo();
                    titleInfo.setTitleId(CursorReader.getString(c, "title_id"));
                    titleInfo.setBookshelfId(CursorReader.getInt(c, "bookshelf_id"));
                    titleInfo.setSearchTitleKn(CursorReader.getString(c, "search_title_kn"));
                    titleInfo.setSearchTitleNm(CursorReader.getString(c, "search_title_nm"));
                    titleInfo.setSearchAuthorKn(CursorReader.getString(c, "search_author_kn"));
                    titleInfo.setSearchAuthorNm(CursorReader.getString(c, "search_author_nm"));
                    titles.add(titleInfo);
                }
            }
        } catch (SQLiteException e) {
            AppLogger.logError(e.toString());
        } finally {
            TableAccessBase.closeCursor(c);
        }
        return titles;
    }

    /**
     * Counts rows across all bookshelves. SQLite errors become ExceptionBase.
     */
    @Override
    public int getCount() {
        Cursor c = null;
        int tCount = 0;
        try {
            try {
                c = mDataBase.rawQuery(" SELECT  COUNT(*)  AS count FROM local_purchased_title_table", null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        tCount = CursorReader.getInt(c, "count");
                    }
                }
            } catch (SQLiteException e) {
                AppLogger.logError(e.toString());
                AppLogger.logVerbose("指定したタイトル数を取得します:例外処理");
                throw new ExceptionBase(1, "AA", "SQL", "1001");
            }
            return tCount;
        } finally {
            TableAccessBase.closeCursor(c);
        }
    }

    public boolean existsInBookshelf(int bookshelfId) {
        Cursor c = null;
        try {
            try {
                c = mDataBase.rawQuery(" SELECT * FROM local_purchased_title_table WHERE bookshelf_id= ?", new String[]{String.valueOf(bookshelfId)});
                if (c != null && c.getCount() > 0) {
                    return true;
                }
                return false;
            } catch (SQLiteException e) {
                AppLogger.logError(e.toString());
                AppLogger.logVerbose("指定の本棚のキャッシュが存在するか:例外処理");
                throw new ExceptionBase(1, "AA", "SQL", "1001");
            }
        } finally {
            TableAccessBase.closeCursor(c);
        }
    }

    /**
     * title_id is the primary key, so at most one row matches. Returns null when nothing matches
     * or the query fails. It fills fewer fields than readTitles, with no genre, order or chapter
     * data.
     */
    public ContentTitleInfo findByTitleId(String titleId) {
        Cursor c = null;
        ContentTitleInfo titleInfo = null;
        try {
            c = mDataBase.rawQuery(" SELECT * FROM local_purchased_title_table WHERE title_id = ?", new String[]{titleId});
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    titleInfo = new ContentTitleInfo();
                    titleInfo.setTitleId(CursorReader.getString(c, "title_id"));
                    titleInfo.setBookshelfId(CursorReader.getInt(c, "bookshelf_id"));
                    titleInfo.setTitleNm(CursorReader.getString(c, "title_nm"));
                    titleInfo.setAuthorNm(CursorReader.getString(c, "author_nm"));
                    titleInfo.setThumb(CursorReader.getString(c, "thumbnail_url"));
                    titleInfo.setDispFlg(CursorReader.getInt(c, "disp_flg"));
                    titleInfo.setDlLimitDt(CursorReader.getString(c, "dl_limit_dt"));
                    titleInfo.setUnReadNum(CursorReader.getInt(c, "unread_num"));
                    titleInfo.setVolumeContentsNum(CursorReader.getInt(c, "volume_contents_num"));
                    titleInfo.setStoryContentsNum(CursorReader.getInt(c, "story_contents_num"));
                    titleInfo.setUnpurchaseUpdateDt(CursorReader.getString(c, "unpurchase_update_dt"));
                    for (int i = 0; i < 10; i++) {
                        AppLogger.logVerbose(c.getString(i));
                    }
                }
            }
        } catch (SQLiteException e) {
            AppLogger.logError(e.toString());
        } finally {
            TableAccessBase.closeCursor(c);
        }
        return titleInfo;
    }

    /**
     * Unfiltered listing of one bookshelf, returning null on error just as queryTitles does.
     */
    public ArrayList<ContentTitleInfo> getTitlesByBookshelfId(int bookshelfId, int sortType) {
        return queryTitles(null, null, bookshelfId, sortType);
    }

    /**
     * Returns null when the query fails and an empty list when nothing matches.
     */
    public ArrayList<ContentTitleInfo> queryTitles(boolean[] status, ArrayList<String> genreList, int bookshelfId, int sortType) {
        Cursor c = null;
        ArrayList<ContentTitleInfo> titles = null;
        String genreClause = "";
        // Bound values in placeholder order: the bookshelf id, then the genres
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(bookshelfId));
        StringBuilder searchCondition = new StringBuilder();
        if (genreList != null && genreList.size() > 0) {
            searchCondition.append(" AND (");
            searchCondition.append("large_genre_nm LIKE ?");
            args.add(String.valueOf(genreList.get(0)));
            for (int i = 1; i < genreList.size(); i++) {
                searchCondition.append(" OR large_genre_nm LIKE ?");
                args.add(String.valueOf(genreList.get(i)));
            }
            searchCondition.append(")");
        }
        if (status != null && status.length > 1) {
            if (status[0]) {
                searchCondition.append(" AND ( IFNULL (purchased.volume_contents_num, 0)  +  IFNULL (purchased.unread_num, 0)) >  IFNULL (read.read_num, 0)");
            }
            if (status[1]) {
                searchCondition.append(" AND  IFNULL (purchased.purchase_max_content_id, 0) <  IFNULL (chapter.max_chapter, 0)");
            }
        }
        switch (sortType) {
            case 1:
                genreClause = " ORDER BY purchased.purchase_dt DESC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
            case 2:
                genreClause = " ORDER BY purchased.search_title_kn ASC, purchased.purchase_dt DESC, purchased.title_id ASC ";
                break;
            case 3:
                genreClause = " ORDER BY purchased.search_author_kn ASC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
            case 4:
                genreClause = " ORDER BY purchased.open_dt IS NULL , purchased.open_dt DESC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
            case 5:
                genreClause = " ORDER BY purchased.arbitrary_order ASC, purchased.purchase_dt DESC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
        }
        String sql = " SELECT purchased.*, chapter.max_chapter, read.read_num FROM local_purchased_title_table AS purchased LEFT JOIN local_max_chapter_table AS chapter ON purchased.title_id=chapter.title_id LEFT JOIN ( SELECT title_id, COUNT (title_id)  AS read_num FROM local_read_history_content_table WHERE reading_flg IS NOT NULL  GROUP BY title_id) AS read ON read.title_id=purchased.title_id WHERE purchased.bookshelf_id = ?" + searchCondition.toString() + genreClause;
        try {
            c = mDataBase.rawQuery(sql, args.toArray(new String[0]));
            titles = readTitles(c);
        } catch (SQLiteException e) {
            AppLogger.logError(e.toString());
        } finally {
            TableAccessBase.closeCursor(c);
        }
        return titles;
    }

    /**
     * Same as queryTitles but across every bookshelf. With no bookshelf placeholder, args holds
     * only the genres.
     */
    public ArrayList<ContentTitleInfo> queryAllTitles(boolean[] status, ArrayList<String> genreList, int sortType) {
        Cursor c = null;
        ArrayList<ContentTitleInfo> titles = null;
        String genreClause = "";
        ArrayList<String> args = new ArrayList<>();
        StringBuilder searchCondition = new StringBuilder();
        // 1 = 1 lets every appended filter begin with AND, whether or not any filter follows.
        searchCondition.append(" WHERE 1 = 1");
        if (genreList != null && genreList.size() > 0) {
            searchCondition.append(" AND (");
            searchCondition.append("large_genre_nm LIKE ?");
            args.add(String.valueOf(genreList.get(0)));
            for (int i = 1; i < genreList.size(); i++) {
                searchCondition.append(" OR large_genre_nm LIKE ?");
                args.add(String.valueOf(genreList.get(i)));
            }
            searchCondition.append(")");
        }
        if (status != null && status.length > 1) {
            if (status[0]) {
                searchCondition.append(" AND ( IFNULL (purchased.volume_contents_num, 0)  +  IFNULL (purchased.unread_num, 0)) >  IFNULL (read.read_num, 0)");
            }
            if (status[1]) {
                searchCondition.append(" AND  IFNULL (purchased.purchase_max_content_id, 0) <  IFNULL (chapter.max_chapter, 0)");
            }
        }
        switch (sortType) {
            case 1:
                genreClause = " ORDER BY purchased.purchase_dt DESC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
            case 2:
                genreClause = " ORDER BY purchased.search_title_kn ASC, purchased.purchase_dt DESC, purchased.title_id ASC ";
                break;
            case 3:
                genreClause = " ORDER BY purchased.search_author_kn ASC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
            case 4:
                genreClause = " ORDER BY purchased.open_dt IS NULL , purchased.open_dt DESC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
            case 5:
                genreClause = " ORDER BY purchased.arbitrary_order ASC, purchased.purchase_dt DESC, purchased.search_title_kn ASC, purchased.title_id ASC ";
                break;
        }
        String sql = " SELECT purchased.*, chapter.max_chapter, read.read_num FROM local_purchased_title_table AS purchased LEFT JOIN local_max_chapter_table AS chapter ON purchased.title_id=chapter.title_id LEFT JOIN ( SELECT title_id, COUNT (title_id)  AS read_num FROM local_read_history_content_table WHERE reading_flg IS NOT NULL  GROUP BY title_id) AS read ON read.title_id=purchased.title_id" + searchCondition.toString() + genreClause;
        try {
            c = mDataBase.rawQuery(sql, args.toArray(new String[0]));
            titles = readTitles(c);
        } catch (SQLiteException e) {
            AppLogger.logError(e.toString());
        } finally {
            TableAccessBase.closeCursor(c);
        }
        return titles;
    }

    /**
     * Only title_id is filled in each returned object.
     */
    public ArrayList<ContentTitleInfo> getTitleIdsByBookshelfId(int bookshelfId) {
        ArrayList<ContentTitleInfo> titles = new ArrayList<>();
        Cursor c = null;
        try {
            try {
                c = mDataBase.rawQuery(" SELECT * FROM local_purchased_title_table WHERE bookshelf_id= ?", new String[]{String.valueOf(bookshelfId)});
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        ContentTitleInfo titleInfo = new ContentTitleInfo();
                        titleInfo.setTitleId(CursorReader.getString(c, "title_id"));
                        titles.add(titleInfo);
                    }
                }
            } catch (SQLiteException e) {
                AppLogger.logError(e.toString());
                AppLogger.logVerbose("指定の本棚IDと一致するタイトルを取得します:例外処理");
                throw new ExceptionBase(1, "AA", "SQL", "1001");
            }
            return titles;
        } finally {
            TableAccessBase.closeCursor(c);
        }
    }

    /**
     * Returns null when no row matches. Since title_id is the primary key, at most one value is
     * read.
     */
    public String getUnpurchaseUpdateDt(String titleId) {
        Cursor c = null;
        String update_dt = null;
        try {
            try {
                c = mDataBase.rawQuery(" SELECT unpurchase_update_dt FROM local_purchased_title_table WHERE title_id = ?", new String[]{titleId});
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        update_dt = CursorReader.getString(c, "unpurchase_update_dt");
                    }
                }
            } catch (SQLiteException e) {
                AppLogger.logError(e.toString());
                AppLogger.logVerbose("お試し作品版のコンテンツパスを取得します:例外処理");
                throw new ExceptionBase(1, "AA", "SQL", "1001");
            }
            return update_dt;
        } finally {
            TableAccessBase.closeCursor(c);
        }
    }

    public boolean updateUnpurchaseUpdateDt(String titleId, String unPurchaseUpdateDt) {
        try {
            mDataBase.execSQL(" UPDATE local_purchased_title_table SET unpurchase_update_dt = ? WHERE title_id=?", new String[]{unPurchaseUpdateDt, titleId});
            return true;
        } catch (SQLiteException e) {
            AppLogger.logVerbose("未購入コンテンツの取得日を更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * Lowers unread_num by one on every call with no floor, so repeated calls can take it below
     * zero.
     */
    public void decrementUnreadNum(String titleId) {
        try {
            mDataBase.execSQL(" UPDATE local_purchased_title_table SET unread_num = unread_num- 1 WHERE title_id=?", new String[]{titleId});
        } catch (SQLiteException e) {
            AppLogger.logVerbose("未読数を更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    public void updateArbitraryOrderAsync(final ArrayList<ContentTitleInfo> arbitraryOrderTitleList) {
        if (arbitraryOrderTitleList == null || arbitraryOrderTitleList.size() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchasedTitleDao.this.updateArbitraryOrder(arbitraryOrderTitleList);
            }
        }).start();
    }

    /**
     * Assigns 0, 1, 2 and so on in list order, and titles not in the list keep their old value.
     * There is no transaction, so a failure part way leaves the earlier titles renumbered.
     */
    private void updateArbitraryOrder(ArrayList<ContentTitleInfo> arbitraryOrderTitleList) {
        int size = arbitraryOrderTitleList.size();
        try {
            for (int i = 0; i < size; i++) {
                String titleId = arbitraryOrderTitleList.get(i).getTitleId();
                String sql = " UPDATE local_purchased_title_table SET arbitrary_order = ? WHERE title_id = ?";
                String[] params = {String.valueOf(i), titleId};
                mDataBase.execSQL(sql, params);
            }
        } catch (SQLiteException e) {
            AppLogger.logError(e.getMessage());
            AppLogger.logVerbose("任意順を更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * Moves every title of one bookshelf to another in a single statement.
     */
    public void moveBookshelf(int beforeBookShelfId, int afterBookShelfId) {
        try {
            String sql = " UPDATE local_purchased_title_table SET bookshelf_id = ? WHERE bookshelf_id = ?";
            String[] params = {String.valueOf(afterBookShelfId), String.valueOf(beforeBookShelfId)};
            mDataBase.execSQL(sql, params);
        } catch (SQLiteException e) {
            AppLogger.logError(e.toString());
            AppLogger.logVerbose("本棚IDを更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * Each title is updated separately, outside any transaction. A failure stops the loop, and the
     * titles already moved stay moved. A null id becomes the text "null" and matches no row.
     */
    public void moveTitlesToBookshelf(String[] titles, int bookShelfId) {
        String sql = " UPDATE local_purchased_title_table SET bookshelf_id = ? WHERE title_id = ?";
        for (String titleId : titles) {
            try {
                String[] args = {String.valueOf(bookShelfId), String.valueOf(titleId)};
                mDataBase.execSQL(sql, args);
            } catch (SQLiteException e) {
                AppLogger.logError(e.toString());
                AppLogger.logVerbose("本棚IDを更新します:例外処理");
                throw new ExceptionBase(1, "AA", "SQL", "1001");
            }
        }
    }

    /**
     * Builds one object per row of the joined query. The caller owns the cursor and closes it. A
     * null or empty cursor gives an empty list.
     */
    private ArrayList<ContentTitleInfo> readTitles(Cursor c) {
        ArrayList<ContentTitleInfo> titles = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                ContentTitleInfo titleInfo = new ContentTitleInfo();
                titleInfo.setBookshelfId(CursorReader.getInt(c, "bookshelf_id"));
                titleInfo.setTitleId(CursorReader.getString(c, "title_id"));
                titleInfo.setTitleNm(CursorReader.getString(c, "title_nm"));
                titleInfo.setAuthorNm(CursorReader.getString(c, "author_nm"));
                titleInfo.setThumb(CursorReader.getString(c, "thumbnail_url"));
                titleInfo.setDispFlg(CursorReader.getInt(c, "disp_flg"));
                titleInfo.setDlLimitDt(CursorReader.getString(c, "dl_limit_dt"));
                titleInfo.setUnReadNum(CursorReader.getInt(c, "unread_num"));
                titleInfo.setVolumeContentsNum(CursorReader.getInt(c, "volume_contents_num"));
                titleInfo.setStoryContentsNum(CursorReader.getInt(c, "story_contents_num"));
                titleInfo.setUnpurchaseUpdateDt(CursorReader.getString(c, "unpurchase_update_dt"));
                titleInfo.setLargeGenreNm(CursorReader.getString(c, "large_genre_nm"));
                titleInfo.setPublisherNm(CursorReader.getString(c, "publisher_nm"));
                titleInfo.setMagazineNm(CursorReader.getString(c, "magazine_nm"));
                titleInfo.setSeriesNm(CursorReader.getString(c, "series_nm"));
                titleInfo.setOpenDt(CursorReader.getString(c, "open_dt"));
                titleInfo.setArbitraryOrder(CursorReader.getString(c, "arbitrary_order"));
                titleInfo.setNonDispDt(CursorReader.getString(c, "non_disp_dt"));
                titleInfo.setPurchaseMaxContentId(CursorReader.getString(c, "purchase_max_content_id"));
                titleInfo.setMaxChapter(CursorReader.getString(c, "max_chapter"));
                int readNum = CursorReader.getInt(c, "read_num");
                // The badge is volumes minus read history rows plus the stored unread count. For
                // example, 10 volumes, 3 read and 2 unread give 9.
                titleInfo.setBadgeNum((titleInfo.getVolumeContentsNum() - readNum) + titleInfo.getUnReadNum());
                // The content count is volumes plus stories; for example, 4 volumes and 12 stories
                // give 16.
                titleInfo.setContentNum(titleInfo.getVolumeContentsNum() + titleInfo.getStoryContentsNum());
                titles.add(titleInfo);
            }
        }
        return titles;
    }
}
