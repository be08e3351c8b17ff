/*
 * Keeps a local SQLite table of trial contents, one row per content ID, which the constructor
 * creates on first use. insertTitles flattens each SampleTitleInfo into rows that repeat the
 * title's ID, names, format and display flag beside each content's own fields; loadContentsAsync
 * and getContent turn rows back into SampleContentInfo. Each row also carries a local content
 * path, written empty on insert, set by updateContentPath, read by getContentPath, and counted or
 * blanked by the two methods that compare it with a fixed directory under external storage. Each
 * query method except loadContentsAsync logs a SQLiteException and throws ExceptionBase;
 * loadContentsAsync reports through its listener instead.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.util.ArrayList;

import dbutil.CursorReader;
import jp.co.solrodex.cmoatab.api.info.SampleContentInfo;
import jp.co.solrodex.cmoatab.api.info.SampleTitleInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import app.util.AppLogger;
import app.data.DatabaseManager.SearchListener;

/**
 * お試しコンテンツテーブルアクセスクラス
 *
 */
class TrialContentTable extends TableAccessBase {

	/**
	 * テーブル名
	 */
	private static final String TABLE_NAME = "local_trial_table";

	/**
	 * カラム名:タイトルID
	 */
	private static final String COL_CATEGORY_ID = "title_id";

	/**
	 * カラム名:コンテンツID
	 */
	private static final String COL_CONTENT_ID = "content_id";

	/**
	 * カラム名:連載作品タイプ
	 */
	private static final String COL_CONTENT_TYPE = "content_type";

	/**
	 * カラム名:書籍形式
	 */
	private static final String COL_BOOK_FORMAT = "book_format_id";

	/**
	 * カラム名:作品名
	 */
	private static final String COL_TITLE_NAME = "title_nm";

	/**
	 * カラム名:作品名読み
	 */
	private static final String COL_TITLE_KANA = "titile_kn";

	/**
	 * カラム名:サムネイル
	 */
	private static final String COL_THUMBNAIL = "thumbnail_url";

	/**
	 * カラム名:表示フラグ
	 */
	private static final String COL_DISP_FLAG = "disp_flg";

	/**
	 * カラム名:シーケンス
	 */
	private static final String COL_SEQUENCE = "sequence";

	/**
	 * カラム名:サブタイトル
	 */
	private static final String COL_SUBTITLE = "subtitle";

	/**
	 * カラム名:コンテンツパス
	 */
	private static final String COL_CONTENT_PATH = "content_path";


	/**
	 * コンストラクタ
	 *
	 * @param database
	 *            データベース
	 */
	public TrialContentTable( SQLiteDatabase database ) {
		
		// スーパークラスのコンストラクタ
		super( database, TABLE_NAME );

		// テーブルが存在しない場合、テーブル新規作成
		if( !isExistsTable() ) {

			// content_id is the primary key, so the INSERT OR REPLACE in insertTitles overwrites
			// any earlier row with the same content ID, and getContent and the path methods find
			// at most one row. Only title name, kana, thumbnail, subtitle and path may be NULL.
			String sql = " CREATE TABLE " +
					TABLE_NAME + "(" +
					COL_CATEGORY_ID + " TEXT  NOT NULL " + "," + 
					COL_CONTENT_ID + " TEXT  PRIMARY KEY  NOT NULL " + "," + 
					COL_CONTENT_TYPE + " INTEGER  NOT NULL " + "," + 
					COL_BOOK_FORMAT + " TEXT  NOT NULL " + "," + 
					COL_TITLE_NAME + " TEXT " + "," + 
					COL_TITLE_KANA + " TEXT " + "," + 
					COL_THUMBNAIL + " TEXT " + "," + 
					COL_DISP_FLAG + " INTEGER  NOT NULL " + "," + 
					COL_SEQUENCE + " INTEGER  NOT NULL " + "," + 
					COL_SUBTITLE + " TEXT" + "," +
					COL_CONTENT_PATH + " TEXT" + ")";

			database.execSQL( sql );
		}
	}

