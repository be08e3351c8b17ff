/*
 * Handles ACTION_VIEW intents with the cmoacomicshelf scheme whose host is cmoa.login.view, and
 * forwards the param query value to EnterActivity as external_login. onCreate checks the action,
 * then the data, then the scheme, and returns early without finishing if any check fails. Once the
 * try block is reached, its finally clause finishes the activity whatever the host.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.util.AppLogger;
import app.util.AppUtils;

/**
 * ブラウザからスキーマでアプリを開くための処理を記述するアクティビティクラス。(外部認証連携用)
 * 
 */
public class WebStartActivityExtLogin extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");
		super.onCreate(savedInstanceState);
		
		// A null intent becomes an empty one, so the action check returns instead of dereferencing
		// null.
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		
		// ACTION検証.
		if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
	        AppLogger.logVerbose("onCreate処理終了");
			return;
		}
	    Uri data = intent.getData();
	    if (data == null) {
	        AppLogger.logVerbose("onCreate処理終了");
	        return;
	    }
	    
	    AppLogger.logDebug("URI : " + data.toString());
	    
	    // URISchemeの検証.
        if (!"cmoacomicshelf".equals(data.getScheme())) {
            AppLogger.logVerbose("onCreate処理終了");
            return;
        }
        // URIvalueの取得.
        String uriValue = data.getHost();
        
        try {
            // 外部認証連携コールへ.
            if ("cmoa.login.view".equals(uriValue)) {
				openExternalLogin(data);
			}
        } catch (UnsupportedOperationException e) {
        	AppLogger.logVerbose("onCreate処理時エラー");
        	AppLogger.logError(e.toString());
        } catch (NullPointerException e) {
        	AppLogger.logVerbose("onCreate処理時エラー");
        	AppLogger.logError(e.toString());
        } finally {
            finish();
        }
    }
	
	/**
	 * 外部認証連携を行う.
	 * @param uri uri
	 */
    private void openExternalLogin(Uri uri) {
	    AppLogger.logVerbose("外部認証連携受信スキーム："+uri);
		// 外部認証連携で受け取ったパラメータを取得する.
		String externalLogin = uri.getQueryParameter("param");
		//ログインキーが存在しなければスルー
		if(!AppUtils.isNotBlank(externalLogin)){
		    // A missing or blank param is only logged, and nothing is started.
		    AppLogger.logVerbose("外部認証連携受信paramなし");
		    return;
		}
		
		final Context context = getApplicationContext();
		final Intent intent = new Intent(context,EnterActivity.class);
		// EnterActivity receives the value with a time stamp, in a new task that uses CLEAR_TOP.
		intent.putExtra("external_login", externalLogin);
		intent.putExtra("time_stamp", System.currentTimeMillis());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity(intent);
	}
}
