/*
 * Connects a reader WebView with native code in both directions: the @JavascriptInterface methods
 * are entry points the page calls by name, and the package-private request methods send commands
 * into the page by loading javascript: URLs. Callbacks that receive JSON parse it on the calling
 * thread, then post a Runnable to the view so that the event handler, the listener or the reply
 * script runs on the view's thread. Many of them return early when view.eventHandler is null.
 * Outbound scripts target the top-level window, or the binb frame in reader mode 1, and most data
 * is passed through escapeForScript inside a double-quoted argument. The state shared across calls
 * is openFinished, which blocks page-move events until the open-finish callback arrives; the
 * content type and searchable flags written into the view at that point; and contentsListener,
 * which requestContents sets and callbackGetContents uses.
 */
package jp.co.gartevex.binb.app.lib;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  JavaScriptと通信するクラス
 *  リーダーモード 1 の場合は id="binb" のフレーム内の関数を呼び出す
 */
public final class ReaderJsBridge {
    /**
     * ビューへの参照
     */
    BinBReaderView view;

    /**
     * コンテンツの目次要求時に指定されるコールバック
     */
    ItemCallback contentsListener = null;

    /**
     * コンテンツID
     */
    String contentId;

    /**
     * コンテンツを表示済みかどうか
     */
    private Boolean openFinished = false;

    /**
     * コンストラクタ
     * @param	view		所属ビュー
     * @param	userId		未使用
     * @param	contentId	コンテンツID
     */
    ReaderJsBridge(BinBReaderView view, String userId, String contentId) {
        // Every method dereferences view without a null check, so it must be non-null; the userId
        // argument is not stored anywhere.
        this.view = view;
        this.contentId = contentId;
    }

    /**
     * JS文字列の2バイト文字対応
     */
    public static String escapeForScript(String input) {
        // Newlines are turned into a backslash and n first, so the loop below doubles that
        // inserted backslash as well: a raw newline ends up as two backslashes followed by n
        // before URL encoding.
        input = input.replace("\n", "\\n");
        int strlen = input.length();
        StringBuilder sb = new StringBuilder();
        char c;
        for (int i = 0; i < strlen; i++) {
            c = input.charAt(i);
            // Only backslash and double quote are escaped here; every other character, including
            // single quotes and non-ASCII text, passes unchanged to the encoder.
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '"') {
                sb.append("\\\"");
            } else {
                sb.append(c);
            }
        }
        try {
            // URL encoding leaves no quote, backslash or newline characters in the result, which
            // is why callers can place it between double quotes in a javascript: URL. Example:
            // a"b, newline, c becomes a\"b\\nc after the loop and a%5C%22b%5C%5Cnc after encoding;
            // a space would become +.
            return URLEncoder.encode(sb.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Reached only if the UTF-8 charset is reported unsupported; callers concatenate the
            // result, so a null would appear in the script as the text null.
            return null;
        }
    }
    /**
     * JS要求:メモ登録
     */
    @JavascriptInterface
    public boolean addMemo(final BinBBookmark memo) {
        // Returns false without posting anything when building the argument fails; true only means
        // the script call was queued, not that the page accepted the memo.
        Log.i("BinB App ", "addMemo");
        // 引数JSONObj作成
        final JSONObject obj = new JSONObject();
        try {
            // The argument carries ID, SelStr and Pos at top level, plus the Memo sub-object taken
            // from memo.toJson(), sent as a nested object rather than as a string.
            obj.put("ID", memo.id);
            obj.put("SelStr", memo.selectedText);
            obj.put("Pos", memo.position);
            JSONObject tmp = memo.toJson();
            tmp = tmp.getJSONObject("Memo");
            // For a memo without an end position, the EndAddress produced by toJson is replaced
            // with -1, so the page receives an explicit sentinel instead.
            if (memo.hasNoEnd()) {
                tmp.remove("EndAddress");
                tmp.put("EndAddress", -1);
            }
            obj.put("Memo", tmp);
        } catch (JSONException e) {
            return false;
        }

        // The anonymous Runnable receives its argument through setValue, which is called on the
        // new instance before it is handed to post; run reads only that field, so the posted value
        // is the one computed at call time. The same pattern is used throughout the class.
        view.post(new Runnable() {
            String value = "";
            public Runnable setValue(JSONObject obj) {
                // Serialization and escaping happen here on the calling thread, before the
                // Runnable is queued.
                value = escapeForScript(obj.toString());
                return this;
            }
            @Override
            public void run() {
                String script = "";
                // The reader mode is read when run executes, not when addMemo is called. Mode 1
                // targets the window of the element with id binb; 0 and every other value fall
                // into the shared default branch and call the function on the top-level window.
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppAddMemo(\"" + value + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppAddMemo(\"" + value + "\");";
                        break;
                }
                // loadUrl with a javascript: URL runs the script in the page currently loaded in
                // the view.
                view.loadUrl(script);
            }
        }.setValue(obj));
        return true;
    }

    /**
     * JS要求:目次取得
     */
    void requestContents(ItemCallback l) {
        Log.i("BinB App ", "getContents");
        // The listener replaces any earlier one and stays set after use; callbackGetContents
        // delivers the parsed table of contents to whichever listener is stored when its Runnable
        // runs.
        contentsListener = l;
        String script = "";
        // Unlike most request methods, this one resolves the reader mode at call time and posts
        // only the finished script string.
        switch (view.getReaderMode()) {
            case 0:
            default:
                script = "javascript:window.BBAppGetContents();";
                break;
            case 1:
                script = "javascript:document.getElementById('binb').contentWindow.BBAppGetContents();";
                break;
        }
        final String temp = script;
        view.post(new Runnable() {
            String value = "";

            Runnable setValue(String src) {
                value = src;
                return this;
            }

            @Override
            public void run() {
                view.loadUrl(value);
            }
        }.setValue(temp));
    }

    /**
     * JS要求:メニューを閉じる
     */
    void notifyMenuClosed() {
        Log.i("BinB App ", "notifyMenuClosed");
        // Builds and loads the hide-menu script on the view thread; no argument is passed to the
        // page.
        view.post(new Runnable() {

            @Override
            public void run() {
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppHideMenu();";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppHideMenu();";
                        break;
                }
                view.loadUrl(script);
            }
        });
    }

