/*
 * Stores content-list entries of titles in a local SQLite table keyed by content ID, which the
 * constructor creates when missing. registerUnpurchasedContents writes a title's ContentsListInfo
 * entries with INSERT OR REPLACE. The two getters read entries back by content ID, or as a page
 * for one title and content type. The delete methods remove rows by title ID or empty the table.
 * SQLiteException is logged and rethrown as ExceptionBase everywhere except deleteAll, which does
 * not catch it.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import dbutil.CursorReader;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import app.util.AppLogger;

/**.
 * 未購入コンテンツ情報を収納するテーブル
 *
 */
class UnpurchasedContentTable extends TableAccessBase {

	/** テーブル名 */
	private static final String TABLE_NAME = "local_unpurchased_content_table";
	
	/** カラム名：タイトルID */
	private static final String COL_TITLE_ID = "title_id";

	/** カラム名：コンテンツID */
	private static final String COL_CONTENT_ID = "content_id";
	
	/** カラム名：コンテンツ種類 */
	private static final String COL_CONTENT_TYPE = "content_type";
	
	/** カラム名：書籍形式ID */
	private static final String COL_BOOK_FORMAT_ID = "book_format_id";
	
	/** カラム名：サムネイルurl */
	private static final String COL_THUMBNAIL_URL = "thumbnail_url";
	
	/** カラム名：表示フラグ */
	private static final String COL_DISP_FLG = "disp_flg";
	
	/** カラム名：サブタイトル */
	private static final String COL_SUBTITLE = "subtitle";
	
	/**.
	 * コンストラクタ
	 * @param database 使用するデータベースを指定します。
	 */
	public UnpurchasedContentTable( SQLiteDatabase database ) {
		super( database, TABLE_NAME );
		
		// テーブルが存在しない場合、テーブル新規作成
		if( !isExistsTable() ) {
			// content_id is the primary key, so a re-registered content replaces its old row and
			// getUnpurchasedContent finds at most one; here book_format_id is an INTEGER column.
			String sql = " CREATE TABLE " + TABLE_NAME + 
				 "(" + COL_TITLE_ID + " TEXT  NOT NULL " + "," +
				       COL_CONTENT_ID + " TEXT  NOT NULL  PRIMARY KEY " + "," +
				       COL_CONTENT_TYPE + " INTEGER  NOT NULL " + "," +
				       COL_BOOK_FORMAT_ID + " INTEGER  NOT NULL " + "," +
				       COL_THUMBNAIL_URL + " TEXT " + "," +
				       COL_DISP_FLG + " INTEGER  NOT NULL " + "," +
				       COL_SUBTITLE + " TEXT" + ")";
			database.execSQL( sql );
		}
	}
	
	
	/**.
	 * 未購入コンテンツ情報を登録します
	 * @param list コンテンツリスト
	 * @param titleID タイトルID
	 * @param bookFormatID 書籍形式ID(コンテンツに未設定の場合に使用)
	 * @param titlePurchasedFlag タイトル単位購入フラグ
	 */
	public void registerUnpurchasedContents( final ArrayList<ContentsListInfo> list, 
			final String titleID, final int bookFormatID, final int titlePurchasedFlag ) {
		
		// This method does not call begin()/commit(), so each row is written by its own execSQL. A
		// SQLiteException partway through leaves the rows already written in place, unless the
		// caller holds a transaction around this call.
		try {
			
			final int size = list.size();
			for ( int i = 0; i < size; i++ ) {
				ContentsListInfo data = list.get( i );
				
				final String sql = 
					" INSERT  OR  REPLACE " + " INTO " + UnpurchasedContentTable.TABLE_NAME + "(" +
					UnpurchasedContentTable.COL_TITLE_ID +  ", " + 
					UnpurchasedContentTable.COL_CONTENT_ID +  ", " + 
					UnpurchasedContentTable.COL_CONTENT_TYPE +  ", " + 
					UnpurchasedContentTable.COL_BOOK_FORMAT_ID +  ", " + 
					UnpurchasedContentTable.COL_THUMBNAIL_URL +  ", " + 
					UnpurchasedContentTable.COL_DISP_FLG +  ", " +
					UnpurchasedContentTable.COL_SUBTITLE + 
					")" + " VALUES " + " (?,?,?,?,?,?,?)";
				
				final String contentID = data.getContentId();
				final String contentType = String.valueOf( data.getContentType() );
				final String thumbnailURL = data.getThumb();
				final String dispFlag = String.valueOf( data.getDispFlg() );
				final String subTitle = data.getSubTitle();

				// A content's own book format wins when it is non-zero; otherwise the title-level
				// bookFormatID is stored. For example, with bookFormatID 2, a content with 0 is
				// stored as 2 and one with 5 is stored as 5.
				String bookFormat = String.valueOf( bookFormatID );
				if( data.getBookFormatId() != 0 ){
					bookFormat = String.valueOf( data.getBookFormatId() );
				}
				
				// title_id takes the titleID argument, not the content's own title ID, so every
				// row written here is filed under that title for getUnpurchasedContents and the
				// delete methods.
				mDataBase.execSQL( sql, new String[] {
						titleID, contentID, contentType, 
						bookFormat, thumbnailURL, dispFlag, 
						subTitle } );
			}
		} catch( SQLiteException e ) {
			AppLogger.logDebug( "未購入コンテンツ情報リストを登録します:例外処理" );
			throw new ExceptionBase( 1, "AA", "SQL", "1001" );
		}
	}
	
