package jp.co.solrodex.cmoatab.activity.base;

/** For tests: opens the reader from a screen the way the shelf, detail and recent screens do. */
public final class ViewerStarter {

    private ViewerStarter() {
    }

    public static void start(AppBaseActivity screen, String titleName, String contentId, boolean trial) {
        screen.startViewerTask(titleName, contentId, trial);
    }
}
