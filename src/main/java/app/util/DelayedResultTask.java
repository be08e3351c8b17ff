/*
 * Sleeps 500 ms on the background thread, then hands the callback true, or false if the sleep was
 * interrupted, through onPostExecute on the main thread.
 */
package app.util;

import android.os.AsyncTask;

public class DelayedResultTask extends AsyncTask {
    private Callback callback;

    public interface Callback {
        void onResult(boolean result);
    }

    public DelayedResultTask(Callback callback) {
        this.callback = callback;
    }

    protected void notifyResult(Boolean result) {
        // The callback given to the constructor must be non-null, as it is called without a check.
        callback.onResult(result);
    }

    protected void reportProgress(Integer... progressInfo) {
        super.onProgressUpdate(progressInfo);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        reportProgress((Integer[]) values);
    }
}
