package app.tracing;

/**
 * Stand-in for the click hook that an analytics SDK's build plugin puts at the top of each
 * listener method (visual tracking of taps). The SDK is not part of this build, so the hook
 * records nothing and the listener goes on as written.
 */
public final class MethodTracer {

    private MethodTracer() {
    }

    /** signature: the listener method, such as "android.view.View$OnClickListener#onClick". */
    public static void trace(String signature, Object[] args) {
    }
}