	/**
	 * お試しコンテンツが存在するかどうかを取得します。
	 * @return
	 * 		ある場合はtrue
	 * 		ない場合はfalse
	 * 		
	 */
	public boolean hasContents(){

		// エラーフラグ
		boolean isException = false;	
		
		// クエリ
		Cursor cursor = null;
		String sql = " SELECT " +
				COL_CONTENT_ID +
				" FROM " +
				TABLE_NAME;

		try{

			cursor  = mDataBase.rawQuery( sql , null );
			// Only whether a row exists matters, so just the key column is selected; true is
			// returned as soon as the cursor reports one or more rows, and the finally block still
			// closes it.
			if( cursor != null && cursor.getCount() > 0 ){
				return true;	
			}
		}catch( SQLiteException e ){
			
			// ログ出力
			AppLogger.logError( e.toString() );
			AppLogger.logDebug( "お試しコンテンツが存在するかどうかを取得します:例外処理" );
			
			// フラグを処理
			isException = true;
		}finally{

			// カーソルを閉じる
			closeCursor( cursor );
		}
		
		// 例外発生時
		if( isException ){
			// The throw comes after the finally block has closed the cursor; an empty table or a
			// null cursor falls through to false below.
			throw new ExceptionBase( 1 , "AA" , "SQL" , "1001" );
		}
		return false;
	}
	

	/**
	 * お試しコンテンツを作品ID単位で登録します。
	 * @param titleList
	 * 		お試し作品情報リスト
	 */
	public boolean insertTitles( final ArrayList<SampleTitleInfo> titleList ){


		// コネクションを取得
		begin();		
		
		// クエリ
		String sql = "";
		
		// All rows are written between begin() and end(). commit() is reached only when every
		// INSERT succeeds; on a SQLiteException it is skipped, end() still runs in finally, and
		// ExceptionBase goes to the caller. An empty titleList commits with nothing written and
		// still returns true.
		try{
			
			// 作品ごとに処理
			for( int i = 0 ; i < titleList.size() ; i++ ){
				
				SampleTitleInfo titleInfo = titleList.get( i );
				
				// 作品単位にコンテンツの値を収得
				String titleID = titleInfo.getTitleId();
				String titleName = titleInfo.getTitleNm();
				String titleKana = titleInfo.getTitleKn();
				// The display flag and book format are read once per title and turned into text,
				// because execSQL binds every value as a String; they are repeated in each content
				// row of that title.
				String dispFlg = String.valueOf( titleInfo.getDispFlg() );
				String bookFormat = String.valueOf( titleInfo.getBookFormatId() );

				// コンテンツを取得
				ArrayList<SampleContentInfo> contentsList = titleInfo.getContents();
				
				// コンテンツごとに処理
				for( int j = 0 ; j < contentsList.size() ; j++ ){
					
					// コンテンツ単位の値を設定
					SampleContentInfo contentInfo = contentsList.get( j );
					String sequence = String.valueOf( contentInfo.getSequence() );
					String contentID = contentInfo.getContentId();
					String subTitle = contentInfo.getSubTitle();
					String type = String.valueOf( contentInfo.getContentType() );
					String thumb = contentInfo.getThumb();
					
					// クエリを発行
					sql =
							" INSERT  OR  REPLACE " +
									" INTO " + TABLE_NAME + "(" +
									TrialContentTable.COL_CATEGORY_ID +  ", " +
									TrialContentTable.COL_CONTENT_ID +  ", " +
									TrialContentTable.COL_CONTENT_TYPE +  ", " +
									TrialContentTable.COL_BOOK_FORMAT +  ", " +
									TrialContentTable.COL_TITLE_NAME +  ", " +
									TrialContentTable.COL_TITLE_KANA +  ", " +
									TrialContentTable.COL_THUMBNAIL +  ", " +
									TrialContentTable.COL_DISP_FLAG +  ", " +
									TrialContentTable.COL_SEQUENCE +  ", " +
									TrialContentTable.COL_SUBTITLE + 
									", " +
									TrialContentTable.COL_CONTENT_PATH + 
									")"+
									" VALUES  (?,?,?,?,?,?,?,?,?,?,'')";
					
					// content_path is the literal '' rather than a bound value, so re-registering
					// an existing content ID replaces its row and resets any path stored by
					// updateContentPath to empty. The ten bound values follow the column order
					// listed above.
					mDataBase.execSQL( sql , new String[]{
							titleID,
							contentID,
							type,
							bookFormat,
							titleName,
							titleKana,
							thumb,
							dispFlg,
							sequence,
							subTitle
					});
				}
			}
			
			// コミット
			commit();
		}catch( SQLiteException e ){
			
			// ログ出力
			AppLogger.logDebug( "お試し版作品(複数)をデータベースに追加します:例外処理" );
			
			// 例外スロー
			throw new ExceptionBase( 1 , "AA" , "SQL" , "1001" );
			
		}finally{
			
			// クローズ
			end();
			closeCursor( null );		
		}
		return true;
	}
	

