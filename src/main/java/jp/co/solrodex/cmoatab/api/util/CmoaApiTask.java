package jp.co.solrodex.cmoatab.api.util;

import android.content.Context;
import android.os.Handler;

import app.util.AppLogger;

import java.util.LinkedHashMap;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseHandlerTask;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

/**
 * API呼び出し非同期タスク
 */
public class CmoaApiTask extends BaseHandlerTask {

    /**
     * コンストラクタ
     * @param context	コンテキスト
     * @param receiver	結果受取Handler
     * @param eventCode	イベントコード
     */
    public CmoaApiTask(Context context, Handler receiver, int eventCode) {
        // The receiver Handler and event code are kept by the base class; the event code keys the
        // single error entry built in doInBackground.
        super(context, receiver, eventCode);
    }

    
    /**
     * cancel(true) sets the cancelled state that is checked before each API call and again in
     * onPostExecute.
     */
    @Override
    public void onCancel() {
        cancel(true);
    }
    
    /**
     * Runs each accessor in order and keys its response by the accessor's response code. Returns
     * an empty map for no accessors, and null on cancellation. An ExceptionBase replaces everything with one
     * error entry; any other exception does the same once responses were collected, and otherwise
     * returns an empty map.
     */
    @Override
    protected LinkedHashMap<Integer, BaseResponse> doInBackground(AbstractApiAccessor... params) {
    	
        BaseResponse resp = null;

        // No accessors gives an empty map, so sendMessage posts the event code alone.
        if (params == null || params.length == 0) {
            return new LinkedHashMap<Integer, BaseResponse>();
        }

        // The LinkedHashMap keeps responses in call order. A repeated response code overwrites the
        // earlier value but keeps its first position.
        LinkedHashMap<Integer, BaseResponse> results = new LinkedHashMap<Integer, BaseResponse>(params.length);

        try {

            for (AbstractApiAccessor param : params) {
            	
                // キャンセルの場合は終了
                if (isCancelled()) return null;
 // バックグラウンドでの処理　API実行・結果返却
                if (param != null) {
                    resp = param.executeApi();
                    
                    // Attaches the request parameters so the receiver can tell which request
                    // produced this response.
                    resp.setSendParam(param.getSendParam());
                    
                    
                    // Sets an app-wide flag as a side effect, before the response is stored.
                    if ("000002".equals(resp.getCode())) {
                    	CmoaApplication.getInstance().setDownloadPaused(true);
                    }

                    results.put(param.getResponseCode(), resp);
                    
                }
            }
            
        } catch (ExceptionBase eb) {
            // 例外が発生した場合、エラー情報を作成し画面へ提供する
            AppLogger.logError(eb.getErrorCode());
            resp = new BaseResponse();
            resp.setSuccess(false);
            String msg = eb.getLocalizedText(getContext());
            resp.setMessage(msg);
            // タイムアウト判定
            if ("0001".equals(eb.getDetail())) {
            	resp.setTimeOutFlg(true);
            }
            // Drops responses from calls that already succeeded, so the receiver sees only the
            // error, keyed by the event code.
            results.clear();
            results.put(getEventCode(), resp);
        } catch (Exception e) {
            // 想定しない例外が発生した場合
            // ログをとって終了
            AppLogger.logError(e.toString());
            if (!results.isEmpty()) {
                resp = new BaseResponse();
                resp.setSuccess(false);
                results.clear();
                results.put(getEventCode(), resp);
            }
        }
        
        // After an unexpected exception this is empty, or holds only the error entry keyed by the
        // event code.
        return results;
    }
    
    @Override
    protected void onPostExecute(LinkedHashMap<Integer, BaseResponse> response) {
    	
        // A cancelled task sends nothing, so the receiver gets no message at all.
        if (isCancelled()) return;
        // 結果をReceiverへ送信
        sendMessage(response);
    }
}
