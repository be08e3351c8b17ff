/*
 * Builds the app's storage paths: shelf, contents, thumbnails, trial, download, temp, log and
 * database locations. getBaseDir picks the base folder. On API 30 and above, storage type 1 gets
 * the first external files folder on another volume, and other types get the primary external
 * files folder. Below API 30 it delegates to getAppExternalDir. Several getters take the storage
 * type from ExternalStorage.checkStorageStatus on each call, so the result can change between
 * calls. Temp, log and database paths instead hang off ApplicationInfo.dataDir.
 */
package app.cleanup;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

import jp.co.solrodex.cmoatab.R;
import app.util.AppUtils;
import app.util.ExternalStorage;
import jp.co.solrodex.cmoatab.CmoaApplication;

public abstract class StoragePaths {
    private static File getBaseDir(int storageType) {
        File base;
        if (Build.VERSION.SDK_INT >= 30) {
            Context appContext = CmoaApplication.getInstance().getApplicationContext();
            if (storageType == 1) {
                File[] volumeDirs = ContextCompat.getExternalFilesDirs(appContext, null);
                String internalPath = appContext.getFilesDir().getPath();
                String internalAppPath = appContext.getExternalFilesDir(null).getPath();
                base = null;
                // first volume that holds neither the internal nor the primary external files dir
                for (File volume : volumeDirs) {
                    if (volume != null) {
                        String volPath = volume.getPath();
                        // A volume is skipped when its path is a prefix of either app folder,
                        // which marks it as the storage holding those folders.
                        if (internalPath.startsWith(volPath) || internalAppPath.startsWith(volPath)) continue;
                        return volume;
                    }
                }
                // Reached only when no other volume exists, and then it returns null.
                return base;
            }
            base = appContext.getExternalFilesDir(null);
        } else {
            // Below API 30 the app-specific folder comes from ExternalStorage; type 1 also gets a
            // prefix and the package name appended.
            base = StoragePaths.getAppExternalDir(storageType);
        }
        return base;
    }

    public static String getBookContentsDir(String bookId) {
        return StoragePaths.getShelfRoot() + "/" + bookId + "/Contents/";
    }

    public static String getNestedContentsDir(String shelfId, String userNo, String bookId) {
        return StoragePaths.getShelfRoot() + "/" + shelfId + "/Contents/" + userNo + "/" + bookId + "/";
    }

    public static String getDatabaseFilePath(String appDataDir, String dbFileName) {
        // The first argument is a subfolder of databases, so ("a", "b.db") gives dataDir +
        // "/databases/a/b.db".
        return StoragePaths.getDatabasePath(appDataDir) + "/" + dbFileName;
    }

    public static String getBinContentsDir(String userNo, String contentId) {
        return StoragePaths.getBaseDir(ExternalStorage.checkStorageStatus(null)) + "/.CmoaBookShelf/" + userNo + "/BinBContents/" + contentId + "/";
    }

    /**
     * The app's own data folder, as the system gives it (/data/data/<package> for the first user).
     */
    public static String getAppDataDir() {
        return CmoaApplication.getInstance().getApplicationInfo().dataDir;
    }

    public static String getLogDir() {
        return StoragePaths.getAppDataDir() + "/Log";
    }

    public static String getShelfContentsDir(int storageType, String contentId) {
        return StoragePaths.getBaseDir(storageType) + "/.CmoaBookShelf/" + contentId + "/Contents";
    }

    public static String getShelfBookDir(int storageType, String contentId) {
        return StoragePaths.getBaseDir(storageType) + "/.CmoaBookShelf/" + contentId;
    }

    public static String getStorageState(int storageType) {
        return ExternalStorage.getStorageState(storageType);
    }

    public static String getStorageState(File dir) {
        return Environment.getExternalStorageState(dir);
    }

    public static String getShelfDir() {
        // The path ends in two slashes, so names appended to it, as in moveListKey, follow an
        // empty segment.
        return StoragePaths.getBaseDir(0) + "/.CmoaBookShelf//";
    }

    public static String getPackageName() {
        return AppUtils.getPrefsName();
    }

    public static String getLegacyShelfDir(int storageType, String contentId) {
        // Uses the pre-API-30 layout on every API level, so it can name the older shelf location.
        return StoragePaths.getAppExternalDir(storageType) + "/.CmoaBookShelf/" + contentId;
    }

    private static File getAppExternalDir(int storageType) {
        File externalDir = ExternalStorage.getStorageDir(storageType);
        // A null directory from ExternalStorage is returned as is, without the type 1 suffix.
        if (externalDir == null) {
            return externalDir;
        }
        // Only type 1 gets the resource prefix and the package name added beneath the storage
        // folder.
        if (storageType == 1) {
            Context context = CmoaApplication.getInstance();
            String suffix = context.getString(R.string.externalDirPrefix);
            externalDir = new File(externalDir.getPath() + "/" + suffix + context.getPackageName() + "/");
        }
        return externalDir;
    }

    public static String getSampleDir() {
        return StoragePaths.getTmpDir() + "/Sample/";
    }

    public static String getShelfRoot() {
        return StoragePaths.getBaseDir(ExternalStorage.checkStorageStatus(null)) + "/.CmoaBookShelf";
    }

    public static String getShelfRootFor(int storageType) {
        return StoragePaths.getBaseDir(storageType) + "/.CmoaBookShelf";
    }

    public static String getShelfRootPath(int storageType) {
        return StoragePaths.getBaseDir(storageType).getPath();
    }

    public static String getDatabasePath(String appDataDir) {
        return StoragePaths.getAppDataDir() + "/databases/" + appDataDir;
    }

    public static String getThumbnailPath(String thumbFileName) {
        return StoragePaths.getThumbnailDir() + "/" + thumbFileName;
    }

    public static String getThumbnailDir() {
        return StoragePaths.getBaseDir(0) + "/.CmoaBookShelf/Thumbnail";
    }

    public static String getDownloadDir() {
        return StoragePaths.getTmpDir() + "/Download/";
    }

    public static String getDownloadDirFor(Context context) {
        return StoragePaths.getBaseDir(ExternalStorage.checkStorageStatus(null)) + "/.CmoaBookShelf/Download/";
    }

    public static String getTmpDir() {
        return StoragePaths.getAppDataDir() + "/Tmp";
    }

    public static String getTrialDir(String userNo) {
        return StoragePaths.getBaseDir(0) + "/.CmoaBookShelf/Trial/" + userNo + "/";
    }
}
