/*
 * Removes downloaded content from both the database and storage. removeContent rereads the
 * content's row and deletes the parent directory of its resolved path. deleteContentFiles then
 * removes the content row and, depending on what the title still has, the title row and the
 * directory two levels above the content path. The path helpers cut trailing segments off a
 * slash-separated path, while clearCacheDir wipes the whole directory resolved from the encoded
 * user key.
 */
package app.cleanup;

import android.content.Context;
import android.text.TextUtils;

import app.data.DatabaseManager;
import app.util.AppLogger;
import app.util.AppUtils;

import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

public abstract class ContentCleaner {
    /**
     * Cuts from the last slash to the end, e.g. "/s/u/t/c/p" gives "/s/u/t/c"; the path must
     * contain a slash, since lastIndexOf returns -1 otherwise and delete throws.
     */
    public static String stripLastSegment(String contentPath) {
        AppLogger.logDebug("contentPath : " + contentPath);
        StringBuilder pathBuilder = new StringBuilder(contentPath);
        StringBuilder out = pathBuilder.delete(pathBuilder.lastIndexOf("/"), pathBuilder.length());
        return out.toString();
    }

    /**
     * Applies the cut twice, e.g. "/s/u/t/c/p" gives "/s/u/t", the directory shared by all
     * contents of one title in that layout.
     */
    public static String stripTwoSegments(String contentPath) {
        AppLogger.logDebug("contentPath : " + contentPath);
        String once = stripLastSegment(contentPath);
        StringBuilder pathBuilder = new StringBuilder(once);
        StringBuilder out = pathBuilder.delete(pathBuilder.lastIndexOf("/"), pathBuilder.length());
        return out.toString();
    }

    /**
     * The content row goes first, so the title checks that follow see the title without it. If
     * hasDlTitle then reports false, the title row and the directory two segments above the
     * resolved path are deleted; if true, that directory is deleted only when hasOldTitle reports
     * false.
     */
    private static void deleteContentFiles(Context context, DatabaseManager dbManager, ContentsListInfo contentInfo) {
        String targetContentId = contentInfo.getContentId();
        dbManager.deleteOldContent(context, targetContentId);
        String targetTitleId = AppUtils.extractTitleId(targetContentId);
        boolean titleExists = dbManager.hasDlTitle(context, targetTitleId);
        String storagePath;
        if (!titleExists) {
            dbManager.deleteDlTitle(context, targetTitleId);
            storagePath = pathOf(contentInfo);
            FileUtils.deleteDownloadContent(stripTwoSegments(storagePath));
        } else {
            boolean oldTitleExists = dbManager.hasOldTitle(context, targetTitleId);
            if (!oldTitleExists) {
                storagePath = pathOf(contentInfo);
                FileUtils.deleteDownloadContent(stripTwoSegments(storagePath));
            }
        }
    }

    private static String pathOf(ContentsListInfo contentInfo) {
        String storedPath = contentInfo.getContentPath();
        String resolved = FileUtils.resolveStoragePath(storedPath);
        return resolved;
    }

    public static void removeContent(Context context, ContentsListInfo contentInfo) {
        DatabaseManager dbManager = DatabaseManager.getInstance();

        try {
            // Works from the stored row rather than the caller's object; a content with no row has
            // nothing to delete, so the method returns quietly.
            ContentsListInfo freshInfo = dbManager.getDlContentInfo(context, contentInfo.getContentId());
            if (freshInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(freshInfo.getContentPath())) {
                // A book of the current format keeps no path: its files are the reader's, which the
                // cache delete clears, and its rows go here.
                dbManager.deleteDownloadedContent(context, freshInfo.getContentId());
                String titleId = AppUtils.extractTitleId(freshInfo.getContentId());
                if (!dbManager.hasDlTitle(context, titleId)) {
                    dbManager.deleteDlTitle(context, titleId);
                }
                return;
            }
            // Storage failures are logged and swallowed here so that the database rows are still
            // removed below.
            try {
                String contentPath = pathOf(freshInfo);
                String rootPath = stripLastSegment(contentPath);
                FileUtils.deleteDownloadContent(rootPath);
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getDetail());
            }
            deleteContentFiles(context, dbManager, freshInfo);
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getDetail());
        }
    }

    /**
     * Deletes everything under the storage path resolved from the encoded user key, not just a
     * single content.
     */
    public static void clearCacheDir(Context context) {
        String userKey = AppUtils.buildEncodedUserKey(context);
        String rootPath = FileUtils.resolveStoragePath(userKey);
        FileUtils.deleteDownloadContent(rootPath);
    }
}
