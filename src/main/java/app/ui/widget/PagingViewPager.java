/*
 * ViewPager whose page scrolls always take 100 ms and whose swiping can be switched off. The
 * constructor swaps in a fixed-duration scroller by reflection. Both touch methods pass events to
 * ViewPager only while paging is enabled. An IllegalArgumentException thrown by ViewPager's own
 * touch handling is caught and treated as the event not being handled.
 */
package app.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class PagingViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public PagingViewPager(Context context) {
        super(context);
        initScroller();
    }

    private void initScroller() {
        try {
            // Replaces ViewPager's scroller field "mScroller" with ScrollerWithDuration by reflection. If
            // the field cannot be found or set, the exception is only printed and the field is
            // left as it was.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new ScrollerWithDuration(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class; it is created only in initScroller.
     */
    public class ScrollerWithDuration extends Scroller {
        ScrollerWithDuration(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, so every scroll, including one from
            // setCurrentItem, takes 100 ms with the decelerating curve set in the constructor.
            super.startScroll(startX, startY, dx, dy, 100);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // The exception is swallowed and the event is reported as not intercepted.
                return false;
            }
        }
        // While paging is disabled, touches are never intercepted, so child views still receive
        // them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        // While paging is disabled, the pager consumes no touches and cannot be swiped.
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        // The flag is read on every touch event, so a change takes effect with the next event.
        pagingEnabled = enabled;
    }
}
