/*
 * Keeps one book's reader display settings in a ReaderSetting and moves them between three stores:
 * app-wide viewer preferences (AppPreferences), a per-book JSON entry in "binb_sp_reader_setting"
 * keyed by bookKey, and a resume point held both in the database and in "binb_sp_content_setting".
 * loadSettings fills binbSettings from app preferences and then, unless localOnly, reads the
 * stored memos into memos. saveSettings writes the colour and direction back to app preferences
 * and then, unless localOnly, serializes the settings and memos as JSON. setColorTheme and
 * setLayoutMode change binbSettings and persist the choice at once. The static methods clear or
 * remove stored entries without needing an instance.
 */
package jp.co.solrodex.cmoatab.viewer.binb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.preferences.AppPreferences;
import app.util.AppLogger;
import jp.co.solrodex.cmoatab.db.access.DaoFactory;
import jp.co.gartevex.binb.app.lib.BinBBookmark;
import jp.co.gartevex.binb.app.lib.ReaderSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages reader 'Settings'
 *
 */
public class ReaderSettingsManager {

    /**
     * Key of this book's JSON entry in binb_sp_reader_setting; the constructor sets it from the
     * identifier.
     */
    String bookKey              = "";
    /**
     * Key of the resume point in both the database and binb_sp_content_setting. It starts empty,
     * and the auto-bookmark methods use whatever value it holds when they are called.
     */
    String autoBookmarkKey      = "";
    
    int fontSizeIndex           = 0;
    int colorIndex              = 0;
    int layoutIndex             = 0;
    
    List pageList               = new ArrayList();
    int selectedPage            = -1;
    int lastPageIndex           = -1;
    int totalPages              = 0;
    float scale                 = 0;
    Stack<Integer> history      = new Stack<>();

    /**
     * Shared state: loadSettings fills it, setColorTheme and setLayoutMode change it, and
     * saveSettings reads it back out.
     */
    ReaderSetting binbSettings  = new ReaderSetting();
    boolean dirty               = false;
    
    String title                = "";
    /**
     * loadSettings fills this from the stored "Memo" array and saveSettings writes it back.
     * loadSettings appends to the list rather than replacing it.
     */
    List<BinBBookmark> memos    = new ArrayList<>();
    List bookmarks              = new ArrayList();

    /**
     * When true, the per-book JSON and the auto-bookmark stores are skipped, so only app-wide
     * preferences are read and written.
     */
    private final boolean localOnly;

    /**
     * Bookmarks and memos are always enabled in the reader settings. The reader passes localOnly
     * for a free reading from a title's detail screen.
     */
    ReaderSettingsManager(String identifier, boolean localOnly) {
        bookKey = identifier;
        this.localOnly = localOnly;
        binbSettings.setBookmarkEnabled(true);
        binbSettings.setMemoEnabled(true);
    }

    /**
     * Empties both preference files for every book; apply() writes them asynchronously.
     * Auto-bookmarks in the database are not touched.
     */
    public static void clearSettings(Context context)
    {
        final SharedPreferences.Editor contentSettings =
        		context.getSharedPreferences("binb_sp_content_setting", 0).edit();
        contentSettings.clear();
        contentSettings.apply();

        final SharedPreferences.Editor readerSettings =
                context.getSharedPreferences("binb_sp_reader_setting", 0).edit();
        readerSettings.clear();
        readerSettings.apply();
    }

    /**
     * Drops all stored state for one book: first the resume point in both stores, through
     * deleteAutoBookmark, then its JSON entry. The same id is used as the key for both files.
     */
    public static void removeBookmark(Context context, String bookId)
    {
        deleteAutoBookmark(context, bookId);
        final SharedPreferences.Editor bookmarkSettings =
                context.getSharedPreferences("binb_sp_reader_setting", 0).edit();
        bookmarkSettings.remove(bookId);
        bookmarkSettings.apply();
    }

    /**
     * Removes the resume point from the database and from the content preferences, which are the
     * two places saveAutoBookmark writes it.
     */
    public static void deleteAutoBookmark(Context context, String bookId)
    {
        DaoFactory.getInstance(context).getBookmarkMarkerTableAccess(context)
                .deleteBinBAutoBookmark(context, bookId);

        final SharedPreferences.Editor contentSettings =
                context.getSharedPreferences("binb_sp_content_setting", 0).edit();
        contentSettings.remove(bookId);
        contentSettings.apply();
    }

