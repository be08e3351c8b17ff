/*
 * Holds connection and user settings for the book service and passes them between Android
 * components as a Parcelable. The public constructor requires a non-empty app id and service
 * address. The app id also seeds the 16-character key that encodeStatic and encodeRandom mix into
 * each encoded parameter. The content, k, k2 and token key getters all go through deriveKey, each
 * with a different kind label.
 */
package jp.co.gartevex.binb.app.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * 設定データ
 *
 */
public final class BinBSetting implements Parcelable {

    /**
     * Android rebuilds instances through this. createFromParcel relies on the Parcel constructor
     * reading the fields in exactly the order writeToParcel wrote them.
     */
    public static final Creator<BinBSetting> CREATOR = new Creator<BinBSetting>() {
        @Override
        public BinBSetting createFromParcel(Parcel in) {
            return new BinBSetting(in);
        }

        @Override
        public BinBSetting[] newArray(int size) {
            return new BinBSetting[size];
        }
    };
    /**
     * Priority列挙型
     * {@link BinBSetting#getPriority()}
     * {@link BinBSetting#setPriority(Priority)}
     */
    public enum Priority {
        low, high
    }
    String swsUrl = "";
    String fileExtension = ".php";
    String pathPrefix = "";
    String pathSuffix = ".php";
    String appId = "";
    long timeout = 100;
    int pollInterval = 20;
    String userId = "";
    String userToken = "";
    String queryString = "";
    Priority priority = Priority.high;
    String userAgent = "";
    String baseUrl = "";
    int errorCode = 0;
    int retryLimit = 5;
    int deferredPageNum = 0;
    String readerUrl = "";
    String speedReaderUrl = "";
    int smMode = 0;
    /** The most memos a book holds, sent to the reader page with its memo list. */
    int maxCount = 30;

    protected BinBSetting(Parcel in) {

        swsUrl = in.readString();
        fileExtension = in.readString();
        pathPrefix = in.readString();
        pathSuffix = in.readString();
        appId = in.readString();
        timeout = in.readLong();
        pollInterval = in.readInt();
        userId = in.readString();
        userToken = in.readString();
        queryString = in.readString();
        userAgent = in.readString();
        baseUrl = in.readString();
        errorCode = in.readInt();
        retryLimit = in.readInt();
        deferredPageNum = in.readInt();
        priority = (Priority) in.readSerializable();
    }

    /**
     * コンストラクタ
     *
     * @param binbAppID BINB発行のWebアプリIDを指定してください。
     * @param swsURL    swsのアドレスを指定してください。
     *
     */
    public BinBSetting(String binbAppID, String swsURL) {

        // Empty strings are rejected along with null, so after this constructor appId has at least
        // one character to seed the encoders.
        if (binbAppID == null || binbAppID.length() <= 0) {
            throw new IllegalArgumentException("Invalid binbAppID.");
        }
        if (swsURL == null || swsURL.length() <= 0) {
            throw new IllegalArgumentException("swsURL not allow to null or empty.");
        }
        appId = binbAppID;
        swsUrl = swsURL;
    }

