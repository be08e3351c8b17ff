/*
 * Runs the login screen: mail-and-password login, suid login, and external-account login through
 * Google, Facebook and LINE flows started in place, plus three buttons that hand off to
 * ExternalLoginActivity. Every login builds a MultiLoginRequest with auth type 1 (mail), 2 (suid)
 * or 3 (external id) and runs it through startApiTask with code 2. The result arrives in
 * callBackApi, which stores the user ids, records the login kind, runs one-time data checks and
 * then continues to requestUserInfoAndShelf, either directly or after an SD confirmation dialog
 * handled in onDialogClick. onCreate picks its starting path from the launching Intent's extras.
 * Provider results arrive through onActivityResult (codes 39 and 41) or the Facebook callback,
 * which pass an Intent with the same external_login extras onCreate reads to
 * startActivityForResultWith with code 1.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import app.bookshelf.MentionAdapter;

import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import app.cleanup.AesCipher;
import app.cleanup.FileUtils;
import app.cleanup.KeyProvider;

import app.data.DatabaseManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.api.access.MultiLoginApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SuidLoginApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginRequest;
import jp.co.solrodex.cmoatab.api.dto.MultiLoginResponse;
import jp.co.solrodex.cmoatab.api.dto.SuidLoginRequest;
import jp.co.solrodex.cmoatab.api.interfaces.IRequestParameter;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;


import app.ui.overlay.PopupButtons;

import app.panel.ApiRequest;

import app.preferences.AppPreferences;

import jp.co.solrodex.cmoatab.R;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import com.google.android.gms.auth.api.Auth;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;


import app.tracing.MethodTracer;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.TextNormalizer;

import androidx.work.WorkManager;

/**
 * ログイン画面Activityクラス
 * .
 *
 */
