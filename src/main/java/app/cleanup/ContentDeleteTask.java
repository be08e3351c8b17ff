/*
 * Runs one of five deletion jobs on a background thread for the items selected in a
 * DownloadListAdapter. The integer passed to execute picks the job. Each job copies the
 * selection's values and walks them from the last entry back. It stops at cancellation or at the
 * first value of the wrong type. For each item it removes files on storage, database rows and
 * bookmark data. An optional Handler gets what 0 before work and 1 on cancel. It gets 3 when a job
 * catches an ExceptionBase, and 2 after the background step returns, with the job type and, for
 * job 1, a JSON map of deleted title ids per bookshelf.
 */
package app.cleanup;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.bookshelf.DownloadListAdapter;
import app.data.DatabaseManager;
import app.image.ImageLoader;
import app.util.AppLogger;
import app.util.AppUtils;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.db.access.DaoFactory;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.BinBWrapper;
import jp.co.solrodex.cmoatab.viewer.binb.ReaderSettingsManager;

public class ContentDeleteTask extends AsyncTask<Integer, Void, Void> {
    private final WeakReference<Context> contextRef;
    private final Handler handler;
    private final DownloadListAdapter contents;
    /**
     * Holds -1 until runTask stores the job number, and is then copied into arg1 of the result
     * message, so an early return on an empty selection still reports which job ran.
     */
    private int taskType = -1;
    /**
     * Written in the background by serializeMap and read on the main thread by sendResultMessage;
     * it stays null unless job 1 recorded at least one shelf.
     */
    private Object result = null;

    public ContentDeleteTask(Context context, Handler handler, DownloadListAdapter contents) {
        this.contextRef = new WeakReference<>(context);
        this.handler = handler;
        this.contents = contents;
    }

    /**
     * Gson turns the Integer keys into JSON strings. For example, {2=[t3], 5=[t2, t1]} becomes
     * {"2":["t3"],"5":["t2","t1"]}.
     */
    private void serializeMap(LinkedHashMap<Integer, ArrayList<String>> map) {
        // 空の場合は何もしない
        if (map.size() == 0) {
            return;
        }
        result = new com.google.gson.Gson().toJson(map);
    }

    @Override
    protected Void doInBackground(Integer... type) {
        return runTask(type);
    }

