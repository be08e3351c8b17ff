/*
 * Runs a three-step contact form: step 0 takes a mail address, a category and a body, step 1 shows
 * them for confirmation, and step 2 is the done screen. showStep switches the panels and keeps
 * screenStep in step so onBackPressed can act on it. Taps land in onClick. The confirm tap
 * validates the fields, may stop at a domain-suggestion dialog answered in onMailDomainCheck, and
 * then shows step 1. The send tap runs StorageCheckTask to measure shelf data sizes off the UI
 * thread. For logged-in users it then uploads a zipped log as request 30 before the inquiry goes
 * as request 21, and callBackApi handles both answers.
 */
package jp.co.solrodex.cmoatab.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Data;

import app.bookshelf.MentionAdapter;

import app.cleanup.AesCipher;
import app.cleanup.FileUtils;
import app.cleanup.StoragePaths;

import app.data.DatabaseManager;

import app.ui.overlay.PopupButtons;

import app.panel.ApiRequest;

import jp.co.solrodex.cmoatab.R;

import app.tracing.MethodTracer;

import app.util.AppLogger;
import app.util.AppUtils;
import util.ScreenTracker;
import app.util.TextNormalizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.api.access.SetInquiryApiAccessor;
import jp.co.solrodex.cmoatab.api.access.SubmitErrorLogApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.SetInquiryRequest;
import jp.co.solrodex.cmoatab.api.dto.SubmitErrorLogRequest;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.util.RemindNotification;

/**
 * The activity is itself the click listener for every button registered in onCreate, so onClick
 * dispatches on the tapped view id.
 */