public class LoginActivity extends SlideMenuActivity
    implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
    View.OnFocusChangeListener, TextView.OnEditorActionListener,
    GoogleApiClient.OnConnectionFailedListener {

    /**
     * ユーザー入力フィールド:メールアドレス.
     */
    private AutoCompleteTextView emailField = null;

    /**
     * ユーザー入力フィールド:パスワード.
     */
    private EditText passwordField = null;

    /**
     * パスワードを表示トグルボタン.
     */
    private CheckBox showPasswordCheckBox = null;

    /**
     * Googleサインインのクライアント.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Facebookサインインのコールバック.
     */
    private CallbackManager facebookCallbackManager;

    /**
     * アプリ起動チェック終了時処理.
     *
     */
    @Override
    protected void checkDataMove() {
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");
        super.checkDataMove();
        // In docomo mode the screen keeps its own title and skips resetToolbar. If a user is
        // already logged in, the screen ends with result 5 right after the start check.
        if (getCmoaAppInstance().isDocomoMode()) {
            this.setHeaderText(R.string.title_login_docomo);
        } else {
            this.setHeaderText(R.string.title_login);
            this.resetToolbar();
        }
        // 画面遷移判断
        if (this.isLogin()) {
            this.finishWithResult(5);
        }
        AppLogger.logVerbose("onAppStartCheckEnd処理終了");
    }

    /**
     * パネル表示情報作成処理.
     * <br />
     * @return ボトムパネル制御クラス
     */
    @Override
    protected ApiRequest createPanelInfo() {
        // Arguments in order: a leading 5, an icon-type first button, no second button, and the
        // login panel title.
        return new ApiRequest(5, PopupButtons.ButtonType.TYPE_ICON, PopupButtons.ButtonType.TYPE_NONE, R.string.panel_title_login);
    }

    /**
     * API接続完了時処理.
     * <br />
     * @param cancelFlg キャンセルフラグ
     */
    @Override
    protected void finishSyncNoError(boolean cancelFlg) {
        super.finishSyncNoError(cancelFlg);
        // 画面遷移判断
        if (this.isLogin()) {
            // Unlike checkDataMove, this path also calls finish() after setting result 5, so a
            // sync that ends while logged in closes the screen.
            this.finishWithResult(5);
            this.finish();
        }
    }

    /**
     * ドメインチェック確認ダイアログ選択時処理.
     * <br />
     * @param select 選択位置
     */
    @Override
    protected void onMailDomainCheck(int select) {
        // When the selected entry is null or empty nothing happens; validateEmailInput registers
        // an empty string for its cancel choice. Picking a different domain only rewrites the
        // field, and the user must tap login again to send it.
        String domain = this.getDomainAt(select);
        String mail = this.emailField.getText().toString();
        //@からドメインが始まる
        //@以降を置き換え対象にする
        String ngDomain = mail.substring(mail.indexOf("@") + 1);
        if (domain != null && !domain.equals("")) {
            if (domain.equals(ngDomain)) {
                // 入力どおりのドメインが選択された場合はそのままログイン
                this.login(false);
            } else {
                //値を置き換える
                String newMail = mail.replace(ngDomain, domain);
                this.emailField.setText(newMail);
            }
        }
    }

    /**
     * API接続完了時コールバック.
     *
     * @param msg A Message object containing the bundle with the end point response.
     */
    @Override
    protected void callBackApi(Message msg) {
        AppLogger.logVerbose("ログイン画面ActivityApiコールバック開始");
        super.callBackApi(msg);
        // msg.obj is cast to BaseResponse. A null response skips both branches below except
        // closing the server-connect dialog.
        BaseResponse response = (BaseResponse) msg.obj;
        // 取得に成功した場合
        if (response != null && response.isSuccess()) {
            // 画面遷移判定処理
            Context appContext = this.getApplicationContext();
            AppPreferences manager = this.getSettingManager();
            // 1 continues straight to requestUserInfoAndShelf. 2 means downloaded data was cleaned
            // up and the SD confirmation dialog must be shown first.
            int retCode = 1;
            // Only a MultiLoginResponse is processed. Any other successful response falls through
            // to the final log and return, with no dialog change and no navigation.
            if (response instanceof MultiLoginResponse) {
                MultiLoginResponse mlogin = (MultiLoginResponse) response;

                // ユーザ情報をセット
                manager.setOpenId(appContext, mlogin.getOpenId());
                manager.setSuid(appContext, mlogin.getSuid());
                manager.setUserNo(appContext, mlogin.getUserNo());

                // ユーザー設定項目作成
                manager.setUserSettingTableEnabled(true);

                String userNo = this.getSettingManager().getUserNo();
                // Adjust用イベントトラッキング（ユーザーNo）
                AppUtils.trackAdjustEventWithParam("vhmcyt", "user_no", userNo);

                // プッシュ通知ステータス送信
                this.sendPushNow();

                // Crashlyticsと解析用にユーザーNoを設定
                if (AppUtils.isAnalyticsEnabled()) {
                    // When analytics is on, the number is taken again from the response and set as
                    // the Crashlytics user id and the analytics member id.
                    userNo = mlogin.getUserNo();
                    FirebaseCrashlytics.getInstance().setUserId(userNo);
                    AppUtils.setAnalyticsMemberId(appContext, userNo);
                }

                // サービスバインド処理
                this.doBindService(10);

                // 問合せ実行後のリマインダ破棄
                WorkManager.getInstance(this).cancelAllWorkByTag("cmoaInquireRemindTag");
                AppLogger.logVerbose("問合せ実行後のリマインダ破棄");

                DatabaseManager dao = DatabaseManager.getInstance();
                // The DAO is released here; the setting reads and writes below go through the same
                // singleton.
                dao.releaseDao(appContext);

                int c;
                // 取得時設定データ判定
                IRequestParameter param = response.getSendParam();
                // If the sent parameter is not a MultiLoginRequest, the login is reported with the
                // response's title and message and the flow stops. The user ids saved above stay
                // stored.
                if (!(param instanceof MultiLoginRequest)) {
                    // ダイアログが開いている場合クローズ
                    this.closeDialog(DialogType.SERVER_CONNECT);
                    String code = response.getTitle();
                    String msg1 = response.getMessage();
                    this.openDialog(2, DialogType.ERROR_MESSAGE, code, msg1, false);
                    AppLogger.logVerbose("ログイン画面ActivityApiコールバック終了");
                    return;
                }
                // 認証タイプで処理分岐
                MultiLoginRequest request = (MultiLoginRequest) param;
                int authType = request.getAuthType();
                // KEY_NEW_LOGIN_STATUS is set to 1 for mail, 2 for suid and 3 for an external id.
                // The external auth type is saved only for auth types 1 and 3. Any other auth type
                // leaves the status unchanged.
                switch (authType) {
                    case 1: // メール認証、外部ID認証
                    case 3:
                        // 外部認証タイプ保存
                        manager.setExternalLoginType(appContext, request.getExternalAuthType());
                        //メールの場合は1
                        c = 1;
                        //外部認証の場合は3
                        if (authType == 3) {
                            c = 3;
                        }
                        dao.setIntSetting(appContext, "KEY_NEW_LOGIN_STATUS", c);
                        break;
                    case 2: // suidログイン
                        dao.setIntSetting(appContext, "KEY_NEW_LOGIN_STATUS", 2);
                        break;

                    default:
                        // 未キャッチのため処理なし
                }
                try {
                    // SD保存状態の切り替え確認
                    int dataSaveChangeStatus = dao.getSDDataSaveChangeFlg2(appContext);
                    // A flag of 0 means the SD check has not run yet. If any external downloads
                    // are counted, contents of type 15 are cleaned and retCode becomes 2. The flag
                    // and the trial status are then set to 1, so this runs once.
                    if (dataSaveChangeStatus == 0) {
                        int sdDataSaveChangeStatus = dao.getDlExternalNum(appContext);
                        if (sdDataSaveChangeStatus > 0) {
                            this.cleanupContentsByType(15);
                            retCode = 2;
                        }
                        dao.setIntSetting(appContext, "KEY_SD_DATASAVE_CHANGE_FLG", 1);
                        manager.setTrialDataSaveChangeStatus(appContext, 1);
                    }

                    // データ反映状態の切り替え確認
                    int dataUpdateStatus = dao.getDataUpdateStatus2(appContext);
                    // When the update status is still 0 and titles exist, the title and recent
                    // versions are updated. The status key is written as 1 afterwards in every
                    // case.
                    if (dataUpdateStatus == 0) {
                        // データ反映状態値確認
                        int titleVersion = dao.getTitleNum(appContext);
                        if (titleVersion > 0) {
                            dao.updateTitleVersion(appContext);
                            dao.updateRecentVersion(appContext);
                        }
                    }
                    dao.setIntSetting(appContext, "KEY_DATAUPDATE_STATUS", 1);
                } catch (ExceptionBase e) {
                    AppLogger.logVerbose("ログイン画面ActivityApiコールバック時エラー");
                    AppLogger.logError(e.getErrorCode());
                } catch (Exception e) {
                    AppLogger.logVerbose("ログイン画面ActivityApiコールバック時エラー");
                    AppLogger.logError(e.toString());
                }
                FileUtils.ensureNoMedia();

                // With retCode 2, navigation is deferred to onDialogClick for
                // CONFIRM_SD_SAVEDATA_CHANGE, which makes the same requestUserInfoAndShelf(false)
                // call.
                if (retCode == 2) {
                    // SD保存先設定変更ダイアログを表示する
                    this.openDialog(2, DialogType.CONFIRM_SD_SAVEDATA_CHANGE, null, this.getString(R.string.confirm_sd_savedata_change), false);
                } else {
                    this.requestUserInfoAndShelf(false);
                }
            }
            AppLogger.logVerbose("ログイン画面ActivityApiコールバック終了");
            return;
        }
        // APIのリクエストに反してエラーがあった場合.
        // ダイアログが開いている場合クローズ
        this.closeDialog(DialogType.SERVER_CONNECT);
        // A null response only closes the server-connect dialog. A response that is not successful
        // also shows its title and message in an error dialog.
        if (response == null) {
            AppLogger.logVerbose("ログイン画面ActivityApiコールバック終了");
            return;
        }
        String code = response.getTitle();
        String msg2 = response.getMessage();
        this.openDialog(2, DialogType.ERROR_MESSAGE, code, msg2, false);
        AppLogger.logVerbose("ログイン画面ActivityApiコールバック終了");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Registered through enableAutoManage in onCreate. A failed connection is only logged and
        // no dialog is shown.
        AppLogger.logVerbose("onConnectionFailed：Google Play Services接続失敗");
        AppLogger.logVerbose("connectionResult："+connectionResult.toString());
    }


    @Override
    protected int getActivityId() {
        // Identifier of this screen, as reported to the base activity.
        return 3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Facebookログイン結果を通知
        this.facebookCallbackManager.onActivityResult(requestCode, resultCode, intent);

        AppLogger.logVerbose("onActivityResult処理開始");

        switch (requestCode) {
            // Code 41 matches the request started in startLineLogin.
            case 41: // LINEログイン
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(intent);
                switch (result.getResponseCode()) {
                    case CANCEL:
                        break;
                    case SUCCESS:
                        result.getLineCredential().getAccessToken().getTokenString();
                        // The returned result Intent itself carries the extras onward: a marker,
                        // the LINE user id, type 4 and the current time. Type 4 is the same number
                        // onCreate assigns to "LINE".
                        intent.putExtra("external_login", "external_login_no_param");
                        intent.putExtra("external_login_id", result.getLineProfile().getUserId());
                        intent.putExtra("external_login_type", 4);
                        intent.putExtra("time_stamp", System.currentTimeMillis());
                        this.startActivityForResultWith(1, intent);
                        break;
                    // Cancel and authentication-agent errors end silently. Any other response code
                    // shows the LINE error dialog.
                    case AUTHENTICATION_AGENT_ERROR:
                        break;
                    default:
                        this.openDialog(2, DialogType.COM_DIALOG_OK, this.getString(R.string.error_line_login));
                }
                break;
            case 39: // Googleサインイン
                AppLogger.logVerbose("resultCode：ACTIVITY_ID_GOOGLE_SIGN_IN");
                // アプリの再起動を回避する
                Intent mainintent = this.getIntent();
                if (mainintent != null) {
                    mainintent.putExtra("avoid_app_restart", true);
                }
                GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                // アプリのパーミッションのチェック
                if (!this.getMultiPermissions().isEmpty()) {
                    // ログイン処理を無視する
                    AppLogger.logVerbose("アプリの権限がないためログイン処理を無視する");
                    break;
                }
                boolean b = googleSignInResult.isSuccess();
                if (b) {
                    AppLogger.logVerbose("Googleサインイン成功");
                    GoogleSignInAccount account = googleSignInResult.getSignInAccount();
                    if (account != null) {
                        String id = account.getId();
                        intent.putExtra("external_login", "external_login_no_param");
                        intent.putExtra("external_login_id", id);
                        // Type 1 matches the "GOOGLE" mapping in onCreate. The Google account id
                        // is sent as the external id.
                        intent.putExtra("external_login_type", 1);
                        intent.putExtra("time_stamp", System.currentTimeMillis());
                        this.startActivityForResultWith(1, intent);
                    }
                    // Sign-out runs after any successful result, including one with no account.
                    googleSignOut();
                }
                break;
            default:
                // 特に処理はなし
        }
        AppLogger.logVerbose("onActivityResult処理終了");
    }

    /**
     * チェック状態更新処理.
     * <br />
     * @param buttonView パスワードを表示用チェックボタン圧下View
     * @param isChecked  チェック状態
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLogger.logVerbose("onCheckedChanged処理開始");

        // Both variants keep TYPE_CLASS_TEXT. Only the password variation switches between visible
        // and hidden.
        if (isChecked) {
            this.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            this.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        AppLogger.logVerbose("onCheckedChanged処理終了");
    }

    /**
     * ボタン押下時イベント.
     * <br />
     * @param v ボタン押下View
     */
    @Override
    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        AppLogger.logVerbose("onClick処理開始");
        // 処理中の場合は処理スキップ
        if (this.isAnimating() || this.isDelayed()) {
            return;
        }
        // 遅延状態設定
        this.delayNotify();
        int viewId = v.getId();
        if (viewId == R.id.login_button) {
            AppLogger.logVerbose("ログインボタンタップイベント開始");
            // tryLogin checks the network and then calls login(true), which includes the domain
            // check.
            tryLogin();

        } else if (viewId == R.id.user_auto_logSuid) {
            AppLogger.logVerbose("ドコモログインボタンタップイベント開始");
            if (!isOnline()) {
                this.showOffLineDialog();
                AppLogger.logVerbose("ドコモログインボタンタップイベント終了");
                return;
            }
            // With a user id and number already stored, only user info is refreshed. Otherwise the
            // suid login address from SuidLoginApiAccessor opens in an external viewer through
            // ACTION_VIEW.
            if (this.hasUserIdAndNo()) {
                this.requestUserInfoAndShelf(true);
            } else {
                SuidLoginRequest request = new SuidLoginRequest();
                SuidLoginApiAccessor access = new SuidLoginApiAccessor(this.getApplicationContext(), request);
                String url = access.getRequestUrl();
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.startActivity(intent2);
            }

        } else if (viewId == R.id.forget_password) {
            AppLogger.logVerbose("パスワードお問い合わせボタンタップイベント開始");
            // Copies a fixed password-reissue address to the clipboard under a title string.
            // Nothing is opened here.
            this.copyToClipboard("https://member.example/auth/reissue_pass/?site_id=1&site_cd=app_iphone", this.getString(R.string.forget_password_title));

            AppLogger.logVerbose("パスワードお問い合わせボタンタップイベント終了");

        } else if (viewId == R.id.login_create_cmoa_id) {
            AppLogger.logVerbose("お問い合わせボタンタップイベント開始");
            // Closes the screen with result 27.
            this.finishWithResult(27);
            AppLogger.logVerbose("お問い合わせボタンタップイベント終了");

        } else if ((viewId == R.id.yahoo_login) || (viewId == R.id.twitter_login) || (viewId == R.id.appleid_login)) {
            AppLogger.logVerbose("外部連携認証ボタンタップイベント開始:" + ((viewId == R.id.yahoo_login) ? "YAHOO" : (viewId == R.id.google_login) ? "GOOGLE" : (viewId == R.id.line_login) ? "LINE" : (viewId == R.id.twitter_login) ? "TWITTER" : (viewId == R.id.appleid_login) ? "APPLEID" : ""));
            if (!isOnline()) {
                this.showOffLineDialog();
                AppLogger.logVerbose("外部連携認証ボタンタップイベント終了");
                return;
            }
            // These three providers go through ExternalLoginActivity: it receives the tapped view
            // id, and this screen finishes with result 38.
            ExternalLoginActivity.setLoginType(viewId);
            this.finishWithResult(38);
            AppLogger.logVerbose("外部IDボタンタップイベント終了");

        } else if (viewId == R.id.google_login) {
            if (!isOnline()) {
                this.showOffLineDialog();
                AppLogger.logVerbose("外部連携認証ボタンタップイベント終了");
                return;
            }
            // Google and LINE run their SDK flows from this screen. Their results return through
            // onActivityResult.
            this.startGoogleSignIn();
        } else if (viewId == R.id.line_login) {
            if (!isOnline()) {
                this.showOffLineDialog();
                AppLogger.logVerbose("外部連携認証ボタンタップイベント終了");
                return;
            }
            this.startLineLogin(v);
        } else if (viewId == R.id.facebook_login) {
            AppLogger.logVerbose("外部連携認証ボタンタップイベント開始:FACEBOOK");
            //ログイン
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
            AppLogger.logVerbose("外部連携認証ボタンタップイベント終了");
        }
        AppLogger.logVerbose("onClick処理終了");
    }

    /**
     * 画面生成イベント.
     * <br />
     * <p>
     *     ・リソース生成<br />
     *     ・ビュー制御<br />
     *     ・SUID、外部認証によるログイン<br />
     * </p>
     * @param savedInstanceState インスタンス保存用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");

        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // A missing Intent is replaced by an empty one, so the extras read below never need null
        // checks.
        if (intent == null) {
            intent = new Intent();
        }

        // ドコモサービス時はドコモログインボタンを使用する
        if (this.getCmoaAppInstance().isDocomoMode()) {
            // The docomo layout adds the user_auto_logSuid button. Both layouts must contain every
            // other id used below, because the results of findViewById are used without null
            // checks.
            this.setContentView(R.layout.profile_login_by_docomo);
            this.findViewById(R.id.user_auto_logSuid).setOnClickListener(this);

        } else {
            this.setContentView(R.layout.profile_login);
        }
        // ユーザー入力フィールドにリスナー設定
        this.emailField = (AutoCompleteTextView) this.findViewById(R.id.profile_mail_address);
        this.emailField.setHintTextColor(AppUtils.getColorCompat(this, R.color.hint_text));
        // ドロップダウンを入力欄の中央に配置する
        this.emailField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Centers the dropdown under the field: a 600 px field with a 400 px dropdown
                // gives an offset of 600/2 - 400/2 = 100.
                int offset = getEmailField(LoginActivity.this).getWidth() / 2 - getEmailField(LoginActivity.this).getDropDownWidth() / 2;
                getEmailField(LoginActivity.this).setDropDownHorizontalOffset(offset);
                getEmailField(LoginActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        this.emailField.setOnEditorActionListener(this);

        // The keyboard's Next action on the mail field moves focus to the password field;
        // onEditorAction leaves that action to the system.
        this.emailField.setNextFocusForwardId(R.id.profile_password);

        this.passwordField = (EditText) this.findViewById(R.id.profile_password);
        this.passwordField.setHintTextColor(AppUtils.getColorCompat(this, R.color.hint_text));

        // パスワード表示切替チェックボックス
        this.showPasswordCheckBox = (CheckBox) this.findViewById(R.id.show_password);
        // A failure to set the toggle drawable is only logged.
        try {
            this.showPasswordCheckBox.setButtonDrawable(R.drawable.password_toggle);
        } catch (NullPointerException e) {
            AppLogger.logVerbose("onCreate処理時エラー");
            AppLogger.logDebug(e.toString());
        }
        this.passwordField.setOnEditorActionListener(this);
        this.findViewById(R.id.login_button).setOnClickListener(this);
        this.findViewById(R.id.forget_password).setOnClickListener(this);
        this.findViewById(R.id.login_create_cmoa_id).setOnClickListener(this);

        this.showPasswordCheckBox.setOnCheckedChangeListener(this);

        this.emailField.setOnFocusChangeListener(this);
        // Suggestions while typing come from the mailDomains string array.
        List<String> domains = Arrays.asList(getResources().getStringArray(R.array.mailDomains));
        MentionAdapter adapter = new MentionAdapter(this, domains);
        this.emailField.setAdapter(adapter);

        this.passwordField.setOnFocusChangeListener(this);

        this.findViewById(R.id.yahoo_login).setOnClickListener(this);
        this.findViewById(R.id.facebook_login).setOnClickListener(this);
        this.findViewById(R.id.google_login).setOnClickListener(this);
        this.findViewById(R.id.line_login).setOnClickListener(this);
        this.findViewById(R.id.twitter_login).setOnClickListener(this);
        this.findViewById(R.id.appleid_login).setOnClickListener(this);

        // This must run before any activity result arrives, because onActivityResult uses the
        // callback manager without a check.
        this.setupFacebookLogin();
        // 実質の処理開始イベントフォーカス指定
        this.findViewById(R.id.user_login).requestFocus();

        String suid = intent.getStringExtra("suid");

        String serverClientId = "https://www.googleapis.com/auth/userinfo.email";
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(serverClientId))
                .requestEmail()
                .build();
        // enableAutoManage ties the client to this activity's lifecycle and sends connection
        // failures to onConnectionFailed.
        this.googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Entry paths in order of priority: a suid extra, then an external id with a nonzero type,
        // then an encrypted external_login string, then a plain screen with no login.
        if (AppUtils.isNotBlank(suid)) {

            // time_stamp を保存
            long stamp = intent.getLongExtra("time_stamp", 0L);
            this.getSettingManager().setLongPref(
                    this.getApplicationContext(), "suid", stamp);

            // Only the suid path requests finishing. Every other path sets false.
            this.setFinishRequested(true);

            MultiLoginRequest request = new MultiLoginRequest();
            request.setAuthType(2);
            request.setSuid(suid);

            MultiLoginApiAccessor access = new MultiLoginApiAccessor(this.getApplicationContext(), request);
            // The result comes back in callBackApi, where auth type 2 stores KEY_NEW_LOGIN_STATUS
            // as 2.
            this.startApiTask(2, this.getString(R.string.serverConnectingMessage), false, access);
            AppLogger.logVerbose("onCreate処理終了");
        } else {
            String externalLoginId = intent.getStringExtra("external_login_id");
            int externalLoginType = intent.getIntExtra("external_login_type", 0);

            // Type 0 is the default when the extra is absent, so both the id and a type are
            // required here.
            if (AppUtils.isNotBlank(externalLoginId) && (externalLoginType != 0)) {
                //外部認証ログイン
                this.loginWithExternalId(externalLoginId, externalLoginType);
                this.setFinishRequested(false);
                AppLogger.logVerbose("onCreate処理終了");
            } else {
                String externalLoginTemp = intent.getStringExtra("external_login");
                if(AppUtils.isNotBlank(externalLoginTemp)) {
                    // 外部連携認証結果を復号する
                    String oauth = ExternalLoginActivity.getOauthKey() + "TdMcBu9q";
                    // The AES key is the text from ExternalLoginActivity.getOauthKey() with a
                    // fixed suffix, converted to bytes in the platform default charset. If
                    // decryption throws, the generic 1001 error dialog is shown and onCreate
                    // stops.
                    SecretKeySpec spec = new SecretKeySpec(oauth.getBytes(), "AES");
                    String extRedirectUrl = null;
                    try {
                        extRedirectUrl = AesCipher.decryptString(externalLoginTemp, spec, 0);
                    } catch (Exception e) {
                        this.setFinishRequested(false);
                        AppLogger.logVerbose("onCreate処理:例外処理");
                        ExceptionBase e2 = new ExceptionBase(1, "SV", "ETC", "1001");
                        this.openDialog(2, e2.getDialogType(), e2.getTitle(this.getApplicationContext()), e2.getLocalizedText(this.getApplicationContext()));
                        AppLogger.logVerbose("onCreate処理終了");
                        return;
                    }
                    // A decrypted text containing "errmsg=" is an error report. Everything after
                    // those 7 characters is shown, and an empty message just ends the flow.
                    if (extRedirectUrl.indexOf("errmsg=") != -1) {
                        // errorの場合表示
                        String errorMessage = extRedirectUrl.substring(extRedirectUrl.indexOf("errmsg=") + 7);
                        if (!errorMessage.isEmpty()) {
                            this.openDialog(2, DialogType.ERROR_MESSAGE, null, errorMessage, false);
                        }
                        this.setFinishRequested(false);
                        AppLogger.logVerbose("onCreate処理終了");
                        return;
                    }
                    // The text is split on '&': the first pair gives the type and the second gives
                    // the id, and the key before each '=' is not checked. For example
                    // "k=LINE&v=abc" gives type "LINE" and id "abc".
                    String[] stateSplit = extRedirectUrl.split("&");
                    String typeStr  = stateSplit[0];
                    String type = typeStr.substring(typeStr.indexOf("=")+1);
                    String idStr = stateSplit[1];
                    String id = idStr.substring(idStr.indexOf("=") + 1);
                    int externalLoginTypeTempTest = 0;
                    // Provider names map to 1 for GOOGLE, 2 for FACEBOOK, 3 for YAHOO, 4 for LINE,
                    // 5 for TWITTER and 6 for APPLE. These are the same numbers the SDK paths in
                    // this class send for Google, Facebook and LINE. Any other name stays 0.
                    if(AppUtils.isNotBlank(type) && type.equals("GOOGLE")) externalLoginTypeTempTest = 1;
                    else if(AppUtils.isNotBlank(type) && type.equals("FACEBOOK")) externalLoginTypeTempTest = 2;
                    else if(AppUtils.isNotBlank(type) && type.equals("YAHOO")) externalLoginTypeTempTest = 3;
                    else if(AppUtils.isNotBlank(type) && type.equals("LINE")) externalLoginTypeTempTest = 4;
                    else if(AppUtils.isNotBlank(type) && type.equals("TWITTER")) externalLoginTypeTempTest = 5;
                    else if(AppUtils.isNotBlank(type) && type.equals("APPLE")) externalLoginTypeTempTest = 6;
                    if(externalLoginTypeTempTest != 0 && AppUtils.isNotBlank(id)) {
                        //外部認証ログイン
                        this.loginWithExternalId(id, externalLoginTypeTempTest);
                        this.setFinishRequested(false);
                        AppLogger.logVerbose("onCreate処理終了");
                        return;
                    } else {
                        // The log records which check failed before the generic 1001 error dialog
                        // is shown.
                        if(externalLoginTypeTempTest == 0) AppLogger.logVerbose("外部連携認証リクエストパラメータ不正:認証タイプ："+type);
                        if(!AppUtils.isNotBlank(id)) AppLogger.logVerbose("外部連携認証リクエストパラメータ不正:id設定なし");
                        // 例外
                        AppLogger.logVerbose("onCreate処理:例外処理");
                        ExceptionBase e = new ExceptionBase(1, "SV", "ETC", "1001");
                        this.openDialog(2, e.getDialogType(), e.getTitle(this.getApplicationContext()), e.getLocalizedText(this.getApplicationContext()));
                        this.setFinishRequested(false);
                        AppLogger.logVerbose("onCreate処理終了");
                        return;
                    }
                } else {
                    //認証なし
                    AppLogger.logVerbose("onCreate処理終了");
                    // Without any login extras the screen simply shows the form.
                    this.setFinishRequested(false);
                }
            }
        }
    }

    /**
     * ログイン実行処理.
     *
     * @param compareDomain ドメインチェックを行うかどうか
     */
    private void login(boolean compareDomain) {
        try {
            // With a user id and number already stored, the form is skipped and only user info and
            // shelf are refreshed.
            if (this.hasUserIdAndNo()) {
                this.requestUserInfoAndShelf(true);
            } else {
                String email = this.emailField.getText().toString();
                String password = this.passwordField.getText().toString();

                // The mail is checked before the password, so when both are empty only the mail
                // error is shown.
                if (TextUtils.isEmpty(email)) {
                    String code = this.getString(R.string.mailEmptyError);
                    this.openDialog(2, DialogType.VALIDATION_ERROR, code);
                    AppLogger.logVerbose("ログインボタンタップイベント終了");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    String code = this.getString(R.string.error_password_empty);
                    this.openDialog(2, DialogType.VALIDATION_ERROR, code);
                    AppLogger.logVerbose("ログインボタンタップイベント終了");
                    return;
                }

                // tryLogin passes true. onMailDomainCheck passes false after the user keeps the
                // typed domain, so the suggestion dialog is not shown a second time.
                if (compareDomain && !this.validateEmailInput(email)) {
                    AppLogger.logVerbose("ログインボタンタップイベント終了");
                    return;
                }

                // The field is read again because validateEmailInput may have replaced its text
                // with the normalized address. The request therefore sends the normalized text,
                // not the earlier email value.
                String mailaddress = this.emailField.getText().toString();
                // カーソルがメールアドレスまたはパスワードにいた場合ソフトキーボードを閉じる
                if (this.emailField.isFocused()) {
                    AppUtils.toggleSoftInput(this.getApplicationContext(), this.emailField, false);
                } else if (this.passwordField.isFocused()) {
                    AppUtils.toggleSoftInput(this.getApplicationContext(), this.passwordField, false);
                }

                MultiLoginRequest request = new MultiLoginRequest();
                request.setAuthType(1);
                request.setMailaddress(mailaddress);
                request.setPassword(password);

                MultiLoginApiAccessor access = new MultiLoginApiAccessor(this.getApplicationContext(), request);
                this.startApiTask(2, this.getString(R.string.serverConnectingMessage), false, access);
            }
        } catch (ExceptionBase e) {
            AppLogger.logVerbose("ログインボタンタップイベント時エラー");
            AppLogger.logError(e.getErrorCode());
            this.openDialog(2, e.getDialogType(), e.getTitle(this.getApplicationContext()), e.getLocalizedText(this.getApplicationContext()));
        }
    }

    /**
     * ドメイン入力チェック処理.
     *
     * @param domain 入力されたメールアドレス
     * @return true：正常処理 false：ドメイン訂正処理
     */
    private boolean validateEmailInput(String domain) {
        //何も入力されていない場合
        if (TextUtils.isEmpty(domain)) {
            String message = this.getString(R.string.mailEmptyError);
            this.openDialog(2, DialogType.VALIDATION_ERROR, message);
            return false;
        }

        //入力されたドメインを正規化して設定
        this.clearUrlList();
        // The normalized address is written back to the field and used for every check below.
        String cleanDomain = TextNormalizer.normalize(domain);
        this.emailField.setText(cleanDomain);
        //@からドメインが始まる
        //@以降を置き換え対象にする
        String ngDomain = cleanDomain.substring(cleanDomain.indexOf("@") + 1);
        // A non-empty result means the typed domain has suggested alternatives, and the user must
        // choose before login continues.
        ArrayList<String> groupDomains = this.getGroupItems(ngDomain);
        //グルーピングされたドメイン
        if (groupDomains != null && groupDomains.size() > 0) {
            String message = this.getString(R.string.mailDomainCheckMessage);
            //整形対象のドメインを登録
            message = message.replace("[domain]", ngDomain);
            message = message.replace("[mail]", cleanDomain);
            ArrayList<String> checkArrays = new ArrayList<>();
            String checkArray;
            // The choices and the registered domains grow in step. For suggestions x and y with
            // typed domain z, the choices are x, y, keep, cancel and the entries are x, y, z, "".
            // Keep passes z, which equals the typed domain, so onMailDomainCheck logs in; cancel
            // passes "" and does nothing.
            for (int i = 0; i < groupDomains.size(); i++) {
                checkArray = this.getString(R.string.mailDomainSuggestion);
                checkArray = checkArray.replace("[domain]", groupDomains.get(i));
                checkArrays.add(checkArray);
                this.addUrl(groupDomains.get(i));
            }
            checkArray = this.getString(R.string.mailDomainKeep);
            checkArrays.add(checkArray);
            //ngDomainをURLに追加
            this.addUrl(ngDomain);
            checkArray = this.getString(R.string.cancel);
            checkArrays.add(checkArray);
            this.addUrl("");

            // Request code 21, and false stops login. The selection later arrives in
            // onMailDomainCheck.
            this.openSelectDialog(21, DialogType.MAIL_DOMAIN_CHECK, message, checkArrays.toArray(new String[checkArrays.size()]), false);

            return false;
        }

        //Emailとして不正な場合
        if (!AppUtils.isValidEmail(cleanDomain)) {
            String message = this.getString(R.string.mailInvalidError);
            this.openDialog(2, DialogType.VALIDATION_ERROR, message);
            return false;
        }

        return true;
    }

    private void loginIfFieldsFilled() {
        String email = this.emailField.getText().toString();
        String pass = this.passwordField.getText().toString();

        // If either field is empty, the Done key does nothing and no dialog is shown.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
            this.tryLogin();
        }
    }

    private void tryLogin() {
        // オンライン状態確認
        if (!this.isOnline()) {
            this.showOffLineDialog();
            AppLogger.logVerbose("ログインボタンタップイベント時エラー");
            return;
        }

        this.login(true);
    }

    private void startGoogleSignIn() {
        AppLogger.logVerbose("googleサインイン開始");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(this.googleApiClient);
        // Code 39 is handled by the Google branch of onActivityResult.
        this.startActivityForResult(signInIntent, 39);
    }

    private void googleSignOut() {
        AppLogger.logVerbose("googleサインアウト開始");
        // The sign-out result is only logged.
        Auth.GoogleSignInApi.signOut(this.googleApiClient).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result status) {
                onGoogleSignOutResult((Status) status);
            }

            public void onGoogleSignOutResult(Status status) {
                AppLogger.logVerbose("googleサインアウト成功：" + status.isSuccess());
            }
        });
    }

    private void startLineLogin(View v) {
        // A fresh random UUID is used as the nonce for each attempt.
        String string = UUID.randomUUID().toString();
        // LINEログインのチャネルID
        final String channelId = "YOUR_LINE_CHANNEL_ID";

        try {
            // Line ログインの認可を要求
            AppLogger.logVerbose("Lineサインイン開始");
            // Requests the profile, OpenID Connect and email scopes. The result returns under code
            // 41.
            Intent loginIntent = LineLoginApi.getLoginIntent(this.getApplicationContext(), channelId,
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(com.linecorp.linesdk.Scope.PROFILE, com.linecorp.linesdk.Scope.OPENID_CONNECT, com.linecorp.linesdk.Scope.EMAIL))
                            .nonce(string)
                            .build());
            this.startActivityForResult(loginIntent, 41);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupFacebookLogin() {
        AppLogger.logVerbose("Facebookログインコールバック登録");
        this.facebookCallbackManager = CallbackManager.Factory.create();
        // The callback is registered on the shared LoginManager instance.
        LoginManager.getInstance().registerCallback(this.facebookCallbackManager, new FacebookCallback() {

            @Override
            public void onSuccess(Object loginResult) {
                onFacebookLoginSuccess((LoginResult) loginResult);
            }

            @Override
            public void onCancel() {
                AppLogger.logVerbose("Facebookサインイン キャンセル");
                // A cancelled login sets RESULT_CANCELED. Errors below are only logged.
                setResult(RESULT_CANCELED);
            }

            @Override
            public void onError(FacebookException exception) {
                AppLogger.logVerbose("Facebookサインイン エラー => " + exception.getMessage());
            }

            public void onFacebookLoginSuccess(LoginResult loginResult) {
                AppLogger.logVerbose("Facebookサインイン成功");
                //パーミッションのチェック
                if (!getMultiPermissions().isEmpty()) {
                    // ログイン処理を無視する
                    AppLogger.logVerbose("アプリの権限がないためログイン処理を無視する");
                } else {
                    AppLogger.logVerbose("Facebookサインイン完了");
                    Intent intent = new Intent();
                    // A new Intent, limited to this app's package, carries the Facebook user id
                    // with type 2, which matches the "FACEBOOK" mapping in onCreate. The Facebook
                    // session is logged out after the hand-off.
                    intent.setPackage(getApplicationContext().getPackageName());
                    intent.putExtra("external_login", "external_login_no_param");
                    intent.putExtra("external_login_id", loginResult.getAccessToken().getUserId());
                    intent.putExtra("external_login_type", 2);
                    intent.putExtra("time_stamp", System.currentTimeMillis());
                    startActivityForResultWith(1, intent);
                    LoginManager.getInstance().logOut();
                }

                // RESULT_OK is set even when the permission check dropped the login.
                setResult(RESULT_OK);
            }
        });

    }

    // 外部認証の認証ID利用のログイン処理
    private void loginWithExternalId(String externalloginid, int loginmethod) {
        // Auth type 3 carries the provider number as a decimal string, for example "4" for LINE,
        // along with the user id.
        MultiLoginRequest request = new MultiLoginRequest();
        String userid = externalloginid;
        request.setAuthType(3);
        request.setExternalAuthType(String.valueOf(loginmethod));
        request.setExternalUserId(userid);
        try {
            // ユーザーIDのHMAC-SHA256署名を設定
            String key = KeyProvider.getKeyString();
            // The sign is the lowercase or uppercase hex, as given by toHexString, of the
            // HMAC-SHA256 of the id bytes, keyed by the KeyProvider string. Both use the platform
            // default charset.
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keyspec);
            request.setSign(AppUtils.toHexString(mac.doFinal(userid.getBytes())));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // The response comes back in callBackApi, which stores KEY_NEW_LOGIN_STATUS as 3 and saves
        // the external auth type.
        MultiLoginApiAccessor access = new MultiLoginApiAccessor(this.getApplicationContext(), request);
        this.startApiTask(2, this.getString(R.string.serverConnectingMessage), false, access);
    }

    /**
     * {@inheritDoc}.
     * <p>
     * フォーカス進退入力処理.
     * </p>
     * <br />
     * @param v        フォーカスイベント発生ビュー
     * @param hasFocus 入力フォーカス状態
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AppLogger.logVerbose("onFocusChange処理開始");
        String hintMessage;
        // The cast holds because only the mail and password fields register this listener. Other
        // ids return before the view is used.
        EditText view = (EditText) v;

        if (v.getId() == R.id.profile_mail_address) {
            hintMessage = this.getString(R.string.hint_mail_address);
        } else if (v.getId() == R.id.profile_password) {
            hintMessage = this.getString(R.string.hint_password);
        } else {
            AppLogger.logVerbose("onFocusChange処理終了");
            return;
        }

        // The hint is hidden while a field has focus. On leaving, it returns only if the field is
        // still empty, so typed text never sits next to a hint.
        if (hasFocus) {
            // Hint blank
            view.setHint("");
        } else {
            // Hint show
            // ユーザーが未入力の場合のみヒントを表示
            int length = view.getText().toString().length();
            if (length == 0) {
                view.setHint(hintMessage);
            }
        }
        AppLogger.logVerbose("onFocusChange処理終了");
    }

    /**
     * {@inheritDoc}.
     * ログイン実行処理.
     * <br />
     * @param v     実行処理ビュー
     * @param actionId EditTextのEditor種別
     * @param event    キー入力イベント
     *
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // メールアドレス欄の「次へ」は標準処理に任せる
        if ((actionId == EditorInfo.IME_ACTION_NEXT) && (v == this.emailField)) {
            // Returning false lets the system move focus to the password field set as the next
            // focus.
            return false;
        }

        // Done starts login only when both fields are filled. Every other action is consumed with
        // true and does nothing.
        if (actionId == EditorInfo.IME_ACTION_DONE) { // Done入力時
            if (v == null) {
                return true;
            }
            this.loginIfFieldsFilled();
        }

        return true;
    }

    /**
     *{@inheritDoc}.
     *
     * アクティビティリスナー開始処理.
     * <br />
     */
    @Override
    protected void onPostResume() {
        AppLogger.logVerbose("onPostResume処理開始");
        super.onPostResume();
        Context appContext = this.getApplicationContext();
        // Each resume saves whether notifications are currently enabled, so a change made in
        // system settings while away is recorded.
        saveNotificationSetting(appContext, toNotificationStatus(NotificationManagerCompat.from(appContext).areNotificationsEnabled()));
        AppLogger.logVerbose("onPostResume処理終了");
    }

    /**
     * 共通ダイアログ OK ボタン選択時処理.
     *
     * <br />
     *
     * @param type           設定ダイアログタイプ
     * @param buttonWhichSel ダイアログボタン選択値
     */
    @Override
    protected void onDialogClick(DialogType type, int buttonWhichSel) {
        super.onDialogClick(type, buttonWhichSel);
        switch (type) {
            // Any button on the SD confirmation dialog resumes the login flow that callBackApi
            // deferred when retCode was 2.
            case CONFIRM_SD_SAVEDATA_CHANGE:
                // SD保存先設定変更ダイアログ。
                AppLogger.logVerbose("SD保存先変更確認Dialog処理開始");
                this.requestUserInfoAndShelf(false);
                AppLogger.logVerbose("SD保存先変更確認Dialog処理終了");
                break;
            default:
            // 未キャッチ
        }
    }

    /**
     * 画面表示イベント.
     * <br />
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logVerbose("onResume開始");

        // Logs a screen view under the login screen name on every resume.
        AppUtils.logScreenView(this.getApplicationContext(), AppUtils.ScreenName.login.name());

        AppLogger.logVerbose("onResume終了");
    }

    /**
     * Lets the anonymous layout listener in onCreate reach the mail field.
     */
    static AutoCompleteTextView getEmailField(LoginActivity _this) {
        return _this.emailField;
    }


}
