package app.task;

import android.os.AsyncTask;

/**
 * AsyncTask with the two ways the screens start it: one at a time in order, or on the shared pool
 * as AsyncTask ran before it became serial.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnSerial(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnLegacy(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
