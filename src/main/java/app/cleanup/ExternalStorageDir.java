/*
 * Builds the comic shelf path under the external storage root. The root is the EXTERNAL_STORAGE
 * environment variable when set, otherwise Environment's external storage directory.
 */
package app.cleanup;

import android.os.Environment;

public abstract class ExternalStorageDir {
    public static String getComicShelfPath() {
        return ExternalStorageDir.getExternalStorageRoot() + "/.CmoaComicShelf/";
    }

    public static String getExternalStorageRoot() {
        String externalStorage = System.getenv("EXTERNAL_STORAGE");
        if (externalStorage == null) {
            externalStorage = Environment.getExternalStorageDirectory().getPath();
        }
        return externalStorage;
    }
}
