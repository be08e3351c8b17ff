/*
 * Tallies activity lifecycle callbacks in static counters and works out from the gaps between them
 * whether the app's activities are in the foreground, have lost focus or are hidden. Once this
 * object is registered for lifecycle callbacks, each callback adds one to its counter and records
 * itself in lastCallback, and pause and resume also report to the Adjust SDK. getProcessState
 * reads the counters through small comparison helpers, checked in a fixed order. All state is
 * static, so every instance and every caller shares one set of counts.
 */
package app.res;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.util.AppLogger;
import com.adjust.sdk.Adjust;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Most recent callback that updated a counter; only the log lines and describeState read it,
     * and reset() does not clear it.
     */
    private static LifecycleCallback lastCallback = null;

    /**
     * States that getProcessState maps the counters onto; which state wins is decided by the order
     * of checks in that method.
     */
    public enum ProcessState {Foreground, Foreground_NotVisible, Background_LostFocus, Background_NotVisible, Empty, UnKnown}

    /**
     * Each counter holds callbacks of one kind since class load or the last reset(); the checks
     * compare pairs of counters, so only their differences matter.
     */
    private static long createdCount;
    private static long resumedCount;
    private static long startedCount;
    private static long destroyedCount;
    private static long stoppedCount;
    private static long pausedCount;

    private enum LifecycleCallback {
        onActivityCreated, onActivityStarted, onActivityResumed,
        onActivityPaused, onActivityStopped, onActivityDestroyed
    };

    /**
     * Zeroes all six counters; lastCallback keeps its value.
     */
    public static void reset() {
        destroyedCount = 0;
        stoppedCount = 0;
        pausedCount = 0;
        resumedCount = 0;
        startedCount = 0;
        createdCount = 0;
    }

    public static ProcessState getProcessState() {
        AppLogger.logVerbose("[getActivityProcessState] created = " + createdCount + " , started = " + startedCount + " , resumed = " + resumedCount +
                " , paused = " + pausedCount + " , stopped = " + stoppedCount + " , destroyed = " + destroyedCount);
        AppLogger.logVerbose("[getActivityProcessState] mLastCallMethread = " + lastCallback);

        // The first true check wins. One launched activity (created 1, started 1, resumed 1) gives
        // Foreground; a pause then gives Background_LostFocus, since resumed no longer exceeds
        // paused while started still exceeds stopped; a stop gives Background_NotVisible; after
        // destroy every pair is equal, so it returns UnKnown.
        return isForegroundNotVisible() ? ProcessState.Foreground_NotVisible :
                (isBackgroundLostFocus() ? ProcessState.Background_LostFocus :
                        (isBackgroundNotVisible() ? ProcessState.Background_NotVisible :
                                (isForeground() ? ProcessState.Foreground : ( isStartedNotResumed() ? ProcessState.Foreground : ProcessState.UnKnown)) ));

    }

    /**
     * Builds the same text that getProcessState logs, joined by a newline, without logging it.
     */
    public static String describeState() {
        return "[getActivityProcessState] created = " + createdCount + " , started = " + startedCount + " , resumed = " + resumedCount +
                " , paused = " + pausedCount + " , stopped = " + stoppedCount + " , destroyed = " + destroyedCount + "\n[getActivityProcessState] mLastCallMethread = " + lastCallback;
    }

    private static boolean isBackgroundLostFocus() {
        return !(isResumedAheadOfPause()) && isStartedNotStopped();
    }

    private static boolean isBackgroundNotVisible() {
        return !(isStartedNotStopped()) && hasLiveActivity();
    }

    private static boolean hasLiveActivity() {
        return createdCount > destroyedCount;
    }

    private static boolean isForegroundNotVisible() {
        return createdCount > startedCount;
    }

    private static boolean isResumedAheadOfPause() {
        return resumedCount > pausedCount ;
    }

    private static boolean isForeground() {
        return isResumedAheadOfPause();
    }

    /**
     * True when every start has a matching resume and exactly one resume has no pause yet, e.g.
     * started 2, resumed 2, paused 1.
     */
    public static boolean isLifecycleBalanced() {
        return startedCount == resumedCount && (resumedCount == (pausedCount+1));
    }

    private static boolean isStartedNotStopped() {
        return (startedCount > stoppedCount);
    }

    private static boolean isStartedNotResumed() {
        return (startedCount > resumedCount);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
        lastCallback = LifecycleCallback.onActivityCreated;

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // When no create has been counted, e.g. right after reset(), a destroy changes neither the
        // counters nor lastCallback.
        if(createdCount == 0) return;
        destroyedCount++;
        lastCallback = LifecycleCallback.onActivityDestroyed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Tells the Adjust SDK that the session is paused before the pause is counted.
        Adjust.onPause();
        pausedCount++;
        lastCallback = LifecycleCallback.onActivityPaused;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Adjust.onResume();
        resumedCount++;
        lastCallback = LifecycleCallback.onActivityResumed;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        lastCallback = LifecycleCallback.onActivityStarted;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Same rule as for destroy: with createdCount at zero, a stop is not counted.
        if(createdCount == 0) return;

        stoppedCount ++;
        lastCallback = LifecycleCallback.onActivityStopped;
    }

    /**
     * Saving instance state is not counted and leaves lastCallback as it was.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
