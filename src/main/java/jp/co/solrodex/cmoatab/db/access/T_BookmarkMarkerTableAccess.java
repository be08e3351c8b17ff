package jp.co.solrodex.cmoatab.db.access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import model.AutoBookmark;

/**
 * Thin wrapper for bookmark marker data. Every call is forwarded unchanged to one DAO on the
 * database given at construction. DaoFactory builds it on the user-dependent database.
 */
public class T_BookmarkMarkerTableAccess {
	/** しおり挿絵情報テーブルアクセスオブジェクト */
    private T_BookmarkMarkerTableDao mDao = null;
    
    /**
     * コンストラクタ
     * @param database
     */
    T_BookmarkMarkerTableAccess(SQLiteDatabase database){
    	// Package-private constructor; obtain instances through
    	// DaoFactory.getBookmarkMarkerTableAccess.
    	mDao = new T_BookmarkMarkerTableDao(database);
    }

    /**
     * しおり挿絵情報を全削除
     * @param context コンテキスト
     * @param binbId 資料ID
     * @return 削除結果
     */
    public boolean deleteAllBookMarkMarker(Context context, String binbId){
    	return mDao.deleteAllBookMarkMarker(context, binbId);
    }
    
    /**
     * BinB用オートブックマーク取得
     * @param context　コンテキスト
     * @return　オートブックマークデータ
     */
    public AutoBookmark[] getAutoBookmarkList(Context context) {
    	return mDao.getAutoBookmarkList(context);
    }
    
    /**
     * BinBブックマークeit通信用オートブックマーク取得
     * @param context
     * @param binbId
     * @return
     */
    public String getBinBAutoBookmark(Context context, String binbId){
    	return mDao.getBinBAutoBookmark(context, binbId);
    }

    /**
     * 指定した種別のしおり挿絵情報を削除
     * @param tag　資料ID
     * @param kind しおり種別
     * @return
     */
    public boolean deleteKindBookMarkMarker(Context context, String tag, int kind){
    	// tag is the material ID, as in the other methods; kind selects which bookmark type is
    	// removed.
    	return mDao.deleteKindBookMarkMarker(context, tag, kind);
    }
    
    /**
     * BinBオートブックマーク用DB登録／更新
     * @param context
     * @param bookId
     * @param newJsonString
     * @return true：正常 false：エラー
     */
    public boolean insertOrUpdateBinBAutoBookmark(Context context,
    												String bookId, 
    												String newJsonString){
    	// Inserts when no record exists for bookId, otherwise updates it with the given JSON
    	// string.
    	return mDao.insertOrUpdateBinBAutoBookmark(context, bookId, newJsonString);
    }

    /**
     * BinBブックマークDB登録
     * @param context
     * @param binbId
     * @return true：正常 false：エラー
     */
    public boolean insertBinBBookmark(Context context, 
    									String binbId, 
    									jp.co.gartevex.binb.app.lib.BinBBookmark bookmark){
    	// The bookmark object is passed to the DAO as given.
    	return mDao.insertBinBBookmark(context, binbId, bookmark);
    }
    
    /**
     * BinBブックマーク削除
     * @param context
     * @param binbId
     * @param bookmark
     * @return true：正常 false：エラー
     */
    public boolean deleteBinBBookmark(Context context, 
    									String binbId, 
    									jp.co.gartevex.binb.app.lib.BinBBookmark bookmark){
    	return mDao.deleteBinBBookmark(context, binbId, bookmark);
    }
    
    /**
     * BinBオートブックマーク削除
     * @param context
     * @param binbId
     * @return true：正常 false：エラー
     */
    public boolean deleteBinBAutoBookmark(Context context, String binbId){
    	return mDao.deleteBinBAutoBookmark(context, binbId);
    }
}
