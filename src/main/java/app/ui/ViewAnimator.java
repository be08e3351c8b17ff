package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Brings an overlay in (hide: the hidden view comes up) or takes it away (dismiss) with an
 * animation resource.
 */
public final class ViewAnimator {

    private ViewAnimator() {
    }

    public static void hide(View view, Animation.AnimationListener listener, int animationId) {
        view.setVisibility(View.VISIBLE);
        start(view, listener, animationId);
    }

    public static void dismiss(View view, Animation.AnimationListener listener, int animationId) {
        start(view, listener, animationId);
        view.setVisibility(View.GONE);
    }

    private static void start(View view, Animation.AnimationListener listener, int animationId) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animationId);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
