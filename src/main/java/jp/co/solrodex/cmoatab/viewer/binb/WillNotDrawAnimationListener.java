/*
 * Marks the page-turn indicator as not drawing once its hide animation ends. It stays hidden until
 * ShowHideAnimationListener turns drawing back on at the next show.
 */
package jp.co.solrodex.cmoatab.viewer.binb;

import android.view.animation.Animation;

class WillNotDrawAnimationListener implements Animation.AnimationListener {
    WillNotDrawAnimationListener(ShowHideAnimationListener parent) {
        this.parent = parent;
    }
    final ShowHideAnimationListener parent;

    @Override
    public void onAnimationEnd(Animation animation) {
        parent.activity.pageTurnIndicator.setWillNotDraw(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
   // UNUSED
    }

    @Override
    public void onAnimationStart(Animation animation) {
   // UNUSED
    }
}
