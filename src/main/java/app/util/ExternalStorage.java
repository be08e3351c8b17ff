/*
 * Reports the primary external storage and finds a second storage volume. The second path is
 * searched on demand through a chain of sources in findSecondStoragePath and cached in
 * secondStorage once found; every candidate must pass a write probe, and all sources but the first
 * must also appear in /proc/mounts. setContext must be called first, or the search throws and
 * getStorageDir(1) returns null. checkStorageStatus separately reads the saved storage setting
 * through DatabaseManager and reduces it to 0, 1 or 2.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import app.data.DatabaseManager;
import jp.co.solrodex.cmoatab.R;
import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

public abstract class ExternalStorage extends Environment {
    private static Context context;
    private static String[] wellKnownDirs;
    private static int result;
    private static String secondStorage;
    // Device model to storage path
    private static final Map sTable;
    private static String[] envNames;

    /**
     * True only when a probe file can be created in the app folder under path; null and any
     * exception give false.
     */
    private static boolean canWriteTo(String path) {
        if (path == null) {
            return false;
        }
        try {
            CmoaApplication instance = CmoaApplication.getInstance();
            // The probe runs in an app-specific folder built from the path, a resource string and
            // the package name, created if absent.
            String dirPath = path + "/" + instance.getString(R.string.resIdK1) + instance.getPackageName() + "/";
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.isDirectory()) {
                File probeFile = new File(file, "/.probe");
                // A leftover probe is removed first, so createNewFile returning false means the
                // file could not be made rather than that it already existed.
                if (probeFile.exists()) {
                    probeFile.delete();
                }
                if (!probeFile.createNewFile()) {
                    return false;
                }
                probeFile.delete();
                return true;
            }
            return false;
        } catch (Exception e) {
            AppLogger.logError(e.toString());
            return false;
        }
    }

    private static String findSecondStoragePath() {
        // First match wins, in this order: app external files dirs, device-model table,
        // environment values, well-known dirs, then the last two again with symbolic links
        // resolved.
        String fromFilesDirs = getFromExternalFilesDirs();
        if (fromFilesDirs != null) {
            AppLogger.logTrace("44496 : Second Stroage Path : from OverKitKat : " + fromFilesDirs);
            return fromFilesDirs;
        }
        String fromDeviceModel = findByDeviceModel();
        if (fromDeviceModel != null) {
            AppLogger.logTrace("44496 : Second Stroage Path : from DeviceName : " + fromDeviceModel);
            return fromDeviceModel;
        }
        String fromEnv = findFromEnv(false);
        if (fromEnv != null) {
            AppLogger.logTrace("44496 : Second Stroage Path : from EnvValue : " + fromEnv);
            return fromEnv;
        }
        String fromWellKnownDir = findFromWellKnownDirs(false);
        if (fromWellKnownDir != null) {
            AppLogger.logTrace("44496 : Second Stroage Path : from WellKnownDir : " + fromWellKnownDir);
            return fromWellKnownDir;
        }
        String fromEnvLink = findFromEnv(true);
        if (fromEnvLink != null) {
            AppLogger.logTrace("44496 : Second Stroage Path : from EnvValue(SymbolicLink) : " + fromEnvLink);
            return fromEnvLink;
        }
        String fromWellKnownDirLink = findFromWellKnownDirs(true);
        if (fromWellKnownDirLink != null) {
            AppLogger.logTrace("44496 : Second Stroage Path : from WellKnownDir(SymbolicLink) : " + fromWellKnownDirLink);
            return fromWellKnownDirLink;
        }
        AppLogger.logTrace("44496 : Second Stroage Path : no exist");
        return null;
    }

    private static String findFromEnv(boolean resolveLinks) {
        int i = 0;
        while (true) {
            try {
                String[] names = envNames;
                if (i >= names.length) {
                    return null;
                }
                String env = System.getenv(names[i]);
                // With resolveLinks the variable's path is turned into its canonical form,
                // resolving symbolic links, before the mount and write checks.
                String canonicalPath = env == null ? null : resolveLinks ? new File(env).getCanonicalPath() : env;
                if (canonicalPath != null && isInMounts(canonicalPath) && canWriteTo(canonicalPath)) {
                    return canonicalPath;
                }
                i++;
            } catch (Exception unused) {
                return null;
            }
        }
    }

    private static String findByDeviceModel() {
        try {
            // Looks up the exact Build.MODEL string; a found path must still be mounted and
            // writable.
            String path = (String) sTable.get(Build.MODEL);
            if (path != null && isInMounts(path) && canWriteTo(path)) {
                return path;
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    private static String findFromWellKnownDirs(boolean resolveLinks) {
        int i = 0;
        while (true) {
            try {
                if (i >= wellKnownDirs.length) {
                    return null;
                }
                String canonicalPath = new File(wellKnownDirs[i]).getCanonicalPath();
                // Skips a directory that resolves to the same place as the primary storage, such
                // as an alias of it.
                if (!getStorageDir(0).getCanonicalPath().equals(canonicalPath)) {
                    // Without resolveLinks the literal path is checked and returned; the write
                    // probe always uses the literal path.
                    if (!resolveLinks) {
                        canonicalPath = wellKnownDirs[i];
                    }
                    if (isInMounts(canonicalPath) && canWriteTo(wellKnownDirs[i])) {
                        return canonicalPath;
                    }
                }
                i++;
            } catch (Exception unused) {
                return null;
            }
        }
    }

    // Also answers true when /proc/mounts cannot be read
    private static boolean isInMounts(String path) {
        boolean found = true;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    // Reaching the end of the file without a match is the only way to return
                    // false.
                    found = false;
                    break;
                }
                // The path must be followed by a space, so /storage/sdcard1 does not match a line
                // whose mount point is /storage/sdcard10.
                if (readLine.matches(".*" + Pattern.quote(path) + " .*")) {
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    AppLogger.logError(e.toString());
                }
            }
        }
        return found;
    }

    public static int checkStorageStatus(DatabaseManager.Task task) {
        try {
            result = DatabaseManager.getInstance().getSettingDataSave2(context);
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            if (task != null) {
                // On a read failure the query task is run and the previous value of result, 0
                // before any success, is used.
                task.execute(DatabaseManager.Task.TaskMode.query);
            }
        }
        int saved = result;
        int status;
        // Maps the saved value: 0 gives 0, 1 gives 1, and any other value, such as 5 or -1, gives
        // 2.
        if (saved != 0) {
            status = 1;
            if (saved != 1) {
                status = 2;
            }
        } else {
            status = 0;
        }
        return status;
    }

    public static File getStorageDir(int i) {
        File file = null;
        if (i == 0) {
            try {
                return getExternalStorageDirectory();
            } catch (Exception e) {
                AppLogger.logError(e.toString());
                return file;
            }
        }
        if (i == 1) {
            try {
                // The search runs only while nothing is cached; a null result is not cached, so
                // the next call searches again.
                if (secondStorage == null) {
                    secondStorage = findSecondStoragePath();
                } else {
                    AppLogger.logTrace("44496 : Second Stroage Path : " + secondStorage);
                }
                String path = secondStorage;
                if (path != null) {
                    file = new File(path);
                }
                return file;
            } catch (Exception e) {
                AppLogger.logError(e.toString());
                return file;
            }
        }
        // Any index other than 0 or 1 has no storage.
        return null;
    }

    public static String getStorageState(int i) {
        // Unknown indices and any exception report "unmounted".
        if (i != 0) {
            if (i == 1) {
                try {
                    return getSecondaryStorageState();
                } catch (Exception unused) {
                    return "unmounted";
                }
            }
            return "unmounted";
        }
        try {
            return getExternalStorageState();
        } catch (Exception unused2) {
            return "unmounted";
        }
    }

    private static String getSecondaryStorageState() {
        File storageDir = getStorageDir(1);
        if (storageDir != null) {
            // The second volume counts as mounted only while the write probe succeeds there.
            return canWriteTo(storageDir.getPath()) ? "mounted" : "unmounted";
        }
        return "unmounted";
    }

    public static void setContext(Context context) {
        ExternalStorage.context = context;
    }

    private static String getFromExternalFilesDirs() {
        Context appContext = context;
        File[] externalFilesDirs = appContext.getExternalFilesDirs(null);
        for (int i = 0; i < externalFilesDirs.length; i++) {
            File file = externalFilesDirs[i];
            // Entries are null for volumes that are not currently available.
            if (file != null) {
                String path = file.getPath();
                // Skips dirs on the primary storage; for the rest, cutting at /Android/data gives
                // the volume root, e.g. /storage/sdcard1/Android/data/pkg/files becomes
                // /storage/sdcard1.
                if (!path.startsWith(getStorageDir(0).getPath())) {
                    int indexOf = path.indexOf("/Android/data");
                    // Requiring indexOf greater than 0 leaves a path without /Android/data, or one
                    // starting with it, unchanged.
                    if (indexOf > 0) {
                        path = path.substring(0, indexOf);
                    }
                    if (canWriteTo(path)) {
                        return path;
                    }
                }
            }
        }
        return null;
    }

    static {
        // Array order is search order; the first mounted, writable match is used.
        envNames = new String[]{"SECOND_VOLUME_STORAGE", "EXTERNAL_SD_STORAGE", "EXTERNAL_STORAGE2", "SECONDARY_STORAGE"};
        HashMap hashMap = new HashMap();
        // Checked in this order, first as listed and later with links resolved.
        wellKnownDirs = new String[]{"/mnt/external_sd", "/mnt/external_SD", "/mnt/extsd", "/mnt/extSdCard", "/mnt/ext_sd", "/mnt/ext_card", "/mnt/ex_sdcard", "/mnt/sdcard2", "/mnt/sdcard-ext", "/mnt/sdcard/ext_sd", "/mnt/sdcard/external_sd", "/mnt/sdcard/external_SD", "/mnt/sdcard/external-sd", "/mnt/sdcard/extStorages", "/mnt/sdcard/removable_sdcard", "/mnt/storage/sdcard", "/sdcard/external_sd", "/sdcard/external_SD", "/storage/external_sd", "/storage/external_SD", "/storage/extSdCard", "/storage/ext_sd", "/storage/sdcard0", "/storage/sdcard0/external_sd", "/storage/sdcard0/external_SD", "/storage/sdcard1", "/storage/removable/sdcard1", "/Removable/MicroSD"};
        sTable = Collections.unmodifiableMap(hashMap);
    }
}
