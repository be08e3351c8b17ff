package model;

/**
 * One row of local_user_setting_table: the key with its text, integer and boolean values.
 */
public class SettingValue {
    private final String key;
    private final String text;
    private final int intValue;
    private final boolean booleanValue;

    public SettingValue(String key, String text, int intValue, boolean booleanValue) {
        this.key = key;
        this.text = text;
        this.intValue = intValue;
        this.booleanValue = booleanValue;
    }

    public String getText() {
        return text;
    }

    public int getInt() {
        return intValue;
    }

    public boolean getBoolean() {
        return booleanValue;
    }
}
