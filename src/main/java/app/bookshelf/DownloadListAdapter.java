/*
 * Backs a RecyclerView of BaseCellView cells and drives a download queue kept through
 * DatabaseManager. dispatchStatus routes a tapped item by its dlStatus code to the queue
 * operations, which write the item's status, update database rows and call a ContentsListListener
 * controller; several of them call the controller without a null check, so it must be set first.
 * Database failures are logged and passed to errorCallback with the query or execute mode.
 * Refreshes are posted through a Handler, so notifications run on the thread that built the
 * adapter. Subclasses supply onCreateViewHolder and the findInfo, onProgressChanged and
 * cancelProgress hooks, which do nothing here.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.List;

import app.cleanup.FileUtils;
import app.cleanup.StoragePaths;
import app.data.DatabaseManager;
import app.image.ImageLoader;
import app.download.DownloadInfo;
import app.shelf.items.BaseCellView;
import app.util.AppLogger;
import app.util.AppUtils;
import jp.co.solrodex.cmoatab.activity.base.BookshelfBaseActivity;
import jp.co.solrodex.cmoatab.api.access.GetDlContentApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentResponse;
import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

public abstract class DownloadListAdapter extends RecyclerView.Adapter {
    protected BookshelfBaseActivity activity;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so
     * changes to it need a notify call to reach the view.
     */
    protected List items;
    protected int spanCount = 1;
    /**
     * Created lazily by getImageLoader on first use; read it through that method.
     */
    private ImageLoader imageLoader = null;
    /**
     * When false, loadCover leaves a cover without a cached thumbnail blank instead of fetching
     * it, even with a network available.
     */
    protected boolean imagesEnabled = true;
    // セルの表示モード
    public BaseCellView.Mode displayMode = BaseCellView.Mode.NORMAL;
    // 選択アイテムのID
    public final LinkedHashMap selectedItems = new LinkedHashMap();
    protected TileActionListener actionListener = null;
    // DB操作エラーの通知先
    protected DatabaseManager.Task errorCallback = null;
    private final Handler handler;
    /**
     * One shared Runnable; each scheduleRefresh posts it again, so several quick calls each
     * trigger a full notifyDataSetChanged.
     */
    private final Runnable refreshTask = this::notifyDataSetChanged;

    /**
     * Receives onStop, onRemove, onOpen and onDownload from the queue operations; set through
     * setController.
     */
    private ContentsListListener controller;
    public PositionListener positionListener;

    public enum CoverStyle {
        COVER,
        TILE_COVER
    }

    public interface PositionListener {
        void onItemSelected(int position);
    }

    public DownloadListAdapter(BookshelfBaseActivity activity, List items) {
        this.activity = activity;
        this.items = items;
        // The no-argument Handler binds to the Looper of the constructing thread, so the adapter
        // must be built on a thread that has one.
        this.handler = new Handler();
    }

    /**
     * Posts a single-row change so the notify runs on the handler's thread; -1, RecyclerView's
     * no-position value, is dropped.
     */
    public void postPositionUpdate(int position) {
        if (position == -1) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position, this);
            }
        });
    }

    /**
     * Base does nothing; startNextDownload calls it with progress 1 for the content it promotes.
     */
    public void onProgressChanged(String contentId, int progress) {
    }

    /**
     * Base returns -1; cancelDownload and pauseDownload pass progress 0, and pauseDownload returns
     * this value.
     */
    public int cancelProgress(String contentId, int progress) {
        return -1;
    }

    /**
     * Base returns null, so the null-guarded status writes in cancelDownload, pauseDownload and
     * resumeIfPaused only happen when a subclass looks items up.
     */
    protected ContentsListInfo findInfo(String contentId) {
        return null;
    }

    /**
     * Reached for status 1 and stops rather than starts: a request row with total capacity of 95
     * or more is left alone. Otherwise, with other downloads queued the item is cancelled and set
     * to 4; without them it is set to 2 in memory and in the database. Unless it returns early,
     * controller.onStop runs last.
     */
    private void startDownload(ContentsListInfo item) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        String contentId = item.getContentId();
        DownloadInfo info = dbManager.getDownloadRequestInfo2(activity, contentId);
        if (info != null && info.getTotalCapacity() >= 95.0F) {
            return;
        }
        boolean hasOther;
        try {
            hasOther = dbManager.hasOtherDownload(activity, contentId);
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            if (errorCallback != null) {
                errorCallback.execute(DatabaseManager.Task.TaskMode.query);
            }
            return;
        }
        if (hasOther) {
            AppLogger.logDebug("次のキューが存在する場合、ダウンロードキャンセル");
            // cancelDownload also deletes the row and promotes the next queued content, so onStop
            // below runs after that promotion.
            cancelDownload(contentId);
            item.setDlStatus(4);
        } else {
            AppLogger.logDebug("ダウンロード中断");
            try {
                item.setDlStatus(2);
                dbManager.updateDownloadState(activity, contentId, 2);
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                if (errorCallback != null) {
                    errorCallback.execute(DatabaseManager.Task.TaskMode.execute);
                }
            }
        }
        controller.onStop();
    }


    /**
     * Used for status 0: the item becomes 4 only when the queue row is deleted; on a database
     * error it keeps its status.
     */
    private void cancelPendingDownload(ContentsListInfo item) {
        if (removeFromQueue(item.getContentId())) {
            AppLogger.logDebug( "ダウンロード待ちキャンセル");
            item.setDlStatus(4);
        }
    }

    /**
     * Returns false after reporting a delete failure; cancelDownload ignores the result.
     */
    private boolean removeFromQueue(String contentId) {
        AppLogger.logDebug("キューの削除");
        try {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            dbManager.deleteDownload(activity, contentId);
            return true;
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            if (errorCallback != null) {
                errorCallback.execute(DatabaseManager.Task.TaskMode.execute);
            }
            return false;
        }
    }

    /**
     * Promotes the first queued row to state 1 and tells the subclass through onProgressChanged,
     * even if the state write failed. With an empty queue or a failed query downloadInfo stays
     * null and the controller is told to stop instead.
     */
    private void startNextDownload() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        DownloadInfo downloadInfo = null;

        try {
            downloadInfo = dbManager.getFirstDownloadInfo(activity);
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            if (errorCallback != null) {
                errorCallback.execute(DatabaseManager.Task.TaskMode.query);
            }
        }

        if (downloadInfo != null) {
            AppLogger.logDebug("ダウンロード中に");

            try {
                dbManager.updateDownloadState(activity,
                        downloadInfo.getContentId(),
                        1);
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                if (errorCallback != null) {
                    errorCallback.execute(DatabaseManager.Task.TaskMode.execute);
                }
            }
            onProgressChanged(downloadInfo.getContentId(), 1);
        } else {
            controller.onStop();

        }
    }

    /**
     * Returning true consumes the long press.
     */
    private boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view) {
        activity.onItemBound(viewHolder);
        return true;
    }

    /**
     * Order matters: mark the item 4, let the subclass stop its progress, run the
     * next-notification step, delete the queue row, then promote the next row, so the cancelled
     * row is gone before the first queued entry is read.
     */
    public void cancelDownload(String contentId) {
        ContentsListInfo info = findInfo(contentId);
        if (info != null) {
            info.setDlStatus(4);
        }
        cancelProgress(contentId, 0);
        try {
            DatabaseManager.getInstance().turnOnNextNotification2(activity);
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            if (errorCallback != null) {
                errorCallback.execute(DatabaseManager.Task.TaskMode.execute);
            }
        }
        removeFromQueue(contentId);
        startNextDownload();
    }

    /**
     * Nothing happens without a controller or when it rejects the item. With no other download
     * queued the item goes straight to 1; otherwise a queue head in state 2 is cancelled so the
     * item takes over as 1, and any other head leaves the item waiting as 0. Both paths end in
     * saveToQueue.
     */
    public void queueDownload(ContentsListInfo item) {
        if (controller != null ? !controller.isSelectable(item) : true) {
            return;
        }
        DatabaseManager dbManager = DatabaseManager.getInstance();
        String contentId = item.getContentId();

        boolean hasOther;
        try {
            hasOther = dbManager.hasOtherDownload(activity, contentId);
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            if (errorCallback != null) {
                errorCallback.execute(DatabaseManager.Task.TaskMode.query);
            }
            return;
        }
        if (!hasOther) {
            AppLogger.logDebug("他にキューがなければダウンロード中に");
            try {
                item.setDlStatus(1);
                saveToQueue(item);
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                if (errorCallback != null) {
                    errorCallback.execute(DatabaseManager.Task.TaskMode.execute);
                }
            }
        } else {
            DownloadInfo first = dbManager.getFirstDownloadInfo(activity);

            if (first.getDownloadState() == 2) {
                AppLogger.logDebug("中断中のコンテンツをキャンセルしダウンロード中に");

                cancelDownload(first.getContentId());
                item.setDlStatus(1);
            } else {
                AppLogger.logDebug("ダウンロード待ち");

                item.setDlStatus(0);

            }
            saveToQueue(item);
        }
    }

    /**
     * Marks the item 3 and promotes the next queued row before the subclass stops this content's
     * progress; the row for contentId is not deleted here.
     */
    public int pauseDownload(String contentId) {
        ContentsListInfo info = findInfo(contentId);
        if (info != null) {
            info.setDlStatus(3);
        }
        startNextDownload();
        return cancelProgress(contentId, 0);
    }

    /**
     * Keyed on dlStatus: 0 cancels a waiting entry, 1 goes to startDownload, 2 becomes 1 and is
     * handed to controller.onRemove, 3 opens the item and skips the refresh, 4 queues it. Any
     * other value only refreshes.
     */
    public void dispatchStatus(ContentsListInfo item) {
        switch (item.getDlStatus()) {
            case 0:
                cancelPendingDownload(item);
                break;
            case 1:
                startDownload(item);
                break;
            case 2:
                item.setDlStatus(1);
                controller.onRemove(item);
                break;
            case 3:
                controller.onOpen(item);
                return;
            case 4:
                queueDownload(item);
                break;
        }
        scheduleRefresh();
    }

    // Saves the download request information to the database
    public void saveToQueue(ContentsListInfo item) {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        boolean hasQueued = false;
        try {
            // If the lookup fails hasQueued stays false, so the insert below is still tried.
            hasQueued = dbManager.hasDownloadQueue(activity, item.getContentId());
        } catch (ExceptionBase e) {
            AppLogger.logError(e.getErrorCode());
            if (errorCallback != null) {
                errorCallback.execute(DatabaseManager.Task.TaskMode.query);
            }
        }

        if (!hasQueued) {
            AppLogger.logDebug("キューがない場合追加");
            try {
                DownloadInfo info = new DownloadInfo(item);
                dbManager.addDownload(activity, info);
            } catch (Exception e) {
                // An insert failure is reported with this fixed type code and no detail code.
                reportError(item.getContentId(), "AL_DBA_10200", null);
                if (errorCallback != null) {
                    errorCallback.execute(DatabaseManager.Task.TaskMode.execute);
                }
            }
        }
        // Runs whether the row was added, already existed or failed to insert.
        controller.onDownload(item);
    }

    public List getItems() {
        return this.items;
    }

    /**
     * Unchecked index; callers pass positions below getItemCount.
     */
    public Object getItemAt(int index) {
        return this.items.get(index);
    }

    /**
     * Looks up by key only; the values in selectedItems are not read here.
     */
    public boolean isSelected(String contentId) {
        return this.selectedItems.containsKey(contentId);
    }

    public LinkedHashMap getSelectedItems() {
        return this.selectedItems;
    }

    protected ImageLoader getImageLoader() {
        if (this.imageLoader == null) {
            this.imageLoader = ImageLoader.getInstance(this.activity);
        }
        return this.imageLoader;
    }

    public void onToggle(Object object, boolean isSelected) {
    }

    /**
     * Posted rather than called, so the full refresh runs on the handler's thread after the
     * current work returns.
     */
    public void scheduleRefresh() {
        this.handler.post(this.refreshTask);
    }

    /**
     * Same promotion step as after a cancel, followed by a posted full refresh.
     */
    public void refreshQueue() {
        startNextDownload();
        scheduleRefresh();
    }

    /**
     * Sends a request with content type 2 and sample flag 0 whose status is typeCode, or typeCode
     * followed by detailCode; ("AL_DBA_10200", null) sends exactly that code. It runs on the
     * caller's thread, the response is not read, and any exception is only logged at debug level.
     */
    protected void reportError(String contentId, String typeCode, String detailCode) {
        try {
            GetDlContentRequest request = new GetDlContentRequest();
            request.setContentId(contentId);
            request.setContentType(2);
            request.setSampleFlg(0);
            if (detailCode == null) {
                request.setStatus(typeCode);
            } else {
                request.setStatus(typeCode + detailCode);
            }
            GetDlContentResponse response =
                    (GetDlContentResponse) new GetDlContentApiAccessor(this.activity, request).executeApi();

        } catch (Exception e) {
            AppLogger.logDebug(e.toString());
        }
    }

    /**
     * Chooses among five cases in order: no URL shows the placeholder; an existing thumbnail file
     * loads unless the view is already tagged with it; no network shows the placeholder; enabled
     * images load from coverUrl with the progress bar; otherwise the view is cleared. Only the two
     * loading cases keep showsCover true.
     */
    public void loadCover(Context context, String coverUrl, ImageView imageView, ProgressBar progressBar, Rect bounds) {
        String fileName = FileUtils.fileNameOf(coverUrl);
        String thumbnailPath = StoragePaths.getThumbnailPath(fileName);


        boolean showsCover = true;
        if (coverUrl == null || coverUrl.isEmpty()) {
            showsCover = false;
            imageView.setImageBitmap(null);
            this.getImageLoader().setScaledBitmap(imageView, this.getImageLoader().getPlaceholderBitmap(context), bounds);
            progressBar.setVisibility(View.GONE);
        } else if (FileUtils.fileExists(thumbnailPath)) {
            // すでにタグの画像が読み込まれている場合は上書きしない
            if (imageView.getTag() == null || !imageView.getTag().equals(thumbnailPath)) {
                this.getImageLoader().displayImageWithProgress(context, coverUrl, imageView, progressBar, bounds);
            }
        } else if (!AppUtils.isNetworkAvailable(context)) {
            showsCover = false;
            imageView.setImageBitmap(null);
            this.getImageLoader().setScaledBitmap(imageView, this.getImageLoader().getPlaceholderBitmap(context), bounds);
            progressBar.setVisibility(View.GONE);
        } else if (imagesEnabled) {
            // The tag is set to the thumbnail path below though the file did not exist yet, so
            // once it does, a later bind takes the cached branch and skips reloading this view.
            this.getImageLoader().displayImageWithProgress(context, coverUrl, imageView, progressBar, bounds);
        } else {
            showsCover = false;
            imageView.setImageBitmap(null);
            progressBar.isShown();
        }

        // Set after every branch; placeholder ones clear it. The cached-thumbnail check compares
        // against this tag.
        imageView.setTag(showsCover ? thumbnailPath : null);
    }


    public void setActionListener(TileActionListener listener) {
        this.actionListener = listener;
    }


    /**
     * Must be called before dispatchStatus or the queue methods that use the controller unguarded.
     */
    public void setController(ContentsListListener controller) {
        this.controller = controller;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Same handling as dispatchStatus for statuses 4 and 2, but by content ID and without a
     * refresh; returns true only when one of those applied. With the base findInfo it always
     * returns false.
     */
    public boolean resumeIfPaused(String contentId) {
        ContentsListInfo item = findInfo(contentId);
        if (item != null) {
            if (item.getDlStatus() == 4) {
                queueDownload(item);
                return true;
            }
            if (item.getDlStatus() == 2) {
                item.setDlStatus(1);
                controller.onRemove(item);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        Object item = getItemAt(position);
        // The cast requires the subclass's onCreateViewHolder to build BaseCellView item views.
        BaseCellView cell = (BaseCellView) viewHolder.itemView;
        Log.w("onBindViewHolder", cell.toString());
        // Assigned before bind so the cell renders with the adapter's current displayMode.
        cell.mode = this.displayMode;
        cell.bind(item, viewHolder.getLayoutPosition());
        // Replaced on every bind so the listener refers to the holder now showing this cell.
        cell.setOnLongClickListener(v -> onItemLongClick(viewHolder, v));
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }


}
