/*
 * Sends HTTP GET and POST requests through an Apache HttpClient that each subclass supplies from
 * getDefaultHttpClient, and returns the response entity for the caller to read. Every public
 * request method ends in executeRequest. It asks for gzip, accepts only status 200 or 206, and
 * turns any other status or I/O failure into an ExceptionBase after aborting the request. Every
 * form except the ranged GET puts Basic-auth credentials on the client's credentials provider
 * whenever CheckDrawableRes.state is not 2. dispose shuts down the client's connection manager,
 * and finalize also runs it.
 */
package jp.co.solrodex.cmoatab.api;

import android.net.Uri;

import app.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import config.CheckDrawableRes;

public abstract class AbstractHttpClient implements IApiDefine {

    // 通信ﾎﾟｰﾄ
    protected static final int PORT_HTTP = 80;
    protected static final int PORT_HTTPS = 443;

    // HTTPヘッダフィールド
    protected static final String HEADER_RANGE = "Range";


    /**
     * HttpClientのグローバル設定を取得
     * @return HttpClientのグローバル設定
     */
    protected abstract DefaultHttpClient getDefaultHttpClient();


    /**
     * The credentials are stored on the client's provider and stay there after this call, so later
     * requests to the same host and port through the same client send them as well.
     */
    public HttpEntity executeGet(String aUrl) {
        AppLogger.logDebug(aUrl);
        HttpUriRequest request = new HttpGet(aUrl);
        DefaultHttpClient client = getDefaultHttpClient();
        // 状態が2以外の場合はBasic認証を設定
        if (2 != CheckDrawableRes.state && client != null) {
            Credentials cre = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");
            // java.net.URI reports -1 for a URL with no explicit port, and AuthScope takes -1 as
            // matching any port.
            AuthScope scope = new AuthScope(request.getURI().getHost(), request.getURI().getPort());
            client.getCredentialsProvider().setCredentials(scope, cre);
        }
        return executeRequest(request);
    }

    /**
     * Requests part of a resource with a Range header and sets no credentials of its own. For
     * example, position 0, aByte 1024 and max 5000 give "bytes=0-1024". Position 4500 with the
     * same sizes reaches 5524, which is at least 5000, so it becomes the open-ended "bytes=4500-".
     */
    public HttpEntity executeGet(String aUrl, long aPosition, int aByte, long aMaxByte) {
        AppLogger.logDebug(aUrl);
        HttpUriRequest request = new HttpGet(aUrl);
        String range;
        if (aPosition + aByte >= aMaxByte) {
            range = String.format("bytes=%d-", aPosition);
        } else {
            range = String.format("bytes=%d-%d", aPosition, aPosition + aByte);
        }
        AppLogger.logDebug(range);
        request.addHeader(HEADER_RANGE, range);
        return executeRequest(request);
    }


