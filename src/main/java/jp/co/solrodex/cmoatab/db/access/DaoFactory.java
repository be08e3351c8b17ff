/*
 * Keeps one process-wide factory that hands out table access objects over two SQLite databases,
 * each object created lazily on first use. The app-wide database helper is opened in the
 * constructor. The per-user helper is created on the first request for any user-table access
 * object, using the user number stored in preferences. Each table getter creates its object once
 * under mSyncObj, wrapping a writable database from the matching helper, and returns the cached
 * object afterwards. release closes both helpers, clears the cached objects and drops the
 * singleton, so the next getInstance builds a fresh factory.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import app.util.AppLogger;
import app.cleanup.AesCipher;
import app.cleanup.StoragePaths;
import app.preferences.AppPreferences;

import jp.co.solrodex.cmoatab.exception.ExceptionBase;

/**
 * データアクセスオブジェクトファクトリクラス
 */
public class DaoFactory {

    /**
     * Passed to the helper as a bare name, whereas the user database name is combined into a full
     * path in createUserDB.
     */
    public static final String DB_NAME_APP = "CmoaBookShelf.db";
    public static final String DB_NAME_USER = "CmoaBookShelfUser.db";
    
    /** 本棚DB　　　本棚テーブルアクセスオブジェクト */
    private T_BookShelfTableAccess mBookShelfTableAccess = null;
    /** 本棚DB　　　タイトル購入テーブルアクセスオブジェクト */
    private T_PurchasedTitleTableAccess mPurchasedTitleTableAccess = null;
    /** 本棚DB　　　コンテンツ最大巻数テーブルアクセスオブジェクト */
    private T_Max_Chapter_TableAccess mMaxChapterTableAccess = null;
    /** 本棚DB　　　コンテンツテーブルアクセスオブジェクト */
    private T_ContentTableAccess mContentTableAccess = null;
    /** 本棚DB　　　購入済コンテンツテーブルアクセスオブジェクト */
    private T_PurchasedContentTableAccess mPurchasedContentTableAccess = null;
    /** 本棚DB　　　未購入コンテンツテーブルアクセスオブジェクト */
    private T_UnPurchasedContentTableAccess mUnPurchasedContentTableAccess = null;
    /** 本棚DB　　　既読中コンテンツテーブルアクセスオブジェクト */
    private T_ReadHistoryContentTableAccess mReadHistoryContentTableAccess = null;

    /** ダウンロードDB　タイトルテーブルアクセスオブジェクト */
    private T_DlTitleTableAccess mTitleTableAccess = null;
    /** ダウンロードDB　コンテンツテーブルアクセスオブジェクト */
    private T_DlContentTableAccess mDlContentTableAccess = null;
    /** ダウンロードDB　同期テーブルアクセスオブジェクト */
    private T_SyncTableAccess mSyncTableAccess = null;
    /** ダウンロードDB　サーバから取得した情報テーブルアクセスオブジェクト */
    private T_RecentTableAccess mRecentTableAccess = null;

    /** アプリ用共通DB　試し読みテーブルアクセスオブジェクト */
    private T_TrialTableAccess mTrialTableAccess = null;
    /** アプリ用共通DB　ダウンロードテーブルアクセスオブジェクト */
    private T_DownLoadTableAccess mDownLoadTableAccess = null;

    /** アプリ用共通DB　ユーザ設定テーブルアクセスオブジェクト */
    private T_UserSettingTableAccess mUserSettingTableAccess_Apl = null;

    /** 本棚DB　　　しおり挿絵情報テーブルアクセスオブジェクト */
    private T_BookmarkMarkerTableAccess mBookmarkMarkerTableAccess = null;

    /** 本棚DB　　　ユーザ設定テーブルアクセスオブジェクト */
    private T_UserSettingTableAccess mUserSettingTableAccess = null;

    /** 本棚DB　　　ダイジェスト・新刊テーブルアクセスオブジェクト */
    private T_NewTitleTableAccess mNewTitleTableAccess = null;
    /** 本棚DB　　　ダイジェスト・新刊テーブルアクセスオブジェクト */
    private T_NewContentTableAccess mNewContentTableAccess = null;

    /** アプリ用共通DBのオープンヘルパー */
    private BookShelfDatabaseHelper mAplHelper = null;
    /** ユーザ依存DBのオープンヘルパー */
    private BookShelfDatabaseHelper mUserHelper  = null;

    /** インスタンス */
    private static DaoFactory mDaoInstance;
    /**
     * Guards the lazy creation of mUserHelper and of every cached access object. getInstance locks
     * the class and release locks the instance, so neither of them takes this lock.
     */
    private final Object mSyncObj = new Object();

