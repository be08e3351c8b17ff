/*
 * Moves book folders found in the current user's SD shelf into the app's content database as a
 * background task. moveInBackground scans the folder and saves the list of entries under
 * moveListKey. moveContents then reads each folder's info file, checks that the download is
 * complete and skips content already in the database. It fetches content and title data and
 * registers the content with its file path. Each entry that is finished or discarded is removed
 * from the saved list. A media-eject listener, registered in the constructor and unregistered in
 * onCancelled or onPostExecute, cancels the run.
 */
package app.cleanup;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import app.preferences.AppPreferences;
import app.receiver.MediaEjectReceiver;
import app.data.DatabaseManager;
import app.util.AppLogger;
import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleResponse;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.info.InfoFileData;

public class SdContentMoveTask
extends ContentDownloadTask {
    /**
     * Key under which saveFileList keeps the pending list; it is built from the primary-storage
     * shelf folder.
     */
    private static final String moveListKey = StoragePaths.getShelfDir() + "SdContentMoveList";
    private MediaEjectReceiver.MediaEjectListener cancelListener = new MediaEjectReceiver.MediaEjectListener(){

        @Override
        public void onMediaEject() {
            // Cancels with interrupt allowed, which moveContents observes through isCancelled
            // between entries.
            AppLogger.logEmptyDebug();
            SdContentMoveTask.this.cancel(true);
        }
    };

    public SdContentMoveTask(Context ctx) {
        super(ctx, null);
        CmoaApplication.getInstance().registerTaskListener(this.cancelListener);
    }

    /**
     * The folder name is the user number encrypted by AesCipher with its default key, placed under
     * storage type 1.
     */
    private String getSdContentDir() {
        AppPreferences prefs = AppPreferences.getInstance(this.context);
        String ownerNumber = prefs.getUserNo();
        String encodedUserNo = AesCipher.encryptWithDefaultKey(ownerNumber, 10);
        return StoragePaths.getShelfContentsDir(1, encodedUserNo);
    }

    private int moveContents(ArrayList fileInfoList) {
        AppLogger.logEmptyDebug();
        int ret = 0;
        DatabaseManager dbManager = DatabaseManager.getInstance();
        // Removals go to this copy, so the loop over fileInfoList is not changed while it
        // iterates.
        ArrayList remainingFiles = (ArrayList)fileInfoList.clone();
        for (Object item : fileInfoList) {
            FileEntry fileEntry = (FileEntry) item;
            String path = fileEntry.path;
            AppLogger.logDebug("\u79fb\u884c\u51e6\u7406\u958b\u59cb : " + fileEntry);
            if (this.isCancelled()) {
                AppLogger.logDebug("\u79fb\u884c\u51e6\u7406\u30ad\u30e3\u30f3\u30bb\u30eb");
                // Returns without touching the saved list, so unprocessed entries stay recorded.
                return 12;
            }
            File bookDir = new File(path);
            File[] entries = bookDir.listFiles();
            // An empty or unreadable folder stays in remainingFiles, which makes the final result
            // 12.
            if (entries == null || entries.length == 0) continue;
            // Only the first info file in a folder is handled, because every path through the body
            // ends in break or return.
            for (File infoFile : entries) {
                String filename = infoFile.getName();
                if (!this.isInfoFile(filename)) continue;
                InfoFileData data = null;
                try {
                    data = this.parseInfoFile(infoFile.getPath());
                }
                catch (ExceptionBase e) {
                    AppLogger.logError(e.getErrorCode());
                    String errorTitle = e.getLocalizedText(this.context);
                    AppLogger.logError(errorTitle);
                    // An unparseable info file discards the entry, so it is not retried.
                    this.removeFromList(remainingFiles, fileEntry);
                    break;
                }
                if (data == null) {
                    this.removeFromList(remainingFiles, fileEntry);
                    break;
                }
                // An incomplete download keeps the entry pending instead of discarding it.
                if (!this.isDownloadComplete(data, bookDir.getPath())) break;
                String bookId = this.extractId(filename);
                String contentId = this.clipId(filename);
                if (dbManager.isDlContentExisted(this.context, contentId)) {
                    this.removeFromList(remainingFiles, fileEntry);
                    break;
                }
                try {
                    if (this.isOffline()) {
                        return 12;
                    }
                    GetContentResponse contentResp = this.fetchContent(contentId);
                    int checkResult = this.mapResponseStatus(contentResp);
                    // Status 2 or a zero count drops the entry, and status 1 aborts with 12. For
                    // example, status 0 with count 3 goes on to the title request.
                    if (checkResult == 2 || contentResp.getCount() == 0L) {
                        this.removeFromList(remainingFiles, fileEntry);
                        break;
                    }
                    if (checkResult == 1) {
                        return 12;
                    }
                    if (this.isOffline()) {
                        return 12;
                    }
                    GetTitleResponse titleResp = this.fetchTitle(bookId);
                    checkResult = this.mapResponseStatus(titleResp);
                    if (checkResult == 2) {
                        this.removeFromList(remainingFiles, fileEntry);
                        break;
                    }
                    if (checkResult == 1) {
                        return 12;
                    }
                    String contentPath = bookDir.getPath();
                    // Formats 50 and 51 register the book folder itself with a trailing slash.
                    // Other formats point at a file inside it chosen by findTargetPath.
                    if (!(contentResp.getBookFormatId() == 50 || contentResp.getBookFormatId() == 51)) {
                        contentPath = this.findTargetPath(contentPath, contentId);
                    } else {
                        contentPath = contentPath + "/";
                    }
                    this.registerContent(data, contentResp, titleResp, contentPath);
                    this.removeFromList(remainingFiles, fileEntry);
                    break;
                }
                catch (ExceptionBase e) {
                    AppLogger.logError(e.getErrorCode());
                    String errorTitle = e.getLocalizedText(this.context);
                    AppLogger.logError(errorTitle);
                    // Same mapping as for responses: 2 drops the entry, 1 aborts with 12, and any
                    // other status keeps the entry pending.
                    int checkResult = this.mapExceptionStatus(e);
                    if (checkResult == 2) {
                        this.removeFromList(remainingFiles, fileEntry);
                        break;
                    }
                    if (checkResult != 1) break;
                    return 12;
                }
                catch (Exception e) {
                    AppLogger.logError(e.toString());
                    // Any other exception drops the entry; the break below then ends this folder.
                    this.removeFromList(remainingFiles, fileEntry);
                }
                break;
            }
        }
        // Any entry still listed yields 12. For example, three folders with one incomplete
        // download return 12.
        if (remainingFiles.size() != 0) {
            ret = 12;
        }
        return ret;
    }

    /**
     * The list is saved after each removal, so progress survives an interrupted run. An entry that
     * is not in the list changes nothing. The removal that empties the list resets the status and
     * shows notification 7.
     */
    private void removeFromList(ArrayList fileList, FileEntry fileEntry) {
        AppLogger.logDebug("\u30d5\u30a1\u30a4\u30eb\u30ea\u30b9\u30c8\u304b\u3089\u524a\u9664" + fileEntry);
        if (fileList.contains(fileEntry)) {
            fileList.remove(fileEntry);
            this.saveFileList(moveListKey, fileList);
            if (fileList.size() == 0) {
                this.setStatus("0");
                this.showNotification(7);
            }
        }
    }

    // appends the first entry that is neither an info file nor the content's jpg
    private String findTargetPath(String path, String fileNamePrefix) {
        AppLogger.logDebug(path);
        File[] listFiles = new File(path).listFiles();
        // An empty or unreadable folder returns the path unchanged, and so does a folder where
        // every file is skipped.
        if (listFiles == null || listFiles.length == 0) {
            return path;
        }
        String jpgName = fileNamePrefix + ".jpg";
        StringBuffer sb = new StringBuffer(path);
        for (File f : listFiles) {
            String fileName = f.getName();
            // The test uses contains, so with prefix "12" both "12.jpg" and "012.jpg" are skipped.
            // A folder holding "12.jpg" and "p1" yields path + "/p1".
            if (this.isInfoFile(fileName) || fileName.contains(jpgName)) continue;
            sb.append("/");
            sb.append(fileName);
            break;
        }
        return sb.toString();
    }

    private void setStatus(String status) {
        AppLogger.logDebug("status : " + status);
        AppPreferences pref = AppPreferences.getInstance(this.context);
        // The status string is stored through AppPreferences.setSdReadingStatus; every exit path
        // of this task writes "0".
        pref.setSdReadingStatus(this.context, status);
    }

    @Override
    protected Integer doInBackground(Integer... objects) {
        return this.moveInBackground((Integer[])objects);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        CmoaApplication.getInstance().unregisterTaskListener(this.cancelListener);
        AppLogger.logEmptyDebug();
        // Cancellation shows notification 6 and, as a finished run does, resets the status and
        // SD-reading flag, so that the next move can start.
        this.showNotification(6);
        this.setStatus("0");
        CmoaApplication.getInstance().setSdReading(false);
    }

    @Override
    protected void onPostExecute(Integer object) {
        // The listener is removed before the result is reported, so a late media eject no longer
        // cancels this finished task.
        CmoaApplication.getInstance().unregisterTaskListener(this.cancelListener);
        this.notifyResult((Integer)object);
    }

    @Override
    protected void notifyResult(Integer result) {
        // Any non-zero result, including 12 for pending entries, shows notification 5. The status
        // reset and SD-reading flag run either way.
        if (result != 0) {
            this.showNotification(5);
        } else {
            this.showNotification(7);
        }
        this.setStatus("0");
        CmoaApplication.getInstance().setSdReading(false);
        super.notifyResult(result);
    }

    /**
     * Notification 4 is shown before any checks. A missing folder or an empty scan returns 0,
     * which onPostExecute reports with notification 7. A failed save of the list returns 5 without
     * moving anything.
     */
    protected Integer moveInBackground(Integer ... params) {
        int ret;
        AppLogger.logEmptyDebug();
        ret = 0;
        this.showNotification(4);
        ArrayList fileInfoList = new ArrayList();
        String sdContentDirName = this.getSdContentDir();
        if (!FileUtils.fileExists(sdContentDirName)) {
            this.setStatus("0");
            return 0;
        }
        File sdContentDir = new File(sdContentDirName);
        fileInfoList.addAll(this.scanInfoFiles(sdContentDir));
        if (fileInfoList.size() == 0) {
            this.setStatus("0");
            return 0;
        }
        if (!this.saveFileList(moveListKey, fileInfoList)) {
            this.setStatus("0");
            return 5;
        }
        ret = this.moveContents(fileInfoList);
        return ret;
    }
}
