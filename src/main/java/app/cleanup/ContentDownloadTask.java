/*
 * Base for background tasks that check, register and track downloaded content. Subclasses get a
 * context, an optional listener that notifyResult reports to along with the shared resultCode, and
 * helpers that parse a content's info file and judge from the file count whether all its pages are
 * present. Further helpers fetch title and content data from the server and write the merged
 * record into the database. Others turn errors and responses into status numbers 0, 1 or 2, post
 * progress notifications in two groups, and save, reload or scan a comma-separated list of content
 * directories as FileEntry rows.
 */
package app.cleanup;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.data.DatabaseManager;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.solrodex.cmoatab.api.access.GetContentApiAccessor;
import jp.co.solrodex.cmoatab.api.access.GetTitleApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetContentResponse;
import jp.co.solrodex.cmoatab.api.dto.GetTitleRequest;
import jp.co.solrodex.cmoatab.api.dto.GetTitleResponse;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.info.InfoFileData;

import org.json.JSONException;

public abstract class ContentDownloadTask extends AsyncTask<Integer, Void, Integer> implements UserInfoContract {
    protected Context context = null;
    private NotificationManager notificationManager = null;
    protected ResultListener listener = null;
    protected int state = 0;
    /**
     * Starts as "0000" and is what notifyResult hands the listener next to the integer result.
     */
    protected String resultCode = "0000";

    /**
     * Receives the task's integer result and the current resultCode string.
     */
    public interface ResultListener {
        void onNotify(int i, String str);
    }

    public ContentDownloadTask(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
        // Looked up once here; showNotification posts nothing if this came back null.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected boolean isOffline() {
        boolean isOffline = !AppUtils.isNetworkAvailable(context);
        return isOffline;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        AppLogger.logEmptyDebug();
    }

    /**
     * Calls the AsyncTask onPostExecute base directly, then forwards the result and resultCode to
     * the listener when one was given.
     */
    protected void notifyResult(Integer result) {
        super.onPostExecute(result);
        AppLogger.logDebug(result);
        if (listener != null) {
            listener.onNotify(result, this.resultCode);
        }
    }

