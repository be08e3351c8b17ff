/*
 * Shows the privacy policy text bundled as an app asset. onCreateView inflates the screen, hides
 * its header when the app runs single-pane and keeps a reference to the text view.
 * onActivityCreated runs afterwards, reads the asset FILE_NAME into that view and shows an error
 * dialog if the read throws. No server calls are made, so callBackApi is empty.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppLogger;

import app.cleanup.FileUtils;

import jp.co.solrodex.cmoatab.R;

import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

/******************************************************************************
 * プライバシーポリシー文書読み込みFragment定義です。
 *****************************************************************************/
public class SettingPrivacyFragment extends BaseFragment {
    /** プライバシーポリシーパス */
    public static final String FILE_NAME = "privacypolicy.txt";

    /* 変数 */
    /** プライバシーポリシーTextView */
    private TextView mPrivacyText = null;

    /***************************************************************************
     * コンストラクタ
     **************************************************************************/
    public SettingPrivacyFragment() {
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
     * フラグメントのサポートが、アクティビティのonCreate（Bundle）メソッドが終了した後に呼び出されます。
     * 
     * @param savedInstanceState nullでない場合、フラグメントは、以前に保存されたから再構築されている
     *            状態。
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Left null on a failed read; TextView.setText treats null as empty, so the view is just
        // blank behind the error dialog.
        SpannableStringBuilder text = null;
        try {
            text = FileUtils.readAssetText(getContext(),
                    FILE_NAME);
        } catch (final ExceptionBase e) {
            // On failure the error code goes to the log, and the dialog's type, title and
            // localized message all come from the exception itself.
            AppLogger.logError(e.getErrorCode());
            openDialog(2,
                    e.getDialogType(),
                    e.getTitle(getContext()),
                    e.getLocalizedText(getContext()), false);
        }
        // Relies on mPrivacyText having been set in onCreateView, which the fragment lifecycle
        // runs before onActivityCreated.
        mPrivacyText.setText(text);
    }

    /**
     * このフラグメントのユーザーインターフェイスを作成するためにコールバックされます。
     * 
     * @param inflater レイアウトを展開する、サブレイアウトに接続フラグメントをインフレートする。
     * @param container ビューの親ビュー、インフレートされています。 
     *            レイアウトパラメータを作成するのに使用される。 
     *            ビューを作成するが、フラグメントに添付されないことに注意してください。
     * @param savedInstanceState nullでない場合、フラグメントは以前に保存されたから再構築されている 
     *            状態。
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // attachToRoot is false; the framework adds the returned view to container, which is
        // passed only for the layout root's parameters.
        final View root = inflater.inflate(
                R.layout.fragment_setting_privacy,
                container, false);

        // In single-pane mode INVISIBLE hides the header but, unlike GONE, keeps its space in the
        // layout.
        if (getAppication().isSinglePane()) {
            final View view = root.findViewById(R.id.setting_privacy_header);
            view.setVisibility(View.INVISIBLE);
        }

        // Stored in a field because the text only arrives later, in onActivityCreated.
        mPrivacyText = (TextView) root.findViewById(R.id.privacy_text);

        return root;
    }

}
