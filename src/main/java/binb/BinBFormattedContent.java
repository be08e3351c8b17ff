package binb;

/**
 * A content as the reader's downloader takes it: the content id, the credentials
 * "userId,tk,vcode" it sends as the auth token, and the layout format.
 */
public class BinBFormattedContent {

    private final String contentId;
    private final String credentials;
    private final int layoutFormat;

    public BinBFormattedContent(String contentId, String credentials, int layoutFormat) {
        this.contentId = contentId;
        this.credentials = credentials;
        this.layoutFormat = layoutFormat;
    }

    public String getContentId() {
        return contentId;
    }

    public String getCredentials() {
        return credentials;
    }

    public int getLayoutFormat() {
        return layoutFormat;
    }
}