	/**
	 * お試しコンテンツを非同期で読み込みます。
	 * @param nom
	 * 		取得件数(0以下の場合は全件)
	 * @param listener
	 * 		インターフェース
	 */
	public void loadContentsAsync(
			final int nom,
			final SearchListener listener ){


		// The query runs on a new thread, and the listener is called on that thread, not on the
		// caller's; the method returns right after start().
		final Thread trialThread = new Thread( new Runnable() {
			@Override
			public void run() {	
				
				// コンテンツリスト
				ArrayList<SampleContentInfo> contentsList = new ArrayList<SampleContentInfo>();

				// 基本のシーケンス文
				String sql = " SELECT * FROM " + TABLE_NAME + " ORDER BY " + TrialContentTable.COL_SEQUENCE + " ASC ";
						
				// A positive nom caps the rows. For example, nom = 5 yields "... ORDER BY sequence
				// ASC  LIMIT 5", the five lowest sequences; 0 or less leaves the query unlimited.
				if( nom > 0 ){
					sql = sql + " LIMIT " + nom;	
				} 
				
				Cursor cursor = null;
				try{
					
					// クエリを生成
					cursor  = mDataBase.rawQuery( sql , null );
					if( cursor != null && cursor.getCount() > 0 ){
						
						while( cursor.moveToNext() ){
							
							// お試しコンテンツ
							SampleContentInfo content = new SampleContentInfo();
							// Each row becomes one SampleContentInfo in ascending sequence order,
							// with every column copied, including the title-level fields that
							// insertTitles repeated per row.
							content.setTitleId( CursorReader.getString( cursor , COL_CATEGORY_ID ) );
							content.setContentId( CursorReader.getString( cursor , COL_CONTENT_ID ) );
							content.setContentType( CursorReader.getInt( cursor , COL_CONTENT_TYPE ) );
							content.setBookFormatId( CursorReader.getInt( cursor , COL_BOOK_FORMAT ) );
							content.setTitleName( CursorReader.getString( cursor , COL_TITLE_NAME ) );
							content.setTitleKana( CursorReader.getString( cursor , COL_TITLE_KANA ) );
							content.setThumb( CursorReader.getString( cursor , COL_THUMBNAIL ) );
							content.setDispFlg( CursorReader.getInt( cursor , COL_DISP_FLAG ) );
							content.setSequence( CursorReader.getInt( cursor , COL_SEQUENCE ) );
							content.setSubTitle( CursorReader.getString( cursor , COL_SUBTITLE ) );
							content.setContentPath( CursorReader.getString( cursor , COL_CONTENT_PATH ) );
							contentsList.add( content );
						}
					}
				}catch( SQLiteException e ){

					// ログに表示
					AppLogger.logError( e.toString() );
					
					// リストを無効にする
					contentsList  = null;
				}finally{
					closeCursor( cursor );				
				}
				
				// リストが存在する
				if( contentsList != null && listener != null ){
						
					// インターフェース結果を通知 
					listener.onSearchItem( 0 , 0 ,
							contentsList.size() , 0 , 
							contentsList.size() , true ,
							contentsList);
				}else{

					// 終了
					if( listener != null ){
						// onSearchComplete is reached only when a SQLiteException set the list to
						// null. A successful query, even one with no rows, goes to onSearchItem
						// with the list size in both count arguments.
						listener.onSearchComplete();
					}
				}
			}
		});

		// スレッドを開始
		trialThread.start();
	}

