/*
 * Keeps one shared wrapper around the BinB reader library: it configures a BinBSetting and a
 * ContentDownloader, remembers the content being read, and maps app content IDs to BinB chapter
 * directory names. Each cleanup method lists the directories under BinBReaderView.getBookDir and
 * decides per directory whether to keep it. That decision compares the directory name with the
 * converted current content ID, the download records or the downloader's state. A deleted
 * directory is also removed from the reader and loses its bookmark. Backup and restore zip a
 * chapter into, or unzip it from, a path resolved from an auth token, after checkMemory confirms
 * free space.
 */
package jp.co.solrodex.cmoatab.service;

import android.content.Context;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.ExternalStorage;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.access.GetFreePublishedListApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetOneTimeVcodeApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetFreePublishedListRequest;
import jp.co.solrodex.cmoatab.api.dto.GetOneTimeVcodeRequest;
import jp.co.solrodex.cmoatab.api.dto.GetOneTimeVcodeResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.viewer.binb.ReaderSettingsManager;
import jp.co.gartevex.binb.app.lib.BinBReaderView;
import jp.co.gartevex.binb.app.lib.BinBSetting;
import jp.co.gartevex.binb.app.lib.ContentDownloader;

import app.data.DatabaseManager;

import org.json.JSONException;

import app.download.DownloadInfo;

import config.CheckDrawableRes;

import app.cleanup.FileUtils;
import app.cleanup.StoragePaths;

import binb.BinBFormattedContent;

import app.preferences.AppPreferences;

