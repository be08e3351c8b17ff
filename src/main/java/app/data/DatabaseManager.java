/*
 * A data-access facade over the app's local database: most methods call
 * DaoFactory.getInstance(context), take one table-access object from it and hand the call straight
 * through, returning that object's result unchanged. A few methods combine steps. Shelf-wide
 * content deletes first read the shelf's titles and then delete content for them.
 * Downloaded-content deletes refresh the owning title's thumbnail afterwards, and
 * updateThumbIfNewer compares two numeric ids before choosing a thumbnail. The only shared state
 * is the lazily created singleton; the factory is looked up again on every call, so no
 * table-access reference is kept between calls.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.download.DownloadInfo;
import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleResponse;
import jp.co.solrodex.cmoatab.api.info.BookShelfInfo;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.api.info.SampleContentInfo;
import jp.co.solrodex.cmoatab.db.access.DaoFactory;

/**
 * Stateless apart from the singleton field. Every operation takes a Context because
 * DaoFactory.getInstance and most table-access getters need one. The download and trial table
 * accessors are the exception and are fetched without it.
 */
public class DatabaseManager {
	/**
	 * Created on the first getInstance call and never cleared or replaced by this class, so every
	 * caller shares one object.
	 */
	private static DatabaseManager instance;

	/**
	 * The check and the assignment both run inside the class-level lock, so two threads arriving
	 * together cannot each create an instance. The field is only read after the block has assigned
	 * it.
	 */
	public static DatabaseManager getInstance() {
		synchronized (DatabaseManager.class) {
			if (instance == null) {
				instance = new DatabaseManager();
			}
		}
		return instance;
	}

