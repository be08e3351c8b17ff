/*
 * Runs a four-key passcode pad in one of two modes, chosen by the "check_lock" intent extra:
 * checking the stored passcode, or setting a new one by typing it twice. onClick maps each key to
 * a digit or BACKSPACE and passes it to appendDigit. appendDigit shows a dot and writes the digit
 * into firstEntry or currentEntry, depending on whether inputStage has reached mode. When four
 * digits are in, a delayed handler message either moves to the confirmation stage or calls
 * verifyPasscode. digitCount, inputStage and the two arrays are shared state; an error dialog
 * resets the arrays and stage, and clicking it clears the dots so input can resume.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.cleanup.AesCipher;
import app.data.DatabaseManager;
import app.ui.overlay.PopupButtons;
import app.panel.ApiRequest;
import jp.co.solrodex.cmoatab.R;
import app.tracing.MethodTracer;
import app.util.AppLogger;
import app.util.AppUtils;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

/**
 * パスコード設定・確認画面
 */
public class SettingPasscodeActivity extends SlideMenuActivity implements View.OnClickListener {

    /**　キーID*/
    private static final int[] numberButtonIds = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_delete };
    /** 桁ごとViewのID*/
    private static final int[] passcodeDotIds = {R.id.keypad_dot_1, R.id.keypad_dot_2, R.id.keypad_dot_3, R.id.keypad_dot_4 };
    /** 桁ごとのView*/
    private TextView[] passcodeDots = null;
    /** 新パスワード*/
    private String[] firstEntry = null;
    /** 現在パスコード*/
    private String[] currentEntry = null;
    /** パスコードViewテキスト*/
    private TextView messageView = null;
    /** 入力ステージ*/
    private int inputStage = 1;
    /** 入力桁数*/
    private int digitCount = 0;
    /** モード*/
    private int mode = 0;
    /** ロックモード*/
    private boolean checkLockMode = false;

    // 入力ハンドラ
    private Handler inputHandler = new Handler(new Handler.Callback() {
        // Message 0 ends the first entry of a new passcode: the dots and digitCount reset, and
        // inputStage goes from 1 to 2, which equals mode 2, so later digits land in currentEntry.
        // Message 1 runs the check. Returning false lets the Handler's own handleMessage see the
        // message as well.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // ドット全部入れ替える
                clearDots();
                inputStage++;

                // メッセージを変更する
                messageView.setText(R.string.passcode_confirm_message);
                break;
            case 1:
                verifyPasscode();
                break;
            }
            return false;
        }
    });

    /**
     * パスコード検証
     */
    private void verifyPasscode() {

        // ロックモード
        if (checkLockMode) {
            // 入力バッファ
            StringBuffer buffer = new StringBuffer();
            //　入力したパスコードを保存する領域分処理を繰り返す
            for (int i = 0; i < currentEntry.length; i++) {
                // In lock mode digits are only ever stored in currentEntry, because inputStage 1
                // equals mode 1, so this array alone holds the four typed digits.
                buffer.append(currentEntry[i]);
            }

            // パスコードを取得する
            DatabaseManager dm = DatabaseManager.getInstance();
            // The stored value is read through getPassCode2 and decrypted with the default key
            // before the plain string comparison below.
            String passcode = AesCipher.decryptWithDefaultKey(dm.getPassCode2(getApplicationContext()), 0);

            if (passcode.equals(buffer.toString())) {
                // OKの場合は戻る
                setResultCode(RESULT_OK);
                // RESULT_OK is set before finish so the calling screen receives it.
                finish();

            } else {
                //NGの場合は、エラーを表示する
                String message = getString(R.string.passcode_wrong_error);
                openDialog(2, DialogType.PASSCODE_INPUT_ERROR, message, false);

                // パスコードを初期化する
                currentEntry = new String[passcodeDotIds.length];
                // digitCount is left at 4 here, which keeps onClick ignoring keys while the dialog
                // is shown; onDialogClick later clears the dots and resets it to 0.
                inputStage = 1;
            }
        }
        // パスコードを新規に設定する
        else {
            StringBuffer firstBuffer = new StringBuffer();
            StringBuffer currentBuffer = new StringBuffer();
            //　入力した新パスコードを保存する領域分処理を繰り返す
            for (int i = 0; i < firstEntry.length; i++) {
                // Both arrays are full at this point, because message 1 is sent only once
                // digitCount reaches 4 in the confirmation stage; for example, 1234 typed twice
                // gives "1234" in both buffers.
                firstBuffer.append(firstEntry[i]);
                currentBuffer.append(currentEntry[i]);
            }

            // パスコードの入力値を比較する
            String first = firstBuffer.toString();
            String current = currentBuffer.toString();
            if (first.equals(current)) {

                //　入力したパスコードを暗号化して保存する
                try {
                    // Only the encrypted form is stored, under KEY_PASSCODE. If encryption throws
                    // ExceptionBase, only its error code is logged and nothing is saved, but the
                    // activity still finishes below.
                    String passcode = AesCipher.encryptWithDefaultKey(first, 0);
                    DatabaseManager dm = DatabaseManager.getInstance();
                    dm.setStringSetting(getApplicationContext(), "KEY_PASSCODE", passcode);

                } catch (ExceptionBase e) {
                    //暗号化に失敗した場合は、エラーログを出力する
                    AppLogger.logError(e.getErrorCode());
                }
                finish();

            } else {
                //NGの場合は、エラーを表示する
                String message = getString(R.string.passcode_mismatch_error);
                openDialog(2, DialogType.PASSCODE_INPUT_ERROR, message, false);

                // パスコードと新パスコードを初期化する
                firstEntry = new String[passcodeDotIds.length];
                currentEntry = new String[passcodeDotIds.length];
                // Both entries are discarded so a mismatch restarts from the first entry at stage
                // 1; onDialogClick restores the input prompt.
                inputStage = 1;
            }
        }
    }

    /**
     * 入力値を追加する
     *
     *@param value 処理対象の文字列
     */
    private void appendDigit(String value) {
        //　削除ボタンの場合は、処理が異なるので除外する
        if (value.equalsIgnoreCase("BACKSPACE")) {
            // BACKSPACE is routed to deleteDigit and is never stored or counted.
            deleteDigit();
            return;
        }

        // 現在の桁数の文字列をセットする
        ((TextView) passcodeDots[digitCount]).setText("●");

        // 確認段階でない場合は、新パスコードに保存する
        if (inputStage != mode) {
            // inputStage differs from mode only during the first entry of a new passcode (stage 1,
            // mode 2); in lock mode the message that advances the stage is never sent, so digits
            // always go to currentEntry.
            firstEntry[digitCount] = value;
        }
        // 確認段階の場合は、確認用に保存する
        else {
            currentEntry[digitCount] = value;
        }
        digitCount++;

        // 確認段階で4桁入力したら検証し、それ以外で4桁入力したら次の段階へ進む
        if (inputStage == mode && digitCount == 4) {
            // With four digits stored, the confirmation stage (or lock mode) queues the check, and
            // the first entry queues the stage switch. Both run 50 ms later, after this click has
            // returned, and digitCount stays at 4 until then, so further keys are ignored.
            inputHandler.sendEmptyMessageDelayed(1, 50);
        }
        else if (digitCount >= 4) {
            inputHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    /**
     * 入力桁数削除
     */
    private void deleteDigit()
    {
        // 入力値をクリアする
        if (digitCount != 0) {
            // Does nothing when no digit is entered. Otherwise it steps back one slot, clears that
            // slot in firstEntry while inputStage is 1 (or in currentEntry after that), and shows
            // the placeholder again.
            digitCount--;

            // 1段階目の場合
            if (inputStage == 1) {
                firstEntry[digitCount] = null;
            }
            // 2段階目以降の場合
            else {
                currentEntry[digitCount] = null;
            }
            ((TextView) passcodeDots[digitCount]).setText("－");
        }
    }

    /**
     * ドットをクリアする
     */
    private void clearDots() {
        // Resetting digitCount to 0 is what lets onClick accept keys again after four digits.
        for (int i = 0; i < passcodeDotIds.length; i++) {
            ((TextView) passcodeDots[i]).setText("－");
        }
        digitCount = 0;
    }

    /**
     * ナビゲーションを設定する
     */
    public void releaseLock() {
        // Called from onDestroy after the superclass has run its own teardown.
        setNavigation(1);
    }

    @Override
    protected void checkDataMove() {
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");
        super.checkDataMove();

        //　ロックモードの場合は、ヘッダーに明示しない
        if (!checkLockMode) {
            //　ヘッダーに表示するメッセージを設定する
            setHeaderText(R.string.passcode_setting_title);
        }
        AppLogger.logVerbose("onAppStartCheckEnd処理終了");
    }

    @Override
    protected ApiRequest createPanelInfo() {
        if (checkLockMode) {
            // Lock mode shows no buttons in the panel, while setting mode gets a text-type first
            // button; both use the input prompt text.
            return new ApiRequest(0, PopupButtons.ButtonType.TYPE_NONE, PopupButtons.ButtonType.TYPE_NONE, R.string.passcode_input_message);
        } else {
            return new ApiRequest(0, PopupButtons.ButtonType.TYPE_TEXT, PopupButtons.ButtonType.TYPE_NONE, R.string.passcode_input_message);
        }
    }

    @Override
    protected int getActivityId() {
        if (checkLockMode) {
            return 32;

        } else {
            return 31;
        }
    }

    @Override
    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        AppLogger.logVerbose("onClick処理開始");

        String choice = null;

        //　入力禁止の場合は、イベントを処理しない
        if (digitCount < 4) {
            // Once four digits are in, every key including delete is ignored until clearDots
            // resets digitCount.
            choice = null;
            // Keys map by array position: indexes 0 to 9 give the digit strings "0" to "9", and
            // the last index, key_delete, gives BACKSPACE. A view not in the list leaves choice
            // null, so nothing is appended.
            for (int i = 0; i < numberButtonIds.length; i++) {
                if (v.getId() == numberButtonIds[i]) {
                    if (i == numberButtonIds.length - 1) {
                        choice = "BACKSPACE";
                    } else {
                        choice = String.valueOf(i);
                    }
                    break;
                }
            }
        } else {
            choice = null;
        }

        if (AppUtils.isNotBlank(choice)) {
            appendDigit(choice);
        }
        AppLogger.logVerbose("onClick処理終了");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreate処理開始");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_passcode);

        //　パラメータを解析する
        Intent inIntent = getIntent();
        if (inIntent != null) {
            // Without the "check_lock" extra, or with no intent at all, the screen opens in
            // setting mode.
            checkLockMode = getIntent().getBooleanExtra("check_lock", false);
        }
        // ロックモードに応じてモードを設定する
        if (checkLockMode) {
            // mode is the inputStage at which digits count as the entry to check: 1 in lock mode,
            // where there is a single entry, and 2 in setting mode, where the second entry
            // confirms the first.
            mode = 1;
            setFinishRequested(true);

        } else {
            mode = 2;
            setFinishRequested(false);
        }

        //ビュー初期化
        passcodeDots = new TextView[passcodeDotIds.length];
        for (int i = 0; i < passcodeDotIds.length; i++) {
            // Each dot starts as the "－" placeholder; appendDigit swaps in "●" as digits arrive.
            passcodeDots[i] = (TextView) findViewById(passcodeDotIds[i]);
            passcodeDots[i].setText("－");
        }

        //ボタンを設定する
        for (int i = 0; i < numberButtonIds.length; i++) {
            findViewById(numberButtonIds[i]).setOnClickListener(this);
        }

        // 配列初期化
        firstEntry = new String[passcodeDotIds.length];
        // Both arrays hold one string per dot, four slots, matching the fixed count of 4 in
        // appendDigit.
        currentEntry = new String[passcodeDotIds.length];

        // メッセージビューを取得する
        messageView = (TextView) findViewById(R.id.passcode_head);
        AppLogger.logVerbose("onCreate処理終了");
    }

    @Override
    protected void onDestroy() {
        AppLogger.logVerbose("onDestroy処理開始");
        super.onDestroy();

        releaseLock();
        AppLogger.logVerbose("onDestroy処理終了");
    }

    @Override
    protected void onDialogClick(DialogType dlgType, int which) {
        //ダイアログを閉じる
        closeDialog(dlgType);
        switch (dlgType) {
        //「入力エラー」ダイアログ
        case PASSCODE_INPUT_ERROR:

            AppLogger.logVerbose("パスワード入力エラーDialog処理開始");
            // Clearing the dots sets digitCount to 0, which re-enables input after verifyPasscode
            // reset the entries.
            clearDots();

            // メッセージを変更する
            messageView.setText(R.string.passcode_input_message);
            AppLogger.logVerbose("パスワード入力エラーDialog処理終了");
            break;


        default:
            //　その他のダイアログは、なにもしない
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        AppLogger.logVerbose("キー入力処理開始");

        //　ロックモードでない場合のみ、バックキーを処理する
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (!checkLockMode)) {
            AppLogger.logVerbose("キー入力処理終了");
            // Back is passed to the superclass only outside lock mode. In lock mode, back returns
            // false without calling super, as every other key does, so the default back handling
            // does not run and the check cannot be left that way.
            return super.onKeyDown(keyCode, event);
        }

        //　それ以外のキーは無効にする
        AppLogger.logVerbose("キー入力処理終了");
        return false;
    }
}
