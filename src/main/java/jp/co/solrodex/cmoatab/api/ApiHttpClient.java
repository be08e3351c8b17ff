/*
 * Supplies AbstractHttpClient with a DefaultHttpClient configured once in the constructor. It uses
 * 10-second connect, read and pool-wait timeouts, a 200 KB socket buffer, the app's user agent and
 * HTTP/1.1. The client sits on a ThreadSafeClientConnManager, so several threads can share one
 * instance. Every request method in the base class goes through the client built here.
 */
package jp.co.solrodex.cmoatab.api;

import app.util.AppUtils;

import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApiHttpClient extends AbstractHttpClient {

    // 通信ﾀｲﾑｱｳﾄ時間(millisecond)
    private static final int CONNECTION_TIMEOUT = 10 * 1000;
    // 受信ﾀｲﾑｱｳﾄ時間(millisecond)
    private static final int COMMUNICATION_TIMEOUT = 10 * 1000;
    // 受信ﾀｲﾑｱｳﾄ時間(millisecond)
    private static final int SOCKET_TIMEOUT = 10 * 1000;
    // ソケットバッファサイズ(Byte)
    private static final int SOKECT_BUFSIZE = 200 * 1024;
    // HttpClient
    private DefaultHttpClient mClient = null;


    public ApiHttpClient() {
        super();
        // Plain sockets are registered for "http" on port 80 and SSL sockets for "https" on port
        // 443. A URL with any other scheme cannot be executed.
        Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(), PORT_HTTP);
        Scheme https = new Scheme("https", SSLSocketFactory.getSocketFactory(), PORT_HTTPS);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(http);
        schemeRegistry.register(https);
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        // The read timeout comes from COMMUNICATION_TIMEOUT, so reading the response is limited to
        // 10 seconds per wait.
        HttpConnectionParams.setSoTimeout(httpParams, COMMUNICATION_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParams, SOKECT_BUFSIZE); // 200KB
        HttpProtocolParams.setUserAgent(httpParams, AppUtils.getUserAgent());
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        /* ThreadSafeClientConnManagerに切り替え */
        ConnManagerParams.setTimeout(httpParams, 10 * 1000);
        // The manager pools connections by route, and the pool-wait timeout set just above limits
        // how long a request waits for a free one.
        ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        mClient = new DefaultHttpClient(tsccm, httpParams);
        // The keep-alive strategy keeps a connection reusable for as long as the server's
        // Keep-Alive header allows.
        mClient.setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy());
    }

    @Override
    protected DefaultHttpClient getDefaultHttpClient() {
        return mClient;
    }
}
