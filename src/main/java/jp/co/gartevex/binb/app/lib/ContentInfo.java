/*
 * Holds a book's content metadata and serializes it as one JSON object whose keys are the
 * capitalized names the reader data uses, such as NecImageCnt for necImageCount.
 */
package jp.co.gartevex.binb.app.lib;

import org.json.JSONException;
import org.json.JSONObject;

class ContentInfo {
    public String sbcVersion = "";
    public int result = 0;
    public String ttx = "";
    public String prop = "";
    public String searchData = "";
    public String converterType = "";
    public String converterVersion = "";
    public String contentDate = "";
    public int necImageSize = 0;
    public int necImageCount = 0;
    public int smlImageSizeHq = 0;
    public int smlImageSizeLq = 0;
    public int smlImageCount = 0;
    public int offDataType = 0;
    public boolean isTateyomi = false;
    /**
     * -1 means unset, and toString then leaves the ImageClass key out.
     */
    public int imageClass = -1;
    @Override
    public String toString() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("SBCVersion", sbcVersion);
            json.put("result", result);
            json.put("ttx", ttx);
            json.put("prop", prop);
            json.put("SearchData", searchData);
            json.put("ConverterType", converterType);
            json.put("ConverterVersion", converterVersion);
            json.put("mContentDate", contentDate);
            json.put("NecImageSize", necImageSize);
            json.put("NecImageCnt", necImageCount);
            json.put("SmlImageSizeHQ", smlImageSizeHq);
            json.put("SmlImageSizeLQ", smlImageSizeLq);
            json.put("SmlImageCnt", smlImageCount);
            json.put("OffDataType", offDataType);
            json.put("IsTateyomi", isTateyomi);
            if (-1 != imageClass) json.put("ImageClass", imageClass);
        } catch(JSONException e){
            return "";
        }
        return json.toString();
    }
}
