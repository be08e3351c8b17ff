package jp.co.solrodex.cmoatab.viewer.binb;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * For tests: lets TabHost run its own code. Robolectric's default TabHost shadow keeps tabs to
 * itself and has no tab widget before the window is set, where the reader's list view reads it.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs likewise. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