    /**
     * Uri.Builder percent-encodes each query key and value and appends them in the LinkedHashMap's
     * insertion order. encodedAuthority takes the domain as given, so it must already be encoded.
     */
    public HttpEntity executeGet(String aScheme, String aDomain, String aPath, LinkedHashMap<String, String> aParams) {
        //URIオブジェクトでパラメータの正しいURL形式を取得
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(aScheme);
        builder.encodedAuthority(aDomain);
        builder.path(aPath);
        for (Map.Entry<String, String> entry : aParams.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        //GET でリクエストを投げる
        return executeGet(builder.build().toString());
    }

    /**
     * 通信実行
     * @param aRequest リクエスト
     * @return レスポンス
     */
    private HttpEntity executeRequest(HttpUriRequest aRequest) {
        AppLogger.logVerbose("リクエスト送信処理開始");

        try {
            HttpResponse response;
            DefaultHttpClient client;
            // The body is not decompressed here, so a gzip-encoded response reaches the caller
            // still compressed and must be inflated by the reader.
            aRequest.addHeader("accept-encoding", "gzip");
            client = getDefaultHttpClient();
            response = client.execute(aRequest);
            AppLogger.logDebug("StatusCode: " + response.getStatusLine().getStatusCode());
            // 206 is the status the ranged GET expects. Any other code, 404 included, aborts and
            // throws.
            switch (response.getStatusLine().getStatusCode()) {
                case 200:
                case 206:
                    break;
                case 404:
                default:
                    // Aborting drops the connection without reading the body, so the pooled
                    // connection does not stay held by an unread response.
                    aRequest.abort();
                    AppLogger.logVerbose("リクエスト送信処理:例外処理");
                    throw new ExceptionBase("AA", "NET", "0001");
            }
            // The entity has not been read yet, and the caller must read it fully to free the
            // connection for reuse.
            return response.getEntity();

        } catch (SocketTimeoutException e) {
            AppLogger.logVerbose("リクエスト送信処理：例外処理");
            AppLogger.logDebug(e.toString());
            aRequest.abort();
            throw new ExceptionBase("AA", "NET", "0001");
        } catch (ClientProtocolException e) {
            AppLogger.logVerbose("リクエスト送信処理：例外処理");
            AppLogger.logDebug(e.toString());
            aRequest.abort();
            throw new ExceptionBase("AA", "NET", "0001");
        } catch (IOException e) {
            AppLogger.logVerbose("リクエスト送信処理：例外処理");
            AppLogger.logDebug(e.toString());
            aRequest.abort();
            throw new ExceptionBase("AA", "NET", "0001");
        }
    }

    /**
     * Uses the same state check and host-and-port scope as the plain GET, but for POST requests.
     */
    private void settingBasicAuth(HttpPost aPost) {
        DefaultHttpClient client = getDefaultHttpClient();
        if (2 != CheckDrawableRes.state && client != null) {
            Credentials cre = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");
            AuthScope scope = new AuthScope(aPost.getURI().getHost(), aPost.getURI().getPort());
            client.getCredentialsProvider().setCredentials(scope, cre);
        }
    }

    /**
     * After shutdown the client can no longer execute requests, so an instance must not be used
     * once this has run.
     */
    public void dispose() {
        getDefaultHttpClient().getConnectionManager().shutdown();
    }


    /**
     * POST
     * @param aUrl URL
     * @param aParams 送信パラメータ
     * @return レスポンス
     */
    public HttpEntity executePost(String aUrl, LinkedHashMap<String, String> aParams) {

        //パラメータをNameValuePairに変換します
        HttpPost post = new HttpPost(aUrl);
        // Entries become form fields in the map's insertion order.
        List<NameValuePair> nvpList = new ArrayList<>();
        settingBasicAuth(post);
        for (Map.Entry<String, String> entry : aParams.entrySet()) {
            nvpList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        //POSTリクエストのエンティティとしてurl-encodedフォームデータを設定します
        try {
            // If the UTF-8 encoding is reported unsupported, the exception is only logged and the
            // POST is sent with no body.
            post.setEntity(new UrlEncodedFormEntity(nvpList, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            AppLogger.logDebug(e.toString());
        }

        return executeRequest(post);
    }


    public HttpEntity executePostFile(String aUrl, LinkedHashMap<String, String> aParams) {

        File file;
        FileBody fb;
        HttpPost httppost = new HttpPost(aUrl);
        settingBasicAuth(httppost);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            for (Map.Entry<String, String> entry : aParams.entrySet()) {
                // The "log_file" key is the only one whose value is read as a file path and sent
                // as a file part. Every other key is sent as a UTF-8 text/plain field.
                if (!"log_file".equals(entry.getKey())) {
                    ContentType contentType = ContentType.create("text/plain", "UTF-8");
                    builder.addTextBody(entry.getKey(), entry.getValue(), contentType);
                } else {
                    file = new File(entry.getValue());
                    fb = new FileBody(file);
                    builder.addPart(entry.getKey(), fb);
                }
            }
            httppost.setEntity(builder.build());
        } catch (RuntimeException e) {
            AppLogger.logDebug(e.toString());
        }
        return executeRequest(httppost);
    }

    /*****************
     * デストラクタ
     *****************/

    /*
     * (非 Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // dispose runs after the superclass finalizer, so the connection manager is shut down when
        // the object is collected.
        super.finalize();
        /* リソースの開放 */
        dispose();
    }

}
