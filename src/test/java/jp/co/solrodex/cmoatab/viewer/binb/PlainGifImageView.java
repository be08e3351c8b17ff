package jp.co.solrodex.cmoatab.viewer.binb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import pl.droidsonroids.gif.GifImageView;

/**
 * For tests: the GIF library decodes in a native library built for devices only, so here its view
 * shows a resource as a plain image view does.
 */
@Implements(GifImageView.class)
public class PlainGifImageView extends ShadowView {

    @RealObject
    private GifImageView view;

    @Implementation
    protected void setImageResource(int resId) {
        view.setImageDrawable(view.getContext().getDrawable(resId));
    }
}
