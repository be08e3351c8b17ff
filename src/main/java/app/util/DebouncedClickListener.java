/*
 * Passes a click on to onDebouncedClick only if more than 500 ms have passed since the previous
 * click.
 */
package app.util;

import android.view.View;

import java.util.Calendar;

import app.tracing.MethodTracer;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private int intervalMillis = 500;
    private long lastClickTime = 0;

    public abstract void onDebouncedClick(View view);

    private synchronized boolean shouldHandleClick() {
        long nowTime;
        boolean isDisabled;
        nowTime = Calendar.getInstance().getTimeInMillis();
        // The time is stored even for rejected clicks, so taps arriving every 400 ms stay blocked
        // after the first.
        isDisabled = nowTime - lastClickTime > intervalMillis;
        lastClickTime = nowTime;
        return isDisabled;
    }

    @Override
    public void onClick(View view) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
        if (shouldHandleClick()) {
            onDebouncedClick(view);
        }
    }
}
