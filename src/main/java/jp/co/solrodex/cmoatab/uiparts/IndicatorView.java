/*
 * Shows a status overlay with an optional spinner and a message, sized to 90 percent of the
 * display width and centred horizontally. showIndicator and hideIndicator do not touch views
 * directly; they send a message to _messageHandler, whose handleMessage changes visibility and
 * calls applyState. applyState picks the spinner visibility and text for a state number, and for
 * states 1 and 2 schedules hideRunnable on handler to hide the view two seconds later. Each new
 * state first cancels any pending hide, so a newer state is not hidden by an older timer.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.solrodex.cmoatab.R;

public class IndicatorView extends RelativeLayout {

    private ProgressBar progressBar = null;
    private TextView messageText = null;
    private View rootView = null;
    private WindowManager windowManager = null;
    /**
     * Both handlers here use the no-argument constructor, so they run on the looper of the thread
     * that constructed this view.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    /**
     * コンストラクタ
     */
    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     */
    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params are supplied explicitly when it is added
        // below.
        rootView = inflater.inflate(R.layout.indicator, null);

        progressBar = rootView.findViewById(R.id.indicatorProgress);
        messageText = rootView.findViewById(R.id.indicatorMessage);

        // Width is measured once at construction, e.g. a 1080 px wide display gives 972 px; later
        // rotation does not resize it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getIndicatorWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(rootView, params);
    }

    /**********************************************************************************************/
    // android.handleMessage
    /**********************************************************************************************/
    private Handler _messageHandler = new Handler() {
        @Override
        public void handleMessage(Message aMsg) {
            // what 0 shows the view and applies the state in arg1, what 1 hides it, and any other
            // value is ignored.
            switch (aMsg.what) {
                // show indicator
                case 0:
                    setVisibility(View.VISIBLE);
                    applyState(aMsg.arg1);
                    break;
                // hide indicator
                case 1:
                    setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * States 0 and 4 show the spinner with the loading text and stay up; 1 and 2 hide the spinner
     * and auto-hide after 2000 ms; 3 hides the spinner and stays up. An unknown state keeps the
     * previous text and spinner but still cancels any pending hide.
     */
    private void applyState(int state) {
        if (progressBar == null || messageText == null) {
            return;
        }

        String message = null;
        // Without this, state 1 followed by state 0 within two seconds would have the loading view
        // hidden by the earlier timer.
        handler.removeCallbacks(hideRunnable);
        switch (state) {
            case 0:
                progressBar.setVisibility(View.VISIBLE);
                message = getResources().getString(R.string.indicatorLoading);
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                message = getResources().getString(R.string.indicatorStateOne);
                handler.postDelayed(hideRunnable, 2000);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                message = getResources().getString(R.string.indicatorStateTwo);
                handler.postDelayed(hideRunnable, 2000);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                message = getResources().getString(R.string.indicatorStateThree);
                break;
            case 4:
                progressBar.setVisibility(View.VISIBLE);
                message = getResources().getString(R.string.indicatorLoading);
                break;
            default:
                break;

        }
        // Only the default branch leaves message null, so the previous text stays visible.
        if (message != null) {
            messageText.setText(message);
        }
    }

    private int getIndicatorWidth() {
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        // The product is truncated toward zero by the int cast, e.g. 1080 * 0.9 gives 972 and 1081
        // * 0.9 = 972.9 gives 972.
        return (int) (size.x * 0.9);
    }

    /**
     * インジケータを非表示にします
     */
    public void hideIndicator() {
        Message message = new Message();
        message.what = 1;
        // Sent as a message rather than hiding directly, so the change runs on the handler's
        // thread even when called from elsewhere.
        _messageHandler.sendMessage(message);
    }

    /**
     * インジケータを表示させ、state に応じた文字列を表示します
     *
     * @param state indicator state
     */
    public void showIndicator(int state) {
        Message message = new Message();
        message.what = 0;
        message.arg1 = state;
        // The state travels in arg1 and is read back by handleMessage before applyState.
        _messageHandler.sendMessage(message);
    }
}
