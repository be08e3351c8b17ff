/*
 * Runs content cleanup off the main thread and reports its start and end to an optional Listener.
 * Each ContentsListInfo passed to execute is handed to ContentCleaner in order, and the loop stops
 * early once the task is cancelled. In mode 0 the task then also clears all data except queues and
 * the cache directory. onStart fires from onPreExecute, and onFinish fires from notifyFinished,
 * which is reached after both normal completion and cancellation.
 */
package app.cleanup;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;
import jp.co.solrodex.cmoatab.service.BinBWrapper;

/**
 * ライブラリにあるデータをクリーンするクラス
 */
public class ContentCacheTask extends AsyncTask<ContentsListInfo, Void, Void> {

    /**
     * Both callbacks run on the main thread: onStart before the background work begins, onFinish
     * after it ends or is cancelled.
     */
    public interface Listener {
        public void onStart();
        public void onFinish();
    }

    /**
     * The weak reference keeps the task from holding the Context alive. Once the Context is
     * collected, get() returns null and that null is passed on to ContentCleaner.
     */
    private final WeakReference contextRef;
    /**
     * 0 adds the full data and cache cleanup after the per-item removal; any other value removes
     * only the given items.
     */
    private final int mode;
    /**
     * Set this before execute(), or onStart is not delivered.
     */
    private Listener listener;

    public ContentCacheTask(Context context, int mode) {
        contextRef = new WeakReference(context);
        this.mode = mode;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Void doInBackground(ContentsListInfo... params) {
        return cacheContents(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyFinished(result);
    }

    @Override
    protected void onCancelled(Void result) {
        notifyFinished(result);
    }



    /**
     * データのクリーン処理を行う
     */
    protected Void cacheContents(ContentsListInfo... params) {
        
        publishProgress();

        Context context = (Context)contextRef.get();

        // Cancellation is checked between items and before the mode 0 cleanup below.
        for (ContentsListInfo content : params) {
            if (isCancelled()) {
                break;
            }
            ContentCleaner.removeContent(context, content);
        }

        // For example, mode 0 with three items and no cancel makes three removals and then clears
        // everything; a cancel during the loop skips this step entirely.
        if (mode == 0 && !isCancelled()) {
            BinBWrapper.getInstance().cleanAllDataExcludingQueues();
            ContentCleaner.clearCacheDir(context);
        }

        return null;
    }
    
    /**
     * 完了結果の反映及び通知を行う関数
     */
    protected void notifyFinished(Void v) {
        // Also reached on cancel through onCancelled, so onFinish is still delivered.
        super.onPostExecute(v);
        if (listener != null) {
            listener.onFinish();
        }
    }
}
