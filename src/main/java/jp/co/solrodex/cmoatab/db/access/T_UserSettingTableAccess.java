/*
 * Exposes user settings by forwarding each call to one LocalUserSettingDao built over the given
 * database. Most getters read one named setting through a dedicated delegate method.
 * getBooleanValue, getIntValue, getStringValue and their setters take the key as a string and go
 * through the delegate's generic getBoolean, getInt, getText, setBoolean, setInt and setText. Flag
 * getters are renamed on the way; for example, getContentDispFlg calls isDispStory and getPushFlg
 * calls isPushEnabled.
 */
package jp.co.solrodex.cmoatab.db.access;

import android.database.sqlite.SQLiteDatabase;

public class T_UserSettingTableAccess {
	private LocalUserSettingDao mDao = null;

	public T_UserSettingTableAccess(SQLiteDatabase paramSQLiteDatabase) {
		this.mDao = new LocalUserSettingDao(paramSQLiteDatabase);
	}

	public int getAppTheme() {
		return this.mDao.getAppTheme();
	}

	public String getBookshelfSyncDate() {
		return this.mDao.getBookshelfSyncDate();
	}

	public boolean getBooleanValue(String paramString) {
		// The key is passed unchanged; which keys exist, and what an unknown key yields, is up to
		// the delegate.
		return this.mDao.getBoolean(paramString);
	}

	public boolean getContentDispFlg() {
		return this.mDao.isDispStory();
	}

	public int getContentListState() {
		return this.mDao.getContentListState();
	}

	public boolean getDataMigrationFlg() {
		return this.mDao.isDataMigration();
	}

	public int getDataUpdateStatus() {
		return this.mDao.getDataUpdateStatus();
	}

	public boolean getDispExpirationFlg() {
		return this.mDao.isDispExpiration();
	}

	public int getDownloadContentSort() {
		return this.mDao.getDownloadedContentSort();
	}

	public int getDownloadTitleSort() {
		return this.mDao.getDownloadedTitleSort();
	}

	public int getIntValue(String paramString) {
		return this.mDao.getInt(paramString);
	}

	public int getListState() {
		return this.mDao.getListState();
	}

	public int getLoginStatus() {
		return this.mDao.getLoginStatus();
	}

	public int getNewComicAllSetting() {
		return this.mDao.getNewComicAllSetting();
	}

	public String getNewComicSyncDate() {
		return this.mDao.getNewComicSyncDate();
	}

	public int getNewContentSort() {
		return this.mDao.getNewContentSort();
	}

	public boolean getOldDataDeleteFlg() {
		return this.mDao.isOldDataDelete();
	}

	public String getPassCode() {
		return this.mDao.getPasscode();
	}

	public int getPurchaseAllTitleSort() {
		return this.mDao.getAllPurchasedTitleSort();
	}

	public int getPurchaseContentSort() {
		return this.mDao.getPurchasedContentSort();
	}

	public int getPurchaseTitleSort() {
		return this.mDao.getPurchasedTitleSort();
	}

	public boolean getPushFlg() {
		return this.mDao.isPushEnabled();
	}

	public int getSDDataSaveChangeFlg() {
		// Although named as a flag, this returns the delegate's int, not a boolean.
		return this.mDao.getSdDatasaveChangeFlag();
	}

	public int getSettingDataSave() {
		return this.mDao.getSettingDatasave();
	}

	public int getStoryDirection() {
		return this.mDao.getStoryDirection();
	}

	public String getStringValue(String paramString) {
		return this.mDao.getText(paramString);
	}

	public boolean getWifiConfirm() {
		return this.mDao.isWifiConfirm();
	}

	public void initData() {
		// Only calls insertDefaults; whether existing values are kept or overwritten depends on
		// the delegate.
		this.mDao.insertDefaults();
	}

	public void setBooleanValue(String paramString, boolean paramBoolean) {
		this.mDao.setBoolean(paramString, paramBoolean);
	}

	public void setIntValue(String paramString, int paramInt) {
		this.mDao.setInt(paramString, paramInt);
	}

	public void setStringValue(String paramString1, String paramString2) {
		// The first string takes setText's first position, the same position getStringValue's key
		// takes in getText.
		this.mDao.setText(paramString1, paramString2);
	}
}