public final class BinBWrapper implements
		IApiDefine {

	/**
	 * volatile is needed for double-checked locking, so another thread never sees a half-built
	 * instance.
	 */
	private static volatile BinBWrapper instance;

	/**
	 * Each new instance runs init and builds its own setting and downloader; getInstance shares a
	 * single one.
	 */
	public BinBWrapper() {
		init();
	}

	/**
	 * The unlocked first check avoids locking once the instance exists; the second check inside
	 * the lock stops two threads from both constructing it.
	 */
	public static BinBWrapper getInstance() {
		if (instance == null) {
			synchronized (BinBWrapper.class) {
				if (instance == null)
					instance = new BinBWrapper();
			}
		}
		return instance;
	}

	public static final String BV_EXTRA_DATA_KEY_SETTING = "binb_setting";

	public static final String BV_EXTRA_DATA_KEY_FROM_ACTIVITY = "from_activity";

	public static final String BV_EXTRA_DATA_KEY_CID = "content_cid";

	public static final String BV_EXTRA_DATA_KEY_NEXT_CID = "content_next_cid";

	public static final String BV_EXTRA_DATA_KEY_GENRE = "content_genre";

	public static final String BV_EXTRA_DATA_KEY_DIRECT = "content_direct";

	public static final String BV_EXTRA_DATA_KEY_FIX = "content_fix";

	public static final String BV_EXTRA_DATA_KEY_ADDBLANK = "content_addblank";

	public static final String BV_EXTRA_DATA_KEY_NEXT_THUMBNAIL = "content_next_thumbnail";

	public static final String BV_EXTRA_DATA_KEY_NEXT_TITLE = "content_next_title";

	public static final String BV_EXTRA_DATA_KEY_NEXT_CLOSE_DT = "content_next_close_dt";

	public static final String BV_EXTRA_DATA_KEY_BOOK_FORMAT_ID = "book_format_id";

	/**
	 * Trailing characters of a content ID that hold the chapter number; used by
	 * convContentIDtoBinbCid, getTitleId and getVolume.
	 */
	public static final int CONTENTID_CHAPTER_NO_LENGTH = 4;

	/**
	 * Leading characters that getTitleId skips before the title part.
	 */
	private static final int CONTENTID_TYPE_LENGTH = 1;

	/**
	 * A chapter directory with fewer files than this counts as incomplete in the two cleanup
	 * methods that take a cid.
	 */
	private static final int DOWNLOAD_FILE_NUM=10;


	private static final String CONTENT_STORAGE_DIR_NAME = "BinBContents";

	/**
	 * Values of mBinBInitializedState; init starts setup only from NOT_INITIALIZED or FAILURE.
	 */
	private static final int BINB_INITIAL_STATE_NOT_INITIALIZED = 0;

	private static final int BINB_INITIAL_STATE_ONGOING = 1;

	private static final int BINB_INITIAL_STATE_FAILURE = 2;

	private static final int BINB_INITIAL_STATE_OK = 3;

	/**
	 * Null when construction in init threw, so the cleanup methods check for null before asking it
	 * about downloads.
	 */
	private ContentDownloader mBinBServer;

	private BinBSetting mBinBSetting;

	/**
	 * Set to OK asynchronously, from the BinBReaderView.open callback, and only if the downloader
	 * exists.
	 */
	private int mBinBInitializedState = BINB_INITIAL_STATE_NOT_INITIALIZED;

	/**
	 * Content in app ID form; the two cleanup methods that take a cid never delete the directory
	 * matching its converted form.
	 */
	private String mContentId = null;

	/**
	 * -1 means no error recorded; resetDlErrorCode restores it.
	 */
	private int mDlErrorCode = -1;

	private boolean mNextComicFlg;

	private final Context mContext = CmoaApplication.getInstance()
			.getApplicationContext();

    /**
     * Deletes every chapter directory without checking downloads or the current content, and calls
     * removeBookmark rather than deleteAutoBookmark.
     */
    public void cleanAllDataString(){
		String contentDirCshlf = BinBReaderView.getBookDir(mContext);
		File fCdirCshlf = new File(contentDirCshlf);
		File[] chapters = fCdirCshlf.listFiles();
		// listFiles returns null when the directory is missing or unreadable, and then nothing is
		// deleted.
		if (chapters != null) {
			for (File chapter : chapters) {
				BinBReaderView.deleteBook(chapter.getName());
				chapter.delete();
				ReaderSettingsManager.removeBookmark(mContext,chapter.getName());
			}
		}
    }

	/**
	 * cid must already be in BinB form, since it is compared directly with directory names.
	 * Example: with cid "12345_jp_0001", that directory is kept with 12 files but deleted with 3.
	 * The current content's directory is always kept.
	 */
	public void cleanAllDataString(String cid){
		File[] chapters_files;
		File chapter;
		String cids = cid;
		String contentDirCshlf = BinBReaderView.getBookDir(mContext);
		File fCdirCshlf = new File(contentDirCshlf);
		File[] chapters = fCdirCshlf.listFiles();
		if (chapters != null) {
			for (int i=0; i<chapters.length; i++) {
				chapter = chapters[i];
				chapters_files = new File(chapter.getPath()).listFiles();
				// Skips the directory of the first download record when that record is in state 1
				// or 2, and any directory the downloader reports as downloading.
				if(isDL(chapter.getName())==false && (mBinBServer == null || mBinBServer.isDownloading(chapter.getName(),true)==false)) {
					// keeps the content being read and the given content unless the latter is incomplete
					if (!( (mContentId != null && chapter.getName().equals(convContentIDtoBinbCid(mContentId))) || (chapter.getName().equals(cids) && !(chapters_files != null && chapters_files.length < DOWNLOAD_FILE_NUM)))) {
						BinBReaderView.deleteBook(chapter.getName());
						chapter.delete();
						ReaderSettingsManager.deleteAutoBookmark(mContext,chapter.getName());
					}
				}
			}
		}
	}

	/**
	 * Deletes cid's directory and every other incomplete directory, but never the current content
	 * or an active download. Example: another directory with 4 files is deleted, one with 15 only
	 * if it equals cid, and the current one with 2 files is kept.
	 */
	public void cleanCurrentDataString(String cid) {
		File[] chapters_files;
		File chapter;
		String cids = cid;
		String contentDirCshlf = BinBReaderView.getBookDir(mContext);
		File fCdirCshlf = new File(contentDirCshlf);
		File[] chapters = fCdirCshlf.listFiles();
		if (chapters != null) {
			for (int i=0; i<chapters.length; i++){
				chapter = chapters[i];
				chapters_files = new File(chapter.getPath()).listFiles();
				if(isDL(chapter.getName()) == false && (mBinBServer == null || mBinBServer.isDownloading(chapter.getName(),true)==false)){
					boolean isSucess = mContentId != null && chapter.getName().equals(convContentIDtoBinbCid(mContentId));
					// False when listFiles returns null, so an unlistable entry is deleted only
					// when it matches cid.
					boolean hasSmallChapter = chapters_files != null && chapters_files.length < DOWNLOAD_FILE_NUM;
					if (!isSucess &&  (chapter.getName().equals(cids) || hasSmallChapter)) {
						BinBReaderView.deleteBook(chapter.getName());
						chapter.delete();
						ReaderSettingsManager.deleteAutoBookmark(mContext,chapter.getName());
					}
				}
			}
		}
	}




	/**
	 * Reads the first download record from the database on every call; other records in the queue
	 * are not consulted.
	 */
	private boolean isDL(String currentId){
		boolean callback = false;
		DownloadInfo dlInfo = DatabaseManager.getInstance().getFirstDownloadInfo(mContext);
		if(dlInfo != null) {
			if(currentId.equals(BinBWrapper.convContentIDtoBinbCid(dlInfo.getContentId()))){
				if(dlInfo.getDownloadState() == 2 || dlInfo.getDownloadState() == 1){
					callback = true;
				}
			}
		}
		return callback;
	}

	/**
	 * True when any record maps to currentId, whatever its download state.
	 */
	private boolean isDLQueue(String currentId,ArrayList<DownloadInfo> dlInfoList){
		boolean callback = false;
		for(DownloadInfo info : dlInfoList)
		{
			if(currentId.equals(BinBWrapper.convContentIDtoBinbCid(info.getContentId()))){
				callback = true;
				break;
			}
		}
		return callback;
	}

    // Inserts "_jp_" before the chapter number and drops the leading type character
    public static String convContentIDtoBinbCid(String cid){
    	String sval = cid;
    	// Example: "A123450001" gives substring(1, 6) = "12345", then "12345_jp_0001". An ID that
    	// already contains "_jp_" is returned unchanged, so converting twice gives the same
    	// result. An ID shorter than five characters makes substring throw.
    	if(cid.contains("_jp_")==false){
    		sval = cid.substring(1,cid.length()-CONTENTID_CHAPTER_NO_LENGTH)+"_jp_"+cid.substring(cid.length()-CONTENTID_CHAPTER_NO_LENGTH);
    	}
    	return sval;
    }

    /**
     * Resolves the backup location from an auth token built on the converted chapter ID, the same
     * name backupBinBContents uses for a chapter directory.
     */
    public static void deleteBinBStorageFiles(Context context, String cshlf_cid) {
		String authority = AppUtils.buildAuthToken(context, convContentIDtoBinbCid(cshlf_cid));
		FileUtils.deleteDownloadContent(FileUtils.resolveStoragePath(authority));
	}

	/**
	 * Example: "A123450001" gives the book dir followed by "/12345_jp_0001".
	 */
	public static String getBinBContentDir(Context context, String cshlf_cid) {
		String buff = BinBReaderView.getBookDir(context)
				+ "/"+convContentIDtoBinbCid(cshlf_cid);
		return buff;
	}

    /**
     * Zips a chapter directory into the location named by an auth token built from the directory
     * name; a missing directory returns without doing anything.
     */
    public void backupBinBContents(File file) {
    	if(file.exists()==false){
    		return;
    	}
		float truckinng_size = FileUtils.sizeOf(file);
		// Asks for 10% headroom over the directory size: a 50 MB chapter needs 55 MB free, or
		// checkMemory throws.
		checkMemory(truckinng_size * 1.1f);
		String authority = AppUtils.buildAuthToken(mContext, file.getName());
		try {
			FileUtils.zip(file, authority);
		} catch (IOException e) {
			throw new ExceptionBase("AA", "FIO", "0007");
		}
	}

	/**
	 * Throws when the book dir lacks the space. It also throws when checkStorageStatus returns 1,
	 * the storage is mounted and the shelf root lacks the space.
	 */
	public void checkMemory(float change_truck_size) {
		if (FileUtils.hasFreeSpace(BinBReaderView.getBookDir(mContext), change_truck_size) == false) {
			throw new ExceptionBase("AA", "FIO", "0007");
		}

		String storagestate = ExternalStorage.getStorageState(1);
		int searh_shelf_key = ExternalStorage.checkStorageStatus(null);
		if (searh_shelf_key == 1
				&& storagestate.equals(android.os.Environment.MEDIA_MOUNTED)
				&& FileUtils.hasFreeSpace(
						StoragePaths.getShelfRootPath(searh_shelf_key), change_truck_size) == false) {
			throw new ExceptionBase("AA", "FIO", "0007");
		}
	}

     /**
      * Unzips "<cid>.zip" from the token-resolved directory into the cache path. It returns false
      * only when that directory does not exist, and turns an IOException into ExceptionBase.
      */
     public boolean restoreBinBContents(
			String cshlf_cid, String chache_dir_path) {
		boolean result = true;
		String authority = AppUtils.buildAuthToken(mContext, cshlf_cid);
        String file_path = FileUtils.resolveStoragePath(authority);
		File fFilePath = new File(file_path);
       	if(fFilePath.exists() == false){
       		result = false;
       	}else{
			try {
			    FileUtils.unzip(new File(fFilePath, cshlf_cid+ ".zip"), chache_dir_path);
			    result = true;
			} catch (IOException e) {
				throw new ExceptionBase("AA", "FIO", "0007");
			}
       	}
       	return result;
	}

	/**
	 * Keeps only directories that have a matching record in the download list, which is read once
	 * before the loop; the current content is not spared.
	 */
	public void cleanAllDataExcludingQueues(){
		String contentDirCshlf = BinBReaderView.getBookDir(mContext);
		File fCdirCshlf = new File(contentDirCshlf);
		File[] chapters = fCdirCshlf.listFiles();
		File chapter;
		if (chapters != null) {
			ArrayList<DownloadInfo> dlInfoList = DatabaseManager.getInstance().getDownloadList(mContext);
			for (int i=0; i<chapters.length; i++){
				chapter = chapters[i];
				if(isDLQueue(chapter.getName(),dlInfoList) == false ){
					BinBReaderView.deleteBook(chapter.getName());
					chapter.delete();
					ReaderSettingsManager.deleteAutoBookmark(mContext,chapter.getName());
				}
			}
		}
	}

	/**
	 * Same sweep as the no-argument cleanAllDataString, but clears the automatic bookmark instead.
	 */
	public void cleanDataReadingInfo(){
		String contentDirCshlf = BinBReaderView.getBookDir(mContext);
		File fCdirCshlf = new File(contentDirCshlf);
		File[] chapters = fCdirCshlf.listFiles();
		if (chapters != null) {
			for (File chapter : chapters) {
				BinBReaderView.deleteBook(chapter.getName());
				chapter.delete();
				ReaderSettingsManager.deleteAutoBookmark(mContext,chapter.getName());
			}
		}
	}

	public ContentDownloader getBinBServer() {
		return mBinBServer;
	}

	public BinBSetting getBinBSetting() {
		return mBinBSetting;
	}

	public String getContentId() {
		return mContentId;
	}

	public int getDlErrorCode() {
		return mDlErrorCode;
	}


	/**
	 * Runs the one-time code API synchronously and attaches the request to the response. Every
	 * failure, including a null response hitting setSendParam, is logged and rethrown as
	 * ExceptionBase, with a separate code for JSON errors. A sampleFlg of 1 reaches the accessor
	 * as true.
	 */
	public GetOneTimeVcodeResponse getOneTimeVcode(Context context,
			String contentId, int sampleFlg) {
		GetOneTimeVcodeRequest request = null;
		GetOneTimeVcodeResponse response = null;
		try {
			request = new GetOneTimeVcodeRequest();
			request.setContentId(contentId);
			request.setSampleFlg(sampleFlg);
			GetOneTimeVcodeApiAccessor accessor = new GetOneTimeVcodeApiAccessor(
					context, request, sampleFlg == 1);
			response = (GetOneTimeVcodeResponse) accessor.executeApi();
			response.setSendParam(request);
		} catch (JSONException e) {
			AppLogger.logDebug(e.toString());
			throw new ExceptionBase(1, "AA", "NET", "1001");
		} catch (Exception e) {
			AppLogger.logDebug(e.toString());
			throw new ExceptionBase("AA", "NET", "0001");
		}
		return response;
	}

	/**
	 * Example: "A123450001" drops one leading character to get "123450001", then four trailing
	 * ones to get "12345".
	 */
	public String getTitleId(String contentId) {
		String titleId = contentId.substring(CONTENTID_TYPE_LENGTH);
		titleId = titleId.substring(0,
				titleId.length() - CONTENTID_CHAPTER_NO_LENGTH);
		return titleId;
	}

	/**
	 * Example: "A123450001" gives 1; non-digit trailing characters throw NumberFormatException.
	 */
	public int getVolume(String contentId) {
		return Integer.valueOf(contentId.substring(contentId.length()
				- CONTENTID_CHAPTER_NO_LENGTH));
	}

	/**
	 * Rebuilds mBinBSetting on every call. It creates the downloader and opens the reader only
	 * when setup is neither ongoing nor OK, so a call after FAILURE retries.
	 */
	public void init() {
		mBinBSetting = new BinBSetting(mContext.getPackageName(),
				URL_BINB_SWS);
		AppLogger.logVerbose("binb URL_BINB_SWS=" + URL_BINB_SWS);
		mBinBSetting.setFileExtension(".php");
		mBinBSetting.setPollInterval(20);
		mBinBSetting.setQueryString("&u0=0&u1=0&u3=0");
		mBinBSetting.setPriority(BinBSetting.Priority.low);
		mBinBSetting.setDeferredPageNum(1);
		if (CheckDrawableRes.state != 2) {
			mBinBSetting.setUserCredentials("sbc", "YOUR_PASSWORD");
		}

		if (mBinBInitializedState != BINB_INITIAL_STATE_ONGOING
				&& mBinBInitializedState != BINB_INITIAL_STATE_OK) {
			// Set before construction, so a call made before the open callback only rebuilds the
			// settings.
			mBinBInitializedState = BINB_INITIAL_STATE_ONGOING;
			try {
				mBinBServer = new ContentDownloader(mContext, "",
						mBinBSetting);
			} catch (RuntimeException e) {
				AppLogger.logError("binb new BinBServer() error message=" + e.getMessage());
				mBinBInitializedState = BINB_INITIAL_STATE_FAILURE;
			}
			// The reader is still prepared, but the state becomes OK only with a downloader.
			BinBReaderView.open(mContext, false,
					result -> { if (mBinBServer != null) mBinBInitializedState = BINB_INITIAL_STATE_OK; });
			
		}

	}

	public boolean isNextComicFlg() {
		return mNextComicFlg;
	}

	public void resetDlErrorCode() {
		mDlErrorCode = -1;
	}


	public void setContentId(String contentId) {
		mContentId = contentId;
	}

	public void setDlErrorCode(int dlStatus) {
		mDlErrorCode = dlStatus;
	}

	public void setNextComicFlg(boolean isNextComic) {
		mNextComicFlg = isNextComic;
	}

	public void settingReset(){
		AppPreferences.reloadInstance(mContext);
	}

	/**
	 * Joins the new request's user ID, tk and language code with commas. Example: "u1", "t9" and
	 * "ja" give "u1,t9,ja", which is passed with the content ID and 0.
	 */
	public BinBFormattedContent transformBinBFormat(DownloadInfo content, String langcd) {
		GetFreePublishedListRequest chkParam = new GetFreePublishedListRequest();
		GetFreePublishedListApiAccessor accessor = new GetFreePublishedListApiAccessor(
				mContext, chkParam);
		String param = new StringBuilder().append(chkParam.getUserId())
		        .append(",").append(chkParam.getTk()).append(",").append(langcd).toString();
		return new BinBFormattedContent(content.getContentId(), param, 0);
	}
}
