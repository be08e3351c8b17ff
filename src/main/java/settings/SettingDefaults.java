package settings;

/**
 * Default values shared by the settings store and the user setting table.
 */
public interface SettingDefaults {
    /** The passcode when none was ever stored: empty, so the app lock is off. */
    String defaultPasscode = "";
}
