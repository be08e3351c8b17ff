/*
 * Stores and queries the downloaded-title rows of an on-device SQLite table and turns query
 * results into ContentTitleInfo lists for list and search screens. Listing goes through
 * buildQuery, which joins the downloaded titles with per-title content counts, purchased-title
 * data, max chapter and read history, then adds optional genre, status and shelf filters and an
 * ORDER BY picked by sort type. queryTitles, queryShelfTitles, loadTitles and searchTitles each
 * run one such query on the shared mDataBase handle, map rows with readTitleInfos and close the
 * cursor in a finally block. The async variants run the same work on a new thread and report
 * through a SearchListener. Single-row reads and writes wrap SQLiteException into ExceptionBase,
 * while the list queries log it and return null instead.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import app.data.DatabaseManager;
import dbutil.CursorReader;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.TextNormalizer;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.solrodex.cmoatab.api.dto.GetTitleResponse;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

/**
 * Data access for the downloaded-title table; every query runs on the mDataBase handle passed to
 * the base class, so callers share that connection.
 */
class LocalDownloadedTitleAccess extends TableAccessBase
{
    /**
     * Schema used only when the table is missing; title_id is the key that every lookup, update
     * and delete below matches on, and the search_* columns hold normalized copies of the name and
     * reading columns used by text search and sorting.
     */
    private final static String CREATE_SQL = " CREATE TABLE local_downloaded_title_table("
            + "title_id TEXT  PRIMARY KEY  NOT NULL "
            + ", title_nm TEXT "
            + ", search_title_nm TEXT "
            + ", title_kn TEXT "
            + ", search_title_kn TEXT "
            + ", title_initial_line TEXT "
            + ", title_initial TEXT "
            + ", thumbnail_url TEXT "
            + ", author_nm TEXT "
            + ", search_author_nm TEXT "
            + ", author_kn TEXT "
            + ", search_author_kn TEXT "
            + ", author_initial_line TEXT "
            + ", author_initial TEXT "
            + ", purchase_dt TEXT "
            + ", disp_flg INTEGER  NOT NULL "
            + ", dl_limit_dt TEXT "
            + ")";

    /**
     * Creating the table here means every later method can assume it exists; an existing table is
     * left as is, so a schema change to CREATE_SQL does not alter it.
     */
    public LocalDownloadedTitleAccess(final SQLiteDatabase db)
    {
        super(db, "local_downloaded_title_table");
        if (!this.isExistsTable())
        {
            db.execSQL(CREATE_SQL);
        }
    }

    /**
     * ソートの種類に応じたソートSQLを返す
     *
     * @param sortType ソートタイプ
     * @return 生成したソートSQL（該当なしの場合は空文字）
     */
    private String sortOrder( final int sortType )
    {
        // Used only by searchTitles. Unlike buildQuery it has no case 0, so sort type 0 in a
        // search yields no ORDER BY, and case 4 sorts by purchased.open_dt DESC without first
        // pushing null dates to the end.
        switch (sortType)
        {
            case 1:
                return " ORDER BY title.purchase_dt DESC, title.search_title_kn ASC, title.title_id ASC ";
            case 2:
                return " ORDER BY title.search_title_kn ASC, title.purchase_dt DESC, title.title_id ASC ";
            case 3:
                return " ORDER BY title.search_author_kn ASC, title.search_title_kn ASC, title.title_id ASC ";
            case 4:
                return " ORDER BY purchased.open_dt DESC, title.search_title_kn ASC, title.title_id ASC ";
            default:
                return "";
        }
    }

    /**
     * ジャンル検索条件をバインド変数の配列に変換する
     *
     * @param searchGenre ジャンル検索条件
     * @return バインド変数の配列（条件なしの場合はnull）
     */
    private static String[] genreArgs( final ArrayList searchGenre )
    {
        // Null and empty both give null, which rawQuery takes as no bind arguments, matching
        // buildQuery and searchTitles, which add no genre placeholders in those cases.
        if ( searchGenre == null || searchGenre.size() == 0 )
        {
            return null;
        }
        // One argument per genre, in list order, so each lines up with one "large_genre_nm LIKE ?"
        // placeholder; each value is bound as a LIKE pattern exactly as given, so any % or _
        // inside it acts as a wildcard.
        String[] args = new String[searchGenre.size()];
        for ( int i = 0; i < searchGenre.size(); i++ )
        {
            args[i] = String.valueOf(searchGenre.get(i));
        }
        return args;
    }