	/**.
	 * 未購入コンテンツ情報を取得します。
	 * @param contentID コンテンツID
	 * @return ContentsListInfo 未購入コンテンツ
	 */
	public ContentsListInfo getUnpurchasedContent( final String contentID ) {

		final String sql =
				" SELECT * " + " FROM " + UnpurchasedContentTable.TABLE_NAME +
				" WHERE " + UnpurchasedContentTable.COL_CONTENT_ID + "= ?";

		Cursor cursor = null;
		ContentsListInfo unpurchased = null;
		try {
			cursor = mDataBase.rawQuery( sql, new String[] { contentID } );
			// No matching row returns null at once; the finally block still closes the cursor.
			if( cursor == null || cursor.getCount() <= 0 ) {
				return null;
			}
			
			while( cursor.moveToNext() ) {
				unpurchased = new ContentsListInfo();
				unpurchased.setTitleId( CursorReader.getString( cursor, COL_TITLE_ID ) );
				unpurchased.setContentId( CursorReader.getString( cursor, COL_CONTENT_ID ) );
				unpurchased.setContentType( CursorReader.getInt( cursor, COL_CONTENT_TYPE ) );
				unpurchased.setBookFormatId( CursorReader.getInt( cursor, COL_BOOK_FORMAT_ID ) );
				unpurchased.setThumb( CursorReader.getString( cursor, COL_THUMBNAIL_URL ) );
				unpurchased.setDispFlg( CursorReader.getInt( cursor, COL_DISP_FLG ) );
				unpurchased.setSubTitle( CursorReader.getString( cursor, COL_SUBTITLE ) );
			}
			
		} catch( SQLiteException e ) {
			AppLogger.logDebug( "未購入コンテンツを要求します:例外処理" );
			throw new ExceptionBase( 1, "AA", "SQL", "1001" );
		} finally {
			closeCursor( cursor );
		}
		
		return unpurchased;
	}
	
