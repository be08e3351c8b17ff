package app.util;

import app.logging.FileLogger;

/**
 * Passes tag and message unchanged to FileLogger.debug.
 */
public abstract class DebugLog {
    public static void log(String tag, String message) {
        FileLogger.debug(tag, message);
    }
}