    /**
     * 取得したカーソルから、タイトル情報を取得
     *
     * @param cursor 取得するカーソル
     * @return タイトル情報のリスト
     */
    private ArrayList readTitleInfos( final Cursor cursor )
    {
        // Always returns a list, empty when the cursor is null or has no rows, so a null result
        // from the callers only ever means the query threw.
        ArrayList titles = new ArrayList();
        if (cursor != null && cursor.getCount() > 0)
        {
            ContentTitleInfo title;
            while (cursor.moveToNext())
            {
                title = new ContentTitleInfo();
                title.setTitleId(CursorReader.getString(cursor, "title_id"));
                title.setTitleNm(CursorReader.getString(cursor, "title_nm"));
                title.setThumb(CursorReader.getString(cursor, "thumbnail_url"));
                title.setAuthorNm(CursorReader.getString(cursor, "author_nm"));
                title.setContentNum(CursorReader.getInt(cursor, "content_num"));
                title.setUnReadNum(CursorReader.getInt(cursor, "unread_num"));
                title.setVolumeContentsNum(CursorReader.getInt(cursor, "volume_contents_num"));
                title.setStoryContentsNum(CursorReader.getInt(cursor, "story_contents_num"));
                title.setBookshelfId(CursorReader.getInt(cursor, "bookshelf_id"));
                title.setLargeGenreNm(CursorReader.getString(cursor, "large_genre_nm"));
                title.setPublisherNm(CursorReader.getString(cursor, "publisher_nm"));
                title.setMagazineNm(CursorReader.getString(cursor, "magazine_nm"));
                title.setSeriesNm(CursorReader.getString(cursor, "series_nm"));
                title.setPurchaseMaxContentId(CursorReader.getString(cursor, "purchase_max_content_id"));
                title.setMaxChapter(CursorReader.getString(cursor, "max_chapter"));
                int readContentsNum = CursorReader.getInt(cursor, "read_num");
                // Badge count is volumes not yet read plus unread downloaded contents: with
                // volume_contents_num 10, read_num 4 and unread_num 2 the badge is (10 - 4) + 2 =
                // 8.
                int badgeNum = (title.getVolumeContentsNum() - readContentsNum) + title.getUnReadNum();
                title.setBadgeNum(badgeNum);
                titles.add(title);
            }
        }
        return titles;
    }