	/**
	 * Key-based accessors for the user setting table. Any defaulting for a missing key or
	 * conversion of stored text happens in that table access, not here.
	 */
	public String getStringSetting(Context context, String key) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getStringValue(key);
	}

	public void setStringSetting(Context context, String key, String value) {
		DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).setStringValue(key, value);
	}

	/**
	 * Int and boolean variants follow the same pattern as the string pair above; no setter is
	 * provided for reading the boolean back by key.
	 */
	public int getIntSetting(Context context, String key) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getIntValue(key);
	}

	public void setIntSetting(Context context, String key, int value) {
		DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).setIntValue(key, value);
	}

	public void setBooleanSetting(Context context, String key, boolean value) {
		DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).setBooleanValue(key, value);
	}

	/**
	 * The fixed-name getters from here on call a dedicated method on the same user setting table
	 * access instead of passing a key, so each reads one predetermined setting.
	 */
	public int getPurchaseTitleSort2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getPurchaseTitleSort();
	}

	public int getPurchaseContentSort2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getPurchaseContentSort();
	}

	public int getPurchaseAllTitleSort2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getPurchaseAllTitleSort();
	}

	public int getNewComicAllSetting2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getNewComicAllSetting();
	}

	public String getNewComicSyncDate2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getNewComicSyncDate();
	}

	public String getPassCode2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getPassCode();
	}

	public int getContentListState2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getContentListState();
	}

	public int getListState2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getListState();
	}

	public int getNewContentSort2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getNewContentSort();
	}

	public boolean isPushEnabled(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getPushFlg();
	}

	public int getStoryDirection2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getStoryDirection();
	}

	/**
	 * Returns false without querying the database when AppUtils.hasLoggedInUser reports no user.
	 * For example, a stored true reads as false while logged out and as true again after login.
	 */
	public boolean isOldDataDeleteEnabled(Context context) {
		boolean enabled = false;
		if (AppUtils.hasLoggedInUser(context)) {
			enabled = DaoFactory.getInstance(context)
					.getUserSettingTableAccess(context).getOldDataDeleteFlg();
		}
		return enabled;
	}

	/**
	 * Gated the same way as isOldDataDeleteEnabled: with no logged-in user the stored value is
	 * never read and false is returned.
	 */
	public boolean isWifiConfirmEnabled(Context context) {
		boolean success = false;
		if (AppUtils.hasLoggedInUser(context)) {
			success = DaoFactory.getInstance(context)
					.getUserSettingTableAccess(context).getWifiConfirm();
		}
		return success;
	}

	public int getAppTheme2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getAppTheme();
	}

	public int getSDDataSaveChangeFlg2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getSDDataSaveChangeFlg();
	}

	public boolean isContentDispEnabled(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getContentDispFlg();
	}

	public int getDataUpdateStatus2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getDataUpdateStatus();
	}

	public int getSettingDataSave2(Context context) {
		return DaoFactory.getInstance(context)
				.getUserSettingTableAccess(context).getSettingDataSave();
	}

	/**
	 * Results are not returned; the purchased title table access receives the listener and reports
	 * matches through SearchListener callbacks.
	 */
	public void searchPurchasedTitles(Context context, String search,
			boolean[] titleList, ArrayList contentRead, int sort,
			SearchListener listener) {

		DaoFactory.getInstance(context).getPurchasedTitleTableAccess(context)
				.search(search, titleList, contentRead, sort, listener);
	}

	public ContentTitleInfo getPurchasedTitleInfo(Context context, String titleId) {
		return DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context).getInfo(titleId);
	}

	/**
	 * Plain paging: offset and limit are passed through, and any bounds handling belongs to the
	 * table access.
	 */
	public ArrayList getPurchasedTitleList(Context context, int offset,
			int limit) {

		return DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context).getList(offset, limit);
	}

	public ArrayList getPurchasedTitleListAll(Context context,
			boolean[] contentRead, ArrayList bookshelfInfos, int sort) {
		return DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.getListAll(contentRead, bookshelfInfos, sort);
	}

	/**
	 * Same arguments as getPurchasedTitleListAll plus shelfId, which reaches the table access's
	 * filtered getList overload.
	 */
	public ArrayList getPurchasedTitleFilteredList(Context context,
			boolean[] contentRead, ArrayList bookshelfInfos, int sort,
			int shelfId) {
		return DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.getList(contentRead, bookshelfInfos, sort, shelfId);
	}

	/**
	 * The page number goes to insertList with the records, so how a page of titles is placed is
	 * decided by the table access.
	 */
	public void insertPurchasedTitles(Context context, int page,
			ArrayList apiInfos) {
		DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.insertList(page, apiInfos);
	}

	/** As insertPurchasedTitles, but the titles are stored when it returns, for a reload that follows. */
	public void insertPurchasedTitlesNow(Context context, int shelfId, ArrayList apiInfos) {
		DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.insertListNow(shelfId, apiInfos);
	}

	/**
	 * Rewrites the stored arbitrary ordering of purchased titles from the list passed in; the
	 * list's own order is what gets stored.
	 */
	public void updatePurchasedTitleOrder(Context context, ArrayList apiInfos) {
		DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.updateArbitraryOrder(apiInfos);
	}

	/**
	 * The count is worked out by the table access for this title. Use
	 * updatePurchasedUnreadNumByCount to write a value the caller already knows.
	 */
	public void updatePurchasedUnreadNum(Context context, String titleId) {
		DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.updateUnreadNum(titleId);
	}

	public void updatePurchasedUnreadNumByCount(Context context,
			String titleId, int unreadNum) {
		DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.updateUnreadNum(titleId, unreadNum);
	}

	public void updatePurchasedTitleShelfId(final Context context,
			String[] titleIds, int shelfId) {
		DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.updateShelfId(titleIds, shelfId);
	}

	/**
	 * Reassigns every purchased title whose shelf id equals from to to, for example when a shelf's
	 * titles move to another shelf.
	 */
	public void updatePurchasedShelfIdAll(Context context, int from, int to) {
		DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.updateShelfIdAll(from, to);
	}

	public void deletePurchasedTitlesByShelf(final Context context, int shelfId) {
		DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context).deleteByShelfId(shelfId);
	}

	public void deletePurchasedTitlesByIds(final Context context,
			ArrayList titleIds, int shelfId) {
		DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.deleteByTitleIds(titleIds, shelfId);
	}

	public void deleteAllPurchasedTitles(Context context) {
		DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context).deleteAll();
	}

	public String getUnpurchaseUpdateDate2(Context context, String titleId) {
		return DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.getUnpurchaseUpdateDate(titleId);
	}

	/**
	 * Two steps in a fixed order: the shelf's titles are read from the purchased title table, then
	 * that title list drives the content delete. Because the list comes from the title table, call
	 * this before deletePurchasedTitlesByShelf removes that shelf's title rows.
	 */
	public void deletePurchasedContentOfShelf(Context context, int shelfId) {
		// フォルダ内の作品のIDリストを取得
		ArrayList<ContentTitleInfo> titles = DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context).getListByShelfId(shelfId);
		// フォルダ内の作品についてコンテンツデータを削除
		DaoFactory.getInstance(context).getPurchasedContentTableAccess(context)
				.deleteByTitleId(titles);
	}

	public boolean deletePurchasedContentByTitleId(Context context,
			String titleId) {
		return DaoFactory.getInstance(context)
				.getPurchasedContentTableAccess(context)
				.deleteByTitleId(titleId);
	}

	/**
	 * state is passed through as the filter on the count, so one title can give different counts
	 * for different states.
	 */
	public int getPurchasedContentCount(Context context, String titleId,
			int state) {
		return DaoFactory.getInstance(context)
				.getPurchasedContentTableAccess(context)
				.getCountByTitleId(titleId, state);
	}

	/**
	 * page and mode reach the purchased content table access unchanged with the records and
	 * titleId.
	 */
	public void insertPurchasedContents(Context context, ArrayList records,
			String titleId, int page, int mode) {
		DaoFactory.getInstance(context)
				.getPurchasedContentTableAccess(context)
				.insertList(records, titleId, page, mode);
	}

	/**
	 * Removes only the purchased title row; its purchased content is removed separately by
	 * deletePurchasedContentByTitleId.
	 */
	public boolean deletePurchasedTitleByTitleId(final Context context,
			final String titleId) {
		boolean success = DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context)
				.deleteByTitleId(titleId);
		return success;
	}

	public boolean isContentReading(Context context, String contentId) {
		boolean isReading = DaoFactory.getInstance(context)
				.getPurchasedContentTableAccess(context).isReading(contentId);
		return isReading;
	}

	/**
	 * Writes the last reading date on the purchased content row. Downloaded rows use
	 * updateDlReadingDate, and read history uses updateReadingHistory.
	 */
	public boolean updateLastReadingDate2(Context context, String contentId,
			String date) {
		boolean success = DaoFactory.getInstance(context)
				.getPurchasedContentTableAccess(context)
				.updateLastReadingDate(contentId, date);
		return success;
	}

	/**
	 * Shelf lookups by id, count and full list all come from the bookshelf table access.
	 */
	public BookShelfInfo getBookShelfById(Context context, int id) {
		BookShelfInfo info = DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).getById(id);
		return info;
	}

	public int getBookShelfCount(Context context) {
		int count = DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).getCount();
		return count;
	}

	public ArrayList getBookShelfList(Context context) {
		ArrayList infoList = DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).getList();
		return infoList;
	}

	public void updateBookShelfInfo(Context context, BookShelfInfo info) {
		DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).updateBookShelf(info);
	}

	public void updateBookShelfNameAndOrder(Context context,
			ArrayList bookshelfInfos) {
		DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context)
				.updateNameAndOrder(bookshelfInfos);
	}

	/**
	 * Passes the ordering list to updateBookShelfList. updateBookShelfNameAndOrder passes a list
	 * of shelf infos to a different table method.
	 */
	public void updateBookShelfList2(Context context, ArrayList bookShelfOrder) {
		DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).updateBookShelfList(bookShelfOrder);
	}

	/**
	 * Stores the given title count as is; nothing here recounts the shelf's titles.
	 */
	public void updateBookShelfTitleNum(Context context, int id, int titleNum) {
		DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).updateTitleNum(id, titleNum);
	}

	public void deleteBookShelf(Context context, int id) {
		DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).delete(id);
	}

	public void deleteAllBookShelves(Context context) {
		DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).deleteAll();
	}

	/**
	 * Two insert overloads: this one stores a full BookShelfInfo, while insertBookShelf passes
	 * only a name to the table access.
	 */
	public void insertBookShelfInfo(final Context context, BookShelfInfo info) {
		DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).insert(info);
	}

	public void insertBookShelf(final Context context, final String name) {
		DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).insert(name);
	}

	public void insertBookShelfList(final Context context,
			ArrayList bookshelf) {
		DaoFactory.getInstance(context)
				.getBookShelfTableAccess(context).insertList(bookshelf);
	}

	/**
	 * Updates the version on the recent table. The title table variant below also takes a Context
	 * and returns a success flag.
	 */
	public void updateRecentVersion(Context context) {
		DaoFactory.getInstance(context)
				.getRecentTableAccess(context).updateVersion2();
	}

	public boolean updateTitleVersion(Context context) {
		return DaoFactory.getInstance(context)
				.getTitleTableAccess(context).updateVersion2(context);
	}

	public ContentsListInfo getPurchasedContentInfo(Context context,
			String contentId) {
		return DaoFactory.getInstance(context)
				.getPurchasedContentTableAccess(context).getInfo(contentId);
	}

	/**
	 * Counts unread entries in the new title table, not in the purchased title or content tables.
	 */
	public int getUnReadNum2(Context context) {
		return DaoFactory.getInstance(context)
				.getNewTitleTableAccess(context).getUnReadNum();
	}

	public int getTitleNum(Context context) {
		return DaoFactory.getInstance(context)
				.getTitleTableAccess(context).getNum();
	}

	public boolean isTitleExisted(Context context, final String titleId) {
		return DaoFactory.getInstance(context)
				.getTitleTableAccess(context).isExisted(titleId);
	}

	public ArrayList getTitleList(Context context, boolean[] contentRead,
			ArrayList otherAttrs, int sort) {
		return DaoFactory.getInstance(context)
				.getTitleTableAccess(context)
				.getList(contentRead, otherAttrs, sort);
	}

	/**
	 * Same arguments as getTitleList plus shelfId, which selects the table access's filtered
	 * getList overload.
	 */
	public ArrayList getTitleFilteredList(Context context,
			boolean[] contentRead, ArrayList otherAttrs, int sort, int shelfId) {
		return DaoFactory
				.getInstance(context)
				.getTitleTableAccess(context)
				.getList(contentRead, otherAttrs, sort, shelfId);
	}

	public void searchTitles(Context context, String search,
			boolean[] contentRead, ArrayList otherAttrs, int sort,
			SearchListener listener) {

		DaoFactory
				.getInstance(context)
				.getTitleTableAccess(context)
				.search(search, contentRead, otherAttrs, sort, listener);
	}

	/**
	 * Like the search methods, this delivers its results through the listener; the new title table
	 * access also receives the Context.
	 */
	public void loadNewTitleList(final Context context,
			final SearchListener listener) {

		DaoFactory.getInstance(context).getNewTitleTableAccess(context)
				.getList(context, listener);
	}

	public ContentTitleInfo getTitleById(Context context, String id) {
		return DaoFactory.getInstance(context)
				.getTitleTableAccess(context).getById(id);
	}

	public String getContentThumb(Context context, String titleId) {
		return DaoFactory.getInstance(context)
				.getContentTableAccess(context).getThumb(titleId);
	}

	public ArrayList getContentThumbnailList(Context context, int limit) {
		return DaoFactory.getInstance(context)
				.getContentTableAccess(context).getThumbnailList(limit);
	}

	public ArrayList getContentList(Context context, String titleId, int order,
			int limit, boolean isAsc) {
		return DaoFactory
				.getInstance(context)
				.getContentTableAccess(context)
				.getList(titleId, order, limit, isAsc);
	}

	/**
	 * Counted from purchased content rows for the title, whereas updatePurchasedUnreadNum writes
	 * an unread figure onto the title row.
	 */
	public int getStoryUnreadCount(Context context, String titleId) {
		return DaoFactory
				.getInstance(context)
				.getPurchasedContentTableAccess(context)
				.getStoryUnreadCountByTitleId(titleId);
	}

	/**
	 * All filter, paging and ordering arguments pass through in the same order to the table access
	 * getList.
	 */
	public ArrayList getPurchasedContentList(Context context, String titleId,
			int state, int count, int order, int limit, int sortDirection) {
		return DaoFactory
				.getInstance(context)
				.getPurchasedContentTableAccess(context)
				.getList(titleId, state, count, order, limit, sortDirection);
	}

	/**
	 * Argument order here is (contentId, readingDt). updateFinishReading below takes the date
	 * first, so callers must not swap them.
	 */
	public void updateReadingHistory(final Context context,
			String contentId, String readingDt) {
		DaoFactory
				.getInstance(context)
				.getReadHistoryContentTableAccess(context)
				.updateRedingHistory(contentId, readingDt);
	}

	/**
	 * Date first, then content id, the reverse of updateReadingHistory.
	 */
	public void updateFinishReading(Context context, String finishReadingDt,
			String contentId) {
		DaoFactory
				.getInstance(context)
				.getReadHistoryContentTableAccess(context).updateFinishReading(
						finishReadingDt, contentId);
	}

	public int getFinishReadingCount2(Context context) {
		return DaoFactory.getInstance(context)
				.getReadHistoryContentTableAccess(context)
				.getFinishReadingCount();
	}

	public int getReadNum2(Context context, String contentId) {
		return DaoFactory.getInstance(context)
				.getReadHistoryContentTableAccess(context).getReadNum(contentId);
	}

	/**
	 * The false initial value is replaced by the table access result on every call.
	 */
	public boolean isContentRead(Context context, String contentId) {
		boolean isRead = false;
		isRead = DaoFactory.getInstance(context)
				.getReadHistoryContentTableAccess(context).isRead(contentId);
		return isRead;
	}

	public void deleteReadHistoryByTitleId(Context context, String titleId) {
		DaoFactory.getInstance(context)
				.getReadHistoryContentTableAccess(context)
				.deleteByTitleId(titleId);
	}

	public boolean updateNewDataFlg2(Context context) {
		boolean success = DaoFactory.getInstance(context)
				.getNewTitleTableAccess(context).updateNewDataFlg();
		return success;
	}

	/**
	 * purchaseDispFlg is stored for the title in the new title table, and the table access's
	 * success flag is returned.
	 */
	public boolean updatePurchaseDispFlg2(Context context, final String titleId,
			int purchaseDispFlg) {
		boolean success = DaoFactory.getInstance(context)
				.getNewTitleTableAccess(context)
				.updatePurchaseDispFlg(titleId, purchaseDispFlg);
		return success;
	}

	public ArrayList getNewContentList(final Context context,
			final String titleId, final int limit) {
		return DaoFactory.getInstance(context).getNewContentTableAccess(context)
				.getList(titleId, limit);
	}

	/**
	 * readingStatus is a String, passed to the three-argument getList overload, while
	 * getNewContentList uses the two-argument one.
	 */
	public ArrayList getNewContentListInRange(Context context, String titleId,
			String readingStatus, int limit) {

		ArrayList newList = DaoFactory.getInstance(context)
				.getNewContentTableAccess(context)
				.getList(titleId, readingStatus, limit);
		return newList;
	}

	/**
	 * The null initial value is always overwritten by the table access result, so whatever
	 * getOpenDate returns is returned unchanged.
	 */
	public String getNewContentOpenDate(Context context, String contentId,
			String chapterNo) {

		String openDt = null;
		openDt = DaoFactory.getInstance(context)
				.getNewContentTableAccess(context).getOpenDate(contentId,
						chapterNo);
		return openDt;
	}

	public boolean insertNewContent(Context context, String titleId,
			ArrayList records) {
		return DaoFactory.getInstance(context)
				.getNewContentTableAccess(context).insertList(titleId, records);
	}

	public boolean deleteNewContent(Context context) {
		return DaoFactory.getInstance(context)
				.getNewContentTableAccess(context).delete();
	}

	public void insertNewTitles(final Context context, ArrayList records) {
		DaoFactory.getInstance(context).getNewTitleTableAccess(context)
				.insertList(context, records);
	}

	/**
	 * Shorthand for isDlContentExistedWithFlag with isComic fixed to true.
	 */
	public boolean isDlContentExisted(Context context, String contentId) {
		return DaoFactory
				.getInstance(context)
				.getDlContentTableAccess(context)
				.isExisted(contentId, true);
	}

	public boolean isDlContentExistedWithFlag(Context context,
			String contentId, boolean isComic) {
		return DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).isExisted(contentId, isComic);
	}

	public boolean hasDlTitle(Context context, String titleId) {
		return DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).getHasTitle(titleId);
	}

	public boolean hasOldTitle(Context context, String titleId) {
		return DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).getHasOldTitle(titleId);
	}

	/**
	 * Inserting a whole GetTitleResponse returns a Uri. insertTitleValues inserts one
	 * ContentValues row and returns a long.
	 */
	public Uri insertTitleResponse(Context context, GetTitleResponse obj,
			String date) {
		return DaoFactory.getInstance(context).getTitleTableAccess(context)
				.insertList(context, obj, date);
	}

	/**
	 * The -1 initial value is always replaced by what insertList returns.
	 */
	public long insertTitleValues(Context context, ContentValues values) {

		long result = -1;
		result = DaoFactory.getInstance(context).getTitleTableAccess(context)
				.insertList(values);
		return result;
	}

	/**
	 * The download table access is fetched without a Context argument, unlike most other table
	 * accessors.
	 */
	public void addDownload(Context context, DownloadInfo dlInfo) {
		DaoFactory.getInstance(context).getDownLoadTableAccess().add(dlInfo);
	}

	public void updateDownloadState(Context context, String contentId,
			int state) {
		DaoFactory.getInstance(context).getDownLoadTableAccess()
				.updateDlState(contentId, state);
	}

	public DownloadInfo getDownloadRequestInfo2(Context context,
			String contentId) {
		return DaoFactory.getInstance(context).getDownLoadTableAccess()
				.getDownloadRequestInfo(contentId);
	}

	public void updateDownloadRate(Context context, String contentId, int rate) {
		DaoFactory.getInstance(context).getDownLoadTableAccess()
				.updateRate(contentId, rate);
	}

	public int getDownloadState(final Context context, final String contentId) {
		return DaoFactory.getInstance(context).getDownLoadTableAccess()
				.getDlState(contentId);
	}

	public ArrayList getDownloadList(Context context) {
		return DaoFactory.getInstance(context).getDownLoadTableAccess()
				.getList();
	}

	public void deleteDownload(Context context, String contentId) {
		DaoFactory.getInstance(context).getDownLoadTableAccess().delete(
				contentId);
	}

	public void deleteAllDownloads(Context context, boolean isErrorOnly) {
		DaoFactory.getInstance(context).getDownLoadTableAccess().deleteAll(
				isErrorOnly);
	}

	public DownloadInfo getFirstDownloadInfo(Context context) {
		return DaoFactory.getInstance(context).getDownLoadTableAccess()
				.getFirstInfo();
	}

	public void turnOnNextNotification2(Context context) {
		DaoFactory.getInstance(context).getDownLoadTableAccess()
				.turnOnNextNotification();
	}

	/**
	 * Asks the download table whether any request other than this contentId exists.
	 */
	public boolean hasOtherDownload(Context context, String contentId) {
		return DaoFactory.getInstance(context).getDownLoadTableAccess()
				.hasOther(contentId);
	}

	/**
	 * Checks for queued downloads by title id, unlike the per-content state and rate methods
	 * above.
	 */
	public boolean hasDownloadQueue(Context context, String titleId) {
		return DaoFactory.getInstance(context).getDownLoadTableAccess()
				.hasQueue(titleId);
	}

	/**
	 * number and date are passed to insertList with the response. The ContentValues variant below
	 * returns a long instead of a Uri.
	 */
	public Uri insertDlContentResponse(Context context, GetContentResponse obj,
			int number, String date) {
		return DaoFactory.getInstance(context).getDlContentTableAccess(context)
				.insertList(context, obj, number, date);
	}

	public long insertDlContent(Context context, ContentValues values) {
		long result = -1;
		result = DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).insertList(values);
		return result;
	}

	public ArrayList getDlContentListForTitle(Context context, String titleId) {
		ArrayList list = DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).getList(titleId);
		return list;
	}

	public String getFirstDlIdInTitle(Context context, String titleId) {
		return DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).getFirstIdInTitle(titleId);
	}

	/**
	 * The title thumbnail moves to contentId when the title has no downloaded content yet, or when
	 * dlVolume is numerically smaller than the title's first downloaded id. For example, first id
	 * "12" and dlVolume "3" gives 3 < 12, so the thumbnail is updated; dlVolume "12" or "20"
	 * leaves it unchanged.
	 */
	public void updateThumbIfNewer(final Context context, String titleId,
			final String dlVolume, final String contentId) {
		// Read before any write, so the comparison uses the state from before this content was
		// considered.
		final String firstId = getFirstDlIdInTitle(context, titleId);
		if (firstId == null) {
			DaoFactory.getInstance(context)
					.getTitleTableAccess(context).updateThumbUrl(titleId,
							contentId);
			return;
		}
		// Both strings must be decimal numbers within long range. Otherwise Long.parseLong throws
		// NumberFormatException, and it propagates out of this method.
		long firstVol = Long.parseLong(firstId);
		long newVol = Long.parseLong(dlVolume);
		if (newVol < firstVol) {
			DaoFactory.getInstance(context)
					.getTitleTableAccess(context).updateThumbUrl(titleId,
							contentId);
		}
	}

	public int getDlContentNum(Context context, String titleId) {
		return DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).getNum(titleId);
	}

	/**
	 * pageMode selects the two-argument getList overload; getDlContentListForTitle uses the
	 * one-argument form.
	 */
	public ArrayList getDlContentListPaged(final Context context,
			String titleId, int pageMode) {
		ArrayList list = DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).getList(titleId, pageMode);
		return list;
	}

	/** Every downloaded content of the user, both formats: what the cache delete removes. */
	public ArrayList getContentsList(Context context) {
		return DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).getAllList();
	}

	public ArrayList getOldDlContentList(Context context) {
		return DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).getOldList();
	}

	public ContentsListInfo getDlContentInfo(Context context, String contentId) {
		return DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).getById(contentId);
	}

	/**
	 * Looks up the downloaded comic that follows contentId, as decided by the downloaded content
	 * table access.
	 */
	public ContentsListInfo getNextComicInfo2(Context context,
			String contentId) {
		return DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).getNextComicInfo(contentId);
	}

	public void updateDlReadingDate(final Context context, String contentId,
			String readingDt) {
		DaoFactory.getInstance(context).getDlContentTableAccess(context)
				.updateReadingDt(contentId, readingDt);
	}

	public boolean deleteDlContentByTitleId(Context context,
			final String titleId) {
		return DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).deleteByTitleId(titleId);
	}

	/**
	 * The title thumbnail is recomputed only when a row was actually deleted. When nothing
	 * matched, false is returned and the title table is not touched.
	 */
	public boolean deleteOldContent(Context context, String contentId) {
		boolean deleted = DaoFactory.getInstance(context)
				.getDlContentTableAccess(context)
				.deleteOldByContentId(contentId);
		if (deleted) {
			// The title id passed on is whatever AppUtils.extractTitleId returns for this
			// content id. Content ids must therefore have the shape that helper expects.
			final String titleId = AppUtils.extractTitleId(contentId);
			DaoFactory.getInstance(context).getTitleTableAccess(context)
					.updateThumbUrlToFrontVolume(titleId);
			return true;
		}
		return false;
	}

	/**
	 * Same post-step as deleteOldContent, but the row is removed through deleteByContentId.
	 */
	public boolean deleteDownloadedContent(Context context, final String contentId) {
		boolean deleted = DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).deleteByContentId(contentId);
		if (deleted) {
			final String titleId = AppUtils.extractTitleId(contentId);
			DaoFactory.getInstance(context).getTitleTableAccess(context)
					.updateThumbUrlToFrontVolume(titleId);
			return true;
		}
		return false;
	}

	/**
	 * Unlike the two deletes above, this one does not refresh the title thumbnail after removal.
	 */
	public boolean deleteExternalContent(Context context,
			final String contentId) {
		boolean success = DaoFactory.getInstance(context)
				.getDlContentTableAccess(context).deleteExternal(contentId);
		return success;
	}

	public int getDlExternalNum(Context context) {
		return DaoFactory.getInstance(context).getDlContentTableAccess(context)
				.getExternalNum();
	}

	/**
	 * Releases the factory's resources. The other methods fetch the factory again on each call, so
	 * none holds a reference across a release.
	 */
	public void releaseDao(Context context) {
		DaoFactory.getInstance(context).release();
	}

	/**
	 * Goes to the title table access, not the downloaded content table, with the title id.
	 */
	public boolean deleteDlTitle(final Context context, String titleId) {
		return DaoFactory.getInstance(context).getTitleTableAccess(context)
				.deleteDLTitle(titleId);
	}

	public void insertTrialList(Context context, ArrayList listInfos) {
		DaoFactory.getInstance(context).getTrialTableAccess().insertList(
				listInfos);
	}

	public String getTrialPath(Context context, String contentId) {
		return DaoFactory.getInstance(context).getTrialTableAccess().getPath(
				contentId);
	}

	public SampleContentInfo getSampleContentInfo(Context context,
			String contentId) {
		return DaoFactory.getInstance(context).getTrialTableAccess().getInfo(
				contentId);
	}

	/**
	 * Reports whether the trial table holds a list; used together with insertTrialList and
	 * deleteTrialBookIdList.
	 */
	public boolean hasTrialList(Context context) {
		return DaoFactory.getInstance(context).getTrialTableAccess().getHasList();
	}

	/** Drops the trial (sample) titles; the start fetches them again. */
	public void deleteTrialBookIdList(Context context) {
		DaoFactory.getInstance(context).getTrialTableAccess().deleteAll();
	}

	/**
	 * The title display settings reset these two before the shelf is fetched again. This app keeps
	 * no book-list loading flag and no novel-series flag in its database, so nothing is stored.
	 */
	public void resetBookListLoadingFlag(Context context) {
	}

	public void setNovelSeriesFlag(Context context, int flag) {
	}

	/** Drops the purchased titles and their contents; the next sync fetches them again. */
	public void clearBookShelf(Context context) {
		deleteAllPurchasedTitles(context);
		deleteAllPurchasedContent(context);
	}

	public void deleteAllPurchasedContent(Context context) {
		DaoFactory.getInstance(context).getPurchasedContentTableAccess(context)
				.deleteAll();
	}

	public void deleteAllUnpurchasedContent(Context context) {
		DaoFactory.getInstance(context).getUnPurchasedContentTableAccess(context)
				.deleteAll();
	}

	/**
	 * Mirrors deletePurchasedContentOfShelf for unpurchased content: the titles are read from the
	 * purchased title table first, so it must also run while the shelf still lists them.
	 */
	public void deleteUnpurchasedContentOfShelf(Context context, int shelfId) {
		ArrayList<ContentTitleInfo> titles = DaoFactory.getInstance(context)
				.getPurchasedTitleTableAccess(context).getListByShelfId(shelfId);
		DaoFactory.getInstance(context).getUnPurchasedContentTableAccess(context)
				.deleteByTitleList(titles);
	}

	/**
	 * A null date is first written through updateUnpurchaseUpdateDate to reset the title's stored
	 * date. Its boolean result is ignored, so the row deletion runs even if that update reports
	 * failure.
	 */
	public void deleteUnpurchasedContentByTitleId(Context context,
			String titleId) {
		updateUnpurchaseUpdateDate(context, titleId, null);
		DaoFactory.getInstance(context).getUnPurchasedContentTableAccess(context)
				.deleteByTitleId(titleId);
	}

	public void insertUnpurchasedContents(Context context, ArrayList records,
			String titleId, int page, int mode) {
		DaoFactory.getInstance(context).getUnPurchasedContentTableAccess(context)
				.insertList(records, titleId, page, mode);
	}

	public int getTrialExternalNum(Context context) {
		return DaoFactory.getInstance(context).getTrialTableAccess()
				.getExternalNum();
	}

	/**
	 * The sync table works as a queue of pending entries: insertSyncInfo adds one,
	 * deleteFirstSyncInfo removes the front, and deleteSyncInfo removes one by its idx.
	 */
	public boolean hasSyncInfo(Context context) {
		boolean has = false;
		has = DaoFactory.getInstance(context).getSyncTableAccess(context)
				.hasInfo();
		return has;
	}

	public void deleteSyncInfo(Context context, final String idx) {
		DaoFactory.getInstance(context).getSyncTableAccess(context)
				.deleteInfo(idx);
	}

	public void insertSyncInfo(Context context, String syncNo, String type) {
		DaoFactory.getInstance(context).getSyncTableAccess(context).insert(
				syncNo, type);
	}

	public void deleteFirstSyncInfo(Context context) {
		DaoFactory.getInstance(context).getSyncTableAccess(context)
				.deleteFirstInfo();
	}

	public void deleteAllSync(Context context) {
		DaoFactory.getInstance(context).getSyncTableAccess(context).deleteAll();
	}

	/**
	 * The null initial value is always replaced by the table access result.
	 */
	public ArrayList getSyncApiInfoList2(Context context) {
		ArrayList list = null;
		list = DaoFactory.getInstance(context).getSyncTableAccess(context).getSyncApiInfoList();
		return list;
	}

	public ArrayList getRecentList(Context context) {
		return DaoFactory.getInstance(context).getRecentTableAccess(context)
				.getList();
	}

	public void deleteRecentByTitleId(Context context, String titleId) {
		DaoFactory.getInstance(context).getRecentTableAccess(context).delete(
				titleId);
	}

	public void deleteRecentByContentType(Context context, int mediaType) {
		DaoFactory.getInstance(context).getRecentTableAccess(context)
				.deleteByContentType(mediaType);
	}

	/**
	 * Clears recent entries through the table's deleteAllNew. deleteRecentByTitleId and
	 * deleteRecentByContentType remove subsets.
	 */
	public void deleteAllRecent(Context context) {
		DaoFactory.getInstance(context).getRecentTableAccess(context)
				.deleteAllNew();
	}

	public void insertRecentInfo(Context context, ContentsListInfo listInfo) {
		DaoFactory.getInstance(context).getRecentTableAccess(context)
				.insertInfo(listInfo, context);
	}

	/**
	 * Argument order is (readDate, titleId), and it is keyed by title, unlike updateDlReadingDate
	 * which takes (contentId, readingDt).
	 */
	public void updateDownloadReadingDate(Context context, String readDate,
			String titleId) {
		DaoFactory.getInstance(context).getDownLoadTableAccess()
				.updateReadingDate(readDate, titleId);
	}

	public void insertMaxChapters(Context context, ArrayList maxChapterInfoList) {
		//for max_chapters
		DaoFactory.getInstance(context).getMaxChapterTableAccess(context).insert(maxChapterInfoList);
	}

	/**
	 * Returns the max chapter entries stored for one title by insertMaxChapters.
	 */
	public ArrayList getMaxChapterInfoList2(Context context, String titleId) {
		ArrayList list = DaoFactory.getInstance(context).getMaxChapterTableAccess(context).getMaxChapterInfoList(titleId);
		return list;
	}

	/**
	 * date may be null, as deleteUnpurchasedContentByTitleId passes it to reset the stored value.
	 * The false initial value is always overwritten by the table access result.
	 */
	public boolean updateUnpurchaseUpdateDate(Context context, final String titleId,
											  final String date) {

		boolean success = false;
		success = DaoFactory.getInstance(context).getPurchasedTitleTableAccess(context).updateUnpurchaseUpdateDate(titleId, date);
		return success;

	}

	/**
	 * Callback with one method; the caller chooses TaskMode.query or TaskMode.execute for each
	 * invocation.
	 */
	public interface Task {

        enum TaskMode {
            query, execute
        }

		void execute(TaskMode mode);
	}

	/**
	 * Receiver for the asynchronous results of searchPurchasedTitles, searchTitles and
	 * loadNewTitleList. Each item call carries the total count, result code, paging values and
	 * that batch's results, and onSearchComplete marks the end.
	 */
	public interface SearchListener {
		void onSearchItem(int totalCount, int resultCode,
				int bfTag, int queryId, int nextPageNo,
				boolean isLoadMode, ArrayList resultList);

		void onSearchComplete();
	}

}