    /**
     * ユーザ依存DBのオープンヘルパー取得
     * @return DatabaseOpenHelper
     */
    public BookShelfDatabaseHelper getUserHelper () {
        // Returns null until one of the user-table getters has created the helper.
        return mUserHelper;
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    private DaoFactory(Context context) {

        // アプリ共通DBOpenHelper作成
        mAplHelper = new BookShelfDatabaseHelper(context, DB_NAME_APP);
    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public synchronized static DaoFactory getInstance(Context context) {

        // 未生成のとき生成
        if (null == mDaoInstance) {
            // Only the context given on this first call reaches the constructor; contexts passed
            // on later calls are ignored here.
            mDaoInstance = new DaoFactory(context);
        }

        // インスタンス返す
        return mDaoInstance;
    }

    /**
     * ユーザ依存DB作成
     * @param context コンテキスト
     * @return ユーザ依存DBオープンヘルパ
     */
    private BookShelfDatabaseHelper createUserDB(Context context){


        // The user number is read only when the user helper is first created. A later change in
        // preferences does not switch databases until release discards this factory.
        String userNumber = AppPreferences.getInstance(context.getApplicationContext()).getUserNo();

        // The path is built from the encrypted form of the user number, passed through with the
        // second argument as given, rather than from the raw value.
        String dbpath = StoragePaths.getDatabaseFilePath(
            AesCipher.encryptWithDefaultKey(userNumber, 10), DB_NAME_USER);

        AppLogger.logDebug(dbpath);

        // Unlike the app helper, this helper receives a full file path instead of a bare database
        // name.
        return new BookShelfDatabaseHelper(context, dbpath);
    }

    /**
     * リソース開放
     */
    public synchronized void release() {

        // インスタンスがあるとき開放
        if (mDaoInstance != null) {
            // Releases the singleton, not necessarily the object this was called on. Clearing the
            // reference makes the next getInstance construct a new factory, with a freshly opened
            // app helper and no user helper.
            mDaoInstance.privateRelease();
            mDaoInstance = null;
        }
    }

    /**
     * 閉じる
     */
    private void closeDatabaseOpenHelper(BookShelfDatabaseHelper dbcon) {
        try {
            // Only SQLiteException is turned into ExceptionBase with fixed codes, and other
            // runtime exceptions pass through unchanged. Either one stops privateRelease, so a
            // failure closing the app helper leaves the user helper open and the fields uncleared.
            dbcon.close();
        } catch (SQLiteException e) {
            // ログ種別、例外種別、クラスコード、レイヤコード
            throw new ExceptionBase(1,
                    "AA",
                    "RDB",
                    "1001");    
        }
    }

    /**
     * プライベートリリース
     */
    private void privateRelease() {
        // DatabaseOpenHelperの閉じる処理
        if (mAplHelper != null) {
            // The app helper is closed before the user helper.
            closeDatabaseOpenHelper(mAplHelper);
        }

        if (mUserHelper != null){
            closeDatabaseOpenHelper(mUserHelper);
        }

        // オブジェクトの開放
        mBookShelfTableAccess = null;
        // With a field cleared, its getter would build a new access object if called on this
        // object again, rather than returning the cached one.
        mPurchasedTitleTableAccess = null;
        // オブジェクトの開放：未定義だが解放する為実装
        mPurchasedContentTableAccess = null;
        mUnPurchasedContentTableAccess = null;
        mReadHistoryContentTableAccess = null;
        mTitleTableAccess = null;
        mDlContentTableAccess = null;
        mSyncTableAccess = null;
        mRecentTableAccess = null;
        // アプリ用DB
        mTrialTableAccess = null;
        mDownLoadTableAccess = null;

        mBookmarkMarkerTableAccess = null;

        mUserSettingTableAccess = null;

        mNewTitleTableAccess = null;
        mNewContentTableAccess = null;
    }

    /**
     * Shared by every user-table getter: under mSyncObj, create the user helper if it is missing,
     * then wrap its writable database and cache the result. The first user-table getter called
     * creates the helper, and a second one reuses it and builds only its own object. The context
     * matters only while the helper is being created.
     */
    public T_BookShelfTableAccess getBookShelfTableAccess(Context context) {

        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mBookShelfTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mBookShelfTableAccess = new T_BookShelfTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mBookShelfTableAccess;
    }

    public T_PurchasedTitleTableAccess getPurchasedTitleTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mPurchasedTitleTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mPurchasedTitleTableAccess = new T_PurchasedTitleTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mPurchasedTitleTableAccess;
    }

    public T_Max_Chapter_TableAccess getMaxChapterTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mMaxChapterTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mMaxChapterTableAccess = new T_Max_Chapter_TableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mMaxChapterTableAccess;
    }

