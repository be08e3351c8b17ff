package jp.co.solrodex.cmoatab.api.base;

import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

/**
 * Base task that posts API results to a handler.
 * 
 */
public abstract class BaseHandlerTask extends
    AsyncTask<AbstractApiAccessor, Void, LinkedHashMap<Integer, BaseResponse>> implements IApiDefine,
    SearchManager.OnCancelListener {

    /** weak reference to the context */
    private final WeakReference<Context> mWeakReference;
    /** handler */
    private final Handler                mHandler;
    /** event code */
    private final int                    mEventCode;

    /**
     * Constructor
     * 
     * @param context
     *            context
     * @param handler
     *            handler
     * @param eventCode
     *            event code
     */
    public BaseHandlerTask(Context context, Handler handler, int eventCode) {
        // The context is held weakly so that a running task does not keep it alive. getContext may
        // return null once it has been collected.
        mWeakReference = new WeakReference<Context>(context);
        mHandler = handler;
        mEventCode = eventCode;
    }

    /**
     * Returns the context.
     * 
     * @return context
     */
    protected Context getContext() {
        return mWeakReference.get();
    }

    /**
     * Returns the event code.
     * 
     * @return event code
     */
    protected int getEventCode() {
        return mEventCode;
    }

    /**
     * Returns the handler.
     * 
     * @return handler
     */
    protected Handler getHandler() {
        return mHandler;
    }

    /**
     * Sends one message per response, or a message with the event code when the map is empty.
     * 
     * @param apiResponseLMap
     *            Map(message code, response)
     */
    protected void sendMessage(LinkedHashMap<Integer, BaseResponse> apiResponseLMap) {
        // A cancelled task posts nothing.
        if (isCancelled()) {
            return;
        }
        Message msg;
        // An empty map still produces one message, with mEventCode as what and a null obj, so the
        // handler always hears back.
        if (apiResponseLMap.size() == 0) {
            msg = mHandler.obtainMessage(mEventCode, null);
            mHandler.sendMessage(msg);
        } else {
            // Each key is used as a message what code. Messages go out in the map's insertion
            // order.
            for (Integer key : apiResponseLMap.keySet()) {
                BaseResponse res = apiResponseLMap.get(key);
                msg = mHandler.obtainMessage(key, res);
                mHandler.sendMessage(msg);
            }
        }
    }
}