    /**
     * Returns true when localOnly or when the stored JSON parses. It returns false when no entry
     * exists or the JSON is malformed, and app-preference values are already applied in either
     * case. Only the "Memo" array is read back; the "ReaderSetting" object saved by saveSettings
     * is not parsed, so display settings always come from app preferences.
     */
    boolean loadSettings(Context context)
    {
        final AppPreferences appSettings = AppPreferences.getInstance(context);

        final int direction = appSettings.getViewerVerticalHorizontal(context);
        binbSettings.setSpeedViewMode(direction);

        final int color = appSettings.getViewerBinbColor(context);
        // App colour codes map as follows: 1 is sepia with explicit colours, 2 is mode 1 with
        // contrast 1, 3 is mode 1 with contrast 0, and anything else is the plain default.
        // saveSettings reverses this mapping. For example, code 2 becomes setColorMode(1, 1, ...),
        // which saveSettings writes back as 2.
        switch (color) {
            case 1:
                //Sepia
                binbSettings.setColorMode(0, 0, "#503d2a", "#eae9da", "");
                break;
            case 2:
                binbSettings.setColorMode(1, 1, "", "", "");
                break;
            case 3:
                binbSettings.setColorMode(1, 0, "", "", "");
                break;
            default:
                binbSettings.setColorMode(0,0,"","","");
                break;
        }

        final int font = appSettings.getViewerBinbFont(context);
        // Codes 1 and 2 pass through unchanged and any other value becomes 0, the same mapping
        // setLayoutMode uses.
        switch (font) {
            case 1:
                binbSettings.setForceFontFace(1);
                break;
            case 2:
                binbSettings.setForceFontFace(2);
                break;
            default:
                binbSettings.setForceFontFace(0);
                break;
        }

        // Fixed values, not taken from preferences.
        binbSettings.setMaxFontSize(20);
        binbSettings.setPageAnimationEnabled(true);

        final boolean isPing = appSettings.isPageEffect(context);
        binbSettings.setUseEffect(isPing);

        final int sizeIndex = appSettings.getViewerFontSize(context);
        binbSettings.setFontSize(sizeIndex);

        final boolean isLandscapeDisplay = appSettings.isLandscapeDisplay(context);
        binbSettings.setSmallViewFacingPage(isLandscapeDisplay);

        // With localOnly, loading stops after app preferences, so memos stays empty.
        if (localOnly) {
            return true;
        }
            
        //get binb reader settings from sharedpreferences
        final SharedPreferences sp =
        		context.getSharedPreferences("binb_sp_reader_setting", 0);
        String jsonString = sp.getString(bookKey, "");
        // The empty default means nothing was saved for this book yet.
        if (jsonString.length() <= 0) {
            return false;
        }
        
        try {
            JSONObject jsonObj = new JSONObject(jsonString);

            if (jsonObj.has("Memo")) {
                JSONArray marr = jsonObj.getJSONArray("Memo");
                for (int i = 0, len = marr.length(); i < len; i++) {
                    JSONObject marker = marr.getJSONObject(i);
                    
                    // A non-object element throws JSONException, which returns false and leaves
                    // the memos parsed so far in the list.
                    BinBBookmark memo = new BinBBookmark(marker);
                    memos.add(memo);
                }
            }

            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The resume point is read and written under autoBookmarkKey, the content id, in both stores.
     */
    String getAutoBookmark(Context context)
    {
        // Returns null in localOnly mode; otherwise it reads only the database copy, not the
        // preference mirror.
        if (localOnly) {
            return null;
        }
        return DaoFactory.getInstance(context).getBookmarkMarkerTableAccess(context)
                .getBinBAutoBookmark(context, autoBookmarkKey);
    }
    
    /**
     * Writes the page to the database and mirrors it in the content preferences under the same
     * key. localOnly skips both writes.
     */
    void saveAutoBookmark(Context context, String page)
    {
        if (localOnly) {
            return;
        }

        DaoFactory.getInstance(context).getBookmarkMarkerTableAccess(context)
                .insertOrUpdateBinBAutoBookmark(context, autoBookmarkKey, page);

        final SharedPreferences.Editor contentSettings =
        		context.getSharedPreferences("binb_sp_content_setting", 0).edit();
        contentSettings.putString(autoBookmarkKey, page);
        contentSettings.apply();
    }

    /**
     * The colour and direction preferences are written even when localOnly. A colour-mode and
     * contrast pair outside the three branches, such as mode 0 with contrast 1, leaves the stored
     * colour unchanged. Font face and font size are not written to app preferences here.
     */
    void saveSettings(Context context)
    {
        /* Saved as individual app settings */
        final AppPreferences appSettings = AppPreferences.getInstance(context);
        appSettings.setViewerVerticalHorizontal(context, binbSettings.getSpeedViewMode());
        if (binbSettings.getColorMode() == 0 && binbSettings.getContrast() == 0) {
            // Mode 0 with contrast 0 covers both the default and sepia. The non-empty foreground
            // that the sepia branch sets is what tells them apart.
            if (binbSettings.getForeground().equals("")) {
                appSettings.setViewerBinbColor(context, 0);
            } else {
                appSettings.setViewerBinbColor(context, 1);
            }
        } else if (binbSettings.getColorMode() == 1 && binbSettings.getContrast() == 1) {
            appSettings.setViewerBinbColor(context, 2);
        } else if (binbSettings.getColorMode() == 1 && binbSettings.getContrast() == 0) {
            appSettings.setViewerBinbColor(context, 3);
        }

        if (localOnly) {
            return;
        }

        try {
            JSONObject readerSettings = new JSONObject();

            // ForceFontFace is added to the serialized settings explicitly. Memos go under "Memo",
            // the only key loadSettings reads back.
            JSONObject readerSetting = binbSettings.toJson();
            readerSetting.put("ForceFontFace", binbSettings.getForceFontFace());            
            readerSettings.put("ReaderSetting", readerSetting);

            JSONArray memoArray = new JSONArray();
            for (Object item : memos) {
                memoArray.put(((BinBBookmark)item).toJson());
            }
            readerSettings.put("Memo", memoArray);
            
            final SharedPreferences.Editor sp =
            		context.getSharedPreferences("binb_sp_reader_setting", 0).edit();
            // Replaces the book's whole entry.
            sp.putString(bookKey, readerSettings.toString());
            sp.apply();
        } catch (JSONException e) {
            // On failure nothing is written, and the previous entry stays as it was.
            AppLogger.logDebug(e.toString());
        }
    }

    /**
     * An unknown type falls through from default into case 0, giving the plain theme with stored
     * code 0.
     */
    void setColorTheme(Context context, int type)
    {
        final AppPreferences appSettings = AppPreferences.getInstance(context);
        
        switch (type) {
            default :
            case 0 :
                binbSettings.setColorMode(0, 0, "", "", "");
                appSettings.setViewerBinbColor(context, 0);
                break;
            case 1 :
                //Sepia
                binbSettings.setColorMode(0, 0, "#503d2a", "#eae9da", "");
                appSettings.setViewerBinbColor(context, 1);
                break;
            case 2 :
                binbSettings.setColorMode(1, 1, "", "", "");
                appSettings.setViewerBinbColor(context, 2);
                break;
            case 3 :
                binbSettings.setColorMode(1, 0, "", "", "");
                appSettings.setViewerBinbColor(context, 3);
                break;
        }
    }
    
    /**
     * Sets the forced font face and persists it at once; an unknown mode falls through to 0.
     */
    void setLayoutMode(Context context, int mode)
    {
        final AppPreferences appSettings = AppPreferences.getInstance(context);

        switch (mode) {
            default :
            case 0 :
                binbSettings.setForceFontFace(0);
                appSettings.setViewerBinbFont(context, 0);
                break;
            case 1 :
                binbSettings.setForceFontFace(1);
                appSettings.setViewerBinbFont(context, 1);
                break;
            case 2 :
                binbSettings.setForceFontFace(2);
                appSettings.setViewerBinbFont(context, 2);
                break;
        }
    }

}
