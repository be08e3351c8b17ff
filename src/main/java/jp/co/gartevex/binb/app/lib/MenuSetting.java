/*
 * Pairs a menu title with a position, -1 by default, and serializes both as a JSON string.
 */
package jp.co.gartevex.binb.app.lib;

import org.json.JSONException;
import org.json.JSONObject;

public final class MenuSetting {

    String title = "";
    int position = -1;

    public MenuSetting() {
    }

    /**
     * Unboxes position, so a null Integer throws NullPointerException.
     */
    public MenuSetting(Integer position) {

        this.position = position;
    }

    /**
     * Returns "" instead of throwing when the JSON library rejects a value, so callers must treat
     * an empty string as failure.
     */
    String toJson() {

        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("position", this.position);
            object.put("title", this.title);
            json = object.toString();
        } catch (JSONException e) {
        }
        return json;
    }

    public int getPosition() {

        return this.position;
    }

    public String getTitle() {

        return this.title;
    }

    public void setTitle(String title) {

        this.title = title;
    }
}
