package app.util;

/**
 * Passes tag and message to AppLogger's debug level as "tag:message".
 */
public abstract class DebugLog {
    public static void log(String tag, String message) {
        AppLogger.logDebug(tag + ":" + message);
    }
}