	/**
	 * お試しタイトル情報を取得します。
	 * @param contentID
	 * 		お試しコンテンツID
	 * @return
	 * 		このお試しコンテンツID情報
	 */
	public SampleContentInfo getContent( String contentID ){

		// エラーフラグ
		boolean isException = false;	
		
		// クエリ
		Cursor cursor = null;
		String sql = " SELECT * FROM " +
				TABLE_NAME +
				" WHERE " + COL_CONTENT_ID + " = ?";

		SampleContentInfo content = null;
		try{

			// クエリ発行
			cursor  = mDataBase.rawQuery( sql , new String[]{ contentID } );
			if( cursor != null && cursor.getCount() > 0 ){
				
				// Because content_id is the primary key, the loop sees at most one row; null is
				// returned when no row matches.
				while( cursor.moveToNext() ){
				
					// お試しコンテンツ
					content = new SampleContentInfo();
					content.setTitleId( CursorReader.getString( cursor , COL_CATEGORY_ID ) );
					content.setContentId( CursorReader.getString( cursor , COL_CONTENT_ID ) );
					content.setContentType( CursorReader.getInt( cursor , COL_CONTENT_TYPE ) );
					content.setBookFormatId( CursorReader.getInt( cursor , COL_BOOK_FORMAT ) );
					content.setTitleName( CursorReader.getString( cursor , COL_TITLE_NAME ) );
					content.setTitleKana( CursorReader.getString( cursor , COL_TITLE_KANA ) );
					content.setThumb( CursorReader.getString( cursor , COL_THUMBNAIL ) );
					content.setDispFlg( CursorReader.getInt( cursor , COL_DISP_FLAG ) );
					content.setSequence( CursorReader.getInt( cursor , COL_SEQUENCE ) );
					content.setSubTitle( CursorReader.getString( cursor , COL_SUBTITLE ) );
					content.setContentPath( CursorReader.getString( cursor , COL_CONTENT_PATH ) );
				}
			}
		}catch( SQLiteException e ){
			
			// ログ出力
			AppLogger.logError( e.toString() );
			AppLogger.logDebug( "お試し版作品のコンテンツの情報を取得します:例外処理" );
			
			// フラグを処理
			isException = true;
		}finally{

			// カーソルを閉じる
			closeCursor( cursor );
		}
		
		// 例外発生時
		if( isException ){
			throw new ExceptionBase( 1 , "AA" , "SQL" , "1001" );
		}
		return content;
	}


	/**
	 * お試しコンテンツのローカルパスを更新します。
	 * @param contentID
	 * 			  お試しコンテンツコンテンツID
	 * @param path
	 * 			  ローカルパス
	 * @return
	 * 			  成功時はtrue
	 */
	public boolean updateContentPath( String contentID , String path ){

		// クエリ
		String sql = " UPDATE " +
				TABLE_NAME +
				" SET " + COL_CONTENT_PATH + " = ? " +
				" WHERE " + COL_CONTENT_ID + " = ?";

		// An UPDATE that matches no content ID changes nothing and still returns true; only a
		// SQLiteException is reported, as ExceptionBase.
		try{

			// 処理実行
			mDataBase.execSQL( sql , new String[]{ path , contentID } );
		}catch( SQLiteException e ){
			
			// ログ出力
			AppLogger.logError( e.toString() );
			AppLogger.logDebug( "お試し版作品のコンテンツパスを更新します:例外処理" );

			//例外
			throw new ExceptionBase( 1 , "AA" , "SQL" , "1001" );
		}			
		return true;
	}


	/**
	 * お試しコンテンツのローカルパスを取得します。
	 * @param contentID
	 * 		コンテンツID
	 * @return
	 * 		DBのコンテンツパス
	 */
	public String getContentPath( String contentID ){

		// パス
		String path = null;

		// クエリ
		String sql = " SELECT " +
				TrialContentTable.COL_CONTENT_PATH +
				" FROM " +
				TABLE_NAME + 
				" WHERE " + COL_CONTENT_ID + " = ?";

		Cursor cursor = null;
		try{

			cursor  = mDataBase.rawQuery( sql , new String[]{ contentID } );
			if( cursor != null && cursor.getCount() > 0 ){

				// This gives the matching row's path, the only one given the primary key. It is
				// null when the content ID is not stored, and an empty string when the row was
				// inserted and never updated.
				while( cursor.moveToNext() ){

					// パス
					path = CursorReader.getString( cursor , TrialContentTable.COL_CONTENT_PATH );	
				}
			}
		}catch( SQLiteException e ){
			
			// ログ出力
			AppLogger.logError( e.toString() );
			AppLogger.logDebug( "お試し作品版のコンテンツパスを取得します:例外処理" );
			
			//例外
			throw new ExceptionBase( 1 , "AA" , "SQL" , "1001" );
		}finally{
			closeCursor( cursor );
		}
		return path;
	}

	
	/**
	 * コンテンツ題名を取得。
	 * @param contentID
	 * 		コンテンツID
	 * @return
	 * 		DBのコンテンツタイトル
	 */
	public String getContentTitle( String contentID ){

		// タイトル
		String title = null;

		// クエリ
		String sql = " SELECT " +
				TrialContentTable.COL_TITLE_NAME +
				" FROM " +
				TABLE_NAME + 
				" WHERE " + COL_CONTENT_ID + "= ?";

		Cursor cursor = null;
		try{

			cursor  = mDataBase.rawQuery( sql , new String[]{ contentID } );
			if( cursor != null && cursor.getCount() > 0 ){

				// The value is the title_nm that insertTitles copied from the owning
				// SampleTitleInfo; it is null when the content ID has no row.
				while( cursor.moveToNext() ){

					// タイトル
					title = CursorReader.getString( cursor , TrialContentTable.COL_TITLE_NAME );	
				}
			}
		}catch( SQLiteException e ){
			
			// ログ出力
			AppLogger.logError( e.toString() );
			AppLogger.logDebug( "お試し版作品のコンテンツタイトルを取得します:例外処理" );
			
			//例外
			throw new ExceptionBase( 1 , "AA" , "SQL" , "1001" );
		}finally{
			closeCursor( cursor );
		}
		return title;
	}

