/*
 * Shows the inquiry settings screen and passes a tap on its one button to the host activity.
 * onAttach casts the activity to OnSettingInquireListener and keeps it, and onCreateView inflates
 * the layout and wires the button so that each tap calls onDispInquire on that listener. The
 * fragment makes no server calls, so callBackApi does nothing.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppLogger;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.R;

import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

/******************************************************************************
 * お問い合わせ画面向けFragment定義です。
 *
 * 内部にintreface定義を含みます。
 *****************************************************************************/
public class SettingInquireFragment extends BaseFragment {
    /** お問い合わせ画面表示要求Listener */
    public interface OnSettingInquireListener {
        /**
         * 　お問い合わせ画面の表示を要求します。
         *
         */
        public void onDispInquire();
    }

    /* 変数 */
    /** お問い合わせ画面表示要求Listener */
    private OnSettingInquireListener mOnInquireListener = null;

    /***************************************************************************
     * コンストラクタ
     **************************************************************************/
    public SettingInquireFragment() {
        super();
    }

    /***************************************************************************
     * その他(public, protected, private)
     **************************************************************************/

    @Override
    protected void callBackApi(final Message msg) {
    }

    /***************************************************************************
     * ライフサイクル系のメソッド
     **************************************************************************/

    /**
     * フラグメントが、作成されたアクティビティに添付されたときに呼び出されます。
     * 
     * @param activity アクティビティ.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The host does not have to implement the interface: if the cast fails, the exception is
        // only logged at debug level and mOnInquireListener stays null.
        try {
            mOnInquireListener = (OnSettingInquireListener) activity;
        } catch (ClassCastException e) {
            AppLogger.logDebug(e.toString());
        }
    }

    /**
     * このフラグメントのユーザーインターフェイスを作成するためにコールバックされます。
     * 
     * @param inflater レイアウトをインフレートするLayoutinflater.
     * @param container 非null場合は、ビューの親ビュー。
     * @param savedInstanceState nullでない場合は、このフラグメントは以前に保存された状態から再構築されています。
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // attachToRoot is false, so the fragment framework adds the view to container itself,
        // while passing container still lets the layout's root use its layout parameters.
        final View root = inflater.inflate(
                R.layout.fragment_setting_inquire,
                container, false);
        root.findViewById(R.id.setting_inquire_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
                // A null listener, left by a host that failed the cast in onAttach, turns the tap
                // into a no-op instead of a crash.
                if (mOnInquireListener != null) {
                    mOnInquireListener.onDispInquire();
                }
            }
        });

        return root;
    }

}