	/**.
	 * 未購入コンテンツを取得します。
	 * @param titleID タイトルID
	 * @param contentType コンテンツ種類
	 * @param purchaseFlag 購入フラグ
	 * @param offset 取得開始位置
	 * @param pageLimit ページあたりの表示数
	 * @param titlePurchasedFlag タイトル単位購入フラグ
	 * @return ContentsInfo 表示コンテンツ
	 */
	public ArrayList<ContentsListInfo> getUnpurchasedContents(
			final String titleID, final int contentType,  final int purchaseFlag,
			final int offset, final int pageLimit, final int titlePurchasedFlag ) {

		ArrayList<ContentsListInfo> list = new ArrayList<ContentsListInfo>();
		
		// コンテンツリスト取得用SQL作成
		String sql = "";
		
		sql = " SELECT * ";
		sql += " FROM " + UnpurchasedContentTable.TABLE_NAME;
		sql += " AS purchased ";
		sql += " WHERE purchased." + COL_TITLE_ID + " = ? ";
		sql += " AND purchased." + COL_CONTENT_TYPE + " = ? ";
		// SQLite reads LIMIT a, b as offset a, count b: offset 20 with pageLimit 10 skips twenty
		// rows and returns at most ten. No ORDER BY is given, so the query itself fixes no row
		// order across pages.
		sql += " LIMIT ?, ?";
		
		Cursor cursor = null;
		try {
			
			// 引数を文字列に変換する
			String[] args = new String[] {
					String.valueOf( titleID ),
					String.valueOf( contentType ),
					String.valueOf( offset ),
					String.valueOf( pageLimit ) };
			
			cursor = mDataBase.rawQuery( sql, args );
			// An empty result returns the empty list, never null.
			if( cursor == null || cursor.getCount() <= 0 ) {
				return list;
			}
			
			while( cursor.moveToNext() ) {
				ContentsListInfo content = new ContentsListInfo();
				content.setTitleId( CursorReader.getString( cursor, COL_TITLE_ID ) );
				content.setContentId( CursorReader.getString( cursor, COL_CONTENT_ID ) );
				content.setContentType( CursorReader.getInt( cursor, COL_CONTENT_TYPE ) );
				content.setBookFormatId( CursorReader.getInt( cursor, COL_BOOK_FORMAT_ID ) );
				content.setThumb( CursorReader.getString( cursor, COL_THUMBNAIL_URL ) );
				content.setDispFlg( CursorReader.getInt( cursor, COL_DISP_FLG ) );
				content.setSubTitle( CursorReader.getString( cursor, COL_SUBTITLE ) );
				list.add( content );
			}
			
		} catch( SQLiteException e ) {
			AppLogger.logDebug( "未購入コンテンツ情報リストを取得します:例外処理" );
			throw new ExceptionBase( 1, "AA", "SQL", "1001" );
		} finally {
			closeCursor( cursor );
		}
		
		return list;
	}
	
	/**.
	 * 指定タイトルIDの未購入コンテンツ情報を削除します
	 * @param titleID タイトルID
	 */
	public void deleteUnpurchasedByTitle( final String titleID ) {
		// end() runs in finally whether or not commit() was reached; a SQLiteException skips
		// commit() and surfaces as ExceptionBase.
		begin();
		try {
			delete( UnpurchasedContentTable.COL_TITLE_ID , titleID );
			commit();
		} catch( SQLiteException e ) {
			AppLogger.logDebug( "指定タイトルIDの未購入コンテンツ情報を削除し案す:例外処理" );
			throw new ExceptionBase( 1, "AA", "SQL", "1001" );
		} finally {
			end();
		}
	}

	
	/**.
	 * 指定タイトルIDの未購入コンテンツ情報を削除します
	 * @param entityList　タイトル情報リスト
	 */
	public void deleteUnpurchasedByTitles( final ArrayList<ContentTitleInfo> entityList ) {
		
		// The deletions for all titles share one begin()/commit() span, so commit() is reached
		// only after every title's delete has run without a SQLiteException.
		begin();

		try {
			for( int i = 0; i < entityList.size(); i++ ) {
				ContentTitleInfo entity = entityList.get( i );
				delete( UnpurchasedContentTable.COL_TITLE_ID , entity.getTitleId() );
			}			
			commit();			
		} catch( SQLiteException e ) {			
			AppLogger.logDebug( "指定タイトルIDの未購入コンテンツ情報を削除し案す:例外処理" );
			throw new ExceptionBase( 1, "AA", "SQL", "1001" );			
		} finally {
			end();
		}
	}
	
	@Override public long deleteAll(){
		
		// count starts at -1, so the first delete always runs. After each pass getCount() is read
		// again, and the loop repeats until it reports 0. The returned total adds up the values
		// that delete returned on each pass.
		int allDelCount = 0;
		
		// レコードが無くなるまで全件削除を繰り返します
		for( int count = -1; count != 0; count = getCount() ){
			allDelCount += mDataBase.delete( TABLE_NAME , null , null );
		}
		return allDelCount;
	}
	
}
