/*
 * Keeps the app's account identity and status values in a process-wide singleton whose fields are
 * loaded from MultiprocessPreferences by loadValues and written back through writePreference when
 * a setter changes one. Viewer settings have no field cache: readBoolean, readInt, writeBoolean
 * and writeInt go to a DaoFactory user setting table, chosen on each call by
 * userSettingTableEnabled. A third store, the package's plain SharedPreferences, backs the generic
 * key methods and auto start. The setters for userNo, suid and openId store encrypted values, and
 * only their getters decrypt them. Callers get the object through getInstance, and reloadInstance
 * rereads the fields after the store has changed.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.cleanup.AesCipher;
import app.util.AppLogger;
import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.solrodex.cmoatab.db.access.DaoFactory;
import jp.co.solrodex.cmoatab.util.provider.MultiprocessPreferences;

import org.json.JSONArray;

import settings.SettingDefaults;

public class AppPreferences implements SettingDefaults {
    private String changeStatus = "0";

    private String deviceId = null;

    private String emsmPrid = null;

    private String externalLoginType = null;

    private String ignoreAplVersion = null;

    private String mailAddress = null;

    /**
     * openId, suid and userNo hold the AesCipher-encrypted value once a setter has run; the plain
     * default "00000000" is never encrypted, so every getter tests for it before decrypting.
     */
    private String openId = "00000000";

    private String sdReadingStatus = "0";

    private String suid = "00000000";

    private String userNo = "00000000";

    private String userPwd = null;

    private int appReviewCount = 0;

    private String appReviewDate = null;

    private int appReviewNoCount = 0;

    private int appReviewYesCount = 0;

    private boolean changeDialog = false;

    /**
     * Starts null, but the constructor always runs loadValues, which replaces it with a non-null
     * list, so addNoticeReadId can add to it directly.
     */
    private ArrayList noticeReadList = null;

    private int selectBookId = 0;

    /**
     * Not persisted and not touched by loadValues: it starts false on every new instance and
     * changes only through setUserSettingTableEnabled.
     */
    private boolean userSettingTableEnabled = false;

    private int trialDataSaveChangeStatus = 0;

    /**
     * Created lazily by getInstance or reloadInstance, both synchronized on the class, so at most
     * one instance is built.
     */
    private static AppPreferences instance;

    /**
     * Private, so getInstance and reloadInstance are the only ways to build the object; the fields
     * are filled at once from the multiprocess store.
     */
    private AppPreferences(final Context context) {
        loadValues(context);
    }

    /**
     * The table is chosen from userSettingTableEnabled at call time, so flipping that flag moves
     * every viewer getter and setter to the other DaoFactory accessor at once.
     */
    private boolean readBoolean(final Context context, final String key, final boolean defaultValue) {
        if (this.isUserSettingTableEnabled()) {
            return DaoFactory.getInstance(context).getUserSettingTableAccess(context).getBooleanValue(key);
        }

        return DaoFactory.getInstance(context).getUserSettingTableAccess_Apl().getBooleanValue(key);
    }

    private int readInt(final Context context, final String key, final int defaultValue) {
        if (this.isUserSettingTableEnabled()) {
            return DaoFactory.getInstance(context).getUserSettingTableAccess(context).getIntValue(key);
        }

        return DaoFactory.getInstance(context).getUserSettingTableAccess_Apl().getIntValue(key);
    }

    /**
     * Overwrites every cached field from the store, using the default given in each call when a
     * key is missing, so a key deleted from the store resets its field instead of keeping the
     * in-memory value.
     */
    private void loadValues(final Context context) {
        final MultiprocessPreferences.MultiprocessReader preferences = getPreferences(context);
        this.userNo = preferences.getString("KEY_USERNO", "00000000");
        this.suid = preferences.getString("KEY_SUID", "00000000");
        this.openId = preferences.getString("KEY_OPENID", "00000000");
        this.userPwd = preferences.getString("KEY_USERPWD", null);
        this.mailAddress = preferences.getString("KEY_MAILADD", null);
        this.deviceId = preferences.getString("KEY_DEVICEID", null);
        this.changeStatus = preferences.getString("KEY_CHANGE_STATUS", "0");
        this.changeDialog = preferences.getBoolean("KEY_CHANGE_DIALOG", false);
        this.sdReadingStatus = preferences.getString("KEY_SDREADING_STATUS", "0");
        this.ignoreAplVersion = preferences.getString("KEY_IGNORE_APL_VER", null);
        this.selectBookId = preferences.getInt("KEY_SELECT_BOOK_ID", 0);
        this.trialDataSaveChangeStatus = preferences.getInt("TRIAL_DATASAVE_CHANGE_STATUS", 0);
        this.externalLoginType = preferences.getString("KEY_EXTERNAL_LOGIN_TYPE", null);
        this.appReviewDate = preferences.getString("KEY_APP_REVIEW_DATE", null);
        this.appReviewCount = preferences.getInt("KEY_APP_REVIEW_COUNT", 0);
        this.appReviewYesCount = preferences.getInt("KEY_APP_REVIEW_SELECT_YES_COUNT", 0);
        this.appReviewNoCount = preferences.getInt("KEY_APP_REVIEW_SELECT_NO_COUNT", 0);
        // The notice list is rebuilt as a new object on each load, so a list handed out earlier by
        // getNoticeReadList is no longer the one that addNoticeReadId updates.
        this.noticeReadList = this.parseStringList(preferences.getString("KEY_NOTICE_READ_LIST", null));
        this.emsmPrid = preferences.getString("KEY_EMSM_PRID", null);
    }

    /**
     * Unlike getInstance, rereads the store into an existing instance so values written meanwhile
     * become visible; userSettingTableEnabled keeps its value because loadValues leaves it alone.
     */
    public static synchronized void reloadInstance(final Context context) {
        if (AppPreferences.instance == null) {
            AppPreferences.instance = new AppPreferences(context);
        } else {
            AppPreferences.instance.loadValues(context);
        }
    }

    /**
     * Static, so it only writes the store and never a field; callers assign the field inside the
     * argument, which runs before this call, so with a null context the field still changes while
     * nothing is written. The branch is picked from the boxed runtime type:
     * incrementAppReviewCount passes an int that boxes to Integer and reaches putInt, and
     * setLongPref's long reaches putLong.
     */
    private static void writePreference(final Context context, final String key, final Object value) {
        if (context == null) {
            return;
        }

        final MultiprocessPreferences.MultiprocessEditor edit = getPreferences(context).edit2();

        // A null value, or a type not listed here, matches no branch, so commit2 runs with nothing
        // put for key.
        if (value instanceof String) {
            edit.putString(key, String.valueOf(value));
        } else if (value instanceof Integer) {
            edit.putInt(key, Integer.parseInt(String.valueOf(value)));
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, Boolean.parseBoolean(String.valueOf(value)));
        } else if (value instanceof Long) {
            edit.putLong(key, Long.parseLong(String.valueOf(value)));
        }

        edit.commit2();
    }

    /**
     * The whole list becomes one JSON array string under a single key, so each call rewrites every
     * id rather than appending one.
     */
    private void saveNoticeReadList(final Context context, final ArrayList list) {
        final JSONArray json = new JSONArray();

        for (int i = 0; i < list.size(); ++i) {
            json.put(list.get(i));
        }

        writePreference(context, "KEY_NOTICE_READ_LIST", json.toString());
    }

    /**
     * The context matters only on the first call; later calls return the existing instance without
     * rereading the store.
     */
    public static synchronized AppPreferences getInstance(final Context context) {
        if (AppPreferences.instance == null) {
            AppPreferences.instance = new AppPreferences(context);
        }

        return AppPreferences.instance;
    }

    private static MultiprocessPreferences.MultiprocessReader getPreferences(final Context context) {
        return MultiprocessPreferences.newReader(context);
    }

    /**
     * When the package lookup throws NameNotFoundException, the given context itself is returned,
     * so getAppSharedPreferences still has a context to open its file with.
     */
    private static Context getPackageContext(final Context context) {
        try {
            return context.createPackageContext(context.getPackageName(), 4);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logDebug(e.toString());
            return context;
        }
    }

    private void writeBoolean(final Context context, final String key, final boolean value) {
        if (this.isUserSettingTableEnabled()) {
            DaoFactory.getInstance(context).getUserSettingTableAccess(context).setBooleanValue(key, value);
        } else {
            DaoFactory.getInstance(context).getUserSettingTableAccess_Apl().setBooleanValue(key, value);
        }
    }

    private void writeInt(final Context context, final String key, final int value) {
        if (this.isUserSettingTableEnabled()) {
            DaoFactory.getInstance(context).getUserSettingTableAccess(context).setIntValue(key, value);
        } else {
            DaoFactory.getInstance(context).getUserSettingTableAccess_Apl().setIntValue(key, value);
        }
    }

    /**
     * getStringPref, getBooleanPref, writeStringKey, writeBooleanKey, removeKey and auto start all
     * use this SharedPreferences file, while getLongPref and setLongPref use
     * MultiprocessPreferences.
     */
    public static SharedPreferences getAppSharedPreferences(final Context context) {
        return getPackageContext(context).getSharedPreferences(context.getPackageName(), 0);
    }

    public String getExternalLoginType() {
        return externalLoginType;
    }

    public boolean isLandscapeDisplay(final Context context) {
        return readBoolean(context, "KEY_VIEWER_BINB_LANDSCAPE_DISPLAY", true);
    }

    public String getStringPref(final Context context, final String key) {
        return getAppSharedPreferences(context).getString(key, "");
    }

    public String getSuid() {
        // Null or the default both come back as "00000000", so callers can compare the result with
        // the default, as hasAnyUserId does.
        return this.suid != null && !"00000000".equals(this.suid) ? AesCipher.decryptWithDefaultKey(this.suid, 0) : "00000000";
    }

    public int getTrialDataSaveChangeStatus() {
        return this.trialDataSaveChangeStatus;
    }

    /**
     * openId wins when set; suid is used only while openId is still the default. With openId
     * "00000000" and suid set, the decrypted suid is returned; with both at the default,
     * "00000000" is returned.
     */
    public String getOpenIdOrSuid() {
        String openIdOrSuid = "00000000";

        if (!"00000000".equals(this.openId)) {
            openIdOrSuid = AesCipher.decryptWithDefaultKey(this.openId, 0);
        } else if (!"00000000".equals(this.suid)) {
            openIdOrSuid = AesCipher.decryptWithDefaultKey(this.suid, 0);
        }
        return openIdOrSuid;
    }

    public String getUserNo() {
        return !"00000000".equals(this.userNo) ? AesCipher.decryptWithDefaultKey(this.userNo, 0) : "00000000";
    }

    public int getViewerColor(final Context context) {
        return readInt(context, "KEY_VIEWER_COLOR", 0);
    }

    public boolean isTutorialShown(final Context context) {
        return readBoolean(context, "KEY_VIEWER_TUTORIAL_FLG", false);
    }

    /**
     * Needs both an openId or suid and a user number; userNo is tested in its stored form, without
     * decrypting it.
     */
    public boolean isLoggedIn() {
        return !getOpenIdOrSuid().equals("00000000") && !this.userNo.equals("00000000");
    }

    /**
     * The suid is already part of isLoggedIn through getOpenIdOrSuid, so the extra test matters
     * only while userNo is the default: a set suid then makes this true while isLoggedIn stays
     * false.
     */
    public boolean hasAnyUserId() {
        return this.isLoggedIn() || !"00000000".equals(this.getSuid());
    }

    public boolean isUserSettingTableEnabled() {
        return this.userSettingTableEnabled;
    }

    public void removeKey(final Context context, final String key) {
        final SharedPreferences.Editor edit = getAppSharedPreferences(context).edit();
        edit.remove(key);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new state.
        edit.apply();
    }

    public void writeBooleanKey(final Context context, final String key, final boolean val) {
        final SharedPreferences.Editor edit = getAppSharedPreferences(context).edit();
        edit.putBoolean(key, val);
        edit.apply();
    }

    public void writeStringKey(final Context context, final String key, final String val) {
        final SharedPreferences.Editor edit = getAppSharedPreferences(context).edit();
        edit.putString(key, val);
        edit.apply();
    }

    /**
     * The field is incremented before the write, so the stored count and getAppReviewCount agree:
     * from 2, both become 3.
     */
    public void incrementAppReviewCount(final Context context) {
        writePreference(context, "KEY_APP_REVIEW_COUNT", ++this.appReviewCount);
    }

    /**
     * No equality check, so unlike setChangeStatus and the other guarded setters, every call
     * writes.
     */
    public void setAppReviewDate(final Context context, final String time) {
        writePreference(context, "KEY_APP_REVIEW_DATE", this.appReviewDate = time);
    }

    public void incrementAppReviewNoCount(final Context context) {
        writePreference(context, "KEY_APP_REVIEW_SELECT_NO_COUNT", ++this.appReviewNoCount);
    }

    public void incrementAppReviewYesCount(final Context context) {
        writePreference(context, "KEY_APP_REVIEW_SELECT_YES_COUNT", ++this.appReviewYesCount);
    }

    public void setViewerBinbColor(final Context context, final int color) {
        writeInt(context, "KEY_VIEWER_BINB_COLOR", color);
    }

    public void setViewerVerticalHorizontal(final Context context, final int type) {
        writeInt(context, "KEY_VIEWER_BINB_VERTICAL_HORIZONTAL", type);
    }

    public void setViewerBinbFont(final Context context, final int font) {
        writeInt(context, "KEY_VIEWER_BINB_FONT", font);
    }

    /**
     * Nothing checks for duplicates, so adding an id twice stores it twice; earlier holders of
     * getNoticeReadList's list see the new id until the next loadValues replaces the list.
     */
    public void addNoticeReadId(final Context context, final String id) {
        noticeReadList.add(id);
        saveNoticeReadList(context, noticeReadList);
    }

    public void setViewerFontSize(final Context context, final int size) {
        writeInt(context, "KEY_VIEWER_BINB_FONT_SIZE", size);
    }

    /**
     * Clears every value in the multiprocess store but keeps changeStatus, changeDialog and
     * trialDataSaveChangeStatus. They are copied to locals first because deleteValues wipes the
     * store, and the final loadValues would otherwise reset those fields too.
     */
    public void resetChangeStatus(final Context context) {
        final String changeStatus = this.changeStatus;
        final boolean changeDialog = this.changeDialog;
        final int trialDataSaveChangeStatus = this.trialDataSaveChangeStatus;
        final MultiprocessPreferences.MultiprocessEditor edit = getPreferences(context).edit2();
        edit.deleteValues();
        edit.commit2();
        // Written back one by one after the clear; loadValues then resets every other field, so
        // userNo returns to "00000000" and isLoggedIn turns false.
        writePreference(context, "KEY_CHANGE_STATUS", changeStatus);
        writePreference(context, "KEY_CHANGE_DIALOG", changeDialog);
        writePreference(context, "TRIAL_DATASAVE_CHANGE_STATUS", trialDataSaveChangeStatus);
        this.loadValues(context);
    }

    public void setChangeDialog(final Context context, final boolean changeDialog) {
        AppLogger.logDebug(changeDialog);
        writePreference(context, "KEY_CHANGE_DIALOG", this.changeDialog = changeDialog);
    }

    public int getAppReviewCount() {
        return this.appReviewCount;
    }

    public void setChangeStatus(final Context context, final String status) {
        AppLogger.logDebug(status);
        // A status equal to the current one changes neither the field nor the store.
        if (!AppUtils.isEqual(status, this.changeStatus)) {
            writePreference(context, "KEY_CHANGE_STATUS", this.changeStatus = status);
        }
    }

    public String getAppReviewDate() {
        return this.appReviewDate;
    }

    public void setDeviceId(final Context context, final String id) {
        if (!AppUtils.isEqual(id, this.deviceId)) {
            writePreference(context, "KEY_DEVICEID", this.deviceId = id);
        }
    }

    public ArrayList parseStringList(final String jsonString) {
        final ArrayList list = new ArrayList<>();

        if (jsonString != null && !jsonString.equals("")) {
            try {
                final JSONArray jsonArr = new JSONArray(jsonString);

                for (int i = 0; i < jsonArr.length(); ++i) {
                    list.add(jsonArr.getString(i));
                }
            } catch (Exception e) {
                // The failure is only printed; entries read before it stay in the returned list,
                // which is never null.
                e.printStackTrace();
            }
        }

        return list;
    }

    public void setEmsmPrid(final Context context, final String prid) {
        writePreference(context, "KEY_EMSM_PRID", this.emsmPrid = prid);
    }

    public boolean isPageEffect(final Context context) {
        return readBoolean(context, "KEY_VIEWER_BINB_PAGE_EFFECT", true);
    }

    public void setFullscreen(final Context context, final boolean fullscreen) {
        writeBoolean(context, "KEY_VIEWER_BINB_FULLSCREEN", fullscreen);
    }

    public int getViewerBinbColor(final Context context) {
        return readInt(context, "KEY_VIEWER_BINB_COLOR", 0);
    }

    public void setIgnoreAplVersion(final Context context, final String version) {
        if (!AppUtils.isEqual(version, this.ignoreAplVersion)) {
            writePreference(context, "KEY_IGNORE_APL_VER", this.ignoreAplVersion = version);
        }
    }

    public int getViewerVerticalHorizontal(final Context context) {
        return readInt(context, "KEY_VIEWER_BINB_VERTICAL_HORIZONTAL", 0);
    }

    /**
     * Only the DAO-backed viewer settings depend on this flag; the cached fields and the
     * SharedPreferences methods ignore it.
     */
    public void setUserSettingTableEnabled(final boolean enabled) {
        this.userSettingTableEnabled = enabled;
    }

    public int getViewerBinbFont(final Context context) {
        return readInt(context, "KEY_VIEWER_BINB_FONT", 0);
    }

    /**
     * Blank input writes nothing. Otherwise the value is encrypted before it is cached, so
     * getOpenIdOrSuid must decrypt it.
     */
    public void setOpenId(final Context context, final String openId) {
        if (AppUtils.isNotBlank(openId) && !AppUtils.isEqual(openId, this.openId)) {
            writePreference(context, "KEY_OPENID", this.openId = AesCipher.encryptWithDefaultKey(openId, 0));
        }
    }

    public int getViewerFontSize(final Context context) {
        return readInt(context, "KEY_VIEWER_BINB_FONT_SIZE", 2);
    }

    public boolean getBooleanPref(final Context context, final String key) {
        return getAppSharedPreferences(context).getBoolean(key, false);
    }

    /** The "next auto start" choice of the title display settings. */
    public void setAutoStart(final Context context, final boolean autoStart) {
        writeBooleanKey(context, "KEY_AUTO_START", autoStart);
    }

    public boolean isAutoStart(final Context context) {
        return getBooleanPref(context, "KEY_AUTO_START");
    }

    /**
     * The long boxes to Long, so writePreference uses putLong; getLongPref reads the same
     * MultiprocessPreferences store, with 0 as default.
     */
    public void setLongPref(final Context context, final String key, final long val) {
        writePreference(context, key, val);
    }

    public boolean getChangeDialog() {
        return this.changeDialog;
    }

    public void setProgressiveOpen(final Context context, final boolean enabled) {
        writeBoolean(context, "KEY_ENABLE_BINB_PROGRESSIVELY_OPEN", enabled);
    }

    public String getChangeStatus() {
        return this.changeStatus;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setSdReadingStatus(final Context context, final String status) {
        if (!AppUtils.isEqual(status, this.sdReadingStatus)) {
            writePreference(context, "KEY_SDREADING_STATUS", this.sdReadingStatus = status);
        }
    }

    public String getEmsmPrid(final Context context) {
        return this.emsmPrid;
    }

    public void setSelectBookId(final Context context, final int id) {
        if (id != this.selectBookId) {
            writePreference(context, "KEY_SELECT_BOOK_ID", this.selectBookId = id);
        }
    }

    public boolean isFullscreen(final Context context) {
        return readBoolean(context, "KEY_VIEWER_BINB_FULLSCREEN", false);
    }

    public void setExternalLoginType(final Context context, final String extLoginType) {
        if (!AppUtils.isEqual(extLoginType, this.externalLoginType)) {
            writePreference(context, "KEY_EXTERNAL_LOGIN_TYPE", this.externalLoginType = extLoginType);
        }
    }

    public String getIgnoreAplVersion() {
        return this.ignoreAplVersion;
    }

    public void setLandscapeDisplay(final Context context, final boolean displayLandscape) {
        writeBoolean(context, "KEY_VIEWER_BINB_LANDSCAPE_DISPLAY", displayLandscape);
    }

    public void setSuid(final Context context, final String suid) {
        if (AppUtils.isNotBlank(suid) && !AppUtils.isEqual(suid, this.suid)) {
            writePreference(context, "KEY_SUID", this.suid = AesCipher.encryptWithDefaultKey(suid, 0));
        }
    }

    /**
     * Together with changeStatus and changeDialog, this value survives resetChangeStatus.
     */
    public void setTrialDataSaveChangeStatus(final Context context, final int status) {
        if (status != this.trialDataSaveChangeStatus) {
            writePreference(context, "TRIAL_DATASAVE_CHANGE_STATUS", this.trialDataSaveChangeStatus = status);
        }
    }

    /**
     * Unlike setOpenId and setSuid, there is no blank check: any value that differs from the
     * cached one is encrypted and stored.
     */
    public void setUserNo(final Context context, final String userNo) {
        if (!AppUtils.isEqual(userNo, this.userNo)) {
            writePreference(context, "KEY_USERNO", this.userNo = AesCipher.encryptWithDefaultKey(userNo, 0));
        }
    }

    public long getLongPref(final Context context, final String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    public void setViewerColor(final Context context, final int color) {
        writeInt(context, "KEY_VIEWER_COLOR", color);
    }

    public boolean isProgressiveOpen(final Context context) {
        return readBoolean(context, "KEY_ENABLE_BINB_PROGRESSIVELY_OPEN", true);
    }

    /**
     * Returns the live list, not a copy; changes a caller makes to it are saved only on the next
     * addNoticeReadId.
     */
    public ArrayList getNoticeReadList() {
        return noticeReadList;
    }

    public String getSdReadingStatus() {
        return sdReadingStatus;
    }

    public void setTutorialShown(final Context context, final boolean shown) {
        writeBoolean(context, "KEY_VIEWER_TUTORIAL_FLG", shown);
    }

    public int getSelectBookId() {
        return selectBookId;
    }

}
