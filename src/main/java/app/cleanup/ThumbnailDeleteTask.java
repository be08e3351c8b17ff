/*
 * Deletes everything stored for a fixed array of title ids on a background thread, but only when
 * execute is given 1. For each id, taken from last to first, it removes matching thumbnails and
 * their memory-cache entries, then the purchased, unpurchased, read-history and recent records,
 * then downloaded contents and their folders. It sends no messages; failures are only logged. A
 * failed thumbnail step does not stop the record deletions, but an ExceptionBase raised afterwards
 * stops the remaining titles.
 */
package app.cleanup;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.data.DatabaseManager;
import app.image.ImageLoader;
import app.util.AppLogger;
import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.db.access.DaoFactory;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.BinBWrapper;

public class ThumbnailDeleteTask extends AsyncTask<Integer, Void, Void> {
    private final WeakReference<Context> contextRef;
    /**
     * Stored as given; a null or empty array makes cleanUpTitles return before any work.
     */
    private final String[] titleIds;

    public ThumbnailDeleteTask(Context context, String[] titleIds) {
        this.contextRef = new WeakReference<>(context);
        this.titleIds = titleIds;
    }

    @Override
    protected Void doInBackground(Integer... type) {
        return runTask(type);
    }

    protected Void runTask(Integer... type) {
        // Any type other than 1 finishes without doing anything.
        if (type[0] == 1) {
            cleanUpTitles();
        }

        return null;
    }

    protected void finishTask(Void unused) {
        super.onPostExecute(unused);
    }

    @Override
    protected void onPostExecute(Void unused) {
        finishTask(unused);
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Removes only the bookmark marker rows for the content, not the reader's bookmark; an
     * SQLiteException is rethrown as ExceptionBase, which ends the caller's title loop.
     */
    private void deleteBookmarkMarkers(String contentId) {
        Context context = contextRef.get();
        try {

            // BookmarkMarkerテーブルから該当する本IDエントリの削除
            DaoFactory factory = DaoFactory.getInstance(context);
            factory.getBookmarkMarkerTableAccess(context).deleteAllBookMarkMarker(context, contentId);

        } catch (SQLiteException e) {
            throw new ExceptionBase(1, "AA", "SQL",
                    "1001");
        }
    }

    /**
     * Database rows are removed first. A null lookup or a failed row deletion returns before any
     * file is touched.
     */
    private void deleteTitleContents(String titleId) {
        DatabaseManager database = DatabaseManager.getInstance();
        Context context = contextRef.get();

        // 指定したタイトルIDでコンテンツを取得
        ArrayList<ContentsListInfo> list = database.getDlContentListForTitle(context, titleId);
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
        // Holds the last non-empty resolved path in the loop, and is used after it to locate the
        // title folder.
        String contentPath = null;
        String dirStr;
        boolean result;

        for (int j = 0; j < list.size(); j++) {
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
            // BinB storage files are cleared only when the folder deletion succeeded, while
            // bookmark markers are removed for every content.
            if (result) {
                BinBWrapper.deleteBinBStorageFiles(context, target.getContentId());
            }

            deleteBookmarkMarkers(target.getContentId());
        }

        // The title folder, two segments above the last stored content path, is always removed
        // here when such a path exists.
        if (!TextUtils.isEmpty(contentPath)) {
            FileUtils.deleteDownloadContent(ContentCleaner.stripTwoSegments(contentPath));
        }
    }

    private void cleanUpTitles() {
        DatabaseManager database = DatabaseManager.getInstance();
        Context context = contextRef.get();
        if (titleIds == null || titleIds.length == 0) {
            return;
        }

        try {
            // 指定されたタイトル分ループしファイル・レコードを削除
            for (int i = titleIds.length - 1; i >= 0 && !isCancelled(); i--) {
                String titleId = titleIds[i];

                try {
                    String filerString;
                    String filerPath;
                    ImageLoader imageLoader;
                    ArrayList<ContentsListInfo> purchasedContentList;
                    try {
                        // 購入済みタイトル情報を取得
                        ContentTitleInfo txtTitleInfo = database.getPurchasedTitleInfo(context, titleId);

                        //購入済みコンテンツリストを取得
                        purchasedContentList = database.getPurchasedContentList(context, titleId,
                                1, 1, 0, -999, 1);

                        imageLoader = ImageLoader
                                .getInstance(context);
                        filerString = imageLoader.getFileName(txtTitleInfo.getThumb());
                        // Keeps all but the last eight characters of the thumbnail file name as a
                        // prefix; files in the thumbnail directory starting with it are deleted. A
                        // shorter name or a missing directory listing throws, and the catch below
                        // logs it.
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
                            // Only the first purchased content is used, since its thumbnail file
                            // is named after the title id plus .jpg.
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
                    database.deleteUnpurchasedContentByTitleId(context, titleId);

                    // （購入済みレコードの削除）
                    database.deletePurchasedContentByTitleId(context, titleId);

                    // Titleテーブルを削除
                    database.deletePurchasedTitleByTitleId(context, titleId);

                    //購読済み履歴を削除
                    database.deleteReadHistoryByTitleId(context, titleId);

                    // 最近の情報を削除
                    database.deleteRecentByTitleId(context, titleId);

                    // コンテンツファイルを削除
                    deleteTitleContents(titleId);
                } catch (ExceptionBase e) {
                    AppLogger.logError(e.getErrorCode());
                    // Returning here leaves every title earlier in the array unprocessed.
                    return;
                }
            }
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
        }
    }
}
