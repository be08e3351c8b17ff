/*
 * Stand-in server. It stands in for BOTH outside servers the app talks to, neither of which can be
 * had here:
 *  - the app's own API server (hosts IApiDefine.URL_DOMAIN and URL_BASIC_DOMAIN): path "/",
 *    dispatched on the query key "action", answered in the envelope
 *    {"result":{"code":"000000","message":"","count":N},"data":[...]}, plus the HTML pages the app
 *    opens (GetHelp, SuidLogin, the login guide, the external login) and the thumbnails;
 *  - the reader vendor's content server (IApiDefine.URL_BINB_SWS = /sws/): bibGetCntntInfo,
 *    sbcChkDlCntnt, sbcGetDlArchive and sbcGetDlCntnt, serving small books made of placeholder pages;
 *    bibGetCntntInfo checks the vcode in aat and the content key k (see contentKey).
 * Users, shelves, titles, news and version info come from data.json beside this file and are kept
 * in memory with the reviews, inquiries and error logs sent to it. It holds no purchases: every
 * purchase check answers unpaid, unless a test adds a purchase through addPurchase; the contents of
 * a free title may be downloaded by any logged-in user.
 * HTTPS with the keystore the build makes (target/stub-server.p12). start(port) is for the tests
 * and the start (StartRunner; port 0 picks a free one); main runs it alone, by hand. Either sets the
 * system property cmoa.api.host, which IApiDefine reads.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static StubServer running;

    private final JsonObject data;
    private final String host;
    private final List<JsonObject> reviews = new ArrayList<>(), inquiries = new ArrayList<>(), errorLogs = new ArrayList<>();
    private final Set<String> purchases = new HashSet<>();
    private final Map<String, String> vcodes = new HashMap<>(), pageKeys = new HashMap<>();
    private String maintenance;
    private boolean pagesHeld, pagesFailed;
    private final List<String> actions = new ArrayList<>();

    private StubServer(JsonObject data, String host) {
        this.data = data;
        this.host = host;
    }

    /** Starts the server once per class loader and returns its port; port 0 takes a free one. */
    public static synchronized int start(int port) throws Exception {
        if (running == null) {
            String dataFile = System.getProperty("cmoa.stub.data", "stubs/server/data.json");
            JsonObject data = new Gson().fromJson(Files.readString(Paths.get(dataFile)), JsonObject.class);
            // A content dated "now" is released the moment the server starts, so the new-comic list has one.
            for (JsonElement t : data.getAsJsonArray("titles"))
                for (JsonElement c : t.getAsJsonObject().getAsJsonArray("contents"))
                    if ("now".equals(c.getAsJsonObject().get("open_dt").getAsString())) c.getAsJsonObject().addProperty("open_dt", now());
            char[] pass = System.getProperty("cmoa.stub.storepass", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("cmoa.stub.keystore", "target/stub-server.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer http = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
            http.setHttpsConfigurator(new HttpsConfigurator(ssl));
            int bound = http.getAddress().getPort();
            StubServer server = new StubServer(data, "localhost:" + bound);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
            http.start();
            System.setProperty("cmoa.api.host", server.host);
            running = server;
        }
        return Integer.parseInt(running.host.substring(running.host.indexOf(':') + 1));
    }

    /** While set, every API call is answered with the maintenance code 000002 and this message. */
    public static synchronized void setMaintenance(String message) {
        synchronized (running) {
            running.maintenance = message;
        }
    }

    /** For tests only: records that the user with this mail address bought the content. */
    public static synchronized void addPurchase(String mail, String contentId) {
        synchronized (running) {
            running.purchases.add(running.userBy("mailaddress", mail).get("user_no").getAsString() + "/" + contentId);
        }
    }

    /** For tests only: while held, requests for a block of pages wait for the release, as on a slow network. */
    public static synchronized void holdPages(boolean hold) {
        synchronized (running) {
            running.pagesHeld = hold;
            running.notifyAll();
        }
    }

    /** For tests only: while set, requests for a block of pages are answered 404, as by a server that lost the book. */
    public static synchronized void failPages(boolean fail) {
        synchronized (running) {
            running.pagesFailed = fail;
        }
    }

    /** For tests only: the inquiries (SetInquiry) or the error logs (SubmitErrorLog) received, each as its request's parameters. */
    public static synchronized List<JsonObject> received(String action) {
        synchronized (running) {
            return new ArrayList<>(action.equals("SetInquiry") ? running.inquiries : running.errorLogs);
        }
    }

    /** For tests only: the download statuses the app reported through GetDlContent, "<content id>:<status>" each. */
    public static synchronized Set<String> dlStatuses() {
        synchronized (running) {
            return set(running.data, "dl_status");
        }
    }

    /** For tests only: the API actions asked for so far, in order. */
    public static synchronized List<String> actions() {
        synchronized (running) {
            return new ArrayList<>(running.actions);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = start(Integer.getInteger("cmoa.stub.port", args.length > 0 ? Integer.parseInt(args[0]) : 8443));
        System.out.println("stub server: https://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    /** A failure answered in the envelope with its code and message. */
    private static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) q.putAll(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
            else if (body.length > 0) q.putAll(parse(new String(body, StandardCharsets.ISO_8859_1)));
            String path = ex.getRequestURI().getPath();
            String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
            Object[] reply;
            synchronized (this) { reply = route(path, q, cookie); }
            byte[] out = reply[1] instanceof byte[] ? (byte[]) reply[1] : reply[1].toString().getBytes(StandardCharsets.UTF_8);
            if (reply[0].equals("redirect")) {
                ex.getResponseHeaders().set("Location", reply[1].toString());
                ex.sendResponseHeaders(302, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", reply[0].toString());
            ex.sendResponseHeaders(reply[0].equals("text/plain") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Object[] route(String path, Map<String, String> q, String cookie) throws Exception {
        if (path.equals("/")) {
            String action = q.getOrDefault("action", "");
            actions.add(action);
            if (action.startsWith("GetHelp")) return html("ヘルプ", "<p>本棚アプリの使い方: 購入した作品は本棚に並びます。作品を開くとダウンロードが始まります。</p>");
            if (action.equals("SuidLogin")) return suidLogin(q);
            JsonObject env = new JsonObject(), result = new JsonObject();
            JsonElement data;
            try {
                if (maintenance != null) throw new Fail("000002", maintenance);
                checkTk(q);
                if (q.containsKey("carrier") && !q.get("carrier").matches("1[12]")) throw new Fail("400008", "キャリアが正しくありません。");
                data = api(action, q);
                result.addProperty("code", "000000");
                result.addProperty("message", "");
            } catch (Fail f) {
                result.addProperty("code", f.code);
                result.addProperty("message", f.getMessage());
                data = f.code.startsWith("3011") ? reviewStatus(q) : new JsonArray();
            }
            result.addProperty("count", data.isJsonArray() ? data.getAsJsonArray().size() : 1);
            env.add("result", result);
            env.add("data", data);
            return new Object[] {"application/json; charset=UTF-8", env};
        }
        if (path.startsWith("/sws/")) return contentServer(path.substring(5), q);
        if (path.startsWith("/thumb/")) return new Object[] {"image/png", image(path, 90, 128, "png")};
        if (path.matches("/p?cc/N/G/common/apri/and_(phone|tablet)_(beginner|login)\\.html")) {
            return html(path.contains("beginner") ? "はじめての方へ" : "ログインのご案内",
                    "<p><a href=\"cmoacomicshelf://command?cmd=transition&param=have_memberid\">会員の方はこちら</a></p>"
                    + "<p><a href=\"cmoacomicshelf://command?cmd=transition&param=free_bookshelf\">無料作品を読む</a></p>"
                    + "<p><a href=\"cmoacomicshelf://command?cmd=transition&param=201\">お問い合わせ</a></p>");
        }
        String provider = Map.of("/yahoo/login/", "YAHOO", "/facebook/login/", "FACEBOOK", "/google/login/", "GOOGLE",
                "/line/login/", "LINE", "/twitter/login/", "TWITTER", "/member/sign_in_with_apple/", "APPLE").get(path);
        if (provider != null) return externalLogin(provider, q, cookie);
        return new Object[] {"text/plain", "not found"};
    }

    // ---- API actions ----

    private JsonElement api(String action, Map<String, String> q) throws Exception {
        switch (action) {
            case "MultiLogin": {
                JsonObject user;
                switch (q.getOrDefault("auth_type", "")) {
                    case "1":
                        user = userBy("mailaddress", q.get("mailaddress"));
                        if (user == null || !user.get("password").getAsString().equals(q.get("user_pwd"))) {
                            throw new Fail("200101", "メールアドレスまたはパスワードが正しくありません。");
                        }
                        break;
                    case "2":
                        user = userBy("suid", q.get("suid"));
                        break;
                    case "3": {
                        String type = List.of("GOOGLE", "FACEBOOK", "YAHOO", "LINE", "TWITTER", "APPLE")
                                .get(Integer.parseInt(q.getOrDefault("external_auth_type", "1")) - 1);
                        String id = q.getOrDefault("external_user_id", "");
                        if (!hmac(id).equalsIgnoreCase(q.get("sign"))) throw new Fail("200103", "認証情報が正しくありません。");
                        user = userByExternal(type, id);
                        break;
                    }
                    default:
                        throw new Fail("400001", "認証タイプが正しくありません。");
                }
                if (user == null) throw new Fail("200102", "会員情報が見つかりません。");
                set(user, "devices").add(q.getOrDefault("device_id", ""));
                return list(obj("suid", user.get("suid"), "open_id", user.get("open_id"), "user_no", user.get("user_no"), "mailaddress", user.get("mailaddress")));
            }
            case "ReleaseDevice": {
                if (!set(user(q), "devices").remove(q.getOrDefault("device_id", ""))) throw new Fail("200201", "この端末は登録されていません。");
                return new JsonArray();
            }
            case "CheckVersionUp": {
                JsonObject v = data.getAsJsonObject("version");
                // An app at the newest version gets no entry; one below the oldest allowed must update (2), others may (1).
                String current = q.getOrDefault("apl_ver", "0");
                if (compareVersions(current, v.get("version").getAsString()) >= 0) return new JsonArray();
                boolean old = compareVersions(current, v.get("min_version").getAsString()) < 0;
                return list(obj("version", v.get("version"), "app_url", v.get("app_url"), "require_flg", old ? 2 : 1,
                        "update_message", v.get("update_message"), "regist_date", v.get("regist_date")));
            }
            case "GetUserInfo": {
                JsonObject user = user(q);
                long bought = purchases.stream().filter(p -> p.startsWith(user.get("user_no").getAsString() + "/")).count();
                int unreadNews = 0;
                for (JsonElement n : data.getAsJsonArray("news")) if (!set(user, "read_news").contains(n.getAsJsonObject().get("notice_id").getAsString())) unreadNews++;
                return list(obj("volume_purchase_count", bought, "unread_count", bought, "notice_unread_count", unreadNews));
            }
            case "GetUserReview":
                user(q);
                return reviewStatus(q);
            case "SetUserReview": {
                JsonObject user = user(q);
                title(q.get("title_id"));
                int point = Integer.parseInt(q.getOrDefault("review_point", "0"));
                if (point < 1 || point > 5) throw new Fail("301101", "評価を選択してください。");
                if (review(user, q.get("title_id")) != null) throw new Fail("301104", "この作品のレビューは投稿済みです。");
                reviews.add(obj("user_no", user.get("user_no"), "title_id", q.get("title_id"), "status", 2, "review_point", point,
                        "review_subject", q.get("review_subject"), "review_body", q.get("review_body"), "netabare_flg", q.get("netabare_flg")));
                return new JsonArray();
            }
            case "GetBookShelfList": {
                JsonObject user = user(q);
                JsonArray shelves = new JsonArray();
                for (JsonElement e : user.getAsJsonArray("shelves")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    int count = 0;
                    for (Map.Entry<String, JsonElement> t : user.getAsJsonObject("titles").entrySet()) if (t.getValue().getAsInt() == s.get("bookshelf_id").getAsInt()) count++;
                    s.addProperty("title_count", count);
                    s.addProperty("disp_flg", "1");
                    shelves.add(s);
                }
                return list(obj("bookshelf_update_dt", user.get("bookshelf_update_dt"), "bookshelfs", shelves));
            }
            case "SyncBookShelf": {
                JsonObject user = user(q);
                String[] ids = q.getOrDefault("shelf_ids", "").split(","), names = q.getOrDefault("shelf_nms", "").split(","), orders = q.getOrDefault("shelf_mov", "").split(",");
                if (ids.length != names.length || ids.length != orders.length) throw new Fail("400001", "本棚の情報が正しくありません。");
                JsonArray shelves = new JsonArray();
                Set<Integer> kept = new HashSet<>();
                for (int i = 0; i < ids.length && !ids[i].isEmpty(); i++) {
                    kept.add(Integer.parseInt(ids[i]));
                    shelves.add(obj("bookshelf_id", Integer.parseInt(ids[i]), "bookshelf_nm", names[i], "disp_order", Integer.parseInt(orders[i]), "title_update_dt", now()));
                }
                user.add("shelves", shelves);
                for (Map.Entry<String, JsonElement> t : user.getAsJsonObject("titles").entrySet()) if (!kept.contains(t.getValue().getAsInt())) t.setValue(new JsonPrimitive(0));
                user.addProperty("bookshelf_update_dt", now());
                return new JsonArray();
            }
            case "SyncBookshelfTitleMov":
            case "SyncBookshelfTitleDel": {
                JsonObject user = user(q), titles = user.getAsJsonObject("titles");
                String[] shelfIds = q.getOrDefault("shelf_ids", "").split(",");
                int from = Integer.parseInt(shelfIds[0]), to = action.endsWith("Mov") && shelfIds.length > 1 ? Integer.parseInt(shelfIds[1]) : 0;
                List<String> ids = new ArrayList<>(List.of(q.getOrDefault("title_ids", "").split(",")));
                if ("1".equals(q.get("all_titles"))) for (Map.Entry<String, JsonElement> t : titles.entrySet()) if (t.getValue().getAsInt() == from) ids.add(t.getKey());
                JsonObject hidden = map(user, "hidden");
                for (String id : ids) {
                    if (hidden.has(id) && action.endsWith("Mov")) {
                        // a hidden title goes back to the shelf named last
                        hidden.remove(id);
                        set(user, "deleted").remove(id);
                        titles.addProperty(id, Integer.parseInt(shelfIds[shelfIds.length - 1]));
                        continue;
                    }
                    if (!titles.has(id)) continue;
                    if (action.endsWith("Del")) {
                        titles.remove(id);
                        hidden.addProperty(id, now());
                        set(user, "deleted").add(id);
                    } else {
                        titles.addProperty(id, to);
                    }
                }
                for (JsonElement s : user.getAsJsonArray("shelves")) s.getAsJsonObject().addProperty("title_update_dt", now());
                return new JsonArray();
            }
            case "SyncArbitraryOrder": {
                JsonObject user = user(q), order = new JsonObject();
                JsonArray ids = new Gson().fromJson(q.getOrDefault("arbitrary_order", "[]"), JsonArray.class);
                for (int i = 0; i < ids.size(); i++) order.addProperty(ids.get(i).getAsString(), String.valueOf(i + 1));
                user.add("order", order);
                return new JsonArray();
            }
            case "GetComicSample": {
                JsonArray titles = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("titles")) {
                    JsonObject t = e.getAsJsonObject();
                    if (!t.has("sample")) continue;
                    JsonArray contents = new JsonArray();
                    for (JsonElement c : t.getAsJsonArray("contents")) {
                        contents.add(obj("sequence", contents.size() + 1, "content_id", c.getAsJsonObject().get("content_id"), "subtitle", c.getAsJsonObject().get("subtitle"),
                                "content_type", c.getAsJsonObject().get("content_type"), "thumb", thumb(c.getAsJsonObject().get("content_id")), "book_format_id", 1));
                    }
                    titles.add(obj("title_id", t.get("title_id"), "title_nm", t.get("title_nm"), "title_kn", t.get("title_kn"), "disp_flg", 1, "book_format_id", 1, "contents", contents));
                }
                return list(obj("list", titles));
            }
            case "GetContent": {
                JsonObject c = content(q.get("content_id")), t = title(c.get("title_id").getAsString());
                JsonObject user = userIfNamed(q);
                return list(obj("title_id", t.get("title_id"), "title_nm", t.get("title_nm"), "bookshelf_id", shelfOf(user, t), "author_nm", t.get("author_nm"),
                        "book_format_id", 1, "content_id", c.get("content_id"), "dl_limit_dt", bought(user, c) ? later() : "", "subtitle", c.get("subtitle"),
                        "content_type", c.get("content_type"), "disp_flg", 1, "thumb", thumb(c.get("content_id"))));
            }
            case "GetContentList": {
                JsonObject user = user(q), t = title(q.get("title_id"));
                JsonArray contents = new JsonArray();
                int story = 0, volume = 0;
                for (JsonElement e : t.getAsJsonArray("contents")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("content_type").getAsInt() == 1) story++; else volume++;
                    if (q.containsKey("content_type") && !q.get("content_type").equals(c.get("content_type").getAsString())) continue;
                    if ("1".equals(q.get("purchase")) && !bought(user, c)) continue;
                    if ("2".equals(q.get("purchase")) && bought(user, c)) continue;
                    contents.add(obj("content_id", c.get("content_id"), "dl_limit_dt", bought(user, c) ? later() : "", "subtitle", c.get("subtitle"), "content_type", c.get("content_type"),
                            "open_dt", c.get("open_dt"), "disp_flg", 1, "thumb", thumb(c.get("content_id")), "last_read_dt", "", "book_format_id", 1, "title_nm", t.get("title_nm")));
                }
                if (contents.size() == 0 && "1".equals(q.get("purchase"))) throw new Fail("500101", "ダウンロードできる作品がありません。");
                int total = contents.size();
                JsonArray sorted = "2".equals(q.get("sort")) ? reversed(contents) : contents, page = new JsonArray();
                page(q, total).forEach(i -> page.add(sorted.get(i)));
                return list(obj("title_id", t.get("title_id"), "title_nm", t.get("title_nm"), "bookshelf_id", shelfOf(user, t), "author_nm", t.get("author_nm"), "book_format_id", 1,
                        "total_num", total, "volume_contents_num", volume, "story_contents_num", story, "contents", page));
            }
            case "GetFreePublishedList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("titles")) if (e.getAsJsonObject().has("free")) list.add(titleInfo(null, e.getAsJsonObject()));
                if ("2".equals(q.get("sort"))) list = reversed(list);
                return list(obj("list_get_dt", now(), "total_num", list.size(), "contents_list", list));
            }
            case "GetTitle": {
                JsonObject user = userIfNamed(q);
                return list(titleInfo(user, title(q.get("title_id"))));
            }
            case "GetTitleList": {
                JsonObject user = user(q);
                JsonArray list = new JsonArray(), deleted = new JsonArray();
                // type 3 lists the hidden titles with the date each was hidden
                boolean hiddenList = "3".equals(q.get("type"));
                for (Map.Entry<String, JsonElement> e : (hiddenList ? map(user, "hidden") : user.getAsJsonObject("titles")).entrySet()) {
                    JsonObject t = title(e.getKey());
                    if (!hiddenList && q.containsKey("bookshelf_id") && !q.get("bookshelf_id").equals(e.getValue().getAsString())) continue;
                    if (q.containsKey("search") && !t.get("title_nm").getAsString().contains(q.get("search"))) continue;
                    JsonObject info = titleInfo(user, t);
                    if (hiddenList) info.add("non_disp_dt", e.getValue());
                    list.add(info);
                }
                for (String id : set(user, "deleted")) deleted.add(obj("title_id", id));
                return list(obj("total_num", list.size(), "list", list, "delete_list", deleted));
            }
            case "GetMaxChapter": {
                JsonArray list = new JsonArray();
                for (String id : user(q).getAsJsonObject("titles").keySet()) {
                    JsonArray cs = title(id).getAsJsonArray("contents");
                    JsonObject last = cs.get(cs.size() - 1).getAsJsonObject();
                    list.add(obj("title_id", id, "max_chapter", String.valueOf(cs.size()), "open_dt", last.get("open_dt")));
                }
                return list(obj("list", list));
            }
            case "GetNewComic": {
                JsonObject user = user(q);
                String since = q.getOrDefault("newcomic_sync_dt", "");
                JsonArray list = new JsonArray();
                for (String id : user.getAsJsonObject("titles").keySet()) {
                    if (!newComicOn(user, id)) continue;
                    JsonObject t = title(id);
                    JsonArray contents = new JsonArray();
                    for (JsonElement e : t.getAsJsonArray("contents")) {
                        JsonObject c = e.getAsJsonObject();
                        if (c.get("open_dt").getAsString().compareTo(since) > 0) {
                            contents.add(obj("content_id", c.get("content_id"), "content_type", c.get("content_type"), "open_dt", c.get("open_dt"), "srv_reg_dt", c.get("open_dt")));
                        }
                    }
                    if (contents.size() > 0) list.add(obj("title_id", id, "title_nm", t.get("title_nm"), "title_kn", t.get("title_kn"), "contents", contents));
                }
                return list(obj("newcomic_sync_dt", now(), "list", list));
            }
            case "GetNewComicSet": {
                JsonObject user = user(q);
                JsonArray list = new JsonArray();
                List<String> ids = new ArrayList<>(user.getAsJsonObject("titles").keySet());
                page(q, ids.size()).forEach(i -> list.add(obj("title_id", ids.get(i), "title_nm", title(ids.get(i)).get("title_nm"), "state", newComicOn(user, ids.get(i)) ? 1 : 0)));
                return list(obj("total_num", ids.size(), "list", list));
            }
            case "SyncNewComic": {
                JsonObject user = user(q);
                // Type 1 switches every title on the shelf, type 2 the one title.
                Set<String> ids = "1".equals(q.get("type")) ? user.getAsJsonObject("titles").keySet() : Set.of(q.getOrDefault("title_id", ""));
                if (!user.getAsJsonObject("titles").keySet().containsAll(ids)) throw new Fail("400002", "本棚にない作品です。");
                if (!user.has("newcomic")) user.add("newcomic", new JsonObject());
                for (String id : ids) user.getAsJsonObject("newcomic").addProperty(id, "1".equals(q.get("state")));
                return new JsonArray();
            }
            case "GetNextComic": {
                JsonObject user = userIfNamed(q);
                // The reader asks with the volume's id alone; its title is the volume's own.
                String titleId = q.containsKey("title_id") ? q.get("title_id") : content(q.get("id")).get("title_id").getAsString();
                JsonArray cs = title(titleId).getAsJsonArray("contents");
                for (int i = 0; i < cs.size() - 1; i++) {
                    if (cs.get(i).getAsJsonObject().get("content_id").getAsString().equals(q.get("id"))) {
                        JsonObject next = cs.get(i + 1).getAsJsonObject();
                        return list(obj("state", 1, "content_id", next.get("content_id"), "subtitle", next.get("subtitle"), "purchase_flg", bought(user, next) ? 1 : 0, "thumb", thumb(next.get("content_id"))));
                    }
                }
                return list(obj("state", 0));
            }
            case "SetInquiry": {
                if (q.getOrDefault("inquiry", "").isBlank()) throw new Fail("400003", "お問い合わせ内容を入力してください。");
                inquiries.add(new Gson().toJsonTree(q).getAsJsonObject());
                return new JsonArray();
            }
            case "SubmitErrorLog": {
                if (!q.containsKey("log_file")) throw new Fail("400004", "ログファイルがありません。");
                errorLogs.add(new Gson().toJsonTree(q).getAsJsonObject());
                return new JsonArray();
            }
            case "GetNewsList":
            case "GetNewsListNonMember": {
                JsonObject user = userIfNamed(q);
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("news")) {
                    JsonObject n = e.getAsJsonObject();
                    boolean read = user != null && set(user, "read_news").contains(n.get("notice_id").getAsString());
                    list.add(obj("notice_id", n.get("notice_id"), "notice_title", n.get("notice_title"), "notice_date", n.get("notice_date"), "unread_flg", read ? 0 : 1));
                }
                return list(obj("total_num", list.size(), "list", list));
            }
            case "GetNewsDetail":
            case "GetNewsDetailNonMember": {
                JsonObject user = userIfNamed(q);
                for (JsonElement e : data.getAsJsonArray("news")) {
                    if (e.getAsJsonObject().get("notice_id").getAsString().equals(q.get("notice_id"))) {
                        if (user != null) set(user, "read_news").add(q.get("notice_id"));
                        return list(e.getAsJsonObject().deepCopy());
                    }
                }
                throw new Fail("400005", "お知らせが見つかりません。");
            }
            case "GetDlContent": {
                JsonObject user = userIfNamed(q), c = content(q.get("content_id"));
                set(data, "dl_status").add(q.get("content_id") + ":" + q.get("status"));
                boolean ok = owned(user, c);
                return list(obj("title_id", c.get("title_id"), "content_id", c.get("content_id"), "is_purchase", ok, "is_download", ok, "download_deadline", ok ? later() : ""));
            }
            case "GetOneTimeVcodeBinB": {
                JsonObject c = content(q.get("content_id")), t = title(c.get("title_id").getAsString());
                boolean sample = "1".equals(q.get("sample_flg"));
                // sample flag 2 is the free shelf's reading, open to anybody for a free title
                if ("2".equals(q.get("sample_flg")) ? !t.has("free") : sample ? !(t.has("sample") || t.has("free")) : !owned(user(q), c)) throw new Fail("500102", "この作品はまだ購入されていません。");
                String vcode = UUID.randomUUID().toString().replace("-", "");
                vcodes.put(vcode, c.get("content_id").getAsString());
                // Layout 1 is a fixed-layout book (a comic); a volume of text says otherwise in the data.
                return list(obj("vcode", vcode, "book_format", "1", "layout_type", c.has("layout_type") ? c.get("layout_type").getAsString() : "1"));
            }
            default:
                throw new Fail("400000", "不明なアクションです: " + action);
        }
    }

    // ---- content server ----

    private Object[] contentServer(String endpoint, Map<String, String> q) throws Exception {
        String cid = q.getOrDefault("cid", "");
        JsonObject reply = new JsonObject();
        switch (endpoint) {
            case "bibGetCntntInfo.php": {
                String[] aat = q.getOrDefault("aat", "").split(",");
                String contentId = aat.length == 3 ? vcodes.get(aat[2]) : null;
                if (contentId == null || !binbCid(content(contentId)).equals(cid) || !contentKey(cid).equals(q.get("k"))) {
                    reply.addProperty("result", -1);
                    break;
                }
                String p = UUID.randomUUID().toString().replace("-", "");
                pageKeys.put(p, contentId);
                reply.addProperty("result", 1);
                reply.addProperty("ShopUserID", aat[0]);
                reply.add("items", list(obj("p", p, "ViewMode", 1, "ContentDate", content(contentId).get("open_dt").getAsString().replaceAll("\\D", ""), "ContentsServer", "./", "ServerType", 0)));
                break;
            }
            case "sbcChkDlCntnt.php": {
                Map<String, byte[]> files = book(q);
                if (files == null) { reply.addProperty("result", -1); break; }
                JsonArray list = new JsonArray();
                files.forEach((path, bytes) -> list.add(obj("path", path, "size", bytes.length)));
                reply.addProperty("result", 1);
                reply.addProperty("version", "1");
                reply.add("files", list);
                break;
            }
            case "sbcGetDlCntnt.php":
            case "sbcGetDlArchive.php": {
                Map<String, byte[]> files = book(q);
                if (files == null || pagesFailed && endpoint.equals("sbcGetDlArchive.php")) return new Object[] {"text/plain", "unknown page key"};
                if (endpoint.equals("sbcGetDlCntnt.php")) return new Object[] {"application/octet-stream", files.get(q.get("src"))};
                while (pagesHeld) wait();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    for (String src : q.getOrDefault("src", "").split("\\|")) {
                        if (!files.containsKey(src)) continue;
                        zip.putNextEntry(new ZipEntry(src));
                        zip.write(files.get(src));
                        zip.closeEntry();
                    }
                }
                return new Object[] {"application/zip", out.toByteArray()};
            }
            default:
                return new Object[] {"text/plain", "not found"};
        }
        return new Object[] {"application/json; charset=UTF-8", reply};
    }

    /** The files of the book that the page key p was issued for: text files first, then one placeholder image per page. */
    private Map<String, byte[]> book(Map<String, String> q) throws Exception {
        String contentId = pageKeys.get(q.getOrDefault("p", ""));
        if (contentId == null || !binbCid(content(contentId)).equals(q.get("cid"))) return null;
        JsonObject c = content(contentId);
        int pages = c.get("pages").getAsInt();
        Map<String, byte[]> files = new LinkedHashMap<>();
        StringBuilder ttx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<t-doc>\n");
        for (int i = 1; i <= pages; i++) ttx.append(String.format("<t-img src=\"%04d/M_H.jpg\" width=\"300\" height=\"400\" />\n", i));
        files.put("content.ttx", ttx.append("</t-doc>\n").toString().getBytes(StandardCharsets.UTF_8));
        files.put("content.prop", obj("Title", title(c.get("title_id").getAsString()).get("title_nm"), "Subtitle", c.get("subtitle"), "PageCount", pages).toString().getBytes(StandardCharsets.UTF_8));
        Map<String, byte[]> images = new LinkedHashMap<>();
        int size = 0;
        for (int i = 1; i <= pages; i++) {
            byte[] jpg = image(contentId + "/" + i, 300, 400, "jpg");
            images.put(String.format("%04d/M_H.jpg", i), jpg);
            size += jpg.length;
        }
        files.put(".convert_info", obj("NameShort", "STUB", "Version", "1.0", "RegistDate", c.get("open_dt"), "NecImageSize", size, "NecImageCnt", pages,
                "SmlImageSizeHQ", 0, "SmlImageSizeLQ", 0, "SmlImageCnt", 0).toString().getBytes(StandardCharsets.UTF_8));
        files.putAll(images);
        return files;
    }

    // ---- HTML pages ----

    private Object[] suidLogin(Map<String, String> q) {
        JsonObject user = userBy("mailaddress", q.get("mailaddress"));
        if (user != null && user.get("password").getAsString().equals(q.get("user_pwd"))) {
            return new Object[] {"redirect", "cmoacomicshelf://cmoa.suid.auth?id=" + user.get("suid").getAsString()};
        }
        return html("会員ログイン", (q.containsKey("mailaddress") ? "<p>メールアドレスまたはパスワードが正しくありません。</p>" : "")
                + "<form method=\"get\" action=\"/\"><input type=\"hidden\" name=\"bs_api\" value=\"v2\"><input type=\"hidden\" name=\"control\" value=\"Auth\">"
                + "<input type=\"hidden\" name=\"action\" value=\"SuidLogin\"><p>メールアドレス <input name=\"mailaddress\"></p>"
                + "<p>パスワード <input type=\"password\" name=\"user_pwd\"></p><p><input type=\"submit\" value=\"ログイン\"></p></form>");
    }

    /** The outside sign-in page: the redirect back to the app carries "type=..&id=.." encrypted with the app's oauth_key cookie. */
    private Object[] externalLogin(String provider, Map<String, String> q, String cookie) throws Exception {
        // Unlike the real sign-in pages of the providers named here, which ask for the user's own
        // credentials, this page asks only for an account id and no password. It then signs in
        // whichever user data.json lists under that provider and id.
        if (!q.containsKey("account")) {
            return html(provider + " でログイン", "<form method=\"get\"><p>" + provider + " のアカウントID <input name=\"account\"></p>"
                    + "<p><input type=\"submit\" value=\"ログイン\"></p></form>");
        }
        String oauthKey = cookie.replaceAll(".*oauth_key=([^;]*).*", "$1");
        if (oauthKey.length() != 8) return html(provider + " でログイン", "<p>アプリからやり直してください。</p>");
        String plain = userByExternal(provider, q.get("account")) == null ? "errmsg=アカウントが見つかりません。" : "type=" + provider + "&id=" + q.get("account");
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((oauthKey + "TdMcBu9q").getBytes(), "AES"));
        String param = Base64.getEncoder().encodeToString(aes.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        return new Object[] {"redirect", "cmoacomicshelf://cmoa.login.view?param=" + URLEncoder.encode(param, "UTF-8")};
    }

    private static Object[] html(String title, String body) {
        return new Object[] {"text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>"};
    }

    // ---- data helpers ----

    /** tk is AES(yyyyMMddHHmmss + "sp" + last 8 characters of user_id + carrier): its user part must match the user_id sent. */
    private void checkTk(Map<String, String> q) {
        if (!q.containsKey("user_id") || !q.containsKey("tk")) return;
        String plain;
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key("aes").getBytes(), "AES"));
            plain = new String(aes.doFinal(Base64.getMimeDecoder().decode(q.get("tk"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("100001", "認証に失敗しました。");
        }
        String id = q.get("user_id");
        if (plain.length() < 24 || id.length() < 8 || !plain.substring(16, 24).equals(id.substring(id.length() - 8))) throw new Fail("100001", "認証に失敗しました。");
    }

    private JsonObject user(Map<String, String> q) {
        JsonObject user = userBy("open_id", q.get("user_id"));
        if (user == null) user = userBy("suid", q.get("user_id"));
        if (user == null) throw new Fail("100002", "ログインしてください。");
        return user;
    }

    /** The user the call names in user_id, or null for a call without one (a guest). */
    private JsonObject userIfNamed(Map<String, String> q) {
        return q.containsKey("user_id") ? user(q) : null;
    }

    private JsonObject userBy(String key, String value) {
        for (JsonElement u : data.getAsJsonArray("users")) if (u.getAsJsonObject().get(key).getAsString().equals(value)) return u.getAsJsonObject();
        return null;
    }

    /** The user whose account with the outside sign-in provider is id, or null. */
    private JsonObject userByExternal(String provider, String id) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject ext = u.getAsJsonObject().getAsJsonObject("external");
            if (ext.has(provider) && ext.get(provider).getAsString().equals(id)) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject title(String id) {
        for (JsonElement t : data.getAsJsonArray("titles")) if (t.getAsJsonObject().get("title_id").getAsString().equals(id)) return t.getAsJsonObject();
        throw new Fail("400006", "作品が見つかりません。");
    }

    private JsonObject content(String id) {
        for (JsonElement t : data.getAsJsonArray("titles")) {
            for (JsonElement c : t.getAsJsonObject().getAsJsonArray("contents")) {
                if (c.getAsJsonObject().get("content_id").getAsString().equals(id)) {
                    c.getAsJsonObject().add("title_id", t.getAsJsonObject().get("title_id"));
                    return c.getAsJsonObject();
                }
            }
        }
        throw new Fail("400007", "コンテンツが見つかりません。");
    }

    private JsonObject titleInfo(JsonObject user, JsonObject t) {
        JsonArray cs = t.getAsJsonArray("contents");
        JsonObject first = cs.get(0).getAsJsonObject(), last = cs.get(cs.size() - 1).getAsJsonObject();
        int story = 0;
        String boughtAt = "";
        for (JsonElement c : cs) {
            if (c.getAsJsonObject().get("content_type").getAsInt() == 1) story++;
            if (bought(user, content(c.getAsJsonObject().get("content_id").getAsString()))) boughtAt = now();
        }
        JsonObject order = user != null && user.has("order") ? user.getAsJsonObject("order") : new JsonObject();
        return obj("title_id", t.get("title_id"), "title_nm", t.get("title_nm"), "title_kn", t.get("title_kn"), "thumb", thumb(first.get("content_id")),
                "author_nm", t.get("author_nm"), "author_kn", t.get("author_kn"), "purchase_dt", boughtAt, "disp_flg", 1,
                "title_initial_line", t.get("title_kn").getAsString().substring(0, 1), "title_initial", t.get("title_kn").getAsString().substring(0, 1),
                "author_initial_line", t.get("author_kn").getAsString().substring(0, 1), "author_initial", t.get("author_kn").getAsString().substring(0, 1),
                "dl_limit_dt", boughtAt.isEmpty() ? "" : later(), "volume_contents_num", cs.size() - story, "story_contents_num", story, "unread_num", 0,
                "content_id", last.get("content_id"), "subtitle", last.get("subtitle"), "chapter_no", cs.size(), "layout_format_v", 0, "close_dt", "",
                "large_genre_nm", t.get("genre"), "publisher_nm", t.get("publisher_nm"), "magazine_nm", "", "series_nm", t.get("title_nm"), "open_dt", last.get("open_dt"),
                "arbitrary_order", order.has(t.get("title_id").getAsString()) ? order.get(t.get("title_id").getAsString()) : "", "non_disp_dt", "",
                "purchase_max_content_id", "");
    }

    private JsonObject reviewStatus(Map<String, String> q) {
        JsonObject user = userBy("open_id", q.get("user_id")), review = user == null ? null : review(user, q.get("title_id"));
        return obj("status", obj(String.valueOf(q.get("title_id")), review == null ? "0" : review.get("status").getAsString()));
    }

    private JsonObject review(JsonObject user, String titleId) {
        for (JsonObject r : reviews) if (r.get("user_no").equals(user.get("user_no")) && r.get("title_id").getAsString().equals(titleId)) return r;
        return null;
    }

    private boolean bought(JsonObject user, JsonObject content) {
        return user != null && purchases.contains(user.get("user_no").getAsString() + "/" + content.get("content_id").getAsString());
    }

    /** A content the user may download: one bought, or one of a free title. */
    private boolean owned(JsonObject user, JsonObject content) {
        return bought(user, content) || (user != null && title(content.get("title_id").getAsString()).has("free"));
    }

    private static int shelfOf(JsonObject user, JsonObject t) {
        JsonObject titles = user == null ? new JsonObject() : user.getAsJsonObject("titles");
        return titles.has(t.get("title_id").getAsString()) ? titles.get(t.get("title_id").getAsString()).getAsInt() : 0;
    }

    private static boolean newComicOn(JsonObject user, String titleId) {
        return !user.has("newcomic") || !user.getAsJsonObject("newcomic").has(titleId) || user.getAsJsonObject("newcomic").get(titleId).getAsBoolean();
    }

    /** The reader's content id: "1" + title id + 4-digit number becomes "<title id>_jp_<number>". */
    private static String binbCid(JsonObject content) {
        String id = content.get("content_id").getAsString();
        return id.substring(1, id.length() - 4) + "_jp_" + id.substring(id.length() - 4);
    }

    private String thumb(JsonElement contentId) {
        return "https://" + host + "/thumb/" + contentId.getAsString() + ".png";
    }

    /** The content key the app's BinBSetting.getContentKey sends as k (stand-in): hex HMAC-SHA256 of "content:<cid>" under the shared test key. */
    private String contentKey(String cid) throws Exception {
        return hmac("content:" + cid);
    }

    /** Hex HMAC-SHA256 of the text under the test key shared with jpeg_code (index 3). */
    private String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key("hmac").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private String key(String name) {
        return data.getAsJsonObject("keys").get(name).getAsString();
    }

    /** An object kept under the name in the owner, made on first use. */
    private static JsonObject map(JsonObject owner, String name) {
        if (!owner.has(name)) owner.add(name, new JsonObject());
        return owner.getAsJsonObject(name);
    }

    /** A set of strings kept as a JSON array in the object, made on first use; changes write back. */
    private static Set<String> set(JsonObject owner, String name) {
        if (!owner.has(name)) owner.add(name, new JsonArray());
        JsonArray array = owner.getAsJsonArray(name);
        return new HashSet<>() {
            { for (JsonElement e : array) super.add(e.getAsString()); }
            @Override public boolean add(String s) { boolean added = super.add(s); if (added) array.add(s); return added; }
            @Override public boolean remove(Object s) { return super.remove(s) && array.remove(new Gson().toJsonTree(s)); }
        };
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : new Gson().toJsonTree(pairs[i + 1]));
        return o;
    }

    private static JsonArray reversed(JsonArray items) {
        JsonArray r = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) r.add(items.get(i));
        return r;
    }

    /** The indexes of the page of a list of size items that the call's offset and limit ask for. */
    private static IntStream page(Map<String, String> q, int size) {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "1000"));
        return IntStream.range(offset, Math.min(size, offset + limit));
    }

    private static JsonArray list(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Download deadline of a purchase: thirty days ahead. */
    private static String later() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0, i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** A plain one-colour placeholder image, its colour taken from the name so pages and titles differ. */
    private static byte[] image(String name, int w, int h, String format) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** Text parts as their values; a file part as "<file name> (<size> bytes)". */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.contains("name=\"")) continue;
            String head = part.substring(0, split), value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            map.put(name, head.contains("filename=\"") ? head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") + " (" + value.length() + " bytes)"
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