    /**
     * Returns a 32-character string made of the 16 key characters, each followed by a checksum
     * character. The key depends only on appId and bRand, not on value. The checksums mix the key
     * with the first 16 and last 16 characters of the URL-encoded value. An empty value or a
     * failed encoding yields "".
     */
    private String encryptParam(String value, boolean bRand) {

        String inputParam = "";

        try {
            inputParam = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        if (inputParam.length() == 0) {
            return "";
        }

        // The seed is the sum of appId's char codes, e.g. "ab" gives 97+98=195, so app ids with
        // equal sums produce the same key.
        long seedVal = 0;
        for (int j = 0; j < appId.length(); j++) {
            seedVal += appId.charAt(j);
        }
        String CODES_CHARS2 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        double nRnd;
        StringBuilder secretPseudoBuf = new StringBuilder();
        // bRand false uses XorShiftRandom and true uses java.util.Random. Both are seeded with the
        // same sum, so each choice yields one fixed key per appId.
        if (bRand == false) {
            XorShiftRandom r = new XorShiftRandom(seedVal);
            for (int j = 0; j < 16; j++) {
                nRnd = Math.floor(r.nextFloat() * CODES_CHARS2.length()); //クライアント側でキーの生成
                secretPseudoBuf.append(CODES_CHARS2.charAt((int) nRnd));
            }
        } else {

            Random r = new Random(seedVal);
            for (int j = 0; j < 16; j++) {
                nRnd = Math.floor(r.nextFloat() * CODES_CHARS2.length()); //クライアント側でキーの生成
                secretPseudoBuf.append(CODES_CHARS2.charAt((int) nRnd));
            }
        }
        String secretPseudo = secretPseudoBuf.toString();

        // Repeats the encoded value until it is longer than 16 characters. 16 / length is integer
        // division, so the value is already whole before Math.ceil: length 3 gives 5+1=6 copies
        // (18 chars), and length 20 gives 0+1=1 copy.
        int nRepeatNum = (int)Math.ceil(16 / inputParam.length()) + 1;
        StringBuilder strRepBuf = new StringBuilder();
        for (int j = 0; j < nRepeatNum; j++) {
            strRepBuf.append(inputParam);
        }
        String strRep = strRepBuf.toString();

        // param1 and param2 are the first and last 16 characters. For 18 repeated characters they
        // are offsets 0-15 and 2-17.
        String param1 = strRep.substring(0, 16);
        String param2 = strRep.substring(strRep.length() - 16, strRep.length());

        StringBuilder encryptBuf = new StringBuilder();
        int nSumASCII1 = 0;
        int nSumASCII2 = 0;
        int nSumASCII3 = 0;
        // Keeps three running XORs over the key, param1 and param2. Their sum, masked to its low 6
        // bits, picks one of the 64 alphabet characters, so each checksum character depends on
        // every earlier position.
        for (int j = 0; j < secretPseudo.length(); j++) {

            nSumASCII1 ^= secretPseudo.charAt(j);
            nSumASCII2 ^= param1.charAt(j);
            nSumASCII3 ^= param2.charAt(j);

            encryptBuf.append("" + secretPseudo.charAt(j) + CODES_CHARS2.charAt((((nSumASCII1 + nSumASCII2 + nSumASCII3) & 0x0000003f)))); // index < 64
        }

        return encryptBuf.toString();
    }

    public int getRetryLimit() {

        return retryLimit;
    }

    public String getUserToken() {

        return userToken;
    }

    public String getUserId() {

        return userId;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public String getBaseUrl() {

        return baseUrl;
    }

    /**
     * priorityを返します。
     * <p/>
     * デフォルト値はhighです。
     */
    public Priority getPriority() {

        return priority;
    }

    /**
     * query文字列を返します。
     */
    public String getQueryString() {

        return queryString;
    }

    /**
     * User-Agentを返します。
     */
    public String getUserAgent() {

        return userAgent;
    }

    String getPathSuffix() {

        return pathSuffix;
    }

    String getPathPrefix() {

        return pathPrefix;
    }

    public String getFileExtension() {

        return fileExtension;
    }

    public String getSwsUrl() {

        return swsUrl;
    }

    public int getErrorCode() {

        return errorCode;
    }

    String encodeStatic(String value) {

        return encryptParam(value, false);
    }

    String encodeRandom(String value) {

        return encryptParam(value, true);
    }

    public void setUserCredentials(String userId, String userToken) {

        this.userId = userId;
        this.userToken = userToken;
    }

    public void setPriority(Priority priority) {

        this.priority = priority;
    }

    public void setPollInterval(int pollInterval) {

        this.pollInterval = pollInterval;
    }

    /**
     * Makes a non-empty query start with "&": "a=1" becomes "&a=1" and "&a=1" stays as it is. A
     * null argument throws NullPointerException.
     */
    public void setQueryString(String queryString) {

        this.queryString = queryString;
        if (queryString.length() > 0) {
            if (!this.queryString.substring(0, 1).equals("&")) {
                this.queryString = "&" + queryString;
            }
        }
    }

    /**
     * Normalises to a leading dot: "" stays empty, "jpg" becomes ".jpg" and ".jpg" is kept. "a.b"
     * becomes ".a.b", because only a dot at index 0 counts.
     */
    public void setFileExtension(String fileExtension) {

        if (fileExtension.equals("")) {
            this.fileExtension = fileExtension;
        } else {
            if (fileExtension.indexOf(".") != 0) {
                this.fileExtension = "." + fileExtension;
            } else {
                this.fileExtension = fileExtension;
            }
        }
    }

    public void setErrorCode(int errorCode) {

        this.errorCode = errorCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order must match the Parcel constructor field for field, ending with priority as a
        // Serializable. Only the fields written here survive a parcel round trip.
        dest.writeString(swsUrl);
        dest.writeString(fileExtension);
        dest.writeString(pathPrefix);
        dest.writeString(pathSuffix);
        dest.writeString(appId);
        dest.writeLong(timeout);
        dest.writeInt(pollInterval);
        dest.writeString(userId);
        dest.writeString(userToken);
        dest.writeString(queryString);
        dest.writeString(userAgent);
        dest.writeString(baseUrl);
        dest.writeInt(errorCode);
        dest.writeInt(retryLimit);
        dest.writeInt(deferredPageNum);
        dest.writeSerializable(priority);
    }

    public void setDeferredPageNum(int deferredPageNum) {

        this.deferredPageNum = deferredPageNum;
    }

    /** The remote reader page; empty for the one installed under reader2. */
    public String getReaderUrl() {

        return readerUrl;
    }

    /** The remote simple-reader page; empty for the one installed under reader2. */
    public String getSpeedReaderUrl() {

        return speedReaderUrl;
    }

    public int getSmMode() {

        return smMode;
    }

    /*
     * Stand-in: the vendor's per-content key derivation belongs to its content server, which
     * cannot be had. Each key here is the hex HMAC-SHA256 of "<kind>:<content id>" under the
     * project's test key (jpeg_code index 3, through KeyProvider), which the stand-in server
     * (stubs/server) shares and checks: k on bibGetCntntInfo is the content key.
     */
    static String deriveKey(String kind, String contentId) {

        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            // Any crypto or encoding failure makes deriveKey return "", so callers get an empty
            // key rather than an exception.
            mac.init(new javax.crypto.spec.SecretKeySpec(app.cleanup.KeyProvider.getKeyString().getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // HMAC-SHA256 gives 32 bytes, so the result is 64 lowercase hex characters. %02x keeps
            // leading zeros, e.g. byte 0x0a becomes "0a".
            for (byte b : mac.doFinal((kind + ":" + contentId).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException | UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The content key sent as k to the content server (stand-in, see deriveKey). */
    public String getContentKey(String contentId) {

        // Each getter passes a different kind label, so the same content id yields unrelated keys
        // for content, k, k2 and token.
        return deriveKey("content", contentId);
    }

    /** The key k handed to the reader page (stand-in, see deriveKey). */
    public String getKey(String contentId) {

        return deriveKey("k", contentId);
    }

    /** The key k2 handed to the reader page (stand-in, see deriveKey). */
    public String getKey2(String contentId) {

        return deriveKey("k2", contentId);
    }

    /** The token key the reader page asks for (stand-in, see deriveKey). */
    public String getTokenKey(String contentId) {

        return deriveKey("token", contentId);
    }
}
