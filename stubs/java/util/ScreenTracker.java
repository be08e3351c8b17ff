package util;

/**
 * Stand-in for the tracking SDK's screen-view call (KARTE, which Maven Central does not serve), a
 * tracking service that is not rebuilt: the view is accepted and sent nowhere.
 */
public final class ScreenTracker {
    private ScreenTracker() {
    }

    public static void trackScreen(String viewName, String title) {
    }
}