    protected Void runTask(Integer... type) {

        // The job number is stored before the empty check so that sendResultMessage still reports
        // it.
        taskType = type[0];
        // リスト件数が０件の場合は何もしない
        if (contents.getSelectedItems().size() <= 0) {
            return null;
        }
        // Mapping: 1 deletes purchased titles grouped by bookshelf, 0 deletes downloaded titles, 4
        // deletes downloaded contents, 3 removes titles whose files are missing or deletable, and
        // 2 removes contents not waiting in the download queue; any other value does nothing.
        switch (taskType) {
            case 1:
                deleteTitlesByBookshelf();
                break;
            case 0:
                deleteTitleEntries();
                break;
            case 4:
                deleteDownloadedContents();
                break;
            case 3:
                cleanUpTitles();
                break;
            case 2:
                cleanBrokenContents();
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Runs on the main thread after runTask returns normally. A job that caught an ExceptionBase
     * has already sent what 3, so the handler then sees 3 followed by 2.
     */
    protected void finishTask(Void unused) {
        super.onPostExecute(unused);
        sendResultMessage();
    }

    @Override
    protected void onPostExecute(Void unused) {
        finishTask(unused);
    }

    /**
     * When the task is cancelled, Android calls this instead of onPostExecute, so the handler gets
     * what 1 and never gets the result message.
     */
    protected void onCancelled() {
        super.onCancelled();
        sendCancelledMessage();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Removes both the bookmark marker rows and the reader's bookmark for one content id. An
     * SQLiteException is rethrown as ExceptionBase so the callers' catch blocks end their loop and
     * send what 3.
     */
    private void deleteContent(String contentId) {
        Context context = contextRef.get();
        try {

            // BookmarkMarkerテーブルから該当する本IDエントリの削除
            DaoFactory factory = DaoFactory.getInstance(context);
            factory.getBookmarkMarkerTableAccess(context).deleteAllBookMarkMarker(context, contentId);
            // BinBしおりデータの削除
            ReaderSettingsManager.removeBookmark(context, BinBWrapper.convContentIDtoBinbCid(contentId));
        } catch (SQLiteException e) {
            throw new ExceptionBase(1, "AA", "SQL",
                    "1001");
        }
    }

    /**
     * A content's folder is the BinB directory for its id when no path is stored, otherwise the
     * resolved stored path with its last segment removed. Database rows and BinB storage files are
     * removed only if the folder deletion reports success, so a failed deletion leaves the item
     * listed.
     */
    private void deleteDownloadedContents() {
        DatabaseManager database = DatabaseManager.getInstance();
        Context context = contextRef.get();
        // LinkedHashMapからsizeが等しい配列型に変換
        ArrayList<Object> list = new ArrayList<>(contents.getSelectedItems().values());

        try {
            // 選択されているコンテンツ分ループしファイル・レコードの削除
            for (int i = list.size() - 1; i >= 0 && !isCancelled(); i--) {
                // 内部処理でコンテンツ情報が入っている場合
                if (list.get(i) instanceof ContentsListInfo) {
                    ContentsListInfo target = (ContentsListInfo) list.get(i);
                    // コンテンツのファイルを削除実行
                    boolean result = false;
                    result = FileUtils.deleteDownloadContent(TextUtils.isEmpty(target.getContentPath()) ? BinBWrapper.getBinBContentDir(context, target.getContentId()) : ContentCleaner.stripLastSegment(contentPathOf(target)));
                    if (result) {
                        deleteContentItem(context, database, target);
                        BinBWrapper.deleteBinBStorageFiles(context, target.getContentId());
                    }
                } else {
                    // コンテンツ情報以外が現れた時点で終了
                    break;
                }
            }
        } catch (ExceptionBase e) {
            // One ExceptionBase ends the whole loop, so items earlier in the list than the failing
            // one are left untouched.
            AppLogger.logError(e.getErrorCode());
            sendFinishedMessage();
        }

    }

    /**
     * 指定されたタイトルIDに含まれるコンテンツとDBへの登録情報を削除する。
     *
     * @param titleId タイトルID
     * @param isDeleteFolder 删除指定标题的文件夹
     */
    private void deleteTitleContents(String titleId, boolean isDeleteFolder) {
        // Database rows go first. If the lookup returns null or either row deletion fails, nothing
        // on storage is touched. Once both succeed, every content's folder and bookmarks are
        // removed.
        DatabaseManager database = DatabaseManager.getInstance();
        Context context = contextRef.get();

        // 指定したタイトルIDでコンテンツを取得
        ArrayList<ContentsListInfo> list = database
                .getDlContentListForTitle(context, titleId);
        if (list == null) {
            return;
        }
        // タイトルIDでコンテンツ削除
        boolean delRet = database.deleteDlContentByTitleId(context, titleId);
        if (!delRet) {
            return;
        }
        // タイトルIDでタイトル削除
        delRet = database.deleteDlTitle(context, titleId);
        if (!delRet) {
            return;
        }
        ContentsListInfo target;
        // Keeps the last non-empty resolved path seen in the loop; contents without a stored path
        // leave it unchanged, so the title folder is derived from whichever content had a path
        // most recently.
        String contentPath = null;
        String dirStr;
        boolean result;
        int size = list.size();
        //ダウンロードitemのディレクトリをループで削除。
        for (int j = 0; j < size; j++) {
            target = list.get(j);
            // パスが取得できなかった場合
            if (TextUtils.isEmpty(target.getContentPath())) {
                // コンテンツIDからコンテンツフォルダのパスを取得
                dirStr = BinBWrapper.getBinBContentDir(context, target.getContentId());
            } else {
                contentPath = FileUtils.resolveStoragePath(target.getContentPath());
                dirStr = ContentCleaner.stripLastSegment(contentPath);
            }
            // 実際の保存先のファイル削除
            result = FileUtils.deleteDownloadContent(dirStr);
            // BinB storage files are cleared only when the folder deletion succeeded, but
            // bookmarks are removed for every content either way.
            if (result) {
                BinBWrapper.deleteBinBStorageFiles(context, target
                        .getContentId());
            }
            //しおり削除
            deleteContent(target.getContentId());
        }
        // The folder two segments above a content path is removed only for callers that ask for it
        // and only when at least one content had a stored path.
        if (isDeleteFolder && !TextUtils.isEmpty(contentPath)) {
            //上位フォルダー削除。
            FileUtils.deleteDownloadContent(ContentCleaner.stripTwoSegments(contentPath));
        }
    }

    /**
     * Handles each selected title in two passes. First each downloaded content is dropped from the
     * database when its folder is already gone or was deleted. Then the title folder is checked:
     * the title's rows are removed directly when the folder is absent, or only after a successful
     * delete when it exists. A content whose folder deletion fails keeps its row.
     */
    private void cleanUpTitles() {
        DatabaseManager database = DatabaseManager.getInstance();
        Context context = contextRef.get();
        ArrayList<Object> list = new ArrayList<>(contents.getSelectedItems().values());

        try {
            // 選択されているタイトル分ループしファイル・レコードの削除
            for (int i = list.size() - 1; i >= 0 && !isCancelled(); i--) {
                // 内部処理でタイトル情報が入っている場合
                if (list.get(i) instanceof ContentTitleInfo) {
                    ContentTitleInfo target = (ContentTitleInfo) list.get(i);
                    String titleId = target.getTitleId();
                    String contentPath = null;
                    String dirPath = null;

                    //ダウンロードしたコンテンツを取得して存在しないコンテンツを削除
                    ArrayList<ContentsListInfo> contentList = database.getDlContentListForTitle(context, titleId);
                    // A null content list skips the title completely, leaving its rows and folders
                    // as they are.
                    if (contentList != null) {
                        ContentsListInfo contentsInfo;
                        int contentSize = contentList.size();
                        for (int j = 0; j < contentSize; j++) {
                            contentsInfo = contentList.get(j);
                            String itemPath = FileUtils.resolveStoragePath(
                                    contentsInfo.getContentPath());
                            // Overwritten for every content, so the title folder is derived from
                            // the last content in the list, not from the first.
                            contentPath = itemPath;

                            String dirStr = TextUtils.isEmpty(contentsInfo.getContentPath())
                                    ? BinBWrapper.getBinBContentDir(context, contentsInfo.getContentId())
                                    : ContentCleaner.stripLastSegment(itemPath);
                            if (!FileUtils.fileExists(dirStr)) {
                                //ディレクトリ存在しない場合DBのみ削除
                                database.deleteDownloadedContent(context, contentsInfo.getContentId());
                                //しおり削除
                                deleteContent(contentsInfo.getContentId());
                                continue;
                            }
                            boolean result = FileUtils.deleteDownloadContent(dirStr);
                            if (result) {
                                database.deleteDownloadedContent(context, contentsInfo.getContentId());
                                //しおり削除
                                deleteContent(contentsInfo.getContentId());
                                continue;
                            }
                        }
                        //上位フォルダー削除。
                        // Contents without a stored path have no title folder of their own.
                        dirPath = TextUtils.isEmpty(contentPath) ? null : ContentCleaner.stripTwoSegments(contentPath);
                        // A missing title folder means storage is already clean, so only the
                        // content and title rows are removed; the title row is deleted only if the
                        // content rows were.
                        if (dirPath == null || !FileUtils.fileExists(dirPath)) {
                            //ディレクトリ存在しない場合DBのみ削除
                            boolean result = database.deleteDlContentByTitleId(context, titleId);
                            if (result) {
                                database.deleteDlTitle(context, titleId);
                            }
                            continue;
                        }
                        // When the title folder exists but cannot be deleted, the title's rows are
                        // kept.
                        boolean result = FileUtils.deleteDownloadContent(dirPath);
                        if (result) {
                            result = database.deleteDlContentByTitleId(context, titleId);
                            if (result) {
                                database.deleteDlTitle(context, titleId);
                            }
                            continue;
                        }
                    }
                } else {
                    // タイトル情報以外が現れた時点で終了
                    break;
                }
            }
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            sendFinishedMessage();
        }
    }

    /**
     * Skips any content still in the download queue. It deletes the content's folder, then its
     * database row and bookmarks, then clears the title row and folder where no downloaded content
     * is left. Finally it marks the list item as status 4 with its download control visible.
     */
    private void cleanBrokenContents() {
        DatabaseManager database = DatabaseManager.getInstance();
        Context context = contextRef.get();
        ArrayList<Object> list = new ArrayList<>(contents.getSelectedItems().values());

        // Declared outside the loop so the catch block can log the ids and path of the item being
        // processed when an ExceptionBase escapes; bookFormatId and path may still hold values
        // from an earlier item.
        String contentId = "";
        String titleId = "";
        String bookFormatId = "";
        String path = "";
        try {
            // 選択されているコンテンツ分ループしファイル・レコードの削除
            for (int i = list.size() - 1; i >= 0 && !isCancelled(); i--) {
                // 内部処理でコンテンツ情報が入っている場合
                if (list.get(i) instanceof ContentsListInfo) {
                    ContentsListInfo target = (ContentsListInfo) list.get(i);
                    titleId = target.getTitleId();
                    contentId = target.getContentId();
                    String contentPath = null;
                    String dirStr;
                    ContentsListInfo contentsInfo;

                    // ダウンロードキューに残っていないコンテンツのみ削除
                    if (!database.hasDownloadQueue(context, contentId)) {
                        // A null result means no download record exists; the folder path is then
                        // rebuilt from the purchased record's format and trial flag, and no
                        // database rows are changed below.
                        contentsInfo = database.getDlContentInfo(
                                context, contentId);

                        // パスが取得できなかった場合
                        if (contentsInfo != null
                                && TextUtils.isEmpty(contentsInfo.getContentPath())) {
                            // コンテンツIDからコンテンツフォルダのパスを取得
                            dirStr = BinBWrapper.getBinBContentDir(
                                    context, contentsInfo.getContentId());
                        } else {
                            // ダウンロード情報がない場合は購入済み情報からパスを生成
                            if (contentsInfo == null) {
                                ContentsListInfo purchasedInfo = database
                                        .getPurchasedContentInfo(context,
                                                contentId);
                                bookFormatId = AppUtils
                                        .getFileExtension(purchasedInfo
                                                .getBookFormatId());
                                path = AppUtils.buildDownloadToken(
                                        context,
                                        contentId,
                                        titleId,
                                        bookFormatId,
                                        purchasedInfo.getTrialFlg());
                            } else {
                                path = contentsInfo.getContentPath();
                            }

                            contentPath = FileUtils.resolveStoragePath(path);
                            dirStr = ContentCleaner.stripLastSegment(contentPath);
                        }

                        // A failure to delete files is only logged, so the database cleanup below
                        // still runs for this content.
                        try {
                            // 実際の保存先のファイル削除
                            FileUtils.deleteDownloadContent(dirStr);
                        } catch (ExceptionBase e) {
                            AppLogger.logError(e.getErrorCode());
                        }
                        // DBのコンテンツ情報を削除
                        if (contentsInfo != null) {
                            database.deleteDownloadedContent(context,
                                    contentId);
                            //しおり削除
                            deleteContent(contentId);

                            // 上位フォルダー削除。
                            if (TextUtils.isEmpty(contentPath)) {
                                if (!database
                                        .hasDlTitle(context, titleId)) {
                                    database.deleteDlTitle(context, titleId);
                                }
                                BinBWrapper.deleteBinBStorageFiles(context, contentId);
                            } else {
                                dirStr = ContentCleaner.stripTwoSegments(contentPath);
                                // The parent folder decides the title's fate: if it is missing,
                                // the title row goes; if it is empty, both the row and the folder
                                // go; if it cannot be listed, the row goes; if it still holds
                                // entries, both stay.
                                File file = new File(dirStr);
                                if (!file.exists()) {
                                    database.deleteDlTitle(context, titleId);
                                } else {
                                    File[] files = file.listFiles();
                                    if (files != null) {
                                        if (files.length == 0) {
                                            //目录为空，删除目录
                                            database.deleteDlTitle(context, titleId);
                                            FileUtils.deleteDownloadContent(dirStr);
                                        }
                                    } else {
                                        //一覧が取得できない場合、DBのタイトルを削除
                                        database.deleteDlTitle(context, titleId);
                                    }
                                }
                            }

                            // リスト項目の状態を更新
                            ContentsListInfo listItem = (ContentsListInfo) contents
                                    .getSelectedItems().get(contentId);
                            if (listItem != null) {
                                listItem.setDlStatus(4);
                                listItem.setDownLoadVisible(true);
                            }
                        }
                    }

                } else {
                    // コンテンツ情報以外が現れた時点で終了
                    break;
                }
            }
        } catch (ExceptionBase e) {
            // メッセージの取得
            String es = e.getLocalizedText(context);
            AppLogger.logVerbose("コンテンツ削除を行う：例外処理 message = " + es);
            AppLogger.logVerbose("コンテンツID:" + contentId + ", タイトルID:"
                    + titleId + ", BookFormat:" + bookFormatId
                    + ", 削除パス:" + path);
            sendFinishedMessage();
        }

    }

    /**
     * Removes each selected title's downloaded contents, its title row and its bookmarks, keeping
     * the title folder. Any ExceptionBase stops the loop and sends what 3 without logging.
     */
    private void deleteTitleEntries() {
        ArrayList<Object> list = new ArrayList<>(contents.getSelectedItems().values());
        try {
            for (int i = list.size() - 1; i >= 0 && !isCancelled(); i--) {
                // タイトル情報の場合タイトルIDで削除
                if (list.get(i) instanceof ContentTitleInfo) {
                    ContentTitleInfo info = (ContentTitleInfo) list.get(i);
                    String titleId = info.getTitleId();
                    deleteTitleContents(titleId, false);
                } else {
                    // タイトル情報以外が現れた時点で終了
                    break;
                }
            }
        } catch (ExceptionBase e) {
            sendFinishedMessage();
        }
    }

    /**
     * Removes the purchased, unpurchased, read-history and recent records, thumbnails and
     * downloaded files of each selected title. It records the ids in a map of bookshelf id to
     * title ids, in processing order. If the list is t1 and t2 on shelf 5 and then t3 on shelf 2,
     * it yields {2=[t3], 5=[t2, t1]}.
     */
    private void deleteTitlesByBookshelf() {
        // 表示タイトルをDBから削除
        DatabaseManager database = DatabaseManager.getInstance();
        Context context = contextRef.get();

        ArrayList<Object> list = new ArrayList<>(contents.getSelectedItems().values());
        // 削除したタイトルID
        String titleId;
        // ターゲット本棚ID
        int shelfId;
        ArrayList<String> aryTitleId;
        LinkedHashMap<Integer, ArrayList<String>> map = new LinkedHashMap<>();

        try {
            // 選択されているタイトル分ループしファイル・レコードの削除
            for (int i = list.size() - 1; i >= 0 && !isCancelled(); i--) {
                // 内部処理でタイトル情報が入っている場合
                if (list.get(i) instanceof ContentTitleInfo) {
                    ContentTitleInfo target = (ContentTitleInfo) list.get(i);
                    shelfId = target.getBookshelfId();
                    aryTitleId = map.get(shelfId);

                    // The shelf entry is created before any deletion, so a failure later in this
                    // iteration can leave that shelf with an empty list.
                    if (aryTitleId == null) {
                        aryTitleId = new ArrayList<>();
                        map.put(shelfId, aryTitleId);
                    }
                    titleId = target.getTitleId();

                    try {
                        String filerString;
                        String filerPath;
                        ImageLoader imageLoader;
                        ArrayList<ContentsListInfo> purchasedContentList;
                        // Thumbnail cleanup is best effort: any exception here, such as an
                        // unreadable thumbnail directory or a file name shorter than eight
                        // characters, is logged and the record deletions below still run.
                        try {
                            ContentTitleInfo txtTitleInfo = database.getPurchasedTitleInfo(context, titleId);

                            //購入済みコンテンツリストを取得
                            purchasedContentList = database.getPurchasedContentList(context, titleId,
                                    1, 1, 0, -999, 1);

                            imageLoader = ImageLoader
                                    .getInstance(context);
                            filerString = imageLoader.getFileName(txtTitleInfo.getThumb());
                            // Drops the last eight characters of the thumbnail file name, leaving
                            // a stem. For example, a 20-character name keeps its first 12, and
                            // every file in the thumbnail directory starting with that stem is
                            // deleted and evicted from the image loader's memory cache.
                            filerString = filerString.substring(0, filerString.length() - 8);
                            File parentFiler = new File(StoragePaths.getThumbnailDir());
                            String[] fileList = parentFiler.list();
                            //タイトルサムネイル削除。
                            for (String fileName : fileList) {
                                if (fileName.startsWith(filerString)) {
                                    filerPath = StoragePaths
                                            .getThumbnailPath(fileName);
                                    FileUtils.deletePath(filerPath);
                                    String thumbPath = imageLoader.getParentPath(txtTitleInfo.getThumb()) + fileName;
                                    imageLoader.removeFromMemory(thumbPath);
                                }
                            }

                            //コンテンツサムネイル削除。
                            if (purchasedContentList.size() != 0) {
                                // Only the first purchased content is used, because the content
                                // thumbnail file is named after the title id plus .jpg.
                                ContentsListInfo contentInfo = purchasedContentList.get(0);
                                filerPath = StoragePaths.getThumbnailPath(
                                        contentInfo.getTitleId() + ".jpg");
                                FileUtils.deletePath(filerPath);
                                imageLoader.removeFromMemory(contentInfo.getThumb());
                            }

                        } catch (Exception e) {
                            AppLogger.logError(e.toString());
                        }
                        // タイトルIDでコンテンツ削除
                        // （未購入レコードの削除）
                        database.deleteUnpurchasedContentByTitleId(context,
                                titleId);
                        // （購入済みレコードの削除）
                        database.deletePurchasedContentByTitleId(context,
                                titleId);

                        // Titleテーブルを削除
                        database.deletePurchasedTitleByTitleId(context, titleId);
                        //購読済み履歴を削除
                        database.deleteReadHistoryByTitleId(context, titleId);
                        //削除したタイトルIDを本棚ごとに記録
                        aryTitleId.add(titleId);
                        // 最近の情報を削除
                        database.deleteRecentByTitleId(context, titleId);

                        // コンテンツファイルを削除
                        deleteTitleContents(titleId, true);

                    } catch (ExceptionBase e) {
                        // An ExceptionBase here returns before serializeMap, so result stays null
                        // and the result message carries no map.
                        sendFinishedMessage();
                        return;
                    }
                } else {
                    // タイトル情報以外が現れた時点で終了
                    break;
                }
            }

            // 削除したタイトルIDを本棚ごとにシリアライズ
            serializeMap(map);

        } catch (ExceptionBase e) {
            sendFinishedMessage();
        }
    }

    private String contentIdOf(ContentsListInfo target) {
        return target.getContentId();
    }

    private String contentPathOf(ContentsListInfo target) {
        String path = target.getContentPath();
        path = FileUtils.resolveStoragePath(path);
        return path;
    }

    /**
     * After the content row and bookmarks are removed, the title id is derived from the content
     * id. If hasDlTitle then reports false, the title row goes, and so does the folder two
     * segments up when the content had a stored path.
     */
    private void deleteContentItem(Context context, DatabaseManager database, ContentsListInfo target) {
        String contentId = contentIdOf(target);

        database.deleteDownloadedContent(context, contentId);
        deleteContent(contentId);
        String titleId = AppUtils.extractTitleId(contentIdOf(target));
        if (!database.hasDlTitle(context, titleId)) {
            database.deleteDlTitle(context, titleId);

            if (!TextUtils.isEmpty(target.getContentPath())) {
                // 上位フォルダー削除。
                FileUtils.deleteDownloadContent(ContentCleaner.stripTwoSegments(contentPathOf(target)));
            }
        }
    }

    private void sendCancelledMessage() {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Sent from onPostExecute even when a job already sent what 3. The obj field is filled only
     * for job 1, so handlers of other jobs should read only what and arg1.
     */
    private void sendResultMessage() {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = taskType;

            if (msg.arg1 == 1) {
                msg.obj = result;
            }
            handler.sendMessage(msg);
        }
    }

    private void sendFinishedMessage() {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

}
