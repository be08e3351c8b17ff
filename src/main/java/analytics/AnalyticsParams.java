package analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of a reader download error that go to the crash reporter as one custom key.
 */
public class AnalyticsParams {

    private String contentId;
    private String subTitle;
    private String errorCode;

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /** The details as one JSON text, e.g. {"content_id":"1200010001","sub_title":"第1話","error_code":"2"}. */
    public String build() {
        JSONObject json = new JSONObject();
        try {
            json.put("content_id", contentId);
            json.put("sub_title", subTitle);
            json.put("error_code", errorCode);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
