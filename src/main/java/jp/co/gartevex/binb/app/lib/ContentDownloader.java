/*
 * Downloads one book's content files from a content server into app storage, with one background
 * task per content id, and reports progress to a listener on the main thread. startDownload builds
 * a DownloadTask, starts it on its own executor thread and records it in a static map keyed by
 * content id; cancel, getTask and isDownloading work through that map. The task fetches content
 * info (saved as bookInfo.txt), then the file list, then the files themselves, either as zip
 * blocks or one at a time, and records each finished file in dlinfo.js so a later run can resume.
 * queueDownload lets a caller push a file ahead of the others and be notified through a QueueItem.
 */
package jp.co.gartevex.binb.app.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentDownloader
{
	/**
	 * Content id to DownloadTask, shared by every ContentDownloader instance. The synchronized
	 * wrapper makes single get, put and remove calls atomic, but iterating it needs a lock on the
	 * map itself, as isDownloading takes.
	 */
	private static Map tasks =	Collections.synchronizedMap( new HashMap() );

	class BaseUrlHolder
	{
		URL url = null;
	}

	class ArchiveUrlHolder
	{
		URL url = null;
	}

	//コンテンツサーバーのURL情報
	public BaseUrlHolder	serverUrls =	null;
	/**
	 * The constructor leaves contentUrls.url null; while it stays null each task takes the content
	 * server from the base URL setting or from the content info response instead.
	 */
	public ArchiveUrlHolder	contentUrls = null;

	/**
	 * These three fields belong to the downloader but are written by DownloadTask.doInBackground,
	 * so every task started from one downloader writes the same fields.
	 */
	String key = "";
	String pageKey = "";
	String contentDate = "";

	Context context = null;
	BinBSetting setting = null;

	/**
	 * Base64 of "userId:userToken" without line breaks, sent as an HTTP Basic Authorization header
	 * on every request; for example user "a" and token "b" give "a:b", encoded "YTpi". It stays
	 * empty when the user id is empty, and then no header is sent.
	 */
	String authHeader = "";

	/**
	 * Holds saveDir, with null turned into an empty string.
	 */
	String serverBase = "";

	public ContentDownloader( Context context, String saveDir, BinBSetting setting )
	{
		this.serverBase = saveDir;
		if (this.serverBase == null)
		{
			this.serverBase = "";
		}

		serverUrls = new BaseUrlHolder();
		try
		{
			// A malformed swsUrl is swallowed here, so serverUrls.url stays null and tasks are
			// handed that null as their serverUrl.
			serverUrls.url = new URL( setting.swsUrl );
		} catch (MalformedURLException e) { /*NOP*/ }

		contentUrls = new ArchiveUrlHolder();

		this.context = context;
		this.setting = setting;

		if (!setting.getUserId().equals(""))
		{
			authHeader = Base64.encodeToString((setting.getUserId() + ":" + setting.getUserToken()).getBytes(), Base64.NO_WRAP);
		}
	}

	/**
	 * A second task for the same content id replaces the first in the map.
	 */
	static void register( DownloadTask task )
	{
		tasks.put( task.contentId, task );
	}

	public static DownloadTask getTask( String contentId )
	{
		return (DownloadTask)tasks.get( contentId );
	}

	static void unregister( String contentId )
	{
		tasks.remove( contentId );
	}

	/**
	 * Cancelling only raises the task's flag; its thread stops at its next check, which happens
	 * per response line, per read buffer and per file. With needUnregister the entry is removed at
	 * once, so a new startDownload for the same id creates a fresh task while the old thread may
	 * still be finishing.
	 */
	public static void cancel( String contentId, boolean needUnregister )
	{
		DownloadTask task = (DownloadTask)tasks.get( contentId );
		if ( task != null )
		{
			task.cancel();

			if ( needUnregister )
			{
				tasks.remove( contentId );
			}
		}
	}

	/**
	 * コンテンツのダウンロードを行います。
	 *
	 * @param contentId        コンテンツID
	 * @param authToken         認証トークン
	 * @param listener            ダウンロードリスナー
	 *
	 * @return エラーコード(0: 正常終了)
	 */
	public int startDownload( String contentId,  String authToken, DownloadListener listener )
	{
		android.util.Log.d("BinB App ", "downloadContentArc " + contentId );

        // A registered task is reused while its background run has not returned. In that case the
        // passed listener and token are ignored, and 0 is still returned. runFinished becomes true
        // only after the run ends, so a finished or failed task is replaced.
        DownloadTask task = (DownloadTask)tasks.get( contentId );
        if ( task == null || task.runFinished )
        {
    		android.util.Log.d("BinB App ", "******************** Start Download **********************");

			// execute starts the thread before register stores the task. A run that ends very fast
			// can therefore unregister before it is registered, which leaves a finished task in
			// the map; the runFinished check above then replaces it.
			task = new DownloadTask( context );
			task.listener = listener;

			// コンテンツサーバーのアドレス格納
			task.contentsUrl = this.contentUrls.url;
			task.serverUrl = this.serverUrls.url;
			task.clientToken = authToken;
			task.contentId = contentId;
			// Appended unchanged after the other query parameters of every request this task
			// makes.
			task.extraQuery =  this.setting.getQueryString();

			task.execute();

			register( task );

        	return 0;
        }
        else
        {
    		android.util.Log.d("BinB App ", "  Pass!");
        }

        return 0;
	}

	/**
	 * ダウンロード中かを返します。
	 *
	 * @param contentId        コンテンツID
	 * @param single            true: 指定コンテンツのみ確認 false: 全コンテンツを確認
	 */
	public boolean isDownloading( String contentId, boolean single )
	{
		// runFinished is set only when the run returns, so a cancelled task counts as
		// downloading until its thread returns. With single set, an unknown id gives false.
		if ( single )
		{
			// The single-id lookup needs no extra lock because it is one get on the synchronized
			// map.
			DownloadTask task = (DownloadTask)tasks.get( contentId );
			if ( task != null )
			{
				return !task.runFinished;
			}
		}
		else
		{
			synchronized ( tasks )
			{
				// Iteration holds the map's own lock, since the synchronized wrapper does not
				// guard iterators.
				for ( Map.Entry entry : (Set<Map.Entry>)tasks.entrySet() )
				{
					if ( !((DownloadTask)entry.getValue()).runFinished )
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * コンテンツのダウンロードリスナーです。
	 */
	public static interface DownloadListener
	{
		/**
		 * Both callbacks run on the main thread through the task's Handler. onDone comes once at
		 * the end of each run. onUpdate carries progress, the switch to readable, and each
		 * per-file failure; the loop keeps going after such a failure.
		 */
		public abstract void onDone( DownloadResult result );
		public abstract void onUpdate( DownloadResult result );
	}

	/**
	 * ダウンロード処理を行います。
	 */
	class DownloadTask
	{
		DownloadListener listener = null;

		/**
		 * Taken from the info response's "ShopUserID"; when it is non-empty it is added to later
		 * URLs as suid.
		 */
		String shopUserId = "";

		// コンテンツID
		String contentId = "";

		// 認証トークン
		String clientToken = "";

		// コンテンツサーバーのアドレス格納
		URL contentsUrl = null;
		URL serverUrl = null;
		String extraQuery = "";
		/**
		 * Either "&vm=N" from the first item's ViewMode, or empty when ViewMode is -1.
		 */
		String viewModeParam = "";

		Boolean cancelled = false;
		// cancelled is replaced when set, so the blocks that read or set it lock this instead.
		final Object cancelLock = new Object();

		// 拡張子情報
		String pageExt = ".php";
		String archiveExt = ".php";

		/**
		 * Starts as the app files directory, and doInBackground adds "/reader2/book/<contentId>"
		 * to it, for example "<filesDir>/reader2/book/123". Every saved file, dl.zip and dlinfo.js
		 * sit under this directory.
		 */
		String dirPath = "";	// 出力先ディレクトリ

		/**
		 * Null until doInBackground loads or creates it. queueDownload calls state.markPending, so
		 * it only works once the run has got that far.
		 */
		DownloadState state =	null;
		/**
		 * Listed paths that contain '/' and resolve inside dirPath, in server order. Block
		 * downloads rely on each file's index in this list.
		 */
		ArrayList imagePaths = new ArrayList();

		// ダウンロード処理の終了フラグ
		private boolean runFinished = false;

		/**
		 * Bound to the main looper, so listener callbacks run on the UI thread and not on the
		 * download thread.
		 */
		Handler handler = new Handler(Looper.getMainLooper());

		/**
		 * Filled from caller threads by queueDownload and drained by the download thread, which is
		 * why it is a synchronized list.
		 */
		List queueItems =	Collections.synchronizedList( new ArrayList() );

		/**
		 * コンストラクタ
		 * @param context
		 */
		public DownloadTask( Context context )
		{
			// 出力先の保存ディレクトリ設定
			dirPath = context.getFilesDir().toString();
		}

		/**
		 * キューに追加
		 *
		 * @param path 優先してダウンロードするファイルのパス
		 * @param queueItem 該当ファイルのダウンロード完了時に通知を受けるオブジェクト
		 *
		 * @return ファイルのインデックス(該当なしは -1)
		 */
		public int queueDownload( String path, QueueItem queueItem )
		{
			// The item is queued even when no file matches. The returned index belongs to the
			// first file whose path contains the given text, or is -1, which is also the result
			// for a null or empty path.
			queueItems.add( queueItem );
			int index = state.markPending( path );

			return index;
		}

		void deleteFile(File deleteFile)
		{
			try
			{
				deleteFile.delete();

			} catch(Exception e) {

			}

		}

		/**
		 * Both paths are made canonical first, so ".." segments and symlinks are resolved before
		 * the prefix test. The trailing separator keeps out the directory itself and siblings such
		 * as "book/123x" next to "book/123". For example dirPath ".../book/12" with "../13/a"
		 * resolves to ".../book/13/a" and gives false. An IOException also gives false.
		 */
		private boolean isInsideDir( String path )
		{
			try
			{
				String base = new File( dirPath ).getCanonicalPath();
				String target = new File( dirPath, path ).getCanonicalPath();
				return target.startsWith( base + File.separator );
			}
			catch ( IOException e )
			{
				return false;
			}
		}

		/**
		 * 別スレッド : ダウンロード処理
		 */
		DownloadResult doInBackground( Void... voids )
		{
			android.os.Process.setThreadPriority( 11 );

			// Runs once per task, so the suffix is added only once.
			dirPath = dirPath + "/reader2/book/" + contentId;

			key = setting.getContentKey( contentId );

			// 拡張子情報を取得
			pageExt = setting.getFileExtension();
			archiveExt = setting.getPathSuffix();

			File saveFileDir	= new java.io.File( dirPath ); //保存先ディレクトリ

			// コンテンツ保存用
			byte[] buffer = new byte[BufferSizes.maxBufferSize];
			int len;

			// 途中までダウンロード済みの状態から再開するか
			boolean resumed;

			//まずダウンロード状態を確認
			state = loadState();
			if (state == null)
			{
	 			// ディレクトリをクリア
	 			if ( saveFileDir.exists() )
	 			{
	 				FileUtil.deleteRecursively( saveFileDir );
	 				saveFileDir.delete();
	 			}
	 			saveFileDir.mkdir();
				state = new DownloadState();
				resumed = false;
			}
			else
			{
				// A run that finished before returns Success at once, with no network traffic,
				// carrying the saved readable flag.
				if (state.done)
				{
					return new DownloadResult( BinBResultType.Success, 0, 0, dirPath, "", state.readable );
				}
				resumed = true;
			}

	        //HTTPヘッダのCookie初期化
	        CookieManager manager = new CookieManager(null,CookiePolicy.ACCEPT_ALL);
	        CookieHandler.setDefault(manager);

			URL urlRes = null;
			InputStream		is = null;
			InputStreamReader	isr = null;
			HttpURLConnection  con = null;
			BufferedReader reader =	null;

			String contentInfo;
			int serverType;
			String cookieStr;

			// コンテンツ情報の取得
			try
			{
				// URLEncoder does form encoding; the replacements turn its output into
				// percent-encoding. For example "a b*" becomes "a+b*" from URLEncoder and then
				// "a%20b%2A". The dummy value is the current time, so each request URL differs.
				String fullUrl =	serverUrl.toString()
						+ "bibGetCntntInfo" + pageExt
						+ "?cid=" + contentId
						+ "&k=" + URLEncoder.encode(key, "UTF-8")
						.replace("+", "%20")
						.replace("*", "%2A")
						.replace("%7E", "~")
						+ "&aat=" + URLEncoder.encode( clientToken, "UTF-8")
						.replace("+", "%20")
						.replace("*", "%2A")
						.replace("%7E", "~")
						+ "&dummy=" + System.currentTimeMillis()
						+ extraQuery;

				urlRes = new URL(fullUrl);
				// ログ表示(キー・認証トークンを含むクエリは出力しない)
				Log.i("BinB App", "URL:" + serverUrl.toString() + "bibGetCntntInfo" + pageExt);

				con = (HttpURLConnection)urlRes.openConnection();
				con.setRequestMethod("GET");
				con.setDoInput(true);

				if (!authHeader.equals("")) {
					con.setRequestProperty("Authorization", "Basic " + authHeader);
				}
				con.connect();

				// Any status other than 200 ends the run with error code 1 before the body is
				// read.
				if( con.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 1 );
				}

				is = con.getInputStream();
				isr = new InputStreamReader(is);
				reader = new BufferedReader(isr);
				StringBuilder build = new StringBuilder();
				String l_str;

				while (true)
				{
					l_str = reader.readLine();
					if (l_str == null)
					{
						break;
					}

					// Cancellation is checked after each line of the response body.
					synchronized ( cancelLock )
					{
						if ( cancelled )
						{
							reader.close();
							con.disconnect();
							return new DownloadResult( BinBResultType.Cancel, 0, 0, dirPath, urlRes.toString(), state.readable, "処理が中断されました。@" + contentId, 0 );
						}
					}

					build.append( l_str );
				}

				reader.close();

				// json化
				String jsonStrs = build.toString();
				JSONObject obj = new JSONObject( jsonStrs );

				// Only a result value of 1 counts as success; any other value is put into the
				// message under error code 2.
				if ( obj.getInt( "result" ) != 1 )
				{
					con.disconnect();
					return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "データの取得に失敗しました。@" + contentId + " : " + obj.getInt( "result" ), 2 );
				}
				JSONArray objContentInfos = obj.getJSONArray( "items" );

				shopUserId	= obj.getString("ShopUserID");

				// Only the first element of "items" is read, here and for ViewMode, ContentDate,
				// ContentsServer and ServerType.
				pageKey = objContentInfos.getJSONObject( 0 ).getString( "p" );

				viewModeParam = "";
				if (objContentInfos.getJSONObject( 0 ).getInt( "ViewMode" ) != -1)
				{
					viewModeParam = "&vm=" +  Integer.toString(objContentInfos.getJSONObject( 0 ).getInt( "ViewMode" ) );
				}

				contentDate = "";
				if (objContentInfos.getJSONObject( 0 ).has( "ContentDate" )  )
				{
					contentDate = objContentInfos.getJSONObject( 0 ).getString( "ContentDate" );
				}
				if ( contentDate.equals("") )
				{
					contentDate = String.valueOf( System.currentTimeMillis() );
				}

				if ( setting.getBaseUrl() != null &&  setting.getBaseUrl().length() > 0 )
				{
					String contentsServer = setting.getBaseUrl();
					if (contentsServer.charAt(contentsServer.length() - 1) != '/')
					{
						contentsServer += "/";
					}
					contentsUrl =	new URL( contentsServer );
				}

				if ( contentsUrl == null )
				{
					String contentsServer = objContentInfos.getJSONObject( 0 ).getString( "ContentsServer" );

					if (contentsServer.charAt(contentsServer.length() - 1) != '/')
					{
						contentsServer += "/";
					}

					contentsUrl = new URL(urlRes, contentsServer);
				}

			    serverType = 0;
			    if ( objContentInfos.getJSONObject( 0 ).has("ServerType") )
			    {
			   		serverType =  objContentInfos.getJSONObject( 0 ).getInt( "ServerType" );
			    }

				// The raw response is wrapped as call text "BBAppGetCntntInfoOK(...)" and written
				// to bookInfo.txt below.
				contentInfo = "BBAppGetCntntInfoOK(" + jsonStrs + ")";

				// Each Set-Cookie header value is parsed, and its first cookie is stored with no
				// URI. cookieStr, joined with ';', is then sent unchanged on the later list and
				// file requests.
				List cookies = con.getHeaderFields().get("Set-Cookie");
				if( cookies != null )
				{
					for( String str : (List<String>)cookies )
					{
						manager.getCookieStore().add(null, HttpCookie.parse(str).get(0));
					}
				}

				// 以降のリクエストのCookieヘッダ
				cookieStr = TextUtils.join(";", manager.getCookieStore().getCookies());

				con.disconnect();
			}
			catch( MalformedURLException e )
			{
				return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes != null ? urlRes.toString() : "", state.readable, "サーバーへの接続に失敗しました。@" + contentId, 3 );
			}
			catch( ProtocolException e )
			{
				return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes != null ? urlRes.toString() : "", state.readable, "サーバーへの接続に失敗しました。@" + contentId, 4 );
			}
			catch ( IOException e )
			{
				return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes != null ? urlRes.toString() : "", state.readable, "サーバーへの接続に失敗しました。@" + contentId, 5 );
			}
			catch (JSONException e)
			{
				return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes != null ? urlRes.toString() : "", state.readable, "データの取得に失敗しました。@" + contentId, 6 );
			}

 		    //JSONファイル に保存(ビューア起動時に使用するため)
 		    File bookFile = new File(saveFileDir, "bookInfo.txt" );

 		    // The saved copy reports server type 2 as 0. The plain text replace only matches the
 		    // exact form "ServerType":2 with no spaces.
 		    if ( serverType == 2 )
 		    {
 		    	contentInfo = contentInfo.replace("\"ServerType\":2", "\"ServerType\":0");
 		    }

 		    try
 		    {
				// The bytes are written through os directly. Closing the writer also closes os,
				// and getBytes uses the platform default charset.
				FileOutputStream os = new FileOutputStream(bookFile, false);
				OutputStreamWriter writer = new	OutputStreamWriter(os);
				try
				{
					os.write( contentInfo.getBytes() );
				}
				finally
				{
					writer.close();
				}
			}
 		    catch (IOException e)
 		    {
 		    	return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "コンテンツデータの生成に失敗しました。@" + contentId, 6 );
			}

			try
			{
				// ファイル一覧取得用のクエリ
				String fullUrlContents = "";

				// Type 2 lists files through "raw" with dmytime, q and suid. Other types use for
				// example "?cid=123&p=PK&suid=U&vm=1&q=0&dmytime=D"; vm comes right after suid, or
				// after p when there is no suid. A high priority setting sends q=0; any other
				// sends q=1.
				if (serverType == 2)
				{
					fullUrlContents += "?dmytime=" + contentDate;
					if (setting.getPriority() == BinBSetting.Priority.high)
					{
						fullUrlContents += "&q=0";
					}
					else
					{
						fullUrlContents += "&q=1";
					}

					if (shopUserId.length() > 0)
					{
						fullUrlContents += "&suid=" + shopUserId;
					}
				}
				else
				{
					fullUrlContents += "?cid=" + contentId + "&p=" + pageKey;

					if (shopUserId.length() > 0)
					{
						fullUrlContents += "&suid=" + shopUserId;
						fullUrlContents += viewModeParam;
					}
					else
					{
						fullUrlContents += viewModeParam;
					}

					if (setting.getPriority() == BinBSetting.Priority.high)
					{
						fullUrlContents += "&q=0";
					}
					else
					{
						fullUrlContents += "&q=1";
					}

					fullUrlContents += "&dmytime=" + contentDate;
				}

				// This makes sure exactly one slash sits between the server URL and the endpoint
				// name.
				String fullUrl = contentsUrl.toString();
				if ( fullUrl.lastIndexOf("/") != (fullUrl.length() - 1) )
				{
					fullUrl += "/";
				}

				if (serverType == 2)
				{
					fullUrl =  fullUrl
							+ "raw"
							+ fullUrlContents
							+ extraQuery;
					urlRes = new URL( fullUrl );
				}
				else
				{
					fullUrl =  fullUrl
							+ "sbcChkDlCntnt" + archiveExt
							+ fullUrlContents
							+ extraQuery;
					urlRes = new URL( fullUrl );
				}

				// ログ表示
				Log.i("BinB App", "URL:" + urlRes.toString());

				con = (HttpURLConnection)urlRes.openConnection();
				con.setRequestMethod("GET");
				con.setDoInput(true);

				if (!authHeader.equals("")) {
					con.setRequestProperty("Authorization", "Basic " + authHeader);
				}

                //Cookie追加
                if(manager.getCookieStore().getCookies().size() > 0)
                {
                    con.setRequestProperty("Cookie",cookieStr);
                }

				con.connect();

				if( con.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					con.disconnect();
					return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 258 );
				}

				is = con.getInputStream();
				isr = new InputStreamReader(is);
				reader = new BufferedReader(isr);
				StringBuilder build = new StringBuilder();
				String l_str3;
				while ((l_str3 = reader.readLine()) != null)
				{
					synchronized ( cancelLock )
					{
						if ( cancelled )
						{
							reader.close();
							con.disconnect();
							return new DownloadResult( BinBResultType.Cancel, 0, 0, dirPath, urlRes.toString(), state.readable, "処理が中断されました。@" + contentId, 0 );
						}
					}
					build.append( l_str3 );
				}

				reader.close();

				// json化
				String jsonStrs3 = build.toString();

				JSONObject obj3 = new JSONObject( jsonStrs3 );
				if ( obj3.getInt( "result" ) != 1 )
				{
					con.disconnect();
					return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "データの取得に失敗しました。@" + contentId, 259 );
				}

				con.disconnect();

				// A list without "files", or with fewer than two entries, fails with code 260
				// before any state is changed.
				if (!obj3.has("files"))
				{
					return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "データの取得に失敗しました。@" + contentId, 260 );
				}

				if ( obj3.getJSONArray( "files" ).length() < 2 )
				{
					return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "データの取得に失敗しました。@" + contentId, 260 );
				}

				String version = obj3.getString( "version" );
				// If the saved version differs from the server's version, all saved progress is
				// dropped and the state is rebuilt from the new list.
				if (resumed &&  state.version.equals( version ) == false)
				{
					//バージョンが違うので、ステートをクリア
					state = new DownloadState();
					resumed = false;
				}

				state.version = version;

				// Each entry except "/.index" paths becomes one state entry counted in totalSize.
				// Only paths that have a '/' and stay inside the directory also go into
				// imagePaths.
				if (!resumed)
				{
					// ステートを作成
					JSONArray contents = obj3.getJSONArray( "files" );
					imagePaths.clear();

					for (int i=0; i<contents.length(); i++)
					{
						JSONObject content = contents.getJSONObject( i );
						String path = content.getString("path");

						int size = 0;
						if (content.has("size"))
						{
							size = content.getInt("size");
						}

		 				if ( !path.endsWith("/.index") )
						{
							state.addFile( path, size );

							if (path.indexOf("/") >= 0 && isInsideDir( path ))
							{
								imagePaths.add( path );
							}
						}
					}
					Log.d("BinB App", "*Image=" + imagePaths.size());
				}
				else
				{
					// 再開時はステートをそのまま使い、画像パスの一覧のみ作成
					JSONArray contents = obj3.getJSONArray( "files" );
					imagePaths.clear();
					for (int i=0; i<contents.length(); i++)
					{
						String path = contents.getJSONObject( i ).getString("path");

		 				if ( !path.endsWith("/.index") && path.indexOf("/") >= 0 && isInsideDir( path ) )
						{
							imagePaths.add( path );
						}
					}
					Log.d("BinB App", "*Image=" + imagePaths.size());
				}

				synchronized ( cancelLock )
				{
					if ( cancelled )
					{
						return new DownloadResult( BinBResultType.Cancel, 0, 0, dirPath, urlRes.toString(), state.readable, "処理が中断されました。@" + contentId, 0 );
					}
				}

				sleepQuietly( 100 );	//待機

				// アーカイブの読み込み処理
				if (serverType == 0 || serverType == 2)
				{
					// A new list holding the same FileEntry objects that are not yet done, in list
					// order, so marking one done here also updates the state.
					ArrayList remainItems =	state.getRemaining();

					// suffixHList holds up to three path fragments, and oneDlMode counts how many
					// are still to be fetched first. Each priority pass uses suffixHList[0] and
					// then shifts the array left by one.
					String[] suffixHList = new String[3];
					boolean suffixListed = false;
					int oneDlMode = 0;

					// 先頭がディレクトリ内のファイルならブロック単位でダウンロード
 					boolean useSuffixH = false;
					// Prioritised or block mode starts only when the first remaining path lies in
					// a subdirectory.
					if ( remainItems.size() > 0 && ((DownloadState.FileEntry)remainItems.get(0)).path.indexOf("/") >= 0 )
					{
						useSuffixH = true;
					}

					while ( remainItems.size() > 0 )
					{
						synchronized ( cancelLock )
						{
							if ( cancelled )
							{
								saveState();
								return new DownloadResult( BinBResultType.Cancel, state.totalSize, state.downloadedSize, dirPath, urlRes.toString(), state.readable, "処理が中断されました。@" + contentId, 0 );
							}
						}

						DownloadState.FileEntry file =	null;
						if (useSuffixH)
						{
							// Example: fragments [A,B,C] with oneDlMode 3. This pass takes the
							// first remaining file whose path contains A, then the array becomes
							// [B,C,C] and oneDlMode 2. If no file contains A, the pass takes
							// nothing and goes straight to the next one.
							if (oneDlMode > 0)
							{
								// 優先リストの先頭に該当するファイルを取り出す
								for (int i=0; i<remainItems.size(); i++)
								{
									if (((DownloadState.FileEntry)remainItems.get(i)).path.indexOf(suffixHList[0]) >= 0)
									{
										file = (DownloadState.FileEntry)remainItems.get(i);
										remainItems.remove( i );
										break;
									}
								}
								oneDlMode--;
								for (int i=0; i<2; i++)
								{
									suffixHList[i] = suffixHList[i+1];
								}
								if (file == null)
								{
									continue;
								}
							}
							else
							{
								// When the priority files are done in subdirectory mode, the
								// content is marked readable once. The update is posted and the
								// state saved so a resumed run keeps the flag.
								if ( !state.readable )
								{
									//リーダブル
									state.readable = true;
									postUpdate( new DownloadResult( BinBResultType.Processing, state.totalSize, state.downloadedSize, dirPath, "", true ) );
									saveState();
								}
							}
						}

						// 保留キューから取り出したファイルか
						boolean fromPending = false;
						// Files asked for through queueDownload come before the normal order.
						if ( file == null )
						{
							file = state.pollPending();

							if ( file != null )
							{
								android.util.Log.i("BinB App", "Interrput @ " + file.path );
								fromPending = true;
							}
						}

						if ( file == null )
						{
							file =	(DownloadState.FileEntry)remainItems.get( 0 );
							remainItems.remove( 0 );
						}

						// A path that resolves outside the content directory is dropped for this
						// run without being marked done.
						if ( !isInsideDir( file.path ) )
						{
							continue;
						}

						// A file that is already done is not fetched again. If it came from the
						// pending queue, the first queue item whose key occurs in its path is
						// notified and removed.
						if ( file.fileDone )
						{
							//終了済なので通過
							if ( fromPending )
							{
								QueueItem matchedItem = null;

								synchronized ( queueItems )
								{
									for ( Object item : queueItems )
									{
										QueueItem it = (QueueItem)item;
										if ( file.path.indexOf( it.getKey() ) >= 0 )
										{
											it.notifyMatch();
											matchedItem = it;
											break;
										}
									}
								}

								if( matchedItem != null )
								{
									queueItems.remove( matchedItem );
								}
							}

							continue;
						}

						// The first file found in a subdirectory while the content is not yet
						// readable turns on subdirectory mode and loads the priority fragments
						// from the content directory. If there are any, this file goes to the end
						// of the list so the priority files come first.
						if (!useSuffixH && !state.readable && file.path.indexOf("/") > 0)
						{
							oneDlMode = FileUtil.loadContentInfo( dirPath, false, null, suffixHList );
							suffixListed = true;
							useSuffixH = true;

							if ( oneDlMode > 0 )
							{
								// 優先ファイルを先にダウンロードするため後回し
								remainItems.add( file );
								continue;
							}
						}

						DownloadResult failResult;

						// A raw file server (type 2) serves no archives, so its files come one by one.
						if ( useSuffixH && serverType != 2 )
						{
							// A file missing from imagePaths cannot be placed in a block, so it is
							// skipped for this run after the state is saved.
							int fullPathIndex = imagePaths.indexOf(file.path);
							if (fullPathIndex < 0)
							{
								saveState();
								continue;
							}

							//小分け計算
							int startIndex = (fullPathIndex / setting.pollInterval) * setting.pollInterval;
							Log.d("BinB App", "*DL Block: " + (startIndex / setting.pollInterval) );

							int remainSize = 0;
							ArrayList dlList = new ArrayList();
							for (int i=0; i<setting.pollInterval; i++)
							{
								dlList.add(imagePaths.get(startIndex + i));
								remainSize++;
								if (i == setting.pollInterval - 1)break;

								if ((startIndex + i) ==  imagePaths.size() - 1)break;
							}

							// アイテムを連結
							String dlUrls = String.join("|", dlList);
							if (remainSize != 0)
							{
								try
								{
									String fullPath = "";

									if ( serverType == 2 )
									{
										fullUrlContents = file.path + "?dmytime=" + contentDate;

										if ( shopUserId.length() > 0 )
										{
											fullUrlContents += "&suid=" + shopUserId;
										}

										fullUrlContents += extraQuery;

										fullPath = contentsUrl.toString() + "raw/" + fullUrlContents;

										urlRes = new URL(fullPath);
									}
									else
									{
										fullUrlContents = "?cid=" + contentId + "&p=" + pageKey;

										if ( shopUserId.length() > 0 )
										{
											fullUrlContents += "&suid=" + shopUserId;
											fullUrlContents += viewModeParam;
										}
										else
										{
											fullUrlContents += viewModeParam;
										}

										fullUrlContents += "&src=" + URLEncoder.encode(dlUrls, "UTF-8").replace("+", "%20").replace("*", "%2A");

										fullUrlContents += extraQuery;

										fullUrlContents += "&dmytime=" + contentDate;

										fullPath = contentsUrl.toString() + "sbcGetDlArchive" + archiveExt + fullUrlContents;

										urlRes = new URL(fullPath);
									}

									// ログ表示
									Log.d("BinB App", "DL: " + dlUrls );

									con = (HttpURLConnection)urlRes.openConnection();
									con.setRequestMethod("GET");
									con.setDoInput(true);

									if (!authHeader.equals("")) {
										con.setRequestProperty("Authorization", "Basic " + authHeader);
									}

									//Cookie追加
									if(manager.getCookieStore().getCookies().size() > 0)
									{
										con.setRequestProperty("Cookie",cookieStr);
									}

									con.connect();

									if( con.getResponseCode() != HttpURLConnection.HTTP_OK)
									{
										con.disconnect();
										saveState();
										failResult = new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 770 );
									}
									else
									{
										is = con.getInputStream();

										// Each block's archive overwrites dirPath/dl.zip, is
										// unpacked into the content directory and is then deleted.
										File saveFile = new	File(dirPath + "/dl.zip");

										// Only the temp file's parent is used in block mode:
										// mkdirs creates the requested file's folder before
										// unpacking.
										String tempPath = dirPath + "/" + file.path + ".tmp";
										File saveTempFile = new	File(tempPath);
										if (!saveTempFile.getParentFile().exists())
										{
											saveTempFile.getParentFile().mkdirs();
										}

										FileOutputStream os = new	FileOutputStream(saveFile, false);

										try
										{
											while ((len = is.read(buffer)) > 0)
											{
												// On cancel the streams are closed, the state is
												// saved with the files finished so far, and Cancel
												// is returned with the counts, so the next run
												// resumes from there.
												synchronized ( cancelLock )
												{
													if ( cancelled )
													{
														is.close();
														con.disconnect();
														os.close();
														saveTempFile.delete();
														saveState();
														return new DownloadResult( BinBResultType.Cancel, state.totalSize, state.downloadedSize, dirPath, urlRes.toString(), state.readable, "処理が中断されました。@" + contentId, 0 );
													}
												}

												os.write( buffer, 0, len );
											}

											os.flush();
										}
										finally
										{
											con.disconnect();
											os.close();
										}

										android.util.Log.d("BinB App", "        zip start");

										FileInputStream inputStreams = new FileInputStream(saveFile);
										ZipExtractor extractor = new ZipExtractor(inputStreams);
										extractor.extractZip(dirPath + "/");

										android.util.Log.d("BinB App", "        zip end");

										deleteFile(saveFile);

										android.util.Log.d("BinB App", "        rename start");

										// Each block member is renamed and its remaining entry
										// marked done and counted. The current file was already
										// taken out of remainItems, so it is counted later, once,
										// when the success branch finds it not done.
										for (int i=0; i<remainSize; i++)
										{
											String pathItem = (String)dlList.get(i);
											renameFile( pathItem );

											for (int j=0; j<remainItems.size(); j++)
											{
												DownloadState.FileEntry checkFile =	(DownloadState.FileEntry)remainItems.get( j );
												if (pathItem.equals( checkFile.path ))
												{
													checkFile.markDone();
													remainItems.remove( j );

													state.downloadedSize++;
													state.progress = (float)(state.downloadedSize / (double)state.totalSize);
													break;
												}
											}

											if ( fromPending )
											{
												ArrayList removeQueueList = new	ArrayList();
												for (int k=0; k<queueItems.size(); k++)
												{
													if (pathItem.contains(((QueueItem)queueItems.get( k )).getKey()))
													{
														((QueueItem)queueItems.get( k )).notifyMatch();
														// Indices are put at the front of the list, so
														// removal runs from the highest index down and
														// earlier indices stay valid. For example, matches
														// at 1 and 3 give [3,1].
														removeQueueList.add( 0, Integer.valueOf( k ) );
													}
												}

												if (removeQueueList.size() > 0)
												{
													Iterator iterator	= removeQueueList.iterator();
													while( iterator.hasNext() )
													{
														int index = (Integer)iterator.next();
														queueItems.remove( index );
													}
													sleepQuietly( 20 );
												}
											}
										}

										android.util.Log.d("BinB App", "        rename end");

										failResult = null;
									}
								}
								catch ( MalformedURLException e )
								{
									saveState();
									failResult = new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 769 );
								}
								catch ( IOException e )
								{
									saveState();
									failResult = new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 772 );
								}
							}
							else
							{
								saveState();
								failResult = new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 772 );
							}
						}
						else
						{
							// 1ファイルずつダウンロード
							try
							{
								String fullPath = "";

								if ( serverType == 2 )
								{
									fullUrlContents = file.path + "?dmytime=" + contentDate;

									if ( shopUserId.length() > 0 )
									{
										fullUrlContents += "&suid=" + shopUserId;
									}

									fullUrlContents += extraQuery;

									fullPath = contentsUrl.toString() + "raw/" + fullUrlContents;

									urlRes = new URL(fullPath);
								}
								else
								{
									fullUrlContents = "?cid=" + contentId + "&p=" + pageKey;

									if ( shopUserId.length() > 0 )
									{
										fullUrlContents += "&suid=" + shopUserId;
										fullUrlContents += viewModeParam;
									}
									else
									{
										fullUrlContents += viewModeParam;
									}

									// Unlike the block request, the single-file src is appended
									// without URL encoding.
									fullUrlContents += "&src=" + file.path;
									fullUrlContents += extraQuery;

									fullUrlContents += "&dmytime=" + contentDate;

									fullPath = contentsUrl.toString() + "sbcGetDlCntnt" + archiveExt + fullUrlContents;

									urlRes = new URL(fullPath);
								}

								con = (HttpURLConnection)urlRes.openConnection();
								con.setRequestMethod("GET");
								con.setDoInput(true);

								if (!authHeader.equals("")) {
									con.setRequestProperty("Authorization", "Basic " + authHeader);
								}

					            //Cookie追加
							    if(manager.getCookieStore().getCookies().size() > 0)
							    {
							        con.setRequestProperty("Cookie",cookieStr);
							    }

								con.connect();

								if( con.getResponseCode() != HttpURLConnection.HTTP_OK)
								{
									con.disconnect();
									saveState();
									failResult = new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 770 );
								}
								else
								{
									is = con.getInputStream();
									// The body goes to "<path>.tmp" and is renamed only after a
									// complete read, so a partial file never sits under the final
									// name.
									String tempPath = dirPath + "/" + file.path + ".tmp";
									File saveTempFile = new	File(tempPath);
									if (!saveTempFile.getParentFile().exists())
									{
										saveTempFile.getParentFile().mkdirs();
									}

									FileOutputStream os = new	FileOutputStream(saveTempFile, false);

									try
									{
										while ((len = is.read(buffer)) > 0)
										{
											synchronized ( cancelLock )
											{
												if ( cancelled )
												{
													is.close();
													con.disconnect();
													os.close();
													saveTempFile.delete();
													saveState();
													return new DownloadResult( BinBResultType.Cancel, state.totalSize, state.downloadedSize, dirPath, urlRes.toString(), state.readable, "処理が中断されました。@" + contentId, 0 );
												}
											}

											os.write( buffer, 0, len );
										}

										os.flush();
									}
									finally
									{
										con.disconnect();
										os.close();
									}

									String toPath = dirPath + "/" + file.path;

									// 保存先ファイル名の変換
									String fileDirPath = "";
									// The saved name is changed: "/M.png" becomes "/M_H.png", and
									// any other .jpg that is not already "/M_H.jpg" becomes
									// "M_H.jpg" in its own folder. For example "p/01/M.jpg"
									// becomes "p/01/M_H.jpg", and a top-level "a.jpg" becomes
									// "M_H.jpg".
									int index = file.path.indexOf("/M.png");
									if ( index > 0 )
									{
										String tmpPath = new String(file.path);
										tmpPath = tmpPath.replace("/M.png", "/M_H.png");
										toPath = dirPath + "/" + tmpPath;
									}
									else if ( file.path.indexOf("/M_H.jpg") < 0 && file.path.indexOf(".jpg") > 0 )
									{
										int startIndex = file.path.lastIndexOf("/");

										if (startIndex > 0)
										{
											fileDirPath = file.path.substring(0, startIndex + 1);
										}

										toPath = dirPath + "/" + fileDirPath + "M_H.jpg";
									}

									// The result of renameTo is not checked, so a failed rename
									// still counts as a success.
									saveTempFile.renameTo( new File(toPath) );

									failResult = null;
								}
							}
							catch ( MalformedURLException e )
							{
								saveState();
								failResult = new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 769 );
							}
							catch ( IOException e )
							{
								saveState();
								failResult = new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 772 );
							}
						}

						// A failed file goes back into the list at position 2 when more than three
						// remain, otherwise at the end. For example [a,b,c,d] becomes [a,b,f,c,d].
						// Pending files are not put back, and the loop goes on rather than
						// returning.
						if ( failResult != null )
						{
							if ( !fromPending )
							{
								//失敗したファイルはリストへ戻す(先頭のリーダブルは除く)
								if ( remainItems.size() > 3 )
								{
									remainItems.add( 2, file );
								}
								else
								{
									remainItems.add( file );
								}
							}
							postUpdate( failResult );
						}
						else
						{
							//ダウンロードの状態を記録
							if ( !file.fileDone )
							{
								// Counts a file only on its first completion, so block members
								// already counted above are not counted twice.
								state.downloadedSize++;
							}
							file.markDone();

							state.progress = (float)(state.downloadedSize / (double)state.totalSize);
							postUpdate( new DownloadResult( BinBResultType.Processing, state.totalSize, state.downloadedSize, dirPath, urlRes.toString(), state.readable));
						}
					}

					// When the priority fragments were never loaded during the loop, they are
					// loaded once here.
					if ( !suffixListed )
					{
						FileUtil.loadContentInfo( dirPath, false, null, suffixHList );
					}
				}

				// Only a successful run removes itself from the map; failed or cancelled runs stay
				// registered with runFinished set.
				unregister( contentId );

				state.done = true;

				if (!state.readable)
				{
					state.readable = true;

					postUpdate( new DownloadResult( BinBResultType.Processing, state.totalSize, state.downloadedSize, dirPath, "", true ) );
				}

				// Every queue item still waiting is notified at the end, matched or not, so no
				// caller is left waiting.
				for (int i=0; i<queueItems.size(); i++)
				{
					((QueueItem)queueItems.get( i )).notifyMatch();
				}

				// The saved done flag makes the next start return Success straight from the early
				// check.
				saveState();

				return new DownloadResult(BinBResultType.Success, 0, 0, dirPath, "", state.readable );
			}
			catch( MalformedURLException e )
			{
				return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 513 );
			}
			catch ( IOException e )
			{
				return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "サーバーへの接続に失敗しました。@" + contentId, 514 );
			}
			catch (JSONException e)
			{
				return new DownloadResult( BinBResultType.Failed, 0, 0, dirPath, urlRes.toString(), state.readable, "データの取得に失敗しました。@" + contentId, 515 );
			}
		}

		/**
		 * 実行
		 */
		public void execute()
		{
			// A new single-thread executor per run; shutdown right after submit lets its thread
			// end once the run returns, and no handle to it is kept.
			CompletionRunnable r = new CompletionRunnable();
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.submit(r);
			executorService.shutdown();
		}

		boolean isReadable()
		{
			if (state == null)
			{
				return false;
			}

			return state.readable;
		}

		/**
		 * ダウンロード状態を読み込む(無い場合は null)
		 */
		protected DownloadState loadState()
		{
			// Returns null both when dlinfo.js is missing and when it cannot be read or parsed, so
			// either case leads to a fresh download.
			DownloadState state =	new DownloadState();
			if ( !state.load( dirPath + "/dlinfo.js" ) )
			{
				return null;
			}

			return state;
		}

		/**
		 * 処理完了通知
		 *
		 * @param result 処理結果
		 */
		void notifyDone(DownloadResult result)
		{
			// Exceptions from the listener are caught and printed so they do not escape the
			// main-thread callback.
			try
			{
				if (listener != null)
				{
					listener.onDone( result );
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		/**
		 * 進捗更新通知
		 *
		 * @param values 画面更新を行う値
		 */
		void notifyUpdate( DownloadResult... values )
		{
			try
			{
				if ( listener != null )
				{
					listener.onUpdate( values[0] );
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		void postUpdate( final DownloadResult result )
		{
			// Only the first element is read by notifyUpdate.
			final DownloadResult[] results =  { result, null };

			handler.post(new Runnable()
    	  	{
				@Override
				public void run()
				{
					notifyUpdate(results);
				}
	      	});
		}

		/**
		 * Gives the same M.png and .jpg renaming as the single-file path, plus one more rule. If
		 * the target ends in ".png" but a folder in its path contains ".jpg/", the last segment's
		 * ".png" becomes ".jpg", and the same the other way round; for example "a.jpg/1.png"
		 * becomes "a.jpg/1.jpg".
		 */
		void renameFile(String path)
		{
			try
			{
				File pathFile =  new File(dirPath + "/" + path);

				String targetPath;

				String index = "";

				int pathIndex = path.indexOf("/M.png");
				if ( pathIndex > 0 )
				{
					targetPath = new String(path);
					targetPath = targetPath.replace("/M.png", "/M_H.png");
				}
				else if ( path.indexOf("/M_H.jpg") >= 0 )
				{
					targetPath = path;
				}
				else if ( path.indexOf(".jpg") > 0 )
				{
					targetPath = path;
					int startIndex = targetPath.lastIndexOf("/");

					if (startIndex > 0)
					{
						index = targetPath.substring(0, startIndex + 1);
					}

					targetPath = index + "M_H.jpg";
				}
				else
				{
					targetPath = path;
				}

				// A target shorter than four characters makes substring throw, and the catch below
				// turns that into a log line.
				if ( targetPath.substring(targetPath.length() - 4).equals(".png") && targetPath.contains(".jpg/") )
				{
					String[] dirSplits = targetPath.split("/");
					dirSplits[dirSplits.length - 1] = dirSplits[dirSplits.length - 1].replace(".png", ".jpg");

					targetPath = String.join("/", dirSplits);
				}
				else if ( targetPath.substring(targetPath.length() - 4).equals(".jpg") && targetPath.contains(".png/") )
				{
					String[] dirSplits = targetPath.split("/");
					dirSplits[dirSplits.length - 1] = dirSplits[dirSplits.length - 1].replace(".jpg", ".png");

					targetPath = String.join("/", dirSplits);
				}

				// Both source and target must resolve inside the content directory, otherwise
				// nothing is renamed.
				if ( !isInsideDir( path ) || !isInsideDir( targetPath ) )
				{
					return;
				}

				File distFile =  new File(dirPath + "/" + targetPath);

				// An existing target is never overwritten; this also skips paths whose target
				// equals the source.
				if ( !distFile.exists() )
				{
					pathFile.renameTo( distFile );

					android.util.Log.d("BinB App", "    rename " + path + " to " + targetPath );
				}
			}
			catch( Exception e )
			{
				android.util.Log.d("BinB App", "rename error:" + e.getMessage());
			}
		}

		/**
		 * ダウンロード状態を dlinfo.js に保存する
		 *
		 * @return 保存できたか
		 */
		protected boolean saveState()
		{
			// Overwrites dlinfo.js with the whole state as UTF-8 JSON. The boolean result is not
			// read by the callers in this class.
			File file =	new File( dirPath + "/dlinfo.js" );
			try
			{
				JSONObject json = state.toJson();
				FileOutputStream os = new FileOutputStream( file, false );
				OutputStreamWriter osw = new OutputStreamWriter( os, "UTF-8" );
				try
				{
					osw.write( json.toString() );
				}
				finally
				{
					osw.close();
				}
				os.close();
			}
			catch ( IOException e )
			{
				return false;
			}

			return true;
		}

		void sleepQuietly( long millis )
		{
			try
			{
				// An interrupt ends the sleep early and is otherwise ignored.
				Thread.sleep( millis );
			}
			catch ( InterruptedException e )
			{
				// Ignore
			}
		}

		/**
		 * キャンセル処理
		 */
		public void cancel()
		{
			// Locked on cancelLock so the download thread's checks see the change.
			synchronized ( cancelLock )
			{
				cancelled = true;
			}
		}

		class CompletionRunnable implements Runnable
		{
			private DownloadResult result;

			@Override
			public void run()
			{
				// runFinished is set after the run whatever its result, and the listener then gets
				// onDone on the main thread.
				this.result = doInBackground();
				DownloadTask.this.runFinished = true;

				android.util.Log.d("BinB App", "******************** Stop Download **********************");
				android.util.Log.d("BinB App", "doInBackgroundArc end");

				// A zero delay still queues onDone behind any update already posted to the same
				// handler, so listeners get it last.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						android.util.Log.d("BinB App", "onPostExecute");
						getOuter().notifyDone(result);
					}
				}, 0);

			}
			final DownloadTask getOuter()
			{
				return DownloadTask.this;
			}
		}
	}

	/**
	 * Resume state for one content id, written to and read from dlinfo.js.
	 */
	static class DownloadState implements Serializable
	{
		/**
		 * FileEntry objects in server list order. pendingFiles and the remaining list hold
		 * references to these same objects, so marking one done anywhere updates this list.
		 */
		List files =	new ArrayList();

		/**
		 * Filled by markPending from caller threads and drained by pollPending on the download
		 * thread, so both lock it. It is not saved to dlinfo.js.
		 */
		List pendingFiles =	new ArrayList();

		float progress =	0f;
		boolean done =	false;
		boolean readable = false;

		String version =	"";
		/**
		 * totalSize and downloadedSize count files, not bytes: addFile adds 1 per entry and each
		 * completion adds 1.
		 */
		long totalSize =	0;
		long downloadedSize = 0;

		/**
		 * Entries are taken from the front and those already done are thrown away; null means
		 * nothing valid is pending.
		 */
		private FileEntry pollPending()
		{
			synchronized ( pendingFiles )
			{
				if ( pendingFiles.size() > 0 )
				{
					while( pendingFiles.size() > 0 )
					{
						FileEntry file = (FileEntry)pendingFiles.get( 0 );
						pendingFiles.remove( 0 );

						if ( !file.fileDone )
						{
							return file;
						}
					}
				}

				return null;
			}
		}

		/**
		 * The size argument is not stored; every entry gets size 1.
		 */
		void addFile( String filePath, int size )
		{
			FileEntry entry	= new FileEntry();
			entry.size = 1;	// 暫定
			entry.path = filePath;

			files.add( entry );
			totalSize++;
		}

		/**
		 * Example: with files "a/1.jpg" and "a/2.jpg", the path "2.jpg" pushes the second entry
		 * and returns 1. Calling it twice queues the entry twice, and pollPending drops the second
		 * copy if the file is done by then.
		 */
		public int markPending( String path )
		{
			if ( path == null || path.equals("") )
			{
				return -1;
			}

			synchronized ( pendingFiles )
			{
				int index = 0;
				int count = files.size();

				while ( index < count )
				{
					if ( ( (FileEntry)files.get( index ) ).path.contains( path ) )
					{
						pendingFiles.add( files.get( index ) );
						break;
					}

					index++;
				}

				if ( index < files.size() )
				{
					return index;
				}

				return -1;
			}
		}

		protected boolean load( String filePath )
		{
			File f = new File( filePath );
			if ( !f.exists() )
			{
				return false;
			}

			try
			{
				FileInputStream is = new FileInputStream(f);
				String charsetName = "UTF-8";

				InputStreamReader	isr	= new InputStreamReader(is, charsetName);

				char[] readBytes = new char[BufferSizes.maxBufferSize];
				StringBuilder json = new StringBuilder();

				int read;
				try
				{
					while ( (read = isr.read(readBytes)) > 0 )
					{
						json.append( readBytes, 0, read );
					}
				}
				finally
				{
					isr.close();
				}

				// json化
				String jsonStrs = json.toString();
				JSONObject obj = new JSONObject(jsonStrs);

				// A missing key throws JSONException, and load returns false. The key "onDone"
				// holds the done flags.
				version	= obj.getString( "version" );
				done =	obj.getBoolean( "onDone" );
				readable = obj.getBoolean( "readable" );
				totalSize =	obj.getLong( "totalSize" );
				downloadedSize = obj.getLong( "downloadedSize" );
				progress =	(float)obj.getDouble( "progress" );

				JSONArray jsonFiles =	obj.getJSONArray( "files" );
				for ( int i = 0; i < jsonFiles.length(); i++ )
				{
					JSONObject objFile = jsonFiles.getJSONObject( i );
					FileEntry serialized =	new FileEntry();
					serialized.path = objFile.getString( "path" );
					serialized.size = objFile.getInt( "size" );
					serialized.fileDone = objFile.getBoolean( "onDone" );
					files.add( serialized );
				}
			}
			catch( JSONException e )
			{
				return false;
			}
			catch ( IOException e )
			{
				return false;
			}

			return true;
		}

		/**
		 * progress is worked out again from the counts rather than taken from the field. A
		 * JSONException leaves the object as far as it was filled.
		 */
		protected JSONObject toJson()
		{
			JSONObject file = new JSONObject();

			try
			{
				file.put( "version", version );
				file.put( "onDone", done );
				file.put( "readable", readable );
				file.put( "totalSize", totalSize );
				file.put( "downloadedSize", downloadedSize );
				file.put( "progress", downloadedSize / (double)totalSize );

				JSONArray serialized =	new JSONArray();
				for ( FileEntry fileEntry : (List<FileEntry>)files )
				{
					JSONObject entry =	new JSONObject();

					entry.put( "path", fileEntry.path );
					entry.put( "size", fileEntry.size );
					entry.put( "onDone", fileEntry.fileDone );

					serialized.put( entry );
				}

				file.put( "files", serialized );
			}
			catch(JSONException e)
			{
			}

			return file;
		}

		/**
		 * Builds a new list each call; the entries inside it are shared with files.
		 */
		ArrayList getRemaining()
		{
			ArrayList remaining = new ArrayList();

			for (FileEntry file : (List<FileEntry>)files)
			{
				if (file.fileDone)
				{
					continue;
				}

				remaining.add( file );
			}

			return remaining;
		}

		/**
		 * An inner class of DownloadState, so entries are created through a DownloadState
		 * instance.
		 */
		class FileEntry implements Serializable
		{
			String path = null;
			int size = 0;
			boolean fileDone = false;
			public void markDone()
			{
				fileDone = true;
			}
		}
	}

	/**
	 * getKey is matched as a substring of file paths. notifyMatch runs on the download thread, not
	 * the main thread, and the final loop can call it on an item that was already notified.
	 */
	interface QueueItem
	{
		String getKey();
		abstract public void notifyMatch();
	}

	/**
	 * Error codes set in this file: 1 to 6 for the info stage, 258 to 260 for the file list, 513
	 * to 515 for outer failures, and 769, 770 and 772 for single downloads. Cancel uses 0.
	 */
	public abstract class BaseDownloadResult extends jp.co.gartevex.binb.app.lib.Result
	{
		int	errorCode = 0;
		float progress =	0f;
		long totalSize = 0;
		long downloadedSize = 0;
		String dirPath = "";
		String url = "";

		public BaseDownloadResult( BinBResultType resultType, long totalSize, long downloadedSize, String dirPath, String url)
		{
			super(-1, resultType, "");
			this.totalSize = totalSize;
			this.downloadedSize	= downloadedSize;
			this.dirPath = dirPath;
			this.url = url;
		}

		public BaseDownloadResult( BinBResultType resultType, long totalSize, long downloadedSize, String dirPath, String url, String errMsg, int errCode)
		{
			super(-1, resultType, errMsg);
			this.totalSize = totalSize;
			this.downloadedSize	= downloadedSize;
			this.dirPath = dirPath;
			this.errorCode = errCode;
			this.url = url;
		}

		public String getDirPath()
		{
			return this.dirPath;
		}

		public int getErrorCode()
		{
			return this.errorCode;
		}

		/**
		 * Worked out again from the counts on each call, for example 3 of 12 gives 0.25. A total
		 * of 0 gives 0, as in results built with zero counts.
		 */
		public float getProgress()
		{
			if (this.totalSize == 0)
			{
				this.progress = 0f;
			}
			else
			{
				this.progress = (float)((double)this.downloadedSize / (double)this.totalSize);
			}

			return this.progress;
		}

		public String getUrl()
		{
			return this.url;
		}
	}

	public class DownloadResult extends BaseDownloadResult
	{
		/**
		 * True once the first files can be viewed, before the whole download finishes.
		 */
		boolean readable = false;
		public DownloadResult( BinBResultType resultType, long totalSize, long downloadedSize, String dirPath, String url, boolean readable )
		{
			super( resultType, totalSize, downloadedSize, dirPath, url );
			this.readable = readable;
		}
		public DownloadResult( BinBResultType resultType, long totalSize, long downloadedSize, String dirPath, String url, boolean readable, String errMsg, int errCode )
		{
			super( resultType, totalSize, downloadedSize, dirPath, url, errMsg, errCode );
			this.readable = readable;
		}
		public boolean isReadable()
		{
			return this.readable;
		}
	}

}
