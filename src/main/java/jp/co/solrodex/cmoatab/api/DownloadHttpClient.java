/*
 * Builds the same kind of DefaultHttpClient as ApiHttpClient, but with 30-second connect, read and
 * pool-wait timeouts. It still uses a 200 KB socket buffer, the app's user agent and HTTP/1.1 over
 * a ThreadSafeClientConnManager. Because the base class provides the ranged executeGet, this
 * client can fetch large resources piece by piece with a longer time allowance.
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

public class DownloadHttpClient extends AbstractHttpClient {
    // 通信ﾀｲﾑｱｳﾄ時間(millisecond)
    private static final int CONNECTION_TIMEOUT = 30 * 1000;
    // 受信ﾀｲﾑｱｳﾄ時間(millisecond)
    private static final int COMMUNICATION_TIMEOUT = 30 * 1000;
    // 受信ﾀｲﾑｱｳﾄ時間(millisecond)
    private static final int SOCKET_TIMEOUT = 30 * 1000;
    // ソケットバッファサイズ(Byte)
    private static final int SOKECT_BUFSIZE = 200 * 1024;
    // HttpClient
    private DefaultHttpClient mClient = null;

    public DownloadHttpClient() {
        super();
        // Plain sockets serve "http" on port 80 and SSL sockets serve "https" on port 443. These
        // are the only two schemes this client can execute.
        Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(), PORT_HTTP);
        Scheme https = new Scheme("https", SSLSocketFactory.getSocketFactory(), PORT_HTTPS);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(http);
        schemeRegistry.register(https);
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        // The read timeout comes from COMMUNICATION_TIMEOUT, so each wait for response data may
        // last up to 30 seconds.
        HttpConnectionParams.setSoTimeout(httpParams, COMMUNICATION_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParams, SOKECT_BUFSIZE); // 200KB
        HttpProtocolParams.setUserAgent(httpParams, AppUtils.getUserAgent());
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        /* ThreadSafeClientConnManagerに切り替え */
        ConnManagerParams.setTimeout(httpParams, 30 * 1000);
        // The thread-safe manager pools connections by route. A request waits up to the 30-second
        // pool timeout set above for a free connection.
        ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        mClient = new DefaultHttpClient(tsccm, httpParams);
        // The keep-alive strategy follows the server's Keep-Alive header to decide how long an
        // idle connection stays reusable.
        mClient.setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy());
    }

    @Override
    protected DefaultHttpClient getDefaultHttpClient() {
        return mClient;
    }
}
