/*
 * Static logging front end: each public method maps to a numeric level and goes through logAtLevel
 * to dispatchLog. dispatchLog drops levels below 2, prefixes the calling class name, writes to
 * logcat and appends a timestamped line to a daily file. Errors and traces also go to Firebase
 * Crashlytics while the static crashlyticsEnabled flag is set, and Crashlytics failures are
 * swallowed.
 */
package app.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;

import app.cleanup.FileUtils;
import app.cleanup.StoragePaths;

public abstract class AppLogger {
    private static SimpleDateFormat elapsedTimeFormat = new SimpleDateFormat("mm:ss.SSS");
    private static boolean crashlyticsEnabled = false;

    private enum LogType {
        INFO,
        WARN,
        ERROR,
        TRACE
    }

    // Class name of the caller four frames up the stack
    private static String formatMessage(Object obj, int i) {
        // With i 0, frame 0 is this method, 1 is dispatchLog, 2 is logAtLevel and 3 is the public
        // log method, so index 4 is the code that called it.
        return String.format("%s:%s", new Throwable().getStackTrace()[i + 4].getClassName(), obj);
    }

    public static void logEmptyDebug() {
        logAtLevel((byte) 1, "");
    }

    public static void logEmptyVerbose() {
        logAtLevel((byte) 5, "");
    }

    public static void logError(Object obj) {
        logAtLevel((byte) 4, obj);
    }

    public static void setCrashlyticsEnabled(boolean z) {
        crashlyticsEnabled = z;
    }

    public static void logTrace(Object obj) {
        logAtLevel((byte) 6, obj);
    }

    public static void logWarn(Object obj) {
        logAtLevel((byte) 3, obj);
    }

    public static void logDebug(Object obj) {
        logAtLevel((byte) 1, obj);
    }

    public static void logVerbose(Object obj) {
        logAtLevel((byte) 5, obj);
    }

    private static void dispatchLog(byte b, Object obj, int i) {
        // Levels 0 and 1 go no further, so logDebug and logEmptyDebug produce no output, and the
        // logDebug call in writeLogFile's catch does not lead back into file writing.
        if (2 <= b) {
            String formatMessage = formatMessage(obj, i);
            switch (b) {
                case 0:
                    Log.v("CmoaBookshelf", formatMessage);
                    break;
                case 1:
                    Log.d("CmoaBookshelf", formatMessage);
                    writeLogFile(formatMessage, LogType.INFO.name());
                    break;
                case 2:
                    Log.i("CmoaBookshelf", formatMessage);
                    writeLogFile(formatMessage, LogType.INFO.name());
                    break;
                case 3:
                    Log.w("CmoaBookshelf", formatMessage);
                    writeLogFile(formatMessage, LogType.WARN.name());
                    break;
                case 4:
                    Log.e("CmoaBookshelf", formatMessage);
                    writeLogFile(formatMessage, LogType.ERROR.name());
                    // For errors, Crashlytics receives the message and also a new exception, so
                    // the event is recorded as a non-fatal report.
                    if (crashlyticsEnabled) {
                        try {
                            FirebaseCrashlytics.getInstance().log(formatMessage);
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Show Log ERROR"));
                            break;
                        } catch (Exception unused) {
                            break;
                        }
                    }
                    break;
                case 5:
                    Log.v("CmoaBookshelf", formatMessage);
                    writeLogFile(formatMessage, LogType.TRACE.name());
                    break;
                // Level 6 writes only to the file and Crashlytics, not to logcat.
                case 6:
                    writeLogFile(formatMessage, LogType.TRACE.name());
                    if (crashlyticsEnabled) {
                        try {
                            FirebaseCrashlytics.getInstance().log(formatMessage);
                            break;
                        } catch (Exception unused2) {
                            break;
                        }
                    }
                    break;
            }
            // A Throwable passed as the message also gets its stack trace printed, after the other
            // outputs.
            if (obj instanceof Throwable) {
                ((Throwable) obj).printStackTrace();
            }
        }
    }

    private static void logAtLevel(byte b, Object obj) {
        dispatchLog(b, obj, 0);
    }

    private static void writeLogFile(String message, String level) {
        try {
            // Produces a line such as date:[ThreadId:12][WARN]:Caller:text, with the date given to
            // the millisecond.
            String line = String.format("%s:%s[%s]:%s", AppUtils.formatCurrentDate("yyyy/MM/dd HH:mm:ss.SSS"), String.format("[ThreadId:%s]", Long.toString(Thread.currentThread().getId())), level, message);
            // One file per day, named from the current date as yyMMdd plus .txt, so each day's
            // lines go to their own file.
            String fileName = AppUtils.formatCurrentDate("yyMMdd") + ".txt";
            FileUtils.appendRotatingLine(StoragePaths.getLogDir(), fileName, line);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }
}
