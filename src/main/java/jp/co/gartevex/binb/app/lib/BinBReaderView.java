package jp.co.gartevex.binb.app.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BinBReaderView extends WebView {

    /**
     * Callbacks the host supplies through setBinBEventHadner; in this class the view only stores
     * the handler in eventHandler.
     */
    public static interface BinBEventHandler {
        void onHighlight(Highlight highlight);
        String getCurrentText();
        void onBookmark(Bookmark bookmark);
        void onNote(MenuInfo menuInfo);
        void onLink(String link);
        void onPageChanged(int current);
        void onSearchStart();
        boolean onSearchResult(String str);
        void onError(String code);
        void onBookInfo(FindResult bookInfo);
        ReaderSetting getSetting();
        void onReady();
        List getItemList();
        void onMemoSelected(BinBBookmark memo);
        void onMemoRemoved(BinBBookmark memo);
        void onMemoChanged(BinBBookmark memo, int event);
        void onMenuShown();
        void onMenuHidden();
    }

    /**
     * The next setupWebView checks this flag and resets it, so only the first view created after
     * it is set clears the WebView cache.
     */
    protected static boolean clearCacheOnStart = false;
    /**
     * Root for every reader path, shared by all instances and static helpers. It stays empty until
     * open or findBookId fills it from the app files directory.
     */
    public static String baseDir = "";
    private static Boolean loadLock = new Boolean(false);
    private static Boolean convertLock = new Boolean(false);
    /**
     * open serializes on loadMonitor. installCore and prepareAsync share convertMonitor, so an
     * install on the worker thread waits until prepareAsync has left its block.
     */
    private static final Object loadMonitor = new Object();
    private static final Object convertMonitor = new Object();

    /**
     * While false, loadBook keeps the URL and sets pendingLoad, and onLayout loads it later.
     */
    protected boolean ready = true;
    protected String bookId = "";
    protected String url = "";
    protected boolean pendingLoad = false;
    protected Context context = null;
    boolean unusedFlag = false;
    /**
     * loadBook sets 0 for main local, 2 for simple local, 3 for main remote and 4 for simple
     * remote; it never chooses 1, which selects main.html.
     */
    protected int readerMode = 0;
    int contentType = 0;
    boolean searchable = false;
    ReaderJsBridge jsBridge = null;
    protected BinBEventHandler eventHandler = null;
    public ReaderControl readerControl = new ReaderControl();
    ContentDownloader.DownloadTask bookInfo = null;
    BinBSetting setting;
    boolean singlePage = false;
    boolean remoteMode = false;
    boolean unusedFlag2 = false;
    /**
     * Set when loadBook points the page at a configured reader URL instead of the installed core.
     */
    protected boolean externalUrl = false;

    public BinBReaderView(Context context, BinBSetting setting) {
        super(context);
        this.context = context;
        this.setting = setting;
        setupWebView();
    }

    /**
     * Strips the binbcore_ prefix, one more character and the .zip suffix, so binbcore_v2.1.zip
     * gives 2.1. A name without the prefix gives an empty string.
     */
    static String bookIdFromCoreName(String name) {
        if (name.indexOf("binbcore_") == 0) {
            return name.substring(9 + 1).replace(".zip", "");
        } else {
            return "";
        }
    }

    /**
     * Returns the version text of the bundled core zip with the largest numeric version, or empty
     * when no name parses or listing fails. Versions compare as floats, so 1.10 (read as 1.1)
     * ranks below 1.9.
     */
    static String latestCoreVersion(Context context) {
        String version = "";
        AssetManager assetMgr = context.getAssets();
        try {
            String assetFiles[] = assetMgr.list("");
            float maxVerNum = 0;
            for (String file : assetFiles) {
                if (0 == file.indexOf("binbcore_")) {
                    String ver = file.substring(9 + 1).replace(".zip", "");
                    try {
                        float verNum = Float.valueOf(ver);
                        if (maxVerNum < verNum) {
                            version = ver;
                            maxVerNum = verNum;
                        }
                    }
                    catch (NumberFormatException ne) {}
                }
            }
        }
        catch (IOException e) {}
        return version;
    }

    /**
     * Reads the installed core's version from the first reader2 entry that contains .cinfo after
     * its first character, dropping the extension and that first character. open compares this
     * value with the bundled version. Also fills baseDir when it is still empty.
     */
    public static String findBookId(Context context) {
        String bid = "";

        if (BinBReaderView.baseDir.length() <= 0) {
            BinBReaderView.baseDir = context.getFilesDir().toString();
        }
        File bdir = new File(BinBReaderView.baseDir + "/reader2");
        File[] files = bdir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.indexOf(".cinfo") > 0;
            }
        });
        // listFiles returns null when reader2 does not exist, and the result is then empty.
        if (files != null && files.length > 0) {
            bid = files[0].getName().replace(".cinfo", "").substring(1);
        }
        return bid;
    }

    /**
     * Removes reader2/book/<bookId> through FileUtil and returns false if that throws; baseDir
     * must already be set.
     */
    public static boolean deleteBook(String bookId) {
        try {
            FileUtil.deleteRecursively(new File(BinBReaderView.baseDir + "/reader2/book/" + bookId));
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes every entry directly under reader2 except the book folder, so the core is wiped
     * while downloaded books stay. dir is always reader2 here, so the filter only excludes the
     * name book.
     */
    protected static void clearReaderFiles() {
        File[] files = new File(BinBReaderView.baseDir + "/reader2").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return (!dir.getName().equals("reader2") || !filename.equals("book"));
            }
        });
        FileUtil.deleteAll(files);
    }

    /**
     * Unlike baseDir, this path is rebuilt from the context on each call; a null context returns
     * null.
     */
    public static String getBookDir(Context context) {
        if (context == null) return null;
        return context.getFilesDir().toString() + "/reader2/book";
    }

    /**
     * Returns false only when reader2 or reader2/book cannot be created. Otherwise the callback
     * always runs later on the main thread, either after a background install or with an immediate
     * Success.
     */
    public static boolean open(final Context context, boolean forceCopy, final ResultCallback callback) {
        synchronized (BinBReaderView.loadMonitor) {
            BinBReaderView.loadLock = true;
            BinBReaderView.baseDir = context.getFilesDir().toString();
            File rdir = new File(BinBReaderView.baseDir + "/reader2");
            // The second exists check accepts a folder that appeared between the first check and
            // mkdir.
            if (!rdir.exists() && !rdir.mkdir() && !rdir.exists()) return false;
            File bdir = new File(rdir.toString() + "/book");
            if (!bdir.exists() && !bdir.mkdir() && !bdir.exists()) return false;
            File[] files = rdir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.equals("main.html");
                }
            });
            // An upgrade is forced when the bundled version is numerically above the installed
            // one, such as bundled 2.1 over installed 2.0. If either string fails to parse, for
            // example when no .cinfo exists, only the main.html check decides.
            if (!forceCopy) {
                String latestVersion = latestCoreVersion(context);
                String currentVersion = findBookId(context);
                try {
                    float latestNum = Float.valueOf(latestVersion);
                    float currentNum = Float.valueOf(currentVersion);
                    if (latestNum > currentNum) {
                        forceCopy = true;
                    }
                } catch (NumberFormatException ne) {};
            }
            // files holds only main.html matches, so an empty array means no core is installed
            // yet.
            if (forceCopy || files.length <= 0) {
                BinBReaderView.prepareAsync(context, callback);
            } else {
                // Posting keeps the callback asynchronous and on the main thread in this case too,
                // matching the prepareAsync path.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Result result = new Result(0, BinBResultType.Success, "");
                        callback.onResult(result);
                    }
                });
            }
            BinBReaderView.loadLock = false;
            return true;
        }
    }

    /**
     * Reinstalls the reader core synchronously. Returns 0 on success, 1 when a downloaded core in
     * _binbTemp had an unreadable version or failed to extract (the assets are then used), or -1
     * when the bundled zip cannot be extracted. Extraction targets baseDir, which must already be
     * set.
     */
    static int installCore(Context context) {
        synchronized (BinBReaderView.convertMonitor) {
            BinBReaderView.convertLock = true;

            // Old core files are removed first so files absent from the new core do not linger;
            // reader2/book is kept.
            BinBReaderView.clearReaderFiles();

            int errorCode = 0;

            String tpath = context.getFilesDir().toString() + "/_binbTemp";
            File tdir = new File(tpath);
            File[] lfiles = tdir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.indexOf("binbcore_") == 0 && filename.lastIndexOf(".zip") >
                            0;
                }
            });
            File lfile = null; // local zip file
            // Only the first match is used, and listFiles gives no guaranteed order.
            if (lfiles != null && lfiles.length > 0) lfile = lfiles[0];
            File zipFile = null; // local zip newer than the bundled core
            if (lfile != null) {
                String curVersion = BinBReaderView.latestCoreVersion(context);
                String localVersion = BinBReaderView.bookIdFromCoreName(lfile.getName());
                if (localVersion.length() > 0) {
                    try {
                        float cverf = Float.valueOf(curVersion);
                        float lverf = Float.valueOf(localVersion);
                        // The downloaded zip wins only when strictly newer, such as local 2.1
                        // against bundled 2.0. An equal or older one is ignored and the assets are
                        // extracted instead.
                        if (lverf > cverf) {
                            zipFile = lfile;
                        }
                    } catch (NumberFormatException ne) {
                        errorCode = 1;
                    }
                } else {
                    errorCode = 1;
                }
            }
            boolean needAssets = true;
            if (zipFile != null) {
                try {
                    InputStream diStream = new FileInputStream(zipFile);
                    ZipExtractor extractor = new ZipExtractor(diStream);
                    extractor.extractZip(BinBReaderView.baseDir + "/reader2/");
                    needAssets = false;
                } catch (IOException e) {
                    errorCode = 1;
                }
            }
            // Runs when no newer downloaded core existed or its extraction threw.
            if (needAssets) {
                Resources res = context.getResources();
                AssetManager assetMgr = res.getAssets();
                try {
                    // Rebuilds the asset name with the v that the prefix parsing skipped. With no
                    // bundled core the version part is empty, so AssetManager.open throws and the
                    // code is -1.
                    String zip = "binbcore_v" + BinBReaderView.latestCoreVersion(context) + ".zip";

                    InputStream diStream = assetMgr.open(zip);

                    ZipExtractor extractor = new ZipExtractor(diStream);
                    extractor.extractZip(BinBReaderView.baseDir + "/reader2/");

                } catch (IOException e) {
                    e.printStackTrace();
                    errorCode = -1;
                }
            }
            BinBReaderView.convertLock = false;
            return errorCode;
        }
    }

    /**
     * Runs installCore on a one-shot single-thread executor, then posts the result to the main
     * looper, and always returns 0 at once. shutdown right after submit still lets the queued task
     * finish before the thread ends.
     */
    static int prepareAsync(Context context, ResultCallback resultCallback) {
        synchronized (BinBReaderView.convertMonitor) {
            BinBReaderView.convertLock = true;
            class ConnectTask {
                final ResultCallback callback = resultCallback;
                String loadCore() {
                    BinBReaderView.installCore(context);
                    return "";
                }

                public void start() {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new LoadTask());
                    executor.shutdown();
                }

                void prepare() {}

                void onLoaded(String result) {
                    if (null != callback) {
                        Result result1 = new Result(0, BinBResultType.Success, "");
                        callback.onResult(result1);
                    }
                }

                class LoadTask implements Runnable {
                    private String resultText;
                    /**
                     * Created on the worker thread but bound to the main looper, so onLoaded and
                     * the callback run on the UI thread.
                     */
                    Handler handler = new Handler(Looper.getMainLooper());
                    public void run() {
                        prepare();
                        resultText = loadCore();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoaded(resultText);
                            }
                        });
                    }
                }
            }
            new ConnectTask().start();
            return 0;
        }
    }

    public boolean isSearchable() {
        return this.searchable;
    }

    public int getContentType() {
        return this.contentType;
    }

    int getReaderMode() {
        return readerMode;
    }

    /**
     * Navigation stays inside the view only for file: URLs and URLs under the configured reader
     * URL; any other link opens in an outside app.
     */
    protected void setupWebView() {
        // WebClient
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
                String ustr = request.getUrl().toString();
                if (ustr.startsWith("file:")) {
                    return false; // 内部リンク
                }
                else if (setting != null && setting.getReaderUrl().length() > 0 && ustr.split("\\?")[0].indexOf(setting.getReaderUrl()) == 0) {
                    return false;
                }
                // Any other URL goes to another app through ACTION_VIEW. Returning true stops the
                // WebView from loading it, even when no app accepts it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ustr));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app handles this link
                }
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String ustr) {
                if (ustr.startsWith("file:")) {
                    return false; // 内部リンク
                }
                else if (setting != null && setting.getReaderUrl().length() > 0 && ustr.split("\\?")[0].indexOf(setting.getReaderUrl()) == 0) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ustr));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app handles this link
                }
                return true;
            }
        });
        if (BinBReaderView.clearCacheOnStart) {
            BinBReaderView.clearCacheOnStart = false;
            this.clearCache(true);
        }
        // WebView Setting
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setLoadWithOverviewMode(true);

        // This runs from the constructor, so the bridge receives the still-empty bookId and
        // whatever baseDir holds at that moment.
        this.jsBridge = new ReaderJsBridge(this, this.bookId, BinBReaderView.baseDir + "/reader2/book");
        // JavascriptInterface
        this.addJavascriptInterface(this.jsBridge, "BinBApp");
    }

    /**
     * Picks a reader page for the book, builds its URL and loads it now or after the next layout.
     * Returns -1 when reader2 cannot be listed or the simple page cannot be rewritten, 1 when a
     * local book is not fully downloaded, and 0 otherwise. async selects remote mode, which skips
     * the download checks.
     */
    public int loadBook(String bid, boolean simpleMode, boolean async, boolean clearMarker) {
        int code = 0;
        // 初期化されているか確認
        File rdir = new File(BinBReaderView.baseDir + "/reader2");
        File[] files = rdir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.equals("main.html");
            }
        });
        if (files == null) {
            return -1;
        }
        // No main.html means no core yet, so the core is installed synchronously on the calling
        // thread before continuing.
        if (files.length <= 0) {
            BinBReaderView.installCore(this.context);
        }
        this.bookId = bid;
        this.singlePage = simpleMode;
        this.remoteMode = async;
        this.externalUrl = false;
        this.bookInfo = ContentDownloader.getTask(bid);
        // A tracked download that is not yet readable blocks local opening.
        if (this.bookInfo != null && !this.bookInfo.isReadable() && !async) {
            return 1; // コンテンツ未DL中なので表示しない
        }
        // Without a tracked task, local opening needs a dlinfo.js in the book folder that is
        // marked done.
        if (this.bookInfo == null && !async) { // taskListに無い
            String localDir = BinBReaderView.baseDir + "/reader2/book/" + this.bookId;
            ContentDownloader.DownloadState dlinfo = new ContentDownloader.DownloadState();
            if (!dlinfo.load(localDir + "/dlinfo.js")) { // ダウンロード情報が無い場合
                return 1;
            }
            else if (!dlinfo.done) { // ダウンロード中
                return 1; // コンテンツ未DL中なので表示しない
            }
        }
        String k = this.setting.getKey(this.bookId);
        String k2 = this.setting.getKey2(this.bookId);
        String s = this.setting.getQueryString();
        String sm = "";
        String dtb = (clearMarker ? "&addblank=true" : "");
        String dr = "";
        if (simpleMode) {
            // dr starts with a double quote and does not end with one, so it only forms valid
            // markup when the replaced path sits inside a double-quoted attribute. It then adds
            // data-binbsp-recommend pointing at blank.html.
            if (clearMarker) dr = "\" data-binbsp-recommend=\"./blank.html#blank";
            this.readerMode = 2; // simple
            sm = "";
            // speed.html is the template; each simple load writes a patched copy to speed2.html,
            // and that copy is what the URL opens.
            String spath = BinBReaderView.baseDir + "/reader2/speed/speed.html";
            String dpath = BinBReaderView.baseDir + "/reader2/speed/speed2.html";
            try {
                File file = new File(spath);
                //ファイルを読み込み用にオープン
                byte[] bytes = new byte[(int)file.length()];
                //ファイルの内容を読み込み
                try (BufferedInputStream in  = new BufferedInputStream(new FileInputStream(file))) {
                    in.read(bytes);
                }
                String content = new String(bytes, "utf-8");
                // Local mode points the info request at the downloaded bookInfo.txt and clears the
                // settings query string.
                if (!async) {
                    content = content.replace("../php/apis/bibGetCntntInfo.php",
                            "file://" + BinBReaderView.baseDir + "/reader2/book/" + this.bookId + "/bookInfo.txt" + dr);
                    s = "";
                } else {
                    // Remote mode points the info request at the configured service URL and loads
                    // speedbinb2.js in place of speedbinb.js.
                    content = content.replace("../php/apis/bibGetCntntInfo.php", this.setting.getSwsUrl() + "bibGetCntntInfo" + this.setting.getFileExtension() + dr)
                            .replace("speedbinb.js", "speedbinb2.js");
                    this.readerMode = 4; // simple & remote
                }
                file = new File(dpath);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(content.getBytes());
                }
            }
            catch (IOException e) {
                System.out.println(e);
                return -1;
            }
            if (!clearMarker) dtb = "";
        }
        else {
            if (!clearMarker) dtb = "";
            this.readerMode = async ? 3 : 0;
            sm = "";
            if (this.setting.getSmMode() == 1) {
                sm = "&sm=true";
            }
        }
        // default resets any other mode to 0 and falls through into case 0.
        switch (this.readerMode) {
            default:
                this.readerMode = 0; // main
            case 0:
                String ustr = "file://" + BinBReaderView.baseDir + "/reader2/core/binbReader.html";
                this.url = ustr + "?cid=" + bid + "&debug=true" + "&baseurl=file://" + BinBReaderView.baseDir + "/reader2/book/&k2=" + k2 + dtb + sm;
                break;
            case 1:
                this.url = "file://" + BinBReaderView.baseDir + "/reader2/main.html?cid=" + bid + "&baseurl=file://" + BinBReaderView.baseDir + "/reader2/book/&k2=" + k2 + dtb + sm;
                break;
            case 2: // simple
                // Simple mode passes both k and k2 plus the settings query string, which is empty
                // for local books.
                this.url = "file://" + BinBReaderView.baseDir + "/reader2/speed/speed2.html?cid=" + bid + "&baseurl=file://" + BinBReaderView.baseDir + "/reader2/book/" + dtb + "&k=" + k + "&k2=" + k2 + s;
                break;

            case 3: // Main & Remote
                ustr = this.setting.getReaderUrl();
                // An empty reader URL keeps the installed core, and service requests go to the SWS
                // URL through dURL.
                if (ustr.equals("")) { // 通常パターン
                    ustr = "file://" + BinBReaderView.baseDir + "/reader2/core/binbReader.html";
                    this.url = ustr + "?cid=" + bid + "&baseurl=file://" + BinBReaderView.baseDir + "/reader2/book/" + "&dURL=" + this.setting.getSwsUrl() + dtb + s + sm;
                } else { // URLカスタムパターン
                    // baseurl is the reader URL up to and including its last slash, so
                    // r/view/reader.html gives r/view/.
                    String baseurlStr = ustr.substring(0, ustr.lastIndexOf("/") + 1);
                    this.url = ustr + "?cid=" + bid + "&baseurl=" + baseurlStr + "&dURL=" + this.setting.getSwsUrl() + dtb + s + sm;
                    this.externalUrl = true;
                }

                break;

            case 4: // Simple & Remote
                ustr = this.setting.getSpeedReaderUrl();
                if (ustr.equals("")) { // Default Core
                    ustr = "file://" + BinBReaderView.baseDir + "/reader2/speed/speed2.html";
                    this.url = ustr + "?cid=" + bid + "&baseurl=file://" + BinBReaderView.baseDir + "/reader2/book/" + dtb + "&k=" + k + "&k2=" + k2 + s;
                } else { // カスタム
                    // A custom simple reader still reads book files from the local book folder.
                    this.url = ustr + "?cid=" + bid + "&baseurl=file://" + BinBReaderView.baseDir + "/reader2/book/" + dtb + "&k=" + k + "&k2=" + k2 + s;
                    this.externalUrl = true;
                }
                break;
        }
        if (this.ready) {
            this.loadUrl(this.url);
        } else {
            this.pendingLoad = true;
        }
        return code;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.ready = true;
        if (this.pendingLoad) {
            this.pendingLoad = false;
            this.loadUrl(this.url);
        }
    }

    public void setBinBEventHadner(BinBEventHandler handler) {
        this.eventHandler = handler;
    }

    /**
     * Sends commands from the app to the page. Each one calls jsBridge, which setupWebView assigns
     * during construction.
     */
    public class ReaderControl {
        public void clearSelection() {
            BinBReaderView.this.jsBridge.notifyMenuClosed();

        }

        public boolean addMemo(BinBBookmark memo) {
            return BinBReaderView.this.jsBridge.addMemo(memo);

        }
        public void clearSearch() {
            BinBReaderView.this.jsBridge.finishSearch();

        }
        public void loadTopics(ItemCallback callback) {
            BinBReaderView.this.jsBridge.requestContents(callback);

        }
        public void refreshLayout() {
            BinBReaderView.this.jsBridge.requestRefresh();

        }
        /**
         * While searchable is false, search and moveSearchHit return false without calling the
         * bridge.
         */
        public boolean moveSearchHit(int mode) {
            if (BinBReaderView.this.isSearchable()) {
                return BinBReaderView.this.jsBridge.search(mode);
            }
            return false;
        }

        /**
         * Passes the scale unchanged to the bridge's showPage.
         */
        public void setBrightness(float scale) {
            BinBReaderView.this.jsBridge.showPage(scale);

        }

        public void jumpTo(MenuSetting info) {
            BinBReaderView.this.jsBridge.showPageByToc(info);

        }
        public void showMemo(BinBBookmark memo) {
            BinBReaderView.this.jsBridge.showPageByMemo(memo);

        }

        public boolean search(String text, int type) {
            if (BinBReaderView.this.isSearchable()) {
                return BinBReaderView.this.jsBridge.setSearchText(text, type);
            }
            return false;
        }

        public void setMemos(List memos) {
            BinBReaderView.this.jsBridge.updateAllMemo(memos);
        }

        public void applySettings(ReaderSetting setting) {
            BinBReaderView.this.jsBridge.updateReaderSetting(setting);
        }

        public void setMenuWithAdd(String label) {
            BinBReaderView.this.jsBridge.setMenu(label);
        }

        public void setMenuWithRemove(String label) {
            BinBReaderView.this.jsBridge.setOnMarkMenu(label);
        }

    }

}