    /**
     * JSCB:エラー発生
     */
    @JavascriptInterface
    public void callbackBinBError(String note) {
        Log.i("BinB App ", "callbackBinBError");
        // The handler is copied to a local once, so the null check and the call use the same
        // reference. onError runs directly on the calling thread; this callback is not posted to
        // the view.
        BinBReaderView.BinBEventHandler handler = view.eventHandler;
        if (handler != null) {
            handler.onError(note);
        }
    }

    /**
     * JSCB:文字サイズ変更
     */
    @JavascriptInterface
    public void callbackChangeFontSize(final String value) {
        Log.i("BinB App ", "callbackChangeFontSize:" + value);
        // Without an event handler the value is neither parsed nor forwarded.
        if (view.eventHandler == null) {
            return;
        }

        // Parsed before posting, so a non-numeric string throws NumberFormatException out of this
        // callback and nothing is queued; "14" becomes 14, which is then passed to onPageChanged.
        final int size = Integer.parseInt(value);
        view.post(new Runnable() {
            int value = 0;
            public Runnable setValue(int value) {
                this.value = value;
                return this;
            }
            @Override
            public void run() {
                // view.eventHandler is looked up again when run executes rather than captured; the
                // same holds for the other posted handler calls below.
                view.eventHandler.onPageChanged(value);
            }
        }.setValue(size));
    }

    /**
     * JSCB:メモ表示
     */
    @JavascriptInterface
    public void callbackDispMemo(String json) {
        Log.i("BinB App ", "callbackDispMemo");
        if (view.eventHandler == null) {
            return;
        }

        final BinBBookmark newObj;
        try {
            // Only Memo is required: SelStr and Pos are copied when present, while a missing or
            // malformed Memo makes getString or the nested parse throw, so the event is dropped.
            JSONObject obj = new JSONObject(json);
            newObj = new BinBBookmark();
            if (obj.has("SelStr")) {
                newObj.selectedText = obj.getString("SelStr");
            }
            if (obj.has("Pos")) {
                newObj.position = obj.getInt("Pos");
            }
            // Memo arrives as a string containing JSON, so it is read with getString and parsed a
            // second time before fromJson fills the bookmark.
            newObj.fromJson(new JSONObject(obj.getString("Memo")));
        } catch (JSONException e) {
            return;
        }
        // The bookmark is built on the calling thread and delivered to onMemoSelected on the view
        // thread.
        view.post(new Runnable() {
            BinBBookmark value = null;
            public Runnable setValue(BinBBookmark value) {
                this.value = value;
                return this;
            }
            @Override
            public void run() {
                view.eventHandler.onMemoSelected(value);
            }
        }.setValue(newObj));
    }

    /**
     * JSCB:本を閉じる（未使用）
     */
    @JavascriptInterface
    public void callbackExit(final String value) {
    }

    /**
     * JSCB:本文検索
     */
    @JavascriptInterface
    public void callbackFind(final String newJson) {
        Log.i("BinB App ", "callbackFind");
        if (view.eventHandler == null) {
            return;
        }

        final FindResult newObj = new FindResult();
        try {
            JSONObject obj = new JSONObject(newJson);
            // count comes from sts, and startPage and endPage from start and end; all three keys
            // are required.
            newObj.count = obj.getInt("sts");
            newObj.startPage = obj.getInt("start");
            newObj.endPage = obj.getInt("end");
        } catch (JSONException e) {
            // On any parse failure count is forced to 0, but fields already read are kept: with
            // sts 3, start 10 and no end, the result has count 0, startPage 10 and endPage at
            // whatever value FindResult starts with.
            newObj.count = 0;
        }
        view.post(new Runnable() {
            FindResult value = null;
            public Runnable setValue(FindResult value) {
                this.value = value;
                return this;
            }
            @Override
            public void run() {
                // The FindResult is delivered through onBookInfo even when parsing failed, unlike
                // the callbacks that return on a JSON error.
                view.eventHandler.onBookInfo(value);
            }
        }.setValue(newObj));
    }

