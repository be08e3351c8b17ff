/*
 * Runs one API request described by a RequestInfo and returns the response body, as bytes from
 * call or as a string from callGetString. sendRequest chooses the path. A GET uses a full URL or
 * one assembled from scheme, domain, path and parameters. A POST is routed by the "action" URL
 * parameter to one of three senders. These senders split the URL parameters into a query string
 * part and a form body part before calling ApiHttpClient. Any failure along the way becomes an
 * ExceptionBase. Each instance builds and owns its own ApiHttpClient, which is released only from
 * finalize.
 */
package jp.co.solrodex.cmoatab.api;

import android.net.Uri;

import app.util.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import jp.co.solrodex.cmoatab.api.info.RequestInfo;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class RequestCallable implements Callable<byte[]> {
	private final ApiHttpClient mClient;
	private final RequestInfo mRequest;

	/**
	 * A new ApiHttpClient, and with it a new connection manager, is made for every instance.
	 */
	public RequestCallable(RequestInfo aRequest) {
		mRequest = aRequest;
		mClient = new ApiHttpClient();
	}

	private void dispose() {
		mClient.dispose();
	}

	/**
	 * Query parameters come from getUrlParam and the form body from getPostParam. The two maps
	 * stay separate, and neither is modified.
	 */
	private HttpEntity sendPostExecute() {

		try {
			//URIオブジェクトでパラメータの正しいURL形式を取得
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(mRequest.getUrlSchema());
			builder.encodedAuthority(mRequest.getUrlDomain());
			builder.path(mRequest.getUrlPath());
			LinkedHashMap<String, String> params = mRequest.getUrlParam();
			LinkedHashMap<String, String> postParam = mRequest.getPostParam();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}

			return mClient.executePost(builder.build().toString(), postParam);
		} catch (Exception e) {
			AppLogger.logDebug(e.toString());
			throw new ExceptionBase("AA", "NET", "0001");
		}
	}

	private HttpEntity sendRequest() {
		HttpEntity httpEntity;

		try {
			// A switch on a null String throws NullPointerException, so a POST without an "action"
			// parameter fails here and is reported through the catch below as ExceptionBase. An
			// action not listed, like "SetUserReview", goes to the review and error-log sender.
			if (mRequest.isPost()) {
				// POSTリクエスト(送信するデータの種別を判定)

				switch (mRequest.getUrlParam().get("action")) {
					case "SyncArbitraryOrder":
					case "GetMaxChapter":
						httpEntity = sendPostExecute();
						break;
					case "SyncBookShelf":
					case "SyncBookshelfTitleMov":
					case "SyncBookshelfTitleDel":
						httpEntity = sendSyncBookShelf();
						break;
					case "SetUserReview":
					default:
						httpEntity = sendSetUserReviewAndSubmitErrorLog();
						break;
				}
			} else {
				// GETリクエスト
				if (mRequest.isFull()) {
					// isFull means getUrl already holds the complete URL, so it is sent as it
					// stands.
					httpEntity = mClient.executeGet(mRequest.getUrl());
				} else {
					String urlSchema = mRequest.getUrlSchema();
					String urlDomain = mRequest.getUrlDomain();
					String urlPath = mRequest.getUrlPath();
					LinkedHashMap<String, String> urlParam = mRequest.getUrlParam();
					httpEntity = mClient.executeGet(urlSchema, urlDomain, urlPath, urlParam);
				}
			}

		} catch (Exception e) {
			AppLogger.logDebug(e.toString());
			throw new ExceptionBase("AA", "NET", "0001");
		}

		return httpEntity;
	}

    /**
     * ユーザレビュー登録またはエラーログ送信
     *
     * @return HTTP応答
     */
    private HttpEntity sendSetUserReviewAndSubmitErrorLog() {


        try {
            //URIオブジェクトでパラメータの正しいURL形式を取得
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(mRequest.getUrlSchema());
            builder.encodedAuthority(mRequest.getUrlDomain());
            builder.path(mRequest.getUrlPath());

            // Only these keys go in the query string. user_id is added just for SetUserReview, and
            // a key missing from the URL parameters is still put in with a null value.
            LinkedHashMap<String, String> execParam = new LinkedHashMap<>();
            execParam.put("bs_api", mRequest.getUrlParam().get("bs_api"));
            execParam.put("control", mRequest.getUrlParam().get("control"));
            execParam.put("action", mRequest.getUrlParam().get("action"));
            if ("SetUserReview".equals(mRequest.getUrlParam().get("action"))) {
                execParam.put("user_id", mRequest.getUrlParam().get("user_id"));
            }
            execParam.put("tk", mRequest.getUrlParam().get("tk"));
            execParam.put("apl_ver", mRequest.getUrlParam().get("apl_ver"));

            for (Map.Entry<String, String> entry : execParam.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            // Keys are removed from the map that getUrlParam returns, so whatever is left becomes
            // the form body. Everything put in the query string above is read before these
            // removals.
            LinkedHashMap<String, String> postParam = mRequest.getUrlParam();
            postParam.remove("bs_api");
            postParam.remove("control");

            HttpEntity httpEntity;
            // SetUserReview sends the remaining keys as a URL-encoded form. Any other action sends
            // them as multipart, where a "log_file" entry is uploaded as a file part.
            if ("SetUserReview".equals(execParam.get("action"))) {
                postParam.remove("user_id");
                postParam.remove("action");
                postParam.remove("tk");
                postParam.remove("apl_ver");

                httpEntity = mClient.executePost(builder.build().toString(), postParam);
            } else {
                postParam.remove("action");
                postParam.remove("tk");
                postParam.remove("apl_ver");

                httpEntity = mClient.executePostFile(builder.build().toString(), postParam);
            }

            return httpEntity;
        } catch (Exception e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "NET", "0001");
        }
    }

    /**
     * 同期本棚 投稿
     *
     * @return HTTP応答
     */
    private HttpEntity sendSyncBookShelf() {

        try {
            // The action is read first because the same key is removed from the URL parameter map
            // below, before the switch uses it.
            String action = mRequest.getUrlParam().get("action");

            //URIオブジェクトでパラメータの正しいURL形式を取得
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(mRequest.getUrlSchema());
            builder.encodedAuthority(mRequest.getUrlDomain());
            builder.path(mRequest.getUrlPath());

            LinkedHashMap<String, String> execParam = new LinkedHashMap<>();
            execParam.put("bs_api", mRequest.getUrlParam().get("bs_api"));
            execParam.put("control", mRequest.getUrlParam().get("control"));
            execParam.put("action", mRequest.getUrlParam().get("action"));
            execParam.put("user_id", mRequest.getUrlParam().get("user_id"));
            execParam.put("tk", mRequest.getUrlParam().get("tk"));
            execParam.put("device_id", mRequest.getUrlParam().get("device_id"));
            execParam.put("apl_ver", mRequest.getUrlParam().get("apl_ver"));
            execParam.put("carrier", mRequest.getUrlParam().get("carrier"));

            // The eight common keys are removed from the body map, and the action-specific keys
            // are removed in the switch. What remains after both is posted as the form body.
            LinkedHashMap<String, String> postParam = mRequest.getUrlParam();
            postParam.remove("bs_api");
            postParam.remove("control");
            postParam.remove("action");
            postParam.remove("user_id");
            postParam.remove("tk");
            postParam.remove("device_id");
            postParam.remove("apl_ver");
            postParam.remove("carrier");

            // Each action adds its own timestamp key, and for the move action also "all_titles",
            // to the query string, then drops them from the body. The value is read before the
            // matching remove, which keeps it available.
            switch (action) {
                case "SyncBookShelf":
                    execParam.put("bookshelf_update_dt", mRequest.getUrlParam().get("bookshelf_update_dt"));
                    postParam.remove("bookshelf_update_dt");
                    break;
                case "SyncBookshelfTitleMov":
                    execParam.put("title_update_dt", mRequest.getUrlParam().get("title_update_dt"));
                    execParam.put("all_titles", mRequest.getUrlParam().get("all_titles"));
                    postParam.remove("title_update_dt");
                    postParam.remove("all_titles");
                    break;
                case "SyncBookshelfTitleDel":
                    execParam.put("title_update_dt", mRequest.getUrlParam().get("title_update_dt"));
                    postParam.remove("title_update_dt");
                    break;
                default:
                    break;
            }

            for (Map.Entry<String, String> entry : execParam.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            return mClient.executePost(builder.build().toString(), postParam);
        } catch (Exception e) {
            AppLogger.logDebug(e.toString());
            throw new ExceptionBase("AA", "NET", "0001");
        }
    }


	/*************************************
	 * callメソッドのオーバーライド
	 *************************************/
	@Override
	public byte[] call() {
		// sendRequest either returns an entity or throws, so httpEntity is not null here.
		HttpEntity httpEntity = sendRequest();
		try {
			// The bytes are returned as they were received, with no gzip handling, unlike
			// callGetString.
			return EntityUtils.toByteArray(httpEntity);
		} catch (Exception e) {
			AppLogger.logDebug(e.toString());
			throw new ExceptionBase("AA", "NET", "0001");
		}
	}

	public String callGetString() {
		HttpEntity httpEntity = sendRequest();
		try {
			// Only a Content-Encoding header whose value contains "gzip" takes the inflate path. A
			// missing header or a header with a null value uses the plain path below.
			Header headerContentEncoding = httpEntity.getContentEncoding();
			if ((headerContentEncoding != null) && (headerContentEncoding.getValue() != null) &&
					headerContentEncoding.getValue().contains("gzip")) {
				InputStream input = httpEntity.getContent();
				InputStream zipInput = new GZIPInputStream(input);

				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;

				// Reads at most 1024 bytes at a time until read returns -1, then decodes the
				// collected bytes as UTF-8.
				for (; ;) {
					len = zipInput.read(buf);
					if (len == -1) {
						break;
					}
					output.write(buf, 0, len);
				}

				String encoding = "UTF-8";
				return output.toString(encoding);
			} else {
				// UTF-8 serves as the default charset when the entity does not name one.
				return EntityUtils.toString(httpEntity, "UTF-8");
			}

		} catch (Exception e) {
			AppLogger.logDebug(e.toString());
			throw new ExceptionBase("AA", "NET", "0001");
		}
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
		// Shuts down this instance's ApiHttpClient before the superclass finalizer runs. This is
		// the only place the client is released.
		dispose();
		super.finalize();
	}
}
