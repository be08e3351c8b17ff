/*
 * Shows the bundled software license text on a settings screen. onCreateView inflates the layout,
 * hides its header in single-pane mode and keeps the TextView. onActivityCreated runs after it,
 * reads the asset named by FILE_NAME and puts the text into that view, so the view must already
 * exist before the read. The fragment makes no server calls, so callBackApi does nothing.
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
 * ライセンスファイル読み込みActivity向けFragment定義です。
 *****************************************************************************/
public class SettingLicenseFragment extends BaseFragment {

    /** ライセンスファイルパス */
    public static final String FILE_NAME = "softwarelicense.txt";

    /* 変数 */
    /** ライセンスTextフィールド */
    private TextView mLicenseText = null;

    /***************************************************************************
     * コンストラクタ
     **************************************************************************/
    public SettingLicenseFragment() {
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
     * @param savedInstanceState nullでない場合、フラグメントは私たちの最後から再構築されている
     *            前に保存された状態
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts as null so that, when the read fails, setText below gets null, which a TextView
        // shows as empty text; the screen stays up behind the error dialog.
        SpannableStringBuilder text = null;
        try {
            text = FileUtils.readAssetText(getContext(), FILE_NAME);
        } catch (ExceptionBase e) {
            // On a read failure the error code is logged, and the exception itself supplies the
            // dialog type, title and message for the error dialog.
            AppLogger.logError(e.getErrorCode());
            openDialog(2, e.getDialogType(),
                    e.getTitle(getContext()), e.getLocalizedText(getContext()), false);
        }
        mLicenseText.setText(text);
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

        final View root = inflater.inflate(
                R.layout.fragment_setting_license,
                container, false);

        // In single-pane mode the header is made INVISIBLE rather than GONE, so it still takes up
        // its space in the layout.
        if (getAppication().isSinglePane()) {
            final View view = root.findViewById(R.id.setting_license_header);
            view.setVisibility(View.INVISIBLE);
        }

        // Kept in a field because the text is only set later, in onActivityCreated.
        mLicenseText = (TextView) root.findViewById(R.id.license_text);

        return root;
    }
}