    public T_ContentTableAccess getContentTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mContentTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mContentTableAccess = new T_ContentTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mContentTableAccess;
    }

    public T_PurchasedContentTableAccess getPurchasedContentTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mPurchasedContentTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mPurchasedContentTableAccess = new T_PurchasedContentTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mPurchasedContentTableAccess;
    }

    public T_UnPurchasedContentTableAccess getUnPurchasedContentTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mUnPurchasedContentTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mUnPurchasedContentTableAccess = new T_UnPurchasedContentTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mUnPurchasedContentTableAccess;
    }

    public T_ReadHistoryContentTableAccess getReadHistoryContentTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mReadHistoryContentTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                // This access object also receives the context, unlike the other user-table
                // objects.
                mReadHistoryContentTableAccess = new T_ReadHistoryContentTableAccess(mUserHelper.openWritableDatabase(), context);  
            }
        }

        return mReadHistoryContentTableAccess;
    }

    public T_DlTitleTableAccess getTitleTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mTitleTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mTitleTableAccess = new T_DlTitleTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mTitleTableAccess;
    }

    public T_DlContentTableAccess getDlContentTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mDlContentTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mDlContentTableAccess = new T_DlContentTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mDlContentTableAccess;
    }

    public T_SyncTableAccess getSyncTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mSyncTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mSyncTableAccess = new T_SyncTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mSyncTableAccess;
    }

    public T_RecentTableAccess getRecentTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mRecentTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mRecentTableAccess = new T_RecentTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mRecentTableAccess;
    }

    /**
     * App-table getters take no context, because mAplHelper exists from construction; they still
     * lock mSyncObj for the one-time creation.
     */
    public T_TrialTableAccess getTrialTableAccess() {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mTrialTableAccess) {
                mTrialTableAccess = new T_TrialTableAccess(mAplHelper.openWritableDatabase());  
            }
        }

        return mTrialTableAccess;
    }

    public T_DownLoadTableAccess getDownLoadTableAccess() {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mDownLoadTableAccess) {
                mDownLoadTableAccess = new T_DownLoadTableAccess(mAplHelper.openWritableDatabase());  
            }
        }

        return mDownLoadTableAccess;
    }


    /**
     * Uses the same type as getUserSettingTableAccess, but over the app database and with its own
     * cache field, so the two calls return different objects backed by different databases.
     */
    public T_UserSettingTableAccess getUserSettingTableAccess_Apl(){

        synchronized (mSyncObj){
            //NULLの場合
            if(null == mUserSettingTableAccess_Apl){
                mUserSettingTableAccess_Apl = new T_UserSettingTableAccess(mAplHelper.openWritableDatabase());
            }
        }

        return mUserSettingTableAccess_Apl;
    }
    
    /**
     * しおり挿絵情報アクセスオブジェクト取得
     * @param context コンテキスト
     * @return しおり挿絵情報アクセスオブジェクト
     */
    public T_BookmarkMarkerTableAccess getBookmarkMarkerTableAccess(Context context){
    	// Here the user helper is ensured before the access object is checked, so every call
    	// creates the helper if it is missing, even when the access object is already cached.
    	synchronized (mSyncObj){
    		if (null == mUserHelper)
    			mUserHelper = createUserDB(context);
    		
    		if (null == mBookmarkMarkerTableAccess)
    			mBookmarkMarkerTableAccess
    				= new T_BookmarkMarkerTableAccess(mUserHelper.openWritableDatabase());
    	}
    	
    	return mBookmarkMarkerTableAccess;
    }
    
    /**
     * This user-settings object is backed by the per-user database, unlike
     * getUserSettingTableAccess_Apl.
     */
    public T_UserSettingTableAccess getUserSettingTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mUserSettingTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                mUserSettingTableAccess = new T_UserSettingTableAccess(mUserHelper.openWritableDatabase());
            }
        }

        return mUserSettingTableAccess;
    }

    public T_NewTitleTableAccess getNewTitleTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mNewTitleTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                // Each getter checks only its own field, so creating one access object does not
                // create the others.
                mNewTitleTableAccess = new T_NewTitleTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mNewTitleTableAccess;
    }

    public T_NewContentTableAccess getNewContentTableAccess(Context context) {
        // 初回生成
        synchronized (mSyncObj) {

            // NULLの場合
            if (null == mNewContentTableAccess) {
                if (mUserHelper == null){
                    mUserHelper = createUserDB(context);
                }
                // Built over the same user helper as the other user tables, so it shares that
                // helper's database connection with them.
                mNewContentTableAccess = new T_NewContentTableAccess(mUserHelper.openWritableDatabase());  
            }
        }

        return mNewContentTableAccess;
    }
}
