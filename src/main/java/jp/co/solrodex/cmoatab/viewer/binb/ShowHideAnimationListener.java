/*
 * Chains the page-turn indicator's show and hide animations. When the show animation starts, the
 * indicator is allowed to draw. When it ends, the final state is kept and a hide is scheduled 2 s
 * later through the activity's handler. The task is stored in hideIndicatorTask so
 * animatePageIndicator can cancel it. The hide animation uses WillNotDrawAnimationListener.
 */
package jp.co.solrodex.cmoatab.viewer.binb;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.solrodex.cmoatab.R;

class ShowHideAnimationListener implements Animation.AnimationListener {
    ShowHideAnimationListener(BinbViewerActivity activity, Animation animation) {
        this.activity = activity;
        this.animation = animation;
    }

    private void startHideAnimation() {
        Animation hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.pageTurnHide);
        hideAnimation.setAnimationListener(new WillNotDrawAnimationListener(this));
        activity.pageTurnIndicator.startAnimation(hideAnimation);
    }

    final BinbViewerActivity activity;

    final Animation animation;

    @Override
    public void onAnimationEnd(Animation animation) {
        this.animation.setFillAfter(true);
        activity.hideIndicatorTask = () -> startHideAnimation();
        activity.handler.postDelayed(activity.hideIndicatorTask , 2000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // UNUSED
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.pageTurnIndicator.setWillNotDraw(false);
    }

}
