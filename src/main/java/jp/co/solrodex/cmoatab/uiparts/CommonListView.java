/*
 * Wraps an inflated list layout that holds a ListView and a message area with a message text, a
 * hint text and a retry button, and switches between showing the list, an empty message and a
 * retry prompt. The message text comes from CommonListListener.getEmptyMessage at the moment
 * showMessage(true) runs. The retry button forwards taps to the listener's onRetry, so
 * setCommonListListener should be called before showMessage. setAdapter, setOnItemClickListener,
 * setOnScrollListener, setListMsgVisibility and setListVisibility skip the call when their view
 * was not found.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.R;

/**
 * 共通リスト画面のレイアウト<br>
 *
 */
public class CommonListView extends RelativeLayout {

    public CommonListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then attached to this layout by addView in initViews.
        View view = inflater.inflate(R.layout.commonListLayout, null);

        this.initViews(view);
    }

    private ListView listView = null;
    private View listMessageView = null;
    private TextView messageText = null;
    private TextView hintText = null;
    private Button retryButton = null;

    /**
     * Null until setCommonListListener is called; the retry handler and showMessage both check for
     * null before using it.
     */
    private CommonListListener commonListListener = null;

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
            if (commonListListener != null) {
                commonListListener.onRetry();
            }
        }
    };

    private void initViews(final View view) {
        listMessageView = view.findViewById(R.id.listMessageLayout);
        listView = (ListView) view.findViewById(R.id.listView);
        messageText = (TextView) view.findViewById(R.id.listMessageText);
        hintText = (TextView) view.findViewById(R.id.listHintText);
        retryButton = (Button) view.findViewById(R.id.listRetryButton);
        // The handler reads commonListListener at click time, so a listener set after this line
        // still receives taps.
        retryButton.setOnClickListener(retryClickListener);

        this.addView(view);
    }

    /**
     * メッセージ表示being/end<br>
     *
     * @param isShow
     */
    public void showMessage(boolean isShow) {
        // Calls showRetry(false), whose else branch only hides the hint and retry button, so the
        // two methods never recurse into each other.
        if (isShow) {
            // Retryを非表示
            showRetry(false);

            listMessageView.setVisibility(View.VISIBLE);
            if (commonListListener != null && messageText != null) {
                // The text is requested on each call, so the listener can return a different
                // message each time.
                String interruptMsg = commonListListener.getEmptyMessage();
                messageText.setText(interruptMsg);
            }
            // The list is hidden whenever the message is shown, and showMessage(false) does not
            // show it again; setListVisibility does that.
            listView.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);

        } else {
            messageText.setVisibility(View.GONE);
        }
    }

    /**
     * Retry表示being<br>
     *
     * @param isShow
     */
    public void showRetry(boolean isShow) {
        // showRetry(true) hides the message text via showMessage(false), then shows the message
        // area, hint and retry button and hides the list. showRetry(false) hides only the hint and
        // button and leaves the list and message area as they were.
        if (isShow) {
            // messageViewを非表示
            showMessage(false);

            listMessageView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else {

            hintText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }
    }

    /**
     * 画面リスト用{@link ListAdapter} を設定<br>
     *
     * @param adapter
     */
    public void setAdapter(ListAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }

    }

    /**
     * setCommonListListener<br>
     *
     * @param listener
     */
    public void setCommonListListener(CommonListListener listener) {
        commonListListener = listener;
    }

    /**
     * メッセージレイアウトの表示/非表示<br>
     *
     * @param visibility
     */
    public void setListMsgVisibility(boolean visibility) {
        if (listMessageView != null) {
            listMessageView.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    /**
     * リストレイアウトの表示/非表示<br>
     *
     * @param visibility
     */
    public void setListVisibility(boolean visibility) {
        if (listView != null) {
            listView.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    /**
     * リスト画面領域をクリックすると呼び出す<br>
     *
     * @param listener setOnItemClickListener
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    /**
     * リスト画面領域をスクロールすると呼び出す<br>
     *
     * @param listener AbsListView.OnScrollListener
     */
    public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        if (listView != null) {
            listView.setOnScrollListener(listener);
        }
    }

    /**
     * viewに表示文言またはリトライボタンを制御するインターフェース。
     */
    public interface CommonListListener {
        /**
         * リトライボタンをクリックすると呼び出す。
         */
        public void onRetry();

        /**
         * リスト背景に固定文言データを取得する。
         *
         * @return interruptMsg
         */
        public String getEmptyMessage();

    }

}