    /**
     * デバイスに保持している全てのデータを取得
     */
    private void loadTitles( final int sortType, final DatabaseManager.SearchListener searchListener )
    {
        // SQLを実行して、デバイスに保存されている全データを取得する
        Cursor cursor = null;
        // Stays null only if the query throws, which the listener check below uses to choose
        // between onSearchComplete and onSearchItem.
        ArrayList titles = null;
        // The unfiltered query has no ? placeholders for any sort type, so null bind arguments are
        // passed.
        final String sqlQuery = buildListQuery(sortType);
        try
        {
            cursor = mDataBase.rawQuery(sqlQuery, null);
            titles = readTitleInfos(cursor);
        }
        catch (SQLiteException e)
        {
            AppLogger.logError(e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }
        // A failed query reports completion with no items; a successful one, even with zero rows,
        // reports one page holding every row, with total and page size both set to the list size.
        if (titles == null && searchListener != null)
        {
            searchListener.onSearchComplete();
        }
        else if( searchListener != null )
        {
            searchListener.onSearchItem(0, sortType, titles.size(), 0, titles.size(), true, titles);
        }
    }

    /**
     * 取得条件に応じたselect文を取得
     * @return 生成したSELECT文
     */
    private String buildListQuery( final int sortType )
    {
        // Null filters and the -999 shelf sentinel make buildQuery emit only the " WHERE 1 = 1"
        // base, so every downloaded title with at least one matching content row is listed.
        return buildFilteredQuery(null, null, sortType);
    }

    /**
     * 条件に応じて作品データ一覧を取得するSELECT文を生成する。
     * searchStatus {未読, 未購入}
     */
    private String buildFilteredQuery( final boolean[] searchStatus, final ArrayList searchGenre, final int sortType )
    {
        // Passes -999 so no bookshelf condition is added; queryShelfTitles calls buildQuery
        // directly to filter by shelf.
        return buildQuery(searchStatus, searchGenre, -999, sortType);
    }


    /**
     * 条件に応じて作品データ一覧を取得するSELECT文を生成する。
     *
     * @param searchStatus   {未読, 未購入}
     * @param searchGenre    ジャンル検索条件
     * @param bookshelfId    棚（-999の場合は指定なし）
     * @param sortType       ソート種別
     * @return 生成したSELECT文（該当するソート種別がない場合はnull）
     */
    private String buildQuery( final boolean[] searchStatus, final ArrayList searchGenre, final int bookshelfId, final int sortType )
    {
        StringBuilder sb = new StringBuilder();
        // Starting with an always-true condition lets every later filter be appended as " AND ..."
        // without tracking whether it is the first.
        sb.append(" WHERE 1 = 1");

        // 検索時の検索ジャンルが指定されていれば、SQLに振り分ける
        if ( searchGenre != null && searchGenre.size() > 0 )
        {
            // Builds "(A OR B ...)" with one LIKE per genre, so a title matches if its large genre
            // matches any of them; e.g. three genres give one LIKE and two OR LIKE clauses, and
            // genreArgs must supply exactly three values.
            sb.append(" AND (");
            sb.append("purchased.large_genre_nm LIKE ?");
            for ( int i = 1; i < searchGenre.size(); i++ )
            {
                sb.append(" OR purchased.large_genre_nm LIKE ?");
            }
            sb.append(")");
        }
        // ステータスの絞込みに応じた条件
        if ( searchStatus != null && searchStatus.length > 1 )
        {
            // Status filters need at least two flags; a one-element array is ignored entirely. The
            // unread test keeps titles whose volume count plus unread count exceeds the
            // read-history count, with nulls taken as 0: volumes 5, unread 0, read 3 gives 5 > 3,
            // so the title stays.
            if ( searchStatus[0] )
            {
                // 未読を含む
                sb.append(" AND ( IFNULL (purchased.volume_contents_num, 0)  +  IFNULL (purchased.unread_num, 0)) >  IFNULL (read.read_num, 0)");
            }
            // Keeps titles whose highest purchased content id is below the known max chapter,
            // nulls counting as 0; a title with no chapter row compares against 0 and so drops out
            // when the purchased id is 0 or more.
            if ( searchStatus[1] )
            {
                // 未購入を含む
                sb.append(" AND  IFNULL (purchased.purchase_max_content_id, 0) <  IFNULL (chapter.max_chapter, 0)");
            }
        }
        // The shelf id is an int appended directly rather than bound, so it adds no placeholder
        // and the bind arguments stay genre-only.
        if (bookshelfId != -999)
        {
            sb.append(" AND purchased.bookshelf_id = ").append(bookshelfId);
        }
        String listQuery = null;
        String sort = null;

        // ソートの種類に応じたソートSQLを生成
        switch (sortType)
        {
            // Sort by newest last_read_dt, which only the case 0 query computes in its content
            // subquery.
            case 0:
                sort = " ORDER BY content.last_read_dt DESC, title.search_title_kn ASC, title.title_id ASC ";
                break;
            case 1:
                sort = " ORDER BY title.purchase_dt DESC, title.search_title_kn ASC, title.title_id ASC ";
                break;
            case 2:
                sort = " ORDER BY title.search_title_kn ASC, title.purchase_dt DESC, title.title_id ASC ";
                break;
            case 3:
                sort = " ORDER BY title.search_author_kn ASC, title.search_title_kn ASC, title.title_id ASC ";
                break;
            case 4:
                // "open_dt IS NULL" sorts false (0) before true (1), so titles with an open date
                // come first, newest first, and titles without one come last.
                sort = " ORDER BY purchased.open_dt IS NULL , purchased.open_dt DESC, title.search_title_kn ASC, title.title_id ASC ";
                break;
            case 5:
                sort = " ORDER BY title.purchase_dt DESC, title.search_title_kn ASC, title.title_id ASC ";
                break;
            default:
                break;
        }

        // Any sort type outside 0 to 5 leaves listQuery null.
        switch (sortType)
        {
            // The case 0 query never appends sb, so genre, status and shelf filters are ignored
            // and callers must pass no bind arguments for it, which queryTitles and
            // queryShelfTitles do. It joins on all content_type 2 rows without the binb_dl_flg
            // condition and has no purchased, chapter or read columns.
            case 0:
                // 最終閲覧日順は絞込み条件を使わない
                listQuery = " SELECT title.*, content.content_num, content.unread_num FROM local_downloaded_title_table AS title,"
                        + " ( SELECT content.title_id, count(*)AS content_num, SUM(case when IFNULL(content.reading_dt, '') = '' then 1 else 0 end) AS unread_num, MAX(content.reading_dt) AS last_read_dt"
                        + " FROM local_downloaded_content_table AS content WHERE content.content_type=2 GROUP BY content.title_id)content "
                        + " WHERE title.title_id = content.title_id"
                        + sort;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // INNER JOINs keep only titles that have at least one content row with
                // content_type 2 and binb_dl_flg 1 and a purchased-title row; the LEFT JOINs keep
                // titles that lack a max-chapter or read-history row, giving nulls there.
                // unread_num counts content rows whose reading_dt is null or empty, and read_num
                // counts history rows whose reading_flg is not null.
                listQuery = " SELECT title.*, content.content_num, content.unread_num, read.read_num, chapter.max_chapter, purchased.bookshelf_id, purchased.title_nm, purchased.author_nm, purchased.large_genre_nm, purchased.publisher_nm, purchased.magazine_nm, purchased.series_nm, purchased.purchase_max_content_id, purchased.volume_contents_num, purchased.story_contents_num"
                        + " FROM local_downloaded_title_table AS title"
                        + " INNER JOIN ( SELECT content.title_id, count(*)AS content_num, sum(case when IFNULL(content.reading_dt, '') = '' then 1 else 0 end) AS unread_num FROM local_downloaded_content_table AS content WHERE content.content_type=2 AND content.binb_dl_flg=1 GROUP BY content.title_id)content "
                        + " ON title.title_id = content.title_id"
                        + " INNER JOIN local_purchased_title_table AS purchased ON purchased.title_id=title.title_id"
                        + " LEFT JOIN local_max_chapter_table AS chapter ON title.title_id=chapter.title_id"
                        + " LEFT JOIN ( SELECT title_id, COUNT (title_id)  AS read_num FROM local_read_history_content_table WHERE reading_flg IS NOT NULL  GROUP BY title_id) AS read ON read.title_id=title.title_id"
                        + sb.toString() + sort;
                break;

            default:
                break;
        };

        return listQuery;
    }

    /**
     * title_idが一致するタイトル情報を削除
     * 
     */
    public boolean deleteTitle(final String titleId)
    {
        // Deleting an id that has no row still returns true; a database error throws ExceptionBase
        // instead of returning false.
        try
        {
            mDataBase.execSQL(" DELETE  FROM local_downloaded_title_table WHERE title_id = ?", new String[] { titleId });
            return true;
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("ダウンロード済みタイトルを削除します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * 条件ごとのレコードを取得
     * 
     * @param titleId
     *            タイトルID
     * @return ContentTitleInfo コンテンツタイトル情報
     */
    public ContentTitleInfo getTitle(final String titleId)
    {
        Cursor cursor = null;
        ContentTitleInfo titleInfo = null;
        try
        {
            // Bound by title_id, the primary key, so at most one row comes back and the loop sets
            // titleInfo once; with no row the method returns null.
            cursor = mDataBase.rawQuery(" SELECT * FROM local_downloaded_title_table WHERE title_id = ?", new String[] { titleId });
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    titleInfo = new ContentTitleInfo();
                    titleInfo.setTitleId(CursorReader.getString(cursor, "title_id"));
                    titleInfo.setTitleNm(CursorReader.getString(cursor, "title_nm"));
                    titleInfo.setTitleInitialLine(CursorReader.getString(cursor, "title_initial_line"));
                    titleInfo.setTitleInitial(CursorReader.getString(cursor, "title_initial"));
                    titleInfo.setThumb(CursorReader.getString(cursor, "thumbnail_url"));
                    titleInfo.setAuthorNm(CursorReader.getString(cursor, "author_nm"));
                    titleInfo.setAuthorInitialLine(CursorReader.getString(cursor, "author_initial_line"));
                    titleInfo.setAuthorInitial(CursorReader.getString(cursor, "author_initial"));
                    titleInfo.setDlLimitDt(CursorReader.getString(cursor, "dl_limit_dt"));
                    // content_num and unread_num are not columns of this table, so what these two
                    // reads give depends on CursorReader's handling of a missing column.
                    titleInfo.setDispFlg(CursorReader.getInt(cursor, "disp_flg"));
                    titleInfo.setContentNum(CursorReader.getInt(cursor, "content_num"));
                    titleInfo.setUnReadNum(CursorReader.getInt(cursor, "unread_num"));
                }
            }
        } catch (SQLiteException e) {
            AppLogger.logVerbose("\u6307\u5b9a\u3057\u305f\u30bf\u30a4\u30c8\u30ebID\u306e\u30bf\u30a4\u30c8\u30eb\u60c5\u5831\u3092\u53d6\u5f97\u3057\u307e\u3059:\u4f8b\u5916\u51e6\u7406");
            // Lookup failures are rethrown as ExceptionBase rather than returned as null, so null
            // here always means no row.
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        } finally {
            closeCursor(cursor);
        }
        return titleInfo;
    }
    
    /**
     * 指定した絞込みとソートに応じたタイトルデータを取得する。
     * 絞込みは未読・未購入・商品区分。
     * @param searchStatus  ステータスフィルタ（{未読, 未購入}）
     * @param searchGenre   商品区分フィルタ
     * @param sortType      ソート種別（0:最終閲覧日順、1:購入日順、2:商品名順、3:著者順、4:登場日順、5:購入日順）
     * @return タイトル情報のリスト（取得に失敗した場合はnull）
     */
    public ArrayList queryTitles(final boolean[] searchStatus, final ArrayList searchGenre, final int sortType)
    {
        Cursor cursor = null;
        ArrayList titles = null;
        // Filters apply to sort types 1 to 5; for type 0 they are not in the SQL.
        final String sqlQuery = buildFilteredQuery(searchStatus, searchGenre, sortType);
        try
        {
            // Type 0 gets no bind arguments because its SQL has no placeholders; the other types
            // get exactly one per genre, in the order buildQuery wrote them.
            cursor = mDataBase.rawQuery(sqlQuery, sortType == 0 ? null : genreArgs(searchGenre));
            titles = readTitleInfos(cursor);
        }
        catch (SQLiteException e)
        {
            AppLogger.logError(e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }
        // Null only when the query threw, which is logged; no rows give an empty list.
        return titles;
    }

    /**
     * 指定した絞込み・棚・ソートに応じたタイトルデータを取得する。
     * @return タイトル情報のリスト（取得に失敗した場合はnull）
     */
    public ArrayList queryShelfTitles(final boolean[] searchStatus, final ArrayList searchGenre, final int bookshelfId, final int sortType)
    {
        Cursor cursor = null;
        ArrayList titles = null;
        // Same as queryTitles but passes the shelf id through, where -999 means no shelf
        // condition.
        final String sqlQuery = buildQuery(searchStatus, searchGenre, bookshelfId, sortType);
        try
        {
            cursor = mDataBase.rawQuery(sqlQuery, sortType == 0 ? null : genreArgs(searchGenre));
            titles = readTitleInfos(cursor);
        }
        catch (SQLiteException e)
        {
            AppLogger.logError(e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }
        return titles;
    }

    /**
     * デバイスに保持している全てのデータを別スレッドで取得
     */
    public void loadTitlesAsync(final int sortType, final DatabaseManager.SearchListener searchListener)
    {
        // Each call starts a new thread, and the listener is called on that thread, not the
        // caller's.
        new Thread(() -> loadTitles(sortType, searchListener)).start();
    }
    
    public int getTitleCount()
    {
        Cursor cursor = null;
        try
        {
            // Counts by loading every row and taking the cursor size; an empty table returns 0
            // through the fall-through below.
            cursor = mDataBase.rawQuery(" SELECT * FROM local_downloaded_title_table", new String[] {});
            if (cursor != null && cursor.getCount() > 0)
            {
                return cursor.getCount();
            }
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("タイトルのダウンロード数を取得します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
        finally
        {
            closeCursor(cursor);
        }
        return 0;
    }

    public long insertTitle(final ContentValues cv)
    {
        // Returns SQLiteDatabase.insert's row id, -1 when the insert fails (for example a
        // duplicate title_id), without throwing.
        return mDataBase.insert("local_downloaded_title_table", null, cv);
    }

    public Uri insertTitleFromResponse(Context context, GetTitleResponse response, String thumbnailImgUrl)
    {
        ContentValues cv = new ContentValues();
        // The row goes through the content resolver at the URI below rather than through
        // mDataBase, and the values carry a table_name entry alongside the column values.
        cv.put("table_name", "local_downloaded_title_table");
        cv.put("title_id", response.getTitleId());
        cv.put("title_nm", response.getTitleNm());
        // Search and sort columns hold AppUtils.normalizeText forms of the name and reading, the
        // same normalization normalizeTitleData checks later.
        cv.put("search_title_nm", AppUtils.normalizeText(response.getTitleNm()));
        cv.put("title_kn", response.getTitleKn());
        cv.put("search_title_kn", AppUtils.normalizeText( response.getTitleKn()));
        cv.put("title_initial_line", response.getTitleInitialLine());
        cv.put("title_initial", response.getTitleInitial());
        cv.put("thumbnail_url", thumbnailImgUrl);
        cv.put("author_nm", response.getAuthorNm());
        cv.put("search_author_nm", AppUtils.normalizeText( response.getAuthorNm()));
        cv.put("author_kn", response.getAuthorKn());
        cv.put("search_author_kn", AppUtils.normalizeText( response.getAuthorKn()));
        cv.put("author_initial_line", response.getAuthorInitialLine());
        cv.put("author_initial", response.getAuthorInitial());
        cv.put("purchase_dt", response.getPurchaseDt());
        // disp_flg is NOT NULL in the schema, so it is always set here.
        cv.put("disp_flg", Integer.valueOf(response.getDispFlg()));
        cv.put("dl_limit_dt", response.getDlLimitDt());
        Uri mUri = Uri.parse("content://jp.co.solrodex.cmoatab.download.provider");
        return context.getContentResolver().insert(mUri, cv);
    }

    public boolean isTitleDownloaded(String titleId)
    {
        Cursor cursor = null;
        try
        {
            // Only existence is checked; the first matching row is enough.
            cursor = mDataBase.rawQuery(" SELECT title_id FROM local_downloaded_title_table WHERE title_id = ?", new String[] { titleId });
            if (cursor != null && cursor.getCount() > 0)
            {
                return true;
            }
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("指定のダウンロード済みタイトルが存在するか確認します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
        finally
        {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * タイトルの検索処理
     * 保持しているValueのいずれかに 検索ワードが含まれているタイトルだけを取得
     *
     * @param searchWord
     *            検索ワード
     */
    public void searchTitlesAsync(final String searchWord, final boolean[] searchStatus, final ArrayList searchGenre, final int sortType, final DatabaseManager.SearchListener searchListener)
    {
        new Thread(() -> searchTitles(searchGenre, searchStatus, sortType, searchWord, searchListener)).start();
    }

    /**
     * タイトルの検索処理
     * 保持しているValueのいずれかに 検索ワードが含まれているタイトルだけを取得
     *
     * @param searchWord
     *            検索ワード
     */
    private void searchTitles( final ArrayList searchGenre, final boolean[] searchStatus, final int sortType, final String searchWord, final DatabaseManager.SearchListener searchListener )
    {
        // Same genre and status clauses as buildQuery, minus the shelf filter; they are appended
        // after the text-match condition so their placeholders follow the four search-word ones.
        StringBuilder searchGenreSb = new StringBuilder();
        if ( searchGenre != null && searchGenre.size() > 0 )
        {
            searchGenreSb.append(" AND (");
            searchGenreSb.append("purchased.large_genre_nm LIKE ?");
            for ( int i = 1; i < searchGenre.size(); i++ )
            {
                searchGenreSb.append(" OR purchased.large_genre_nm LIKE ?");
            }
            searchGenreSb.append(")");
        }
        // ステータスの絞込みに応じた条件

        if ( searchStatus != null && searchStatus.length > 1 )
        {
            if ( searchStatus[0] )
            {
                searchGenreSb.append(" AND ( IFNULL (purchased.volume_contents_num, 0)  +  IFNULL (purchased.unread_num, 0)) >  IFNULL (read.read_num, 0)");
            }
            if ( searchStatus[1] )
            {
                searchGenreSb.append(" AND  IFNULL (purchased.purchase_max_content_id, 0) <  IFNULL (chapter.max_chapter, 0)");
            }
        }
        String order = sortOrder(sortType);
        // The join list matches buildQuery's types 1 to 5, so search results carry the same
        // columns and badge inputs as the listings.
        String sqlQuery = " SELECT title.*, content.content_num, content.unread_num, read.read_num, chapter.max_chapter, purchased.bookshelf_id, purchased.title_nm, purchased.author_nm, purchased.large_genre_nm, purchased.publisher_nm, purchased.magazine_nm, purchased.series_nm, purchased.purchase_max_content_id, purchased.volume_contents_num, purchased.story_contents_num"
              + " FROM local_downloaded_title_table AS title"
              + " INNER JOIN ( SELECT content.title_id, COUNT (*) AS content_num, SUM ( CASE  WHEN IFNULL(content.reading_dt, '')= ''  THEN 1 ELSE 0 END ) AS unread_num FROM local_downloaded_content_table AS content WHERE content.content_type=2 AND content.binb_dl_flg=1 GROUP BY content.title_id)content ON title.title_id=content.title_id"
              + " INNER JOIN local_purchased_title_table AS purchased ON purchased.title_id=title.title_id"
              + " LEFT JOIN local_max_chapter_table AS chapter ON title.title_id=chapter.title_id"
              + " LEFT JOIN ( SELECT title_id, COUNT (title_id)  AS read_num FROM local_read_history_content_table WHERE reading_flg IS NOT NULL  GROUP BY title_id) AS read ON read.title_id=title.title_id"
              + " WHERE (title.search_title_nm LIKE '%' || ? || '%' ESCAPE '^'" + " OR title.search_title_kn LIKE '%' || ? || '%' ESCAPE '^'" + " OR title.search_author_nm LIKE '%' || ? || '%' ESCAPE '^'" + " OR title.search_author_kn LIKE '%' || ? || '%' ESCAPE '^')"

              + searchGenreSb + order;
        // 検索ワードはバインド変数で渡す
        final String word = String.valueOf(searchWord);
        final String[] genres = genreArgs(searchGenre);
        // Argument order follows the SQL: the four search-word slots first, then one slot per
        // genre; e.g. two genres give an array of six with the genres at indexes 4 and 5.
        final String[] args = new String[4 + (genres == null ? 0 : genres.length)];
        args[0] = word;
        args[1] = word;
        args[2] = word;
        args[3] = word;
        if (genres != null)
        {
            System.arraycopy(genres, 0, args, 4, genres.length);
        }
        
       Cursor cursor = null;
       ArrayList titles = null;
       try {
           cursor = mDataBase.rawQuery(sqlQuery, args);
           titles = readTitleInfos(cursor);
       } catch (SQLiteException e) {
           AppLogger.logError(e.toString());
       } finally {
           closeCursor(cursor);
       }
       // A query error reports completion without items; otherwise one page with every result is
       // reported, with 0 as its sort-type argument whatever sortType was.
       if( titles != null && searchListener != null )
       {
           searchListener.onSearchItem(0, 0, titles.size(), 0, titles.size(), true, titles);
       }
       else if( searchListener != null )
       {
           searchListener.onSearchComplete();
       }
    }

    /**
     * タイトルIDが一致するタイトル情報を検索キーワードを更新
     *
     * @param contentTitleInfo
     *            コンテンツのタイトル情報
     */
    public void updateSearchKeywords(final ContentTitleInfo contentTitleInfo)
    {
        try
        {
            // Bind order is the six SET values and then title_id for the WHERE; a title with no
            // row updates nothing and does not throw.
            mDataBase.execSQL(" UPDATE local_downloaded_title_table SET title_nm = ?, author_nm = ?, search_title_nm = ?, search_title_kn = ?, search_author_nm = ?, search_author_kn = ? WHERE title_id = ?", new String[] { contentTitleInfo.getTitleNm(), contentTitleInfo.getAuthorNm(), contentTitleInfo.getSearchTitleNm(), contentTitleInfo.getSearchTitleKn(),
                    contentTitleInfo.getSearchAuthorNm(), contentTitleInfo.getSearchAuthorKn(), contentTitleInfo.getTitleId() });
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("検索キーワードを更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * titleIdに一致するtitleのサムネイル画像URLを指定したURLに更新
     *
     * @param titleId
     *            タイトルID
     * @param thumbnailUrl
     *            サムネイル画像URL
     * @return なし
     */
    public void updateThumbnail(final String titleId, final String thumbnailUrl)
    {
        try
        {
            // Replaces only the thumbnail; a titleId with no row is a silent no-op.
            mDataBase.execSQL(" UPDATE local_downloaded_title_table SET thumbnail_url = ? WHERE title_id = ?", new String[] { thumbnailUrl, titleId });
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("サムネイルのURLを更新します:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    /**
     * titleIdに一致するtitleのサムネイル画像URLを、
     * content_idが一番若いコンテンツのサムネイル画像URLに更新
     *
     * @param titleId
     *            タイトルID
     * @return なし
     */
    public void updateThumbnailFromFirstContent(final String titleId)
    {
        try
        {
            // The subquery takes the thumbnail of the title's content row with the smallest
            // content_id; if the title has no content rows it yields NULL and thumbnail_url
            // becomes NULL. The same id is bound twice, once for the subquery and once for the
            // outer WHERE.
            mDataBase.execSQL(" UPDATE local_downloaded_title_table SET thumbnail_url=("
                            + " SELECT thumbnail_url FROM local_downloaded_content_table WHERE title_id=? ORDER BY content_id ASC " + " LIMIT 0,1) WHERE title_id=?",
                    new String[] { titleId, titleId });
        }
        catch (SQLiteException e)
        {
            AppLogger.logVerbose("サムネイルのURLを所持コンテンツの先頭巻のサムネイルに更新:例外処理");
            throw new ExceptionBase(1, "AA", "SQL", "1001");
        }
    }

    public boolean normalizeTitleData(Context context)
    {
        try {
            // Reads the titles through the sort type 2 query, so only titles passing its joins are
            // visited.
            ArrayList titles = queryTitles(null, null, 2);
            // Returns true only when there is nothing to process; every other path, including
            // caught errors, ends with false.
            if (null == titles || titles.size() == 0) {
                return true;
            }
            Iterator it = titles.iterator();
            while (it.hasNext()) {
                boolean needUpdate;
                ContentTitleInfo ti = (ContentTitleInfo) it.next();
                needUpdate = false;
                String titleNm = ti.getTitleNm();
                String conv_titleNm = TextNormalizer.normalize(titleNm);
                // A null name is skipped; a changed name is stored in normalized form and flags
                // the row for update.
                if (titleNm != null && !titleNm.equals(conv_titleNm)) {
                    ti.setTitleNm(conv_titleNm);
                    needUpdate = true;
                }
                String authorNm = ti.getAuthorNm();
                String conv_authorNm = TextNormalizer.normalize(authorNm);
                if (authorNm != null && !authorNm.equals(conv_authorNm)) {
                    ti.setAuthorNm(conv_authorNm);
                    needUpdate = true;
                }
                String searchTitleNm = ti.getSearchTitleNm();
                String searchTitleKn = ti.getSearchTitleKn();
                String conv_SearchTitleNm = AppUtils.normalizeText(searchTitleNm);
                String conv_SearchTitleKn = AppUtils.normalizeText(searchTitleKn);
                // The two title search fields are checked and written as a pair, so if either one
                // differs from its normalized form both are replaced.
                if (!searchTitleNm.equals(conv_SearchTitleNm) || !searchTitleKn.equals(conv_SearchTitleKn)) {
                    ti.setSearchTitleNm(conv_SearchTitleNm);
                    ti.setSearchTitleKn(conv_SearchTitleKn);
                    needUpdate = true;
                }
                String searchAuthorNm = ti.getSearchAuthorNm();
                String searchAuthorKn = ti.getSearchAuthorKn();
                String conv_searchAuthorNm = AppUtils.normalizeText(searchAuthorNm);
                String conv_searchAuthorKn = AppUtils.normalizeText(searchAuthorKn);
                if (!searchAuthorNm.equals(conv_searchAuthorNm) || !searchAuthorKn.equals(conv_searchAuthorKn)) {
                    ti.setSearchAuthorNm(conv_searchAuthorNm);
                    ti.setSearchAuthorKn(conv_searchAuthorKn);
                    needUpdate = true;
                }
                // One UPDATE per changed title; unchanged titles are not written, but
                // updateVersion2 below still runs for every title visited.
                if (needUpdate) {
                    updateSearchKeywords(ti);
                }
                DaoFactory.getInstance(context).getDlContentTableAccess(context).updateVersion2(ti.getTitleId());
            }
        }catch (ExceptionBase base){
            AppLogger.logError(base.getErrorCode());
        }catch (Exception e){
            AppLogger.logError(e.toString());
        }
        return false;
    }


}
