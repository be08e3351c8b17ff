package jp.co.solrodex.cmoatab;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import androidx.work.Configuration;

import java.util.ArrayList;
import java.util.List;

import app.receiver.DownloadReceiver;
import app.receiver.MediaEjectReceiver;
import app.receiver.ReceiverRegistry;
import app.res.ActivityTracker;
import app.util.AppUtils;
import app.util.ExternalStorage;
import jp.co.solrodex.cmoatab.activity.bean.RevertInfo;

/**
 * The application: start-up of the shared helpers, the screen's size class, the history of open
 * screens, the counts from the user info and the run-state flags of this process.
 */
public class CmoaApplication extends Application implements Configuration.Provider {

    private static CmoaApplication instance;

    /** Screens open in this task, oldest first; saved as KEY_ACTIVITY_TASKS to restore them. */
    private final List<RevertInfo> revertInfos = new ArrayList<>();

    private int screenWidth;
    private int screenHeight;
    /** Unread notices from the last user info; the information menu shows it as its badge. */
    private int informationCount;
    /** Id of the screen that last left the reader, 0 after the start screen ends the session. */
    private int sessionCount;

    /** The server answered "under maintenance": network calls count as offline until cleared. */
    private boolean downloadPaused;
    /** The old app's data is being moved in (ContentMigrationTask). */
    private boolean dataMoving;
    /** Content on the SD card is being registered (SdContentMoveTask). */
    private boolean sdReading;
    private boolean backgroundMode;
    private boolean reloadRequested;
    private boolean loaded;

    public static CmoaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtils.setPrefsName(getPackageName());
        AppUtils.setUserAgent(WebSettings.getDefaultUserAgent(this));
        ExternalStorage.setContext(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        setScreenSize(metrics.widthPixels, metrics.heightPixels);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        AppUtils.initFirebase(this);
        ReceiverRegistry.getInstance().registerDownloadReceivers(this);
        createNotificationChannels();
        loaded = true;
    }

    /** The channels of the push notices and of the inquiry reminder; the download notice makes its own. */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            for (int channelId : new int[] {R.string.notificationChannelId, R.string.remindChannelId}) {
                manager.createNotificationChannel(new NotificationChannel(getString(channelId),
                        getString(channelId), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /** WorkManager starts on first use with the default configuration. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    // ---- screen -------------------------------------------------------------------------

    /** A tablet is a screen whose shorter side is 600 dp or more. */
    public boolean isTabletDevice() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The settings show one pane at a time on a phone, menu and item side by side on a tablet. */
    public boolean isSinglePane() {
        return !isTabletDevice();
    }

    /** The slide menu's phone layout: fragments in the main container, a full-screen panel. */
    public boolean isPhoneLayout() {
        return !isTabletDevice();
    }

    /** 0 for a phone, 1 for a tablet; AppUtils scales sizes by it. */
    public int getDisplayMode() {
        return isTabletDevice() ? 1 : 0;
    }

    /** Pixels per size unit of a phone layout, whose sizes are given for 1.5 dots per dp. */
    public float getScaleX() {
        return getResources().getDisplayMetrics().density / 1.5f;
    }

    /** Pixels per size unit of a tablet layout, whose sizes are given for 2 dots per dp. */
    public float getScaleY() {
        return getResources().getDisplayMetrics().density / 2f;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /** Width of a cover in the shelf grids, in pixels. */
    public float getItemWidth() {
        return AppUtils.getScaledWidth(getResources().getInteger(R.integer.thumbnail_width));
    }

    /** Width of one cell of the shelf grids: the cover with the grid spacing on both sides. */
    public float getCellWidth() {
        return getItemWidth() + 2 * AppUtils.getScaledWidth(getResources().getInteger(R.integer.gridItemSpacing));
    }

    /** Columns of the cover grid: as many cells as the screen width holds. */
    public int getMaxColumns() {
        return Math.max(1, (int) (screenWidth / getCellWidth()));
    }

    /** Columns of the list and tile styles: one on a phone, two on a tablet. */
    public int getLayoutType() {
        return isTabletDevice() ? 2 : 1;
    }

    /** Titles asked for per page of the new-release settings list. */
    public int getListLimit() {
        return 20;
    }

    // ---- edition ------------------------------------------------------------------------

    /** This build is the standard edition: none of the variant modes below is on. */
    public boolean isLibraryMode() {
        return false;
    }

    public boolean isExtendedMode() {
        return false;
    }

    public boolean isFreeMode() {
        return false;
    }

    public boolean isDocomoMode() {
        return false;
    }

    public boolean isLimitedEdition() {
        return false;
    }

    public boolean isSettingItemHidden() {
        return false;
    }

    /** True once this process has run its start-up. */
    public boolean isLoaded() {
        return loaded;
    }

    // ---- screen history -----------------------------------------------------------------

    public List<RevertInfo> getRevertInfos() {
        return revertInfos;
    }

    public boolean addRevertInfo(RevertInfo info) {
        return revertInfos.add(info);
    }

    public boolean removeRevertInfo(RevertInfo info) {
        return revertInfos.remove(info);
    }

    // ---- counts and session -------------------------------------------------------------

    /** The counts of the last user info; purchases and unread titles are shown from the database. */
    public void setUserInfoCounts(int purchaseCount, int unreadCount, int informationCount) {
        this.informationCount = informationCount;
    }

    public int getInformationCount() {
        return informationCount;
    }

    /** One unread notice has been read. */
    public void updateNoticeCount() {
        if (informationCount > 0) {
            informationCount--;
        }
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public void resetSession() {
        sessionCount = 0;
    }

    /** After a logout: the counts belonged to the user who left. */
    public void clearUserData() {
        informationCount = 0;
    }

    // ---- run state ----------------------------------------------------------------------

    public boolean isDownloadPaused() {
        return downloadPaused;
    }

    public void setDownloadPaused(boolean paused) {
        downloadPaused = paused;
    }

    /** Marks the old app's data move as running or finished. */
    public void setSyncEnabled(boolean running) {
        dataMoving = running;
    }

    public boolean isDataMoving() {
        return dataMoving;
    }

    public boolean isSdReading() {
        return sdReading;
    }

    public void setSdReading(boolean reading) {
        sdReading = reading;
    }

    public boolean isBackgroundMode() {
        return backgroundMode;
    }

    public void setBackgroundMode(boolean background) {
        backgroundMode = background;
    }

    public void setReloadRequested(boolean requested) {
        reloadRequested = requested;
    }

    // ---- receivers ----------------------------------------------------------------------

    /** A task that stops when the storage is ejected (SdContentMoveTask) hears of it here. */
    public void registerTaskListener(MediaEjectReceiver.MediaEjectListener listener) {
        ReceiverRegistry.getInstance().getMediaReceiver().addListener(listener);
    }

    public void unregisterTaskListener(MediaEjectReceiver.MediaEjectListener listener) {
        ReceiverRegistry.getInstance().getMediaReceiver().removeListener(listener);
    }

    /** The screen in front hears the download service's errors, stops and retries. */
    public void registerEventListener(DownloadReceiver.DownloadListener listener) {
        ReceiverRegistry.getInstance().getDownloadReceiver().setListener(listener);
    }
}