public class SettingInquireActivity extends SlideMenuActivity implements
        View.OnClickListener {
    /**
     * Delay handed to enqueueDelayedWork when an inquiry sent in remind mode succeeds, so
     * RemindNotification runs after it.
     */
    private final int remindInterval = 300;
    // データ送信タスク変数
    private StorageCheckTask sendTask = null;
    // 編集用の項目
    private AutoCompleteTextView mailAddressInput = null;
    private EditText inquiryBodyInput = null;
    /**
     * Shows the chosen category text; validateCategory compares it with the prompt string, and
     * validateAndProceed copies it into subjectView before validating.
     */
    private TextView categoryView = null;
    /**
     * Holds the category text that is sent as the first line of the inquiry and counted in the
     * body length limit.
     */
    private TextView subjectView = null;
    // 表示用の項目
    private String userNo = null;
    private String mailAddress = null;
    /**
     * Storage label sent with both requests, chosen from the saved setting: 0 gives the internal
     * label and any other value gives the SD label.
     */
    private String dataStorage = null;
    /**
     * Shelf sizes measured by StorageCheckTask. dataVolExt becomes -999 when the external storage
     * is not mounted, while dataVolIn keeps its previous value, 0 at first, when the internal one
     * is not.
     */
    private long dataVolIn = 0;
    private long dataVolExt = 0;
    /**
     * Path of the log zip made by submitErrorLog; it is deleted after the log request answers or
     * when that submit fails.
     */
    private String logFilePath = null;
    private String inquiryBody = null;
    private int stateCode = 0;
    /**
     * Set by readFromIntent. Remind mode hides the body input, locks the category and schedules a
     * reminder after a successful send.
     */
    private boolean isFromRemind = false;
    // 入力チェックエラーメッセージ
    private String mailError = null;
    private String bodyError = null;
    private String categoryError = null;
    /**
     * Step currently shown (0 input, 1 confirm, 2 done); onBackPressed branches on it.
     */
    private int screenStep = 0;
    /**
     * True while StorageCheckTask runs, from its onPreExecute to its onPostExecute, so repeat send
     * taps return early.
     */
    private boolean isSending = false;
    // カテゴリの選択肢
    private AlertDialog categoryDialog = null;
    private ArrayAdapter categoryAdapter = null;
    /**
     * Index of the last chosen category. It is -1 at start, so the single-choice dialog opens with
     * nothing checked, and later it reopens with the previous pick checked.
     */
    private int selectedCategory = -1;
    /**
     * Stores the picked index so the next dialog preselects it, writes that item's text into
     * categoryView and closes the dialog.
     */
    private DialogInterface.OnClickListener categoryClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            selectedCategory = which;
            categoryView.setText((String) categoryAdapter.getItem(which));
            categoryDialog.dismiss();
        }
    };

    /**
     * Step 0 shows the input panel and step 1 the confirm panel. Step 2 hides both and shows one
     * of two send panels: remindSendPanel in remind mode, otherwise sendPanel, and it relabels
     * that panel's back button for free mode. Any other value changes nothing.
     */
    private void updateSendLayout(int step) {
        switch (step) {
            case 0:
                // 編集領域を表示
                findViewById(R.id.inputPanel).setVisibility(View.VISIBLE);
                findViewById(R.id.confirmPanel).setVisibility(View.GONE);
                // 送信ボタン非表示
                findViewById(R.id.sendPanel).setVisibility(View.GONE);
                findViewById(R.id.remindSendPanel).setVisibility(View.GONE);
                break;
            case 1:
                // 確認領域を表示
                findViewById(R.id.inputPanel).setVisibility(View.GONE);
                findViewById(R.id.confirmPanel).setVisibility(View.VISIBLE);
                // 送信ボタン非表示
                findViewById(R.id.sendPanel).setVisibility(View.GONE);
                findViewById(R.id.remindSendPanel).setVisibility(View.GONE);
                break;
            case 2:
                // 編集領域を非表示
                findViewById(R.id.inputPanel).setVisibility(View.GONE);
                findViewById(R.id.confirmPanel).setVisibility(View.GONE);
                // 送信ボタン
                if (isFromRemind) {
                    // リマインダー起動の送信ボタン
                    findViewById(R.id.sendPanel).setVisibility(View.GONE);
                    findViewById(R.id.remindSendPanel).setVisibility(View.VISIBLE);
                    updateSendButton((Button) findViewById(R.id.remindBackButton));
                } else {
                    // 問合わせ入力メニューで起動の送信ボタン
                    findViewById(R.id.sendPanel).setVisibility(View.VISIBLE);
                    findViewById(R.id.remindSendPanel).setVisibility(View.GONE);
                    updateSendButton((Button) findViewById(R.id.backButton));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Step 0 shows the first label with both action rows. Step 1 shows the second label, the
     * connector and only the send row. Step 2 shows the third label, the connector and only the
     * common row.
     */
    private void updateConfirmLayout(int step) {
        switch (step) {
            case 0:
                findViewById(R.id.stepFirstLabel).setVisibility(View.VISIBLE);
                findViewById(R.id.stepSecondLabel).setVisibility(View.GONE);
                findViewById(R.id.stepThirdLabel).setVisibility(View.GONE);
                findViewById(R.id.stepConnector).setVisibility(View.GONE);
                findViewById(R.id.commonActionRow).setVisibility(View.VISIBLE);
                findViewById(R.id.sendActionRow).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.stepFirstLabel).setVisibility(View.GONE);
                findViewById(R.id.stepSecondLabel).setVisibility(View.VISIBLE);
                findViewById(R.id.stepThirdLabel).setVisibility(View.GONE);
                findViewById(R.id.stepConnector).setVisibility(View.VISIBLE);
                findViewById(R.id.commonActionRow).setVisibility(View.GONE);
                findViewById(R.id.sendActionRow).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.stepFirstLabel).setVisibility(View.GONE);
                findViewById(R.id.stepSecondLabel).setVisibility(View.GONE);
                findViewById(R.id.stepThirdLabel).setVisibility(View.VISIBLE);
                findViewById(R.id.stepConnector).setVisibility(View.VISIBLE);
                findViewById(R.id.commonActionRow).setVisibility(View.VISIBLE);
                findViewById(R.id.sendActionRow).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets screenStep and both layouts for the given step and logs a screen view for each. Step 0
     * writes the saved mailAddress back into the field, so going back from confirm keeps the typed
     * address. Step 1 fills the confirm views. Step 2 also sends a completion event, with the user
     * number only when the user is logged in.
     */
    private void showStep(int step) {
        switch (step) {
            case 0:
                screenStep = 0;
                mailAddressInput.setText(mailAddress);
                // 会員IDを表示
                bindStorageRow(R.id.userNoLabelTop, R.id.userNoValueTop);
                // カテゴリ欄を設定
                setupCategoryView();
                updateConfirmLayout(screenStep);
                updateSendLayout(screenStep);
                updateBackButton();
                AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.contact_us.name());
                break;
            case 1:
                screenStep = 1;
                ((TextView) findViewById(R.id.confirmMailView)).setText(mailAddress);
                bindStorageRow(R.id.userNoLabel, R.id.userNoValue);
                updateConfirmFields();
                updateConfirmLayout(screenStep);
                updateSendLayout(screenStep);
                showTextTitle();
                AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.contact_us_confirme.name());
                break;
            case 2:
                screenStep = 2;
                updateConfirmLayout(2);
                updateSendLayout(screenStep);
                clearToolbarType();
                if (isLogin()) {
                    AppUtils.trackAdjustEventWithParam("YOUR_CONTACT_DONE_EVENT_TOKEN", "user_no", getSettingManager().getUserNo());
                } else {
                    AppUtils.trackAdjustEvent("YOUR_GUEST_CONTACT_DONE_EVENT_TOKEN");
                }
                AppUtils.logScreenView(getApplicationContext(), AppUtils.ScreenName.contact_us_done.name());
                break;
            default:
                break;
        }
    }

    /**
     * Leaves bodyError null when the body passes. The length is checked on the text as it is sent,
     * category plus a newline plus body. A 10-character subject with a 790-character body gives
     * 801 > 800 and fails; a 789-character body gives exactly 800 and passes. Under the limit, any
     * category other than the guest one also rejects a body that is empty, or equals the template,
     * once full-width spaces, spaces and newlines are stripped from both.
     */
    private void validateBody() {
        bodyError = null;
        String category = categoryView.getText().toString();
        String body = getString(R.string.inquiryBodyTemplate).replaceAll("　| |\n", "");
        String userBody = inquiryBody.replaceAll("　| |\n", "");
        if (inquiryBody.length() + subjectView.length() + 1 > 800) {
            bodyError = getString(R.string.bodyTooLongError);
        } else if (!category.equals(getString(R.string.guestCategory))) {
            // Only non-guest categories reach this check, so a form preset to the guest category
            // can go on with no body.
            if (userBody.equals(body) || TextUtils.isEmpty(userBody)) {
                bodyError = getString(R.string.bodyEmptyError);
            }
        }
    }

    /**
     * Reports an error while categoryView still shows the prompt set in onCreate, that is, when no
     * category has been picked.
     */
    private void validateCategory() {
        categoryError = null;
        String categoryDefaultValue = getString(R.string.categoryPrompt);
        if (categoryView.getText().equals(categoryDefaultValue)) {
            categoryError = getString(R.string.categoryNotSelectedError);
        }
    }

    /**
     * Returns true only when there are no domain suggestions for the typed address and it passes
     * isValidEmail; otherwise it opens a dialog and returns false. The address is normalized first
     * and written back into the field.
     */
    private boolean checkMailDomain() {
        // Each addUrl entry below lines up with one button text, so the dialog's answer index maps
        // back to an entry through getDomainAt in onMailDomainCheck.
        clearUrlList();
        // エラーがなかった場合、表示用(詳細)に設定
        mailAddress = TextNormalizer.normalize(mailAddress);
        mailAddressInput.setText(mailAddress);
        String topDomain = mailAddress.substring(mailAddress.indexOf("@") + 1);
        ArrayList<String> items = (ArrayList<String>) getGroupItems(topDomain);
        if (items != null && items.size() > 0) {
            String messageText = getString(R.string.mailDomainCheckMessage).replace(
                    "[domain]", topDomain);
            messageText = messageText.replace("[mail]", mailAddress);
            // With two suggestions the buttons are: indexes 0 and 1 for the suggestions, 2 to keep
            // the typed domain (stored as topDomain), and 3 to cancel (stored as an empty string).
            ArrayList<String> buttonTexts = new ArrayList<String>();
            for (int i = 0; i < items.size(); i++) {
                buttonTexts.add(getString(R.string.mailDomainSuggestion).replace("[domain]", items.get(i)));
                addUrl(items.get(i));
            }
            buttonTexts.add(getString(R.string.mailDomainKeep));
            addUrl(topDomain);
            buttonTexts.add(getString(R.string.cancel));
            addUrl("");
            openSelectDialog(21, DialogType.MAIL_DOMAIN_CHECK, messageText,
                    buttonTexts.toArray(new String[buttonTexts.size()]), false);
            return false;
        } else {
            // 入力チェック、リスト入力が無い場合のみ以降の処理継続
            if (!AppUtils.isValidEmail(mailAddress)) {
                String errorText = getString(R.string.mailInvalidError);
                openDialog(2, DialogType.VALIDATION_ERROR, errorText);
                return false;
            }
            return true;
        }
    }

    /**
     * Reads the fields, checks the mail, body and category, and on success moves to step 1. When
     * isByButton is true the domain check runs and may stop here to show its dialog.
     * onMailDomainCheck passes false once the user keeps the typed domain, so the dialog is not
     * shown a second time.
     */
    private void validateAndProceed(boolean isByButton) {
        // 表示用項目取得
        mailAddress = mailAddressInput.getText().toString();
        inquiryBody = inquiryBodyInput.getText().toString();
        // This must run before validateBody, which counts subjectView's length.
        subjectView.setText(categoryView.getText().toString());
        // エラー初期化
        mailError = null;
        // 必須チェック メールアドレス
        if (TextUtils.isEmpty(mailAddress)) {
            mailError = getString(R.string.mailEmptyError);
        }
        // 問い合わせ本文の必須チェック
        validateBody();
        // カテゴリの必須チェック
        validateCategory();
        if (TextUtils.isEmpty(mailError) && TextUtils.isEmpty(bodyError) && TextUtils.isEmpty(categoryError)) {
            // 入力チェック、リスト入力が無い場合のみ以降の処理継続

            if (isByButton && !checkMailDomain()) {
                AppLogger.logVerbose("入力を確認するボタンタップイベント処理終了");
                return;
            }

            // The soft keyboard is closed only when one of the two inputs has focus.
            if (mailAddressInput.isFocused() || inquiryBodyInput.isFocused()) {
                // キーボードが開いている場合、閉じる
                AppUtils.toggleSoftInput(getApplicationContext(), inquiryBodyInput, false);
            }
            // チェック完了
            showStep(1);
        } else {
            // 最初に発生したエラーを表示
            String errorMessage = "";
            // Only the first error is shown, in the order mail, body, category.
            if (!TextUtils.isEmpty(mailError)) {
                errorMessage = mailError;
            } else if (!TextUtils.isEmpty(bodyError)) {
                errorMessage = bodyError;
            } else {
                errorMessage = categoryError;
            }
            // エラーダイアログ表示
            openDialog(2, DialogType.VALIDATION_ERROR, errorMessage);
            AppLogger.logVerbose("入力を確認するボタンタップイベント処理終了");
            mailError = null;
        }
    }

    /**
     * Removes the zip at logFilePath only if it exists.
     */
    private void deleteLogFile() {
        File file = new File(logFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private boolean isRemindMode() {
        return isFromRemind;
    }

    /**
     * The screen moves to the done step right after the request is queued, without waiting for the
     * API answer, and only when the address is non-empty and, outside the remind mode (which hides
     * the body), so is the body.
     */
    private void sendInquiry() {
        submitInquiry();
        if (!TextUtils.isEmpty(mailAddress) && (!TextUtils.isEmpty(inquiryBody) || isFromRemind)) {
            showStep(2);
        }
    }

    /**
     * Builds the inquiry request from the current values and starts it as request 21 with a
     * sending message; the answer arrives in callBackApi. If reading the save setting throws,
     * errorHandler runs, saveType stays 0 and the internal label is sent.
     */
    private void submitInquiry() {
        int saveType = 0;
        try {
            saveType = DatabaseManager.getInstance().getSettingDataSave2(
                    getApplicationContext());
        } catch (ExceptionBase e) {
            errorHandler.execute(DatabaseManager.Task.TaskMode.query);
        }
        if (saveType == 0) {
            dataStorage = "内部ストレージ";
        } else {
            dataStorage = "SDカード";
        }
        // The category goes as the first line and the body after it, the same text whose length
        // validateBody limits to 800.
        String inquiryText = "";
        String categoryText = subjectView.getText().toString();
        inquiryText += categoryText + "\n";
        inquiryText += inquiryBody;
        // 問い合わせAPIにアクセス
        SetInquiryRequest request = new SetInquiryRequest();
        request.setUserNo(userNo);
        request.setMailaddress(mailAddress);
        request.setInquiry(inquiryText);
        request.setOsVer(Build.VERSION.RELEASE);
        request.setDeviceNm(Build.MODEL);
        request.setDataSav(dataStorage);
        request.setDataVolIn(dataVolIn);
        request.setDataVolExt(dataVolExt);
        SetInquiryApiAccessor api = new SetInquiryApiAccessor(
                getApplicationContext(), request);
        startApiTask(21, getString(R.string.sendingMessage), true, api);
    }

    /**
     * Returns false only when something throws, so onPostExecute then sends the inquiry itself.
     * Returns true without sending anything when not logged in, and also after starting request
     * 30, whose answer in callBackApi sends the inquiry.
     */
    private Boolean submitErrorLog() {
        try {
            int saveType = DatabaseManager.getInstance().getSettingDataSave2(
                    getApplicationContext());
            if (saveType == 0) {
                dataStorage = "内部ストレージ";
            } else {
                dataStorage = "SDカード";
            }
            if (!isLogin()) {
                return true;
            }

            SubmitErrorLogRequest request = new SubmitErrorLogRequest();
            request.setUserNo(userNo);
            request.setOsVer(Build.VERSION.RELEASE);
            request.setDeviceNm(Build.MODEL);
            request.setDataVolIn(dataVolIn);
            request.setDataVolExt(dataVolExt);
            request.setDataSav(dataStorage);
            String zipPath = StoragePaths.getLogDir();
            // createLogZip writes the zip into the log directory. Its path is kept in logFilePath
            // so the file can be deleted later.
            logFilePath = AppUtils.createLogZip(getApplicationContext(), zipPath);
            request.setLogFile(logFilePath);
            SubmitErrorLogApiAccessor api = new SubmitErrorLogApiAccessor(
                    getApplicationContext(), request);
            startApiTask(30, getString(R.string.sendingMessage), true, api);
        } catch (Exception e) {
            AppLogger.logError(e.toString());
            return false;
        }
        return true;
    }

    /**
     * In remind mode the title shows the remind notice and the body view is hidden; otherwise the
     * title and the typed body are shown. If either view is missing, nothing changes.
     */
    private void updateConfirmFields() {
        TextView titleView = (TextView) findViewById(R.id.bodyLabel);
        TextView bodyView = (TextView) findViewById(R.id.bodyValue);
        if (bodyView == null || titleView == null) {
            return;
        }
        if (isRemindMode()) {
            titleView.setText(R.string.remindInquiryNotice);
            bodyView.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.inquiryBodyTitle);
            bodyView.setText(inquiryBody);
        }
    }

    /**
     * Picks the back button label according to whether the app is in free mode.
     */
    private void updateSendButton(Button button) {
        if (getCmoaAppInstance().isFreeMode()) {
            button.setText(R.string.returnButtonFreeMode);
        } else {
            button.setText(R.string.returnButtonNormal);
        }
    }

    /**
     * Sets isFromRemind from the activity_id extra, where 53 or 40 mean remind mode. Bundle.getInt
     * returns 0 for a missing key, so no extras and no key both give normal mode.
     */
    private void readFromIntent() {
        Bundle data = getIntent().getExtras();
        if (data == null) {
            isFromRemind = false;
            return;
        }
        if ((data.getInt("activity_id") == 53)
                || (data.getInt("activity_id") == 40)) {
            isFromRemind = true;
        } else {
            isFromRemind = false;
        }
    }

    /**
     * Presets the guest category for users who are not logged in. In remind mode it hides the mail
     * hint and body input, shows the remind notice, and removes the category click listener so the
     * text can no longer be changed through the dialog.
     */
    private void setupCategoryView() {
        if (!isLogin()) {
            categoryView.setText(getString(R.string.guestCategory));
        }
        if (isRemindMode()) {
            // 項目非表示処理
            findViewById(R.id.mailHintView).setVisibility(View.GONE);
            findViewById(R.id.inquiryBodyResId).setVisibility(View.GONE);
            TextView array = (TextView) findViewById(R.id.noticeView);
            if (array != null) {
                array.setText(R.string.remindInquiryNotice);
            }
            categoryView.setBackgroundResource(R.drawable.inputBackground);
            categoryView.setOnClickListener(null);
        }
    }

    /**
     * Writes userNo into the label view and shows both views, except when userNo equals the string
     * 00000000, in which case both are hidden. It is called with the top pair on step 0 and the
     * confirm pair on step 1, and does nothing if a view is missing.
     */
    private void bindStorageRow(int labelResId, int valueResId) {
        TextView labelView = (TextView) findViewById(labelResId);
        TextView valueView = (TextView) findViewById(valueResId);
        if (labelView == null || valueView == null) {
            return;
        }
        labelView.setText(userNo);
        if ("00000000".equals(userNo)) {
            labelView.setVisibility(View.GONE);
            valueView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void checkDataMove() {
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");
        // The base check runs before the back button is refreshed.
        super.checkDataMove();
        updateBackButton();
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");
    }

    @Override
    protected ApiRequest createPanelInfo() {
        // The footerType extra, 0 when absent, selects the panel, which gets a close button and
        // the inquiry title.
        int activityId = getIntent().getIntExtra("footerType", 0);
        return new ApiRequest(activityId, PopupButtons.ButtonType.TYPE_CLOSE,
                PopupButtons.ButtonType.TYPE_NONE, R.string.inquireScreenTitle);
    }

    @Override
    protected void onMailDomainCheck(int inputResponse) {
        String selectedDomain = getDomainAt(inputResponse);
        String inputMailText = mailAddressInput.getText().toString();
        String inputTopDomain = inputMailText.substring(inputMailText.indexOf("@") + 1);
        if (selectedDomain == null || selectedDomain.equals("")) {
            return;
        } else if (selectedDomain.equals(inputTopDomain)) {
            validateAndProceed(false);
            return;
        } else {
            String changedMail = inputMailText.replace(inputTopDomain, selectedDomain);
            mailAddressInput.setText(changedMail);
        }
    }

    /**
     * Runs after the base handler. For request 21, a success in remind mode schedules
     * RemindNotification with the address under userMailAddressKey, a failed answer shows its
     * message, and a null answer returns silently. For request 30, whatever the answer, the log
     * zip is deleted and the inquiry is sent, so for logged-in users the inquiry follows the log
     * upload. Any exception is logged and not rethrown.
     */
    @Override
    protected void callBackApi(Message msg) {
        super.callBackApi(msg);
        try {
            BaseResponse response = (BaseResponse) msg.obj;
            switch (msg.what) {
                case 21:
                    if ((response != null) && (response.isSuccess())) {
                        // リマインダー起動の場合、問合せ後のリマインダーを登録
                        if (isFromRemind) {
                            Data inputData = new Data.Builder()
                                    .putString("userMailAddressKey", mailAddress)
                                    .build();
                            AppUtils.enqueueDelayedWork(RemindNotification.class, "settingInquireRemindKey", remindInterval, "cmoaInquireRemindTag", inputData);
                            AppLogger.logVerbose("メールアドレス「" + mailAddress + "」で問合せ実行後のリマインダー登録");
                        }
                    } else if (response != null) {
                        // エラーメッセージを表示
                        String resultMessage = response.getMessage();
                        openDialog(2, DialogType.ERROR_MESSAGE, resultMessage, false);
                        return;
                    } else {
                        return;
                    }
                    break;
                case 30:
                    deleteLogFile();
                    sendInquiry();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError(e.toString());
        }
    }

    @Override
    protected int getActivityId() {
        return 27;
    }

    /**
     * Back from confirm returns to the input step; back from input or done closes the screen.
     */
    @Override
    public void onBackPressed() {
        AppLogger.logVerbose("Backキータップ処理開始");
        switch (screenStep) {
            case 0:
                finish();
                break;
            case 1:
                showStep(0);
                break;
            case 2:
                finish();
                break;
            default:
                super.onBackPressed();
                break;
        }
        AppLogger.logVerbose("Backキータップ処理終了");
    }

    /**
     * Nothing runs while isDelayed or isAnimating is true; otherwise delayNotify is called and the
     * tap is dispatched on the view id.
     */
    @Override
    public void onClick(View view) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
        AppLogger.logVerbose("onClick処理開始");
        if (isDelayed() || isAnimating()){
            return;
        }
        delayNotify();
        if (view.getId() == R.id.submitButton) {
            AppLogger.logVerbose("入力を確認するボタンタップイベント処理開始");
            AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.confirmation.name());
            validateAndProceed(true);
            AppLogger.logVerbose("入力を確認するボタンタップイベント処理終了");
        } else if (view.getId() == R.id.editButton) {
            AppLogger.logVerbose("内容を修正するボタンタップイベント処理開始");
            showStep(0);
            AppLogger.logVerbose("内容を修正するボタンタップイベント処理終了");
        } else if (view.getId() == R.id.sendButton) {
            AppLogger.logVerbose("この内容で送信するボタンタップイベント処理開始");
            AppUtils.logButtonClick(getApplicationContext(), AppUtils.ClickName.send.name());
            // Sending needs a connection and no running task. Any older task is cancelled before a
            // new StorageCheckTask starts.
            if (!isOnline()) {
                showOffLineDialog();
                AppLogger.logVerbose("この内容で送信するボタンタップイベント処理終了");
                return;
            } else if (isSending) {
                AppLogger.logVerbose("この内容で送信するボタンタップイベント処理終了");
                return;
            } else {
                if (sendTask != null) {
                    sendTask.cancel(true);
                    sendTask = null;
                }
                sendTask = new StorageCheckTask();
                // タスク実行
                sendTask.execute();
            }
            AppLogger.logVerbose("この内容で送信するボタンタップイベント処理終了");
        } else if (view.getId() == R.id.backButton) {
            AppLogger.logVerbose("戻るボタンタップイベント処理開始");
            finish();
            AppLogger.logVerbose("戻るボタンタップイベント処理終了");
        } else if (view.getId() == R.id.remindBackButton) {
            AppLogger.logVerbose("会員ID取得希望ユーザ用画面内戻るボタンタップイベント処理開始");
            Bundle data = getIntent().getExtras();
            if ((data != null) && (data.getInt("activity_id") == 53)) {
                Intent intent = new Intent();
                intent.setPackage(getApplication().getPackageName());
                startActivityRouted(52, intent, false,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            finishWithResult(3);
            finish();
            AppLogger.logVerbose("会員ID取得希望ユーザ用画面内戻るボタンタップイベント処理終了");
        } else if (view.getId() == R.id.freeBooksButton) {
            AppLogger.logVerbose("人気の無料作品を読むボタンタップイベント処理開始");
            Bundle data = getIntent().getExtras();
            if ((data != null) && (data.getInt("activity_id") == 53)) {
                Intent intent = new Intent();
                intent.setPackage(getApplication().getPackageName());
                startActivityRouted(52, intent, true,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                finishWithResult(52);
            }
            finish();
            AppLogger.logVerbose("人気の無料作品を読むボタンタップイベント処理終了");
        }
        AppLogger.logVerbose("onClick処理終了");
    }

    /**
     * Wires the listeners, builds the domain suggestion adapter and the category list, then reads
     * the intent and shows step 0. categoryView and categoryAdapter must exist before showStep(0),
     * which calls setupCategoryView. readFromIntent must run first so that step 0 applies remind
     * mode. An ExceptionBase from the settings lookup shows an error dialog instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquireLayout);
        // リスナー登録
        findViewById(R.id.submitButton).setOnClickListener(this);
        findViewById(R.id.editButton).setOnClickListener(this);
        findViewById(R.id.sendButton).setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.freeBooksButton).setOnClickListener(this);
        findViewById(R.id.remindBackButton).setOnClickListener(this);
        mailAddressInput = (AutoCompleteTextView) findViewById(R.id.mailAddressResId);
        // 候補リストを入力欄の中央に合わせる
        mailAddressInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Centers the dropdown under the field: a width of 600 and a dropdown of 400 give
                // 300 - 200 = 100. The listener then removes itself, so this runs on the first
                // layout only.
                int offset = mailAddressInput.getWidth() / 2 - mailAddressInput.getDropDownWidth() / 2;
                mailAddressInput.setDropDownHorizontalOffset(offset);
                mailAddressInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        inquiryBodyInput = (EditText) findViewById(R.id.inquiryBodyResId);
        // Stops the parent from intercepting touches while the finger is down, so the body field
        // handles the drag, and releases this on ACTION_UP. Returning false leaves the normal
        // EditText touch handling in place.
        inquiryBodyInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                AppLogger.logVerbose("onCreate処理終了");
                return false;
            }
        });
        try {
            userNo = getSettingManager().getUserNo();
            mailAddressInput.setText(mailAddress);
            // The domain list from resources feeds MentionAdapter, which supplies the suggestions
            // for the address field.
            List<String> availableDomains = Arrays.asList(getResources().getStringArray(R.array.mailDomains));
            MentionAdapter adapter = new MentionAdapter(this, availableDomains);
            mailAddressInput.setAdapter(adapter);
            categoryView = (TextView) findViewById(R.id.categoryResId);
            categoryView.setText(getString(R.string.categoryPrompt));
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
                    AlertDialog.Builder
                            builder = new AlertDialog.Builder(
                            SettingInquireActivity.this);
                    builder.setSingleChoiceItems(categoryAdapter,
                            selectedCategory,
                            categoryClickListener);
                    categoryDialog = builder.create();
                    categoryDialog.show();
                }
            });
            // Ten options in total. The guest category is the fifth, index 4, and is the one
            // preset for guests.
            categoryAdapter = new ArrayAdapter(this,
                    R.layout.simpleListItemLayout);
            categoryAdapter.add(getString(R.string.categoryOption1));
            categoryAdapter.add(getString(R.string.categoryOption2));
            categoryAdapter.add(getString(R.string.categoryOption3));
            categoryAdapter.add(getString(R.string.categoryOption4));
            categoryAdapter.add(getString(R.string.guestCategory));
            categoryAdapter.add(getString(R.string.categoryOption6));
            categoryAdapter.add(getString(R.string.categoryOption7));
            categoryAdapter.add(getString(R.string.categoryOption8));
            categoryAdapter.add(getString(R.string.categoryOption9));
            categoryAdapter.add(getString(R.string.categoryOption10));
            subjectView = (TextView) findViewById(R.id.subjectResId);
            readFromIntent();
            showStep(0);
        } catch (ExceptionBase e) {
            AppLogger.logVerbose("onCreate処理時エラー");
            AppLogger.logError(e.getErrorCode());
            openDialog(2, e.getDialogType(), e.getTitle(getApplicationContext()),
                    e.getLocalizedText(getApplicationContext()));
        }
        AppLogger.logVerbose("onCreate処理終了");
    }

    @Override
    protected void onPause() {
        AppLogger.logVerbose("onPause処理開始");
        super.onPause();
        // The task is cancelled only when the screen is finishing, so an ordinary pause lets the
        // measurement continue.
        if (this.isFinishing()) {
            if (sendTask != null) {
                sendTask.cancel(true);
                sendTask = null;
            }
        }
        AppLogger.logVerbose("onPause処理終了");
    }

    @Override
    protected void onPostResume() {
        AppLogger.logVerbose("onPostResume処理開始");
        super.onPostResume();
        ScreenTracker.trackScreen("Inquire_screen", "問い合わせ入力");
        AppLogger.logVerbose("onPostResume処理終了");
    }

    /**
     * Measures shelf data for a send. isSending is raised before the work and cleared after it,
     * the sizes are computed in the background, and then the upload chain starts on the UI thread.
     */
    private class StorageCheckTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isSending = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The encrypted user number is passed to getShelfBookDir to locate each shelf
                // directory.
                String userNos = AesCipher.encryptWithDefaultKey(getSettingManager().getUserNo(), 10);
                // Storage 0 is internal and 1 is external, per the code's own comments; a size is
                // taken only when the state equals MEDIA_MOUNTED.
                if (StoragePaths.getStorageState(0).equals(Environment.MEDIA_MOUNTED)) {
                    // 内部ストレージ
                    String path = StoragePaths.getShelfBookDir(0, userNos);
                    File file = new File(path);
                    dataVolIn = FileUtils.sizeOf(file);
                }
                if (StoragePaths.getStorageState(1).equals(Environment.MEDIA_MOUNTED)) {
                    // 外部ストレージ
                    String path = StoragePaths.getShelfBookDir(1, userNos);
                    File file = new File(path);
                    dataVolExt = FileUtils.sizeOf(file);
                } else {
                    // -999 marks an unmounted external storage in the sent request.
                    dataVolExt = -999L;
                }
            } catch (ExceptionBase e) {
                AppLogger.logError(e.getErrorCode());
                openDialog(2, e.getDialogType(), e.getTitle(getApplicationContext()),
                        e.getLocalizedText(getApplicationContext()));
            }
            return null;
        }

        /**
         * Logged-in users upload the log first and receive the inquiry send from callBackApi. If
         * submitErrorLog fails, any zip is removed and the inquiry is sent at once. Guests send
         * the inquiry at once.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isSending = false;
            if (isLogin()) {
                if (!submitErrorLog()) {
                    if (logFilePath != null) {
                        deleteLogFile();
                    }
                    sendInquiry();
                }
            } else {
                sendInquiry();
            }
        }
    }

}