    /**
     * JSCB:目次取得結果
     */
    @JavascriptInterface
    public void callbackGetContents(final String newJson) {
        Log.i("BinB App ", "callbackGetContents");
        // Results are ignored until requestContents has stored a listener.
        if (contentsListener == null) {
            return;
        }

        final ItemList value = new ItemList();
        try {
            JSONObject obj = new JSONObject(newJson);
            // The payload must hold a tocs array whose entries each carry title and position.
            JSONArray array = obj.getJSONArray("tocs");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject tmp = array.getJSONObject(i);
                MenuSetting item = new MenuSetting();
                item.title = tmp.getString("title");
                item.position = tmp.getInt("position");
                value.items.add(item);
            }
        } catch (JSONException e) {
            // One malformed entry discards the whole list; no partial table of contents is
            // delivered.
            return;
        }
        view.post(new Runnable() {
            ItemList value = null;
            Runnable setValue(ItemList value) {
                this.value = value;
                return this;
            }
            @Override
            public void run() {
                // contentsListener is read when run executes, so a listener installed by a later
                // requestContents call receives this result.
                contentsListener.onItem(value);
            }
        }.setValue(value));
    }

    /**
     * JSコールバック:メモリスト要求
     */
    @JavascriptInterface
    public void callbackGetMemo(String dummy) {
        Log.i("BinB App ", "callbackGetMemo");
        if (view.eventHandler == null) {
            return;
        }

        // The handler check happens on the calling thread, but getItemList and the reply script
        // both run on the view thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                List<BinBBookmark> list = view.eventHandler.getItemList();
                // A null list is treated as empty, so the page still receives result 1 with an
                // empty items array.
                if (list == null) {
                    list = new ArrayList<BinBBookmark>();
                }

                JSONObject obj = new JSONObject();
                try {
                    obj.put("result", 1);
                    JSONArray items = new JSONArray();
                    for (int i = 0, l = list.size(); i < l; i++) {
                        BinBBookmark memo = list.get(i);
                        JSONObject tmp = new JSONObject();
                        tmp.put("ID", memo.id);
                        JSONObject menuObj = memo.toJson();
                        menuObj = menuObj.getJSONObject("Memo");
                        // Each item holds ID plus Memo as a JSON string, not as a nested object;
                        // updateAllMemo builds the same shape.
                        tmp.put("Memo", menuObj.toString());
                        items.put(tmp);
                    }
                    // MaxCount is taken from view.setting. A JSONException anywhere in this block
                    // leaves obj holding only what was put before it, and that partial object is
                    // still sent.
                    obj.put("MaxCount", view.setting.maxCount);
                    obj.put("items", items);
                } catch (JSONException e) {

                }

                // The whole reply goes through escapeForScript and is passed as one double-quoted
                // string argument.
                String json = escapeForScript(obj.toString());
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppGetMemoOK(\"" + json + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppGetMemoOK(\"" + json + "\");";
                        break;
                }
                view.loadUrl(script);
            }
        });
    }

    /**
     * JSコールバック:設定読み込み通知
     */
    @JavascriptInterface
    public void callbackGetReaderSetting() {
        Log.i("BinB App ", "callbackGetReaderSetting");
        view.post(new Runnable() {

            @Override
            public void run() {
                ReaderSetting settings;
                // No handler check guards this callback: without a handler, a newly constructed
                // ReaderSetting is serialized instead.
                BinBReaderView.BinBEventHandler handler = view.eventHandler;
                if (handler != null) {
                    settings = handler.getSetting();
                } else {
                    settings = new ReaderSetting();
                }

                final String value = settings.toJsonString();
                Log.i("BinB App ", value);
                String tmp = escapeForScript(value);
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppGetReaderSettingOK(\"" + tmp + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppGetReaderSettingOK(\"" + tmp + "\");";
                        break;
                }
                view.loadUrl(script);
            }
        });
    }

    /**
     * JSコールバック:コンテンツの設定取得
     */
    @JavascriptInterface
    public void callbackGetSetting(String json) {
        Log.i("BinB App ", "callbackGetSetting");
        view.post(new Runnable() {

            @Override
            public void run() {
                JSONObject obj = new JSONObject();

                BinBReaderView.BinBEventHandler handler = view.eventHandler;
                // value stays null when there is no handler, which leads to the -151 reply below.
                String value = null;
                if (handler != null) {
                    value = handler.getCurrentText();
                }
                try {
                    // A null or empty text gives result -151 with no Data; otherwise the reply is
                    // result 1 with the text under Data.
                    if (value == null || value.length() == 0) {
                        obj.put("result", -151);
                    } else {
                        obj.put("result", 1);
                        // Each %22 in the text is rewritten to %5C%5C%5C%22 before it goes into
                        // the JSON, so x%22y is stored as x%5C%5C%5C%22y.
                        value = value.replace("%22", "%5C%5C%5C%22");
                        obj.put("Data", value);
                    }
                } catch (JSONException e) {

                }
                // This reply does not go through escapeForScript; only double quotes are
                // backslash-escaped, so {"result":-151} is sent as {\"result\":-151}.
                value = obj.toString().replace("\"", "\\\"");

                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppGetCntSettingOK(\"" + value + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppGetCntSettingOK(\"" + value + "\");";
                        break;
                }
                view.loadUrl(script);
            }
        });
    }

    /**
     * JSコールバック:コンテンツのトークン取得
     */
    @JavascriptInterface
    public void callbackGetTokenKey() {
        Log.i("BinB App ", "callbackGetTokenKey");
        view.post(new Runnable() {

            @Override
            public void run() {
                // The token key is looked up for view.bookId through view.setting when run
                // executes.
                String key = view.setting.getTokenKey(view.bookId);

                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppGetTokenKey(\"" + key + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppGetTokenKey(\"" + key + "\");";
                        break;
                }
                view.loadUrl(script);
            }
        });
    }

    /**
     * JSコールバック:メモ登録
     */
    @JavascriptInterface
    public void callbackMemoRegSuccess(String newJson) {
        Log.i("BinB App ", "callbackMemoRegSuccess");
        if (view.eventHandler == null) {
            return;
        }
        BinBBookmark newObj;
        try {
            JSONObject obj = new JSONObject(newJson);
            newObj = new BinBBookmark();
            // Unlike callbackDispMemo, ID is required here; a missing ID drops the event just as a
            // malformed Memo string does.
            newObj.id = obj.getString("ID");
            if (obj.has("SelStr")) {
                newObj.selectedText = obj.getString("SelStr");
            }
            if (obj.has("Pos")) {
                newObj.position = obj.getInt("Pos");
            }
            newObj.fromJson(new JSONObject(obj.getString("Memo")));
        } catch (JSONException e) {
            return;
        }
        view.post(new Runnable() {
            BinBBookmark value = null;
            public Runnable setValue(BinBBookmark value) {
                this.value = value;
                return this;
            }
            @Override
            public void run() {
                // The parsed bookmark is delivered to onMemoRemoved on the view thread.
                view.eventHandler.onMemoRemoved(value);
            }
        }.setValue(newObj));
    }

    /**
     * JSコールバック:ページ移動
     */
    @JavascriptInterface
    public void callbackMovePage(String newJson) {
        Log.i("BinB App ", "callbackMovePage");
        if (view.eventHandler == null) {
            return;
        }
        // Page-move reports are ignored until callbackOpenFinish has set openFinished; nothing in
        // this class sets it back to false.
        if (!openFinished) {
            return;
        }
        Bookmark newObj;
        try {
            JSONObject obj = new JSONObject(newJson);
            newObj = new Bookmark();
            // currentPos, registHistory and currentRate are required for every content type;
            // currentRate is read as a double and narrowed to float.
            newObj.firstPage = obj.getInt("currentPos");
            newObj.registHistory =  obj.getBoolean("registHistory");
            newObj.rate = (float)obj.getDouble("currentRate");
            // currentEndPos is read only when view.contentType is 1, the value callbackOpenFinish
            // sets for non-fixed content; in that case a missing key drops the event.
            if (view.contentType == 1) {
                newObj.lastPage = obj.getInt("currentEndPos");
            }
        } catch (JSONException e) {
            return;
        }

        view.post(new Runnable() {
            Bookmark value = null;
            Runnable setValue(Bookmark value) {
                this.value = value;
                return this;
            }
            @Override
            public void run() {
                view.eventHandler.onBookmark(value);
            }
        }.setValue(newObj));
    }

    /**
     * JSコールバック:ページ移動終了
     */
    @JavascriptInterface
    public void callbackMovePageOver() {
        Log.i("BinB App ", "callbackMovePageOver");
        if (view.eventHandler == null) {
            return;
        }
        view.post(new Runnable() {

            @Override
            public void run() {
                // The end-of-move notification carries no data and is forwarded as onMenuHidden.
                view.eventHandler.onMenuHidden();
            }
        });
    }

    /**
     * JSコールバック:open finish
     */
    @JavascriptInterface
    public void callbackOpenFinish(String newJson) {
        Log.i("BinBView", "Open Finish");
        Log.i("BinB App ", "callbackOpenFinish");
        // Set before the handler check, so openFinished becomes true even when no handler is
        // registered or the JSON below fails to parse.
        openFinished = true;
        if (view.eventHandler == null) {
            return;
        }

        try {
            final Highlight newObj = new Highlight();
            JSONObject obj = new JSONObject(newJson);
            newObj.bookId = view.bookId;
            // contentType, contentLength and bind are all required. If any of them is missing, the
            // exception is swallowed and view.contentType, view.searchable and the posted work are
            // left untouched.
            newObj.contentType = obj.getString("contentType");
            newObj.contentLength = obj.getInt("contentLength");
            newObj.bind = obj.getInt("bind");
            // 0: 固定レイアウト, 1: それ以外
            view.contentType = (newObj.contentType.equals("fix") ? 0 : 1);
            // Only reflow makes the content searchable, so a type string other than fix or reflow
            // yields contentType 1 with searching disabled; search and setSearchText check this
            // flag.
            view.searchable = (newObj.contentType.equals("reflow"));
            // Posts run in the order they are queued, so onHighlight runs before the settings are
            // applied for fixed-layout content.
            view.post(new Runnable() {
                Highlight value = null;
                Runnable setValue(Highlight value) {
                    this.value = value;
                    return this;
                }
                @Override
                public void run() {
                    view.eventHandler.onHighlight(value);
                }
            }.setValue(newObj));

            // For fixed layout, the current settings are applied through view.readerControl on the
            // view thread; defaults are used if the handler is null by then.
            if (view.contentType == 0) {
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        ReaderSetting setting;
                        BinBReaderView.BinBEventHandler handler = view.eventHandler;
                        if (handler != null) {
                            setting = handler.getSetting();
                        } else {
                            setting = new ReaderSetting();
                        }

                        view.readerControl.applySettings(setting);
                    }
                });
            }
        } catch (JSONException e) {

        }
    }

    /**
     * JSコールバック:末尾到達
     */
    @JavascriptInterface
    public void callbackReachedEnd() {
        Log.i("BinB App ", "callbackReachedEnd");
        if (view.eventHandler == null) {
            return;
        }
        view.post(new Runnable() {

            @Override
            public void run() {
                // Reaching the end of the content is forwarded as onMenuShown.
                view.eventHandler.onMenuShown();
            }
        });
    }

    /**
     * JSコールバック:メモ選択
     */
    @JavascriptInterface
    public void callbackSelectMemo(String json) {
        Log.i("BinB App ", "callbackSelectMemo");
        if (view.eventHandler == null) {
            return;
        }
        String tmp;
        try {
            JSONObject obj = new JSONObject(json);
            // Only the ID string is taken from the payload; without it the selection is dropped.
            tmp = obj.getString("ID");
        } catch (JSONException e) {
            return;
        }
        final String kKey = tmp;

        view.post(new Runnable() {
            String value = "";
            public Runnable setValue(String value) {
                this.value = value;
                return this;
            }
            @Override
            public void run() {
                // The memo ID is delivered through onLink.
                view.eventHandler.onLink(value);
            }
        }.setValue(kKey));

    }

    /**
     * JS通知:マーカーのカスタムメニュー選択
     */
    @JavascriptInterface
    public void callbackSelectMenu(String json) {
        Log.i("BinB App ", "callbackSelectMenu:" + json);
        if (view.eventHandler == null) {
            return;
        }

        final BinBBookmark newObj;
        // cmd defaults to 0 when the payload has no cmd key.
        int cmd = 0;
        try {
            JSONObject obj = new JSONObject(json);
            newObj = new BinBBookmark();
            if (obj.has("SelStr")) {
                newObj.selectedText = obj.getString("SelStr");
            }
            if (obj.has("Pos")) {
                newObj.position = obj.getInt("Pos");
            }
            if (obj.has("cmd")) {
                cmd = obj.getInt("cmd");
            }
            // Here fromJson reads the top-level object itself, not a nested Memo string as in
            // callbackDispMemo and callbackMemoRegSuccess.
            newObj.fromJson(obj);
        } catch (JSONException e) {
            return;
        }
        view.post(new Runnable() {
            BinBBookmark value = null;
            int code = 0;
            public Runnable setValue(BinBBookmark value, int code) {
                this.value = value;
                this.code = code;
                return this;
            }
            @Override
            public void run() {
                // The bookmark and the command code are delivered together to onMemoChanged.
                view.eventHandler.onMemoChanged(value, code);
            }
        }.setValue(newObj, cmd));
    }

    /**
     * JSコールバック:メニュー要求
     */
    @JavascriptInterface
    public void callbackShowMenu(String newJson) {
        Log.i("BinB App ", "callbackShowMenu");
        if (view.eventHandler == null) {
            return;
        }

        // parse is invoked on the new instance before post, so the JSON is parsed on the calling
        // thread while onNote runs later on the view thread.
        view.post(new Runnable() {
            MenuInfo info = null;
            public Runnable parse(String src) {
                try {
                    JSONObject obj = new JSONObject(src);
                    info = new MenuInfo();
                    info.start = obj.getInt("currentPos");
                    // view.contentType is read at call time; for fixed layout, end is not set.
                    if (view.contentType == 1) {
                        info.end = obj.getInt("currentEndPos");
                    }
                } catch (JSONException e) {
                    // A malformed payload still produces an onNote call, with a newly constructed
                    // MenuInfo, instead of dropping the event.
                    info = new MenuInfo();
                }
                return this;
            }
            @Override
            public void run() {
                view.eventHandler.onNote(info);
            }
        }.parse(newJson));
    }

    /**
     * JSコールバック:コンテンツの設定更新
     */
    @JavascriptInterface
    public void callbackUdtSetting(final String query) {
        Log.i("BinB App ", "callbackUdtSetting");
        view.post(new Runnable() {

            @Override
            public void run() {
                JSONObject obj = new JSONObject();

                BinBReaderView.BinBEventHandler handler = view.eventHandler;
                // Without a handler, the update is reported as successful.
                boolean result = true;
                if (handler != null) {
                    // The query string is passed unchanged to onSearchResult, whose boolean
                    // decides between result 1 and result 0.
                    result = handler.onSearchResult(query);
                }

                try {
                    if (result) {
                        obj.put("result", 1);
                    } else {
                        obj.put("result", 0);
                    }
                } catch (JSONException e) {

                }
                // As in callbackGetSetting, only double quotes are backslash-escaped: the reply is
                // {\"result\":1} or {\"result\":0}.
                final String value = obj.toString().replace("\"", "\\\"");
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppUpdateCntSettingOK(\"" + value + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppUpdateCntSettingOK(\"" + value + "\");";
                        break;
                }
                view.loadUrl(script);
            }
        });
    }

    /**
     * JSコールバック:待ち状態開始
     */
    @JavascriptInterface
    public void callbackWaitStart() {
        Log.i("BinB App ", "callbackWaitStart");
        if (view.eventHandler == null) {
            return;
        }

        view.post(new Runnable() {

            @Override
            public void run() {
                // The start of a wait is forwarded as onReady.
                view.eventHandler.onReady();
            }
        });
    }

    /**
     * JSコールバック:待ち状態終了
     */
    @JavascriptInterface
    public void callbackWaitStop() {
        Log.i("BinB App ", "callbackWaitStop");
        if (view.eventHandler == null) {
            return;
        }

        view.post(new Runnable() {

            @Override
            public void run() {
                // The end of a wait is forwarded as onSearchStart.
                view.eventHandler.onSearchStart();
            }
        });
    }

    /**
     * JS要求:コンテンツの再表示
     */
    void requestRefresh() {
        Log.i("BinB App ", "requestRefresh");
        // Asks the page to redraw the current content; the mode is resolved when run executes.
        view.post(new Runnable() {

            @Override
            public void run() {
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppRefresh();";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppRefresh();";
                        break;
                }
                view.loadUrl(script);
            }
        });
    }

    /**
     * JS要求:ページ移動
     */
    void showPage(float rate) {
        Log.i("BinB App ", "showPage");
        JSONObject obj = new JSONObject();
        try {
            // The rate is wrapped as {"rate":0.5}, which escapeForScript turns into
            // %7B%5C%22rate%5C%22%3A0.5%7D. A NaN or infinite rate makes put throw, and then
            // nothing is posted.
            obj.put("rate", rate);
            view.post(new Runnable() {
                String value = "";

                Runnable setValue(String msg) {
                    this.value = escapeForScript(msg);
                    return this;
                }

                @Override
                public void run() {
                    String script = "";
                    switch (view.getReaderMode()) {
                        case 0:
                        default:
                            script = "javascript:window.BBAppMoveRate(\"" + value + "\");";
                            break;
                        case 1:
                            script = "javascript:document.getElementById('binb').contentWindow.BBAppMoveRate(\"" + value + "\");";
                            break;
                    }
                    view.loadUrl(script);
                }
            }.setValue(obj.toString()));
        } catch (JSONException e) {

        }
    }

    /**
     * メモ指定してページ遷移
     * @param	memo	遷移先のブックマーク
     */
    void showPageByMemo(final BinBBookmark memo) {
        Log.i("BinB App ", "showPageByMemo");
        JSONObject obj = new JSONObject();
        try {
            // Only the Memo sub-object from memo.toJson() is sent; if toJson or the lookup throws
            // JSONException, nothing is posted.
            obj = memo.toJson();
            obj = obj.getJSONObject("Memo");
            view.post(new Runnable() {
                String value = "";

                Runnable setValue(String memoStr) {
                    this.value = escapeForScript(memoStr);
                    return this;
                }

                @Override
                public void run() {
                    String script = "";
                    switch (view.getReaderMode()) {
                        case 0:
                        default:
                            script = "javascript:window.BBAppMoveMemo(\"" + value + "\");";
                            break;
                        case 1:
                            script = "javascript:document.getElementById('binb').contentWindow.BBAppMoveMemo(\"" + value + "\");";
                            break;
                    }
                    view.loadUrl(script);
                }
            }.setValue(obj.toString()));
        } catch (JSONException e) {

        }

    }

    /**
     * 本文検索終了
     */
    @JavascriptInterface
    public void finishSearch() {
        // Tells the page to end the current find; no argument is passed and no state in this class
        // changes.
        view.post(new Runnable() {

            @Override
            public void run() {
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppFinishFind();";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppFinishFind();";
                        break;
                }
                view.loadUrl(script);
            }
        });
    }

    /**
     * 目次指定でページ遷移
     * @param	targetItem	遷移先のパラメータ
     */
    void showPageByToc(MenuSetting targetItem) {
        Log.i("BinB App ", "showPageByTOC");
        // targetItem.toJson() is evaluated and escaped at call time, so later changes to
        // targetItem do not affect the posted script.
        view.post(new Runnable() {
            String value = "";

            Runnable setValue(String item) {
                this.value = escapeForScript(item);
                return this;
            }
            @Override
            public void run() {
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppMoveContents(\"" + value + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppMoveContents(\"" + value + "\");";
                        break;
                }
                view.loadUrl(script);
            }
        }.setValue(targetItem.toJson()));
    }

    /**
     * 画像ダウンロード優先度変更
     */
    @JavascriptInterface
    public void requestImageDownloadPriolityChange(String json) {
        Log.i("BinB App ", "requestImageDownloadPriolityChange");
        // Requests are ignored until view.bookInfo exists.
        if (view.bookInfo == null) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(json);
            ImageRequest item = new ImageRequest();
            item.view = view;
            switch (view.getReaderMode()) {
            case 0:
            default:
                // The callback value from the payload is appended after the target window and
                // stored as the script that notifyMatch later loads.
                item.script = "javascript:window." + obj.getString("callback") + ";";
                break;
            case 1:
                item.script = "javascript:document.getElementById('binb').contentWindow." + obj.getString("callback") + ";";
                break;
            }
            String src = obj.getString("src");
            Log.i("BinB App ", "src=" + src);
            // The pattern keeps the first slash-delimited segment that ends in .png or .jpg and is
            // followed by another slash: src data/p01.jpg/2 becomes /p01.jpg/. Without a match,
            // src is used whole.
            Pattern p = Pattern.compile("/[^/]+(.png|.jpg)/");
            Matcher matcher = p.matcher(src);
            if (matcher.find()) {
                src = matcher.group();
                Log.i("BinB App ", "chgsrc=" + src);
            }
            item.src = src;
            // The shortened src serves both as the queue key, through getKey, and as the name
            // handed to bookInfo.queueDownload; a JSON error drops the request silently.
            view.bookInfo.queueDownload(src, item);
        } catch (JSONException e) {

        }
    }

    /**
     * 本文検索（前後の一致箇所へ移動）
     * @return	検索できないコンテンツならfalse
     */
    @JavascriptInterface
    public boolean search(final int direction) {
        // searchable is set only in callbackOpenFinish, so searching returns false until reflow
        // content has opened.
        if (!view.searchable) {
            return false;
        }
        view.post(new Runnable() {

            @Override
            public void run() {
                String findMethod;
                // Any negative direction searches backward; zero and positive values search
                // forward.
                if (direction < 0) {
                    findMethod = "BBAppPrevFind";
                } else {
                    findMethod = "BBAppNextFind";
                }
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window." + findMethod + "();";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow." + findMethod + "();";
                        break;
                }

                view.loadUrl(script);
            }
        });
        return true;
    }


    /**
     * JS要求:メニュー項目設定
     */
    @JavascriptInterface
    public void setMenu(String menu) {
        Log.i("BinB App ", "setMenu");
        // The menu string is escaped at call time and handed to BBAppSetMenu as one quoted
        // argument.
        view.post(new Runnable() {
            String value = "";

            public Runnable setValue(String menu) {
                this.value = escapeForScript(menu);
                return this;
            }
            @Override
            public void run() {
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppSetMenu(\"" + value + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppSetMenu(\"" + value + "\");";
                        break;
                }
                view.loadUrl(script);
            }
        }.setValue(menu));
    }

    /**
     * Same flow as setMenu, but the escaped string goes to BBAppSetOnMarkMenu.
     */
    @JavascriptInterface
    public void setOnMarkMenu(String menu) {
        Log.i("BinB App ", "setOnMarkMenu");
        view.post(new Runnable() {
            String value = "";

            public Runnable setValue(String menu) {
                this.value = escapeForScript(menu);
                return this;
            }
            @Override
            public void run() {
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppSetOnMarkMenu(\"" + value + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppSetOnMarkMenu(\"" + value + "\");";
                        break;
                }
                view.loadUrl(script);
            }
        }.setValue(menu));
    }

    /**
     * 本文検索
     * @return	検索を開始したらtrue
     */
    @JavascriptInterface
    public boolean setSearchText(final String text, final int direction) {
        // Returns false without touching the page when the content is not searchable.
        if (!view.searchable) {
            return false;
        }

        JSONObject obj = new JSONObject();
        try {
            // The query is sent as an object with text and searchDirection; direction is passed
            // through as given, unlike search, which maps it to a prev or next function.
            obj.put("text", text);
            obj.put("searchDirection", direction);
            view.post(new Runnable() {
                String value = "";

                public Runnable setValue(JSONObject obj) {
                    this.value = escapeForScript(obj.toString());
                    return this;
                }

                @Override
                public void run() {
                    String script = "";
                    switch (view.getReaderMode()) {
                        case 0:
                        default:
                            script = "javascript:window.BBAppStartFind(\"" + value + "\");";
                            break;
                        case 1:
                            script = "javascript:document.getElementById('binb').contentWindow.BBAppStartFind(\"" + value + "\");";
                            break;
                    }
                    view.loadUrl(script);
                }
            }.setValue(obj));
        } catch (JSONException e) {
            // A JSONException while building the query also returns false, and nothing is posted.
            return false;
        }
        return true;
    }

    /**
     * JS要求:メモリスト再通知
     */
    @JavascriptInterface
    public void updateAllMemo(final List<BinBBookmark> memoList) {
        Log.i("BinB App ", "updateAllMemo");
        // The memo list comes from the caller instead of getItemList, and the reply goes to
        // BBAppGetMemoRedraw in the same shape callbackGetMemo builds: result, MaxCount, and items
        // with ID and a Memo string.
        if (view.eventHandler == null) {
            return;
        }

        view.post(new Runnable() {

            @Override
            public void run() {
                List<BinBBookmark> list = memoList;
                // A null list is treated as empty, so the page still receives result 1 with no
                // items.
                if (list == null) {
                    list = new ArrayList<BinBBookmark>();
                }

                JSONObject obj = new JSONObject();
                try {
                    obj.put("result", 1);
                    JSONArray items = new JSONArray();
                    for (int i = 0, l = list.size(); i < l; i++) {
                        BinBBookmark memo = list.get(i);
                        JSONObject tmp = new JSONObject();
                        tmp.put("ID", memo.id);
                        JSONObject menuObj = memo.toJson();
                        menuObj = menuObj.getJSONObject("Memo");
                        tmp.put("Memo", menuObj.toString());
                        items.put(tmp);
                    }
                    obj.put("MaxCount", view.setting.maxCount);
                    obj.put("items", items);
                } catch (JSONException e) {

                }

                String json = escapeForScript(obj.toString());
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppGetMemoRedraw(\"" + json + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppGetMemoRedraw(\"" + json + "\");";
                        break;
                }
                view.loadUrl(script);
            }
        });

    }

    /**
     * JS要求:設定再通知
     */
    @JavascriptInterface
    public void updateReaderSetting(ReaderSetting settings) {
        Log.i("BinB App ", "updateReaderSetting");
        // Serialized here and escaped at call time through setValue; a null JSON string means
        // nothing is sent.
        final String value = settings.toJsonString();

        if (value == null) {
            return;
        }

        view.post(new Runnable() {
            String value = "";

            Runnable setValue(String item) {
                this.value = escapeForScript(item);
                return this;
            }
            @Override
            public void run() {
                String script = "";
                switch (view.getReaderMode()) {
                    case 0:
                    default:
                        script = "javascript:window.BBAppUpdateSetting(\"" + value + "\");";
                        break;
                    case 1:
                        script = "javascript:document.getElementById('binb').contentWindow.BBAppUpdateSetting(\"" + value + "\");";
                        break;
                }
                view.loadUrl(script);
            }
        }.setValue(value));
    }

    /**
     * コンテンツダウンロードキュー用アイテム
     */
    class ImageRequest implements ContentDownloader.QueueItem {
        /**
         * view must be assigned before notifyMatch is called, since it is dereferenced there;
         * requestImageDownloadPriolityChange sets it right after construction.
         */
        BinBReaderView view = null;
        String script = "";
        String src = "";

        ImageRequest() {
        }

        @Override
        public String getKey() {
            // The key is the image path kept by requestImageDownloadPriolityChange, for example
            // /p01.jpg/.
            return src;
        }

        @Override
        public void notifyMatch() {
            // Runs the stored callback script on the view thread; the script was built with the
            // reader mode in effect when the request arrived.
            view.post(new Runnable() {

                @Override
                public void run() {
                    view.loadUrl(script);
                }
            });
        }
    }
}