    /**
     * States 0 to 3 post under id 10001 with the first title and 4 to 7 under id 10002 with the
     * second, so each group replaces its own earlier notification; any other state returns without
     * posting. State 7 keeps the default done icon. The chosen icon serves as the small icon and,
     * decoded to a bitmap, as the large one.
     */
    protected void showNotification(int state) {
        AppLogger.logEmptyDebug();
        String title = "";
        String text = "";
        int notificationId = 10002;
        int res = android.R.drawable.stat_sys_download_done;
        switch (state) {
            case 0:
                title = context.getString(R.string.firstNotifyTitle);
                text = context.getString(R.string.firstNotifyProgressText);
                res = android.R.drawable.stat_sys_download;
                notificationId = 10001;
                break;
            case 1:
                title = context.getString(R.string.firstNotifyTitle);
                text = context.getString(R.string.firstNotifyWarningText);
                res = android.R.drawable.stat_sys_warning;
                notificationId = 10001;
                break;
            case 2:
                title = context.getString(R.string.firstNotifyTitle);
                text = context.getString(R.string.firstNotifyDoneText);
                res = android.R.drawable.stat_sys_download_done;
                notificationId = 10001;
                break;
            case 3:
                title = context.getString(R.string.firstNotifyTitle);
                text = context.getString(R.string.firstNotifyErrorText);
                res = android.R.drawable.stat_sys_warning;
                notificationId = 10001;
                break;
            case 4:
                title = context.getString(R.string.secondNotifyTitle);
                text = context.getString(R.string.secondNotifyProgressText);
                res = android.R.drawable.stat_sys_download;
                break;
            case 5:
                title = context.getString(R.string.secondNotifyTitle);
                text = context.getString(R.string.secondNotifyWarningText);
                res = android.R.drawable.stat_sys_warning;
                break;
            case 6:
                title = context.getString(R.string.secondNotifyTitle);
                text = context.getString(R.string.secondNotifyErrorText);
                res = android.R.drawable.stat_sys_warning;
                break;
            case 7:
                title = context.getString(R.string.secondNotifyTitle);
                text = context.getString(R.string.secondNotifyDoneText);
                break;
            default:
                return;
        }

        Intent notifIntent = new Intent();
        // Tapping opens an empty Intent; reusing request code 1 with FLAG_UPDATE_CURRENT updates
        // one PendingIntent across calls instead of creating new ones.
        PendingIntent pending = PendingIntent.getActivity(context, 1, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Android 14以降の場合はBALのバイパスを設定
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            pending = PendingIntent.getActivity(context, 1, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, options.toBundle());
        }

        if (notificationManager != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res, options);
            String channelId = context.getString(R.string.notificationChannelId);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setLargeIcon(bitmap);
            builder.setSmallIcon(res);

            builder.setContentIntent(pending);
            Notification notification = builder.build();
            notificationManager.notify(notificationId, notification);
        }
    }

    protected boolean isJpgFile(String fileName) {
        // Matches "jpg" anywhere in the name, not only as the extension, and is case-sensitive, so
        // "a.JPG" does not match.
        boolean isJpgFile = fileName.contains("jpg");
        return isJpgFile;
    }

    protected boolean isInfoFile(String fileName) {
        // Matches ".info" anywhere in the name, so "x.info.bak" counts as well.
        boolean isInfoFile = fileName.contains(".info");
        return isInfoFile;
    }

    protected boolean isBundleDir(File fileObj) {
        boolean isBundleDir = false;
        // Checks the whole path, so an entry lying under any directory whose name contains
        // "_bundle" also counts.
        String dirName = fileObj.getPath();
        if (dirName.contains("_bundle")) {
            isBundleDir = true;
        }
        return isBundleDir;
    }

    /**
     * Counts the directory's entries, drops the thumbnail named after the directory if present,
     * drops one more entry unconditionally, then compares the result with the page total, where 0
     * pages counts as 1. Example: directory c holding c.jpg, one further file and 10 pages, with
     * totalPage 10, gives 12 minus 2, which is 10, so it is complete. An empty or unreadable
     * directory is never complete.
     */
    protected boolean isDownloadComplete(InfoFileData infoFileData, String contentsPath) {
        AppLogger.logDebug(contentsPath);
        File f = new File(contentsPath);
        File[] files = f.listFiles();
        boolean isDlCompleted = false;

        if (files == null || files.length == 0) {
            return isDlCompleted;
        }

        int fileNum = files.length;
        int totalPage = infoFileData.getTotalPage();

        if (totalPage == 0) {
            totalPage = 1;
        }
        String dirName = (new File(contentsPath)).getName();
        File thumbFile = new File(contentsPath + "/" + dirName + ".jpg");
        if (thumbFile.exists()) {
            fileNum--;
        }
        fileNum--;

        if (totalPage == fileNum) {
            isDlCompleted = true;
        }
        AppLogger.logDebug("return : " + isDlCompleted);
        return isDlCompleted;
    }

    /**
     * The header holds capacity, optionally followed by spread type and page count; each later
     * line adds fileName, size and md5 in file order. E.g. "2048,1,12" sets capacity 2048, spread
     * type "1" and 12 pages, while "2048" alone leaves the other two unset. An empty file throws
     * with "FIO" and "0001"; bad numbers or too few fields, such as a two-field header, throw with
     * "FIO" and "0002".
     */
    protected InfoFileData parseInfoFile(String infoPath) {
        AppLogger.logEmptyDebug();

        InfoFileData data = null;
        try {
            ArrayList readLine = FileUtils.readLines(infoPath);
            if (readLine.size() == 0) {
                AppLogger.logError("no Info file");
                AppLogger.logVerbose("Infoファイルを解析します:例外処理");
                throw new ExceptionBase("AA", "FIO", "0001");
            }

            String[] lineDivideList;
            int i = 0;

            // 1行目はヘッダ、2行目以降はファイルごとの情報
            for (Iterator iterator = readLine.iterator(); iterator.hasNext(); ++i) {
                String line = (String) iterator.next();
                if (i == 0) {
                    lineDivideList = line.split(",");
                    data = new InfoFileData();
                    data.setTotalCapacity(Integer.parseInt(lineDivideList[0]));
                    if (lineDivideList.length > 1) {
                        data.setSpreadType(lineDivideList[1]);
                        data.setTotalPage(Integer.parseInt(lineDivideList[2]));
                    }
                } else {
                    lineDivideList = line.split(",");
                    data.addFileName(lineDivideList[0]);
                    data.addSize(lineDivideList[1]);
                    data.addMd5(lineDivideList[2]);
                }
            }
        } catch (NumberFormatException e) {
            AppLogger.logVerbose("Infoファイルを解析します:例外処理");
            AppLogger.logError(e.toString());
            throw new ExceptionBase("AA", "FIO", "0002");
        } catch (ExceptionBase e) {
            // Rethrown unchanged so the empty-file error keeps its own code instead of becoming
            // the generic one below.
            throw e;
        } catch (Exception e) {
            AppLogger.logVerbose("Infoファイルを解析します:例外処理");
            AppLogger.logError(e.toString());
            throw new ExceptionBase("AA", "FIO", "0002");
        }

        return data;
    }

    protected GetTitleResponse fetchTitle(String titleId) throws JSONException {
        GetTitleRequest putData = new GetTitleRequest();
        putData.setTitleId(titleId);
        GetTitleApiAccessor accessor = new GetTitleApiAccessor(context, putData);
        // Runs the request synchronously and casts the accessor's result, so it must be a
        // GetTitleResponse.
        GetTitleResponse response = (GetTitleResponse) accessor.executeApi();
        return response;
    }

    protected String clipId(String contentId) {
        // Returns the first 15 characters only when the id is longer than 15; null, or an id of 15
        // characters or fewer, gives null.
        if (contentId == null || contentId.length() <= 15) {
            return null;
        }
        String subId = contentId.substring(0, 15);
        return subId;
    }

    protected String extractId(String contentId) {
        String titleId = null;
        // Under the same length rule, takes characters 1 through 10, skipping the first, so
        // "A0123456789BCDEFG" gives "0123456789".
        if (contentId != null && contentId.length() > 15) {
            titleId = contentId.substring(1, 11);
        }
        return titleId;
    }

    protected GetContentResponse fetchContent(String contentId) throws JSONException {
        GetContentRequest putData = new GetContentRequest();
        putData.setContentId(contentId);
        GetContentApiAccessor accessor = new GetContentApiAccessor(context, putData,false);
        GetContentResponse response = (GetContentResponse) accessor.executeApi();
        return response;
    }

    /**
     * Merges local and server data before the insert: a positive page count from the info file
     * overrides the server's, the format id follows the path's extension, and capacity, spread
     * type and path come from the info file and the argument. The download time is the current
     * time. The title row is inserted if absent; otherwise updateThumbIfNewer is given this
     * content's thumbnail.
     */
    protected void registerContent(InfoFileData infoFileData, GetContentResponse contentData, GetTitleResponse titleData, String contentsPath) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        int totalPage = infoFileData.getTotalPage();
        if (totalPage > 0) {
            contentData.setTotalPage(totalPage);
        }

        // Takes the text after the last dot, e.g. "/x/y.zbf" gives "zbf" and format 30; with no
        // dot the whole path is compared. Unknown extensions become 50 unless the server's id is
        // already 51, which is kept.
        String extension = contentsPath.substring(contentsPath.lastIndexOf(".") + 1);
        if (extension.equals("book")) {
            contentData.setBookFormatId(20);
        } else if (extension.equals("zbf")) {
            contentData.setBookFormatId(30);
        } else if (extension.equals("lvf")) {
            contentData.setBookFormatId(70);
        } else if (contentData.getBookFormatId() == 51) {
            contentData.setBookFormatId(51);
        } else {
            contentData.setBookFormatId(50);
        }

        contentData.setTotalCapacity(infoFileData.getTotalCapacity());
        contentData.setSpreadType(infoFileData.getSpreadType());
        contentData.setContentPath(contentsPath);
        String dlDate = AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
        dbManager.insertDlContentResponse(this.context, contentData, 1, dlDate);

        if (dbManager.isTitleExisted(context, titleData.getTitleId())) {
            dbManager.updateThumbIfNewer(this.context, titleData.getTitleId(), contentData.getContentId(), contentData.getThumb());
        } else {
            dbManager.insertTitleResponse(this.context, titleData, contentData.getThumb());
        }
    }

    /**
     * FIO with detail "0001" or NET with "1001" gives 1, any other FIO or NET detail gives 0, and
     * every other code gives 2.
     */
    protected int mapExceptionStatus(ExceptionBase exception) {
        String exceptionKind = exception.getCode();
        String exceptionUniqueNumber = exception.getDetail();
        int status = 2;
        if ("FIO".equals(exceptionKind)) {
            if ("0001".equals(exceptionUniqueNumber)) {
                status = 1;
            } else {
                status = 0;
            }
        } else if ("NET".equals(exceptionKind)) {
            if ("1001".equals(exceptionUniqueNumber)) {
                status = 1;
            } else {
                status = 0;
            }
        }
        return status;
    }

    /**
     * A null response gives 2, code "000002" gives 1, and any other code, null included, gives 0.
     */
    protected int mapResponseStatus(BaseResponse response) {
        int status = 2;
        String code = null;
        if (response != null) {
            code = response.getCode();
            if ("000002".equals(code)) {
                status = 1;
            } else if (!"000002".equals(code)) {
                status = 0;
            }
        }
        return status;
    }

    /**
     * Writes each entry as name,path,migrated followed by a newline, e.g. "c1,/s/t/c1,false",
     * replacing any earlier list. It ensures the shelf directory exists, not listPath's own
     * parent. It returns true only if every write succeeds, and closes the writer whether or not
     * they do.
     */
    protected boolean saveFileList(String listPath, ArrayList fileList) {
        AppLogger.logEmptyDebug();

        File baseDir = new File(StoragePaths.getShelfDir());
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }

        File listFile = new File(listPath);
        FileWriter writer = null;
        boolean result = false;
        try {
            listFile.createNewFile();
            writer = new FileWriter(listFile);

            for (Iterator iterator = fileList.iterator(); iterator.hasNext(); writer.write("\n")) {
                FileEntry entry = (FileEntry) iterator.next();
                writer.write(entry.name + ",");
                writer.write(entry.path + ",");
                writer.write(entry.migrated + "");
            }

            result = true;
        } catch (IOException e) {
            AppLogger.logError(e.toString());
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                AppLogger.logError(e.toString());
            }

        }
        return result;
    }

    /**
     * Reverses saveFileList: each line splits into name, path and a migrated flag that is false
     * only for "0" or "false". A missing file gives an empty list, but a read error or a line with
     * fewer than three fields gives null, so callers must tell the two apart.
     */
    protected ArrayList readFileList(String listPath) {
        AppLogger.logEmptyDebug();

        ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
        File listFile = new File(listPath);
        if (!listFile.exists()) {
            return fileList;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(listFile));

            String line;
            do {
                line = reader.readLine();
                if (line != null) {
                    String[] tokens = line.split(",");
                    FileEntry entry = new FileEntry();
                    entry.name = tokens[0];
                    entry.path = tokens[1];
                    entry.migrated = !tokens[2].equals("0") && !tokens[2].equals("false");
                    fileList.add(entry);
                    AppLogger.logDebug("migrage content : " + line);
                }
            } while (line != null);
        } catch (IOException e) {
            AppLogger.logError(e.toString());
            fileList = null;
        } catch (RuntimeException e) {
            AppLogger.logError(e.toString());
            fileList = null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                AppLogger.logError(e.toString());
            }

        }
        return fileList;
    }

    /**
     * Walks two levels below dir. Each child of a non-bundle subdirectory that holds a .info file
     * becomes an unmigrated entry named after that child, e.g. dir/t1/c1/c1.info adds c1. Plain
     * files at the second level are passed over because listFiles returns null for them, and a
     * missing or empty dir gives an empty list.
     */
    protected ArrayList scanInfoFiles(File dir) {
        AppLogger.logDebug(dir.getPath());
        ArrayList fileList = new ArrayList();
        if (!dir.exists()) {
            return fileList;
        }

        File[] dirs = dir.listFiles();
        if (dirs != null && dirs.length != 0) {
            for (File f : dirs) {
                if (f.isDirectory() && !this.isBundleDir(f)) {
                    File[] files = f.listFiles();
                    if (files == null || files.length == 0) {
                        continue;
                    }

                    for (File file : files) {
                        File[] contents = file.listFiles();
                        if (contents != null && contents.length != 0) {
                            boolean hasInfo = false;

                            for (File content : contents) {
                                AppLogger.logDebug("Info file check : " + content.getPath());
                                if (this.isInfoFile(content.getName())) {
                                    hasInfo = true;
                                    break;
                                }
                            }

                            if (hasInfo) {
                                FileEntry entry = new FileEntry();
                                entry.name = file.getName();
                                entry.path = file.getPath();
                                entry.migrated = false;
                                fileList.add(entry);
                            }
                        }
                    }
                }
            }

            AppLogger.logDebug("list count : " + fileList.size());
            return fileList;
        } else {
            return fileList;
        }
    }

    /**
     * One row of the saved list: directory name, its full path and whether it has been migrated;
     * toString shows only the name.
     */
    protected static class FileEntry {
        String name = null;
        String path = null;
        boolean migrated = false;

        @Override
        public String toString() {
            return this.name;
        }
    }
}