	/**
	 * コンテンツパスが既定ディレクトリ以外を指しているコンテンツ数を取得します。
	 * @return
	 * 		0 : ない
	 *      １～n: 該当コンテンツ数
	 */
	public int countSdCardContents(){

		// デフォルトパス
		final String dirPath = Environment.getExternalStorageDirectory().getPath() + "/.CmoaBookShelf/";
		// The trailing % makes the directory a prefix pattern for LIKE, so a path such as
		// <external storage>/.CmoaBookShelf/abc matches and is left out of the count.
		final String sdPath = dirPath + "%";

		// クエリ
		String sql = " SELECT " +
				"  COUNT ( " + COL_CATEGORY_ID + ")  AS count" +
				" FROM " +
				TABLE_NAME + 
				" WHERE " +
				COL_CONTENT_PATH + " IS NOT ?" + " AND " +
				COL_CONTENT_PATH + " NOT LIKE ?";

		// エラーフラグ
		boolean isException = false;
		Cursor cursor = null;
		try{

			// Rows counted are those whose path is neither the empty string nor under that
			// directory. A NULL path makes NOT LIKE yield NULL, so such rows are not counted
			// either. COUNT yields a single row, so the first moveToNext returns its value.
			cursor  = mDataBase.rawQuery( sql , new String[]{ "" , sdPath } );
			if( cursor != null && cursor.getCount() > 0 ){		
				while( cursor.moveToNext() ){
				 return CursorReader.getInt( cursor , "count" );	
				}	
			}
		}catch( SQLiteException e ){

			// ログ出力
			AppLogger.logDebug( "お試し作品版でSDカードに保存されているコンテンツ数を取得します:例外処理" );
			
			//フラグを処理
			isException = true;
		}finally{
			closeCursor( cursor );
		}
		
		// 例外発生時
		if( isException ){
			throw new ExceptionBase( 1 , "AA" , "SQL" , "1001" );
		}
		// Reached only when the cursor is null or empty.
		return 0;
	}
	

	/**
	 * お試し作品コンテンツでSDカードに保存されているコンテンツパスを消去します。
	 * 
	 * @return
	 * 		成功時はtrue
	 */
	public boolean clearSdCardPaths(){

		// デフォルトパス
		final String dirPath = Environment.getExternalStorageDirectory().getPath() + "/.CmoaBookShelf/";
		// Unlike countSdCardContents there is no IS NOT '' test, so rows whose path is already
		// empty are also matched and rewritten to the same empty value.
		final String sdPath = dirPath + "%";

		// クエリ
		String sql = " UPDATE " +
				TABLE_NAME +
				" SET " +
				COL_CONTENT_PATH + "= ? " +
				" WHERE " +
				COL_CONTENT_PATH + " NOT LIKE ?";

		// エラーフラグ
		boolean isException = false;	
		try{

			// Every path that does not start with the default directory is set to '', the same
			// value insertTitles writes; rows under that directory keep their path. True is
			// returned on success; a SQLiteException throws ExceptionBase instead.
			mDataBase.execSQL( sql , new String[]{ "" ,sdPath } );
			return true;
			
		}catch( SQLiteException e ){
			
			// ログ出力
			AppLogger.logDebug( "お試し版作品でSDカードに保存されているコンテンツを削除します:例外処理" );
			AppLogger.logError( e.toString() );
			
			//フラグを処理
			isException = true;
		}
		
		// 例外発生時
		if( isException ){
			throw new ExceptionBase( 1 , "AA" , "SQL" , "1001" );
		}
		return false;
	}
}
