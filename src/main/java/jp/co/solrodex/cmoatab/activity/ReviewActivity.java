/*
 * Runs a screen for posting a review of one title. onCreate binds the views and fills the form
 * from the launching intent. A shared text watcher and a focus listener keep the length counters
 * and hints up to date, and the done button validates the input and sends it as an API task.
 * countLength gives the one length unit that both the counters and validation use, counting
 * half-width characters as half. The posted flag is set once the API callback reports success for
 * request code 27; it then switches the screen to the completion layout and changes what back, the
 * header and the panel info do.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.api.access.PostReviewApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetReviewResponse;
import jp.co.solrodex.cmoatab.api.dto.PostReviewRequest;

import jp.co.solrodex.cmoatab.R;

import app.ui.overlay.PopupButtons;

import app.util.AppLogger;
import app.util.AppUtils;

import app.panel.ApiRequest;

public class ReviewActivity extends SlideMenuActivity
	implements View.OnClickListener, View.OnFocusChangeListener {

	// 非表示対象のレイアウトコンテナフィールド
	private LinearLayout completeLayout = null;							// 投稿完了画面コンテナ
	private LinearLayout formLayout = null;								// 入力フォームコンテナ

	// その他のフィールド
	private TextView titleCountText = null;								// 「タイトル」文字数カウンタ部テキスト
	private TextView bodyCountText = null;								// 「本文」文字数カウンタ部テキスト
	private EditText titleEdit = null;									// 「タイトル」入力フィールド
	private EditText bodyEdit = null;									// 「本文」入力フィールド
	private TextView bodyHintText = null;								// 「本文」文字数ヒント部テキスト
	private RatingBar ratingBar = null;									// 評価「☆」
	private TextView errorText = null;									// エラーテキスト
	private TextView ratingErrorText = null;							// 「評価」未選択エラーテキスト
	private TextView titleErrorText = null;								// 「タイトル」文字数エラーテキスト
	private TextView bodyErrorText = null;								// 「本文」文字数エラーテキスト
	/**
	 * Holds only 0 or 1. The spoiler button toggles it in onClick, and postReview sends it as the
	 * spoiler value of the request.
	 */
	private int spoilerFlag = 0;										// ネタバレ選択フラグ
	private String titleId = null;										// タイトルID
	private String titleName = null;									// タイトル名
	/**
	 * Becomes true only in showPostCompleted and is never reset here. onBackPressed, checkDataMove
	 * and createPanelInfo all branch on it.
	 */
	private Boolean posted = false;

	/**
	 * These limits are in countLength units, so 20 allows up to 40 half-width or 20 full-width
	 * characters.
	 */
	private final int titleMaxLength = 20;								//「タイトル」最大文字数
	private final int bodyMinLength = 50;								//「本文」最小文字数
	private final int bodyMaxLength = 1000;								//「本文」最大文字数

	/**
	 * 入力値チェック
	 *
	 * @return 全て正常な値であればtrue / 一つでも不正値があればfalse
	 */
	private boolean validateInput() {

		String checkText = null;
		boolean hasErr = false;

		// Every check runs even after an earlier one fails, so each field's error text is shown or
		// hidden on every call instead of stopping at the first error.
		if(ratingBar.getRating() == 0) {
			ratingErrorText.setVisibility(View.VISIBLE);
			hasErr = true;
		} else {
			ratingErrorText.setVisibility(View.GONE);
		}

		// The counter is redrawn first so that it shows the same count the check uses.
		refreshTitleCount();
		checkText = titleEdit.getText().toString();
		// Example: 41 half-width letters count 20.5, which rounds to 21, exceeds 20 and shows the
		// title error. A title of only blanks counts 0 and also fails.
		if(	(countLength(checkText) > titleMaxLength) || (countLength(checkText) == 0)) {
			titleErrorText.setVisibility(View.VISIBLE);
			hasErr = true;
		} else {
			titleErrorText.setVisibility(View.GONE);
		}

		refreshBodyCount();
		checkText = bodyEdit.getText().toString();
		// The body must come to between 50 and 1000 counted characters inclusive. For example, 99
		// half-width letters give 49.5, which rounds to 50 and passes.
		if(	(countLength(checkText) > bodyMaxLength) || (countLength(checkText) < bodyMinLength)) {
			bodyErrorText.setVisibility(View.VISIBLE);
			hasErr = true;
		} else {
			bodyErrorText.setVisibility(View.GONE);
		}

		if(hasErr) {
			// The general error text reflects whether any field check failed.
			errorText.setVisibility(View.VISIBLE);
		} else {
			errorText.setVisibility(View.GONE);
		}

		return !hasErr;

	}

	/**
	 * 画面起動時の初期化処理
	 * 呼び出し元画面で設定された評価値が10以上の場合は終了要求を立て、10を引いた値を評価に設定する
	 */
	private void initFromIntent() {

		// onCreate must have bound ratingBar, the counters and the edit fields before this runs,
		// because all of them are written below.
		Intent intent = getIntent();
		if(intent == null){
			intent = new Intent();
		}

		titleId = intent.getStringExtra("title_id");
		titleName = intent.getStringExtra("title_name");
		TextView dispTitle = (TextView)findViewById(R.id.reviewTitleName);
		dispTitle.setText(titleName);
		float secPoint = Float.parseFloat(intent.getStringExtra("review_value"));

		// A value of 10 or more also carries a finish request. "13" sets the request and shows 3
		// stars, while "3" just shows 3 stars.
		if (secPoint >= 10.0) {
			setFinishRequested(true);
			secPoint -= 10.0;
		}

		ratingBar.setRating(secPoint);

		// The counters start at zero and the remaining hint at the full minimum of 50, which
		// matches empty fields.
		titleCountText.setText(getString(R.string.characterCountFormat, 0, titleMaxLength));
		bodyCountText.setText(getString(R.string.characterCountFormat, 0, bodyMaxLength));
		bodyHintText.setText(getString(R.string.reviewBodyRemainingFormat, bodyMinLength));

		titleEdit.setHint(getString(R.string.reviewTitleHint));
		bodyEdit.setHint(getString(R.string.reviewBodyHint));
        
	}

	/**
	 * 文字数カウント
	 * 半角文字を0.5文字、全角文字を1文字として数える。
	 * 空白・改行は後に文字が続く場合のみ数える。
	 *
	 * @param text 対象文字列
	 * @return 四捨五入した文字数
	 */
	private int countLength(String text) {
		
		char[] charArray = text.toCharArray();
		// fCnt holds the committed count. fCntSpace holds the whitespace seen since the last
		// visible character and is added only when another visible character follows, so leading
		// and trailing spaces and newlines never count.
		float fCnt = 0;
		float fCntSpace = 0;
		
		for (int i = 0; i < charArray.length; i++) {
			char charCode = charArray[i];
			// Counts as half-width: code points up to 126, the yen sign, the overline and the
			// half-width katakana block. Every other character counts as full-width.
			if (charCode <= 126 ||
				charCode == 0x00A5 ||		// "¥"
				charCode == 0x203E ||		// "‾"
				(charCode >= 0xFF61 &&		// firstChar
				 charCode <= 0xFF9F)		// lastChar
			) {
				if (charCode == 0x20 ||
					charCode == 0x0A
				) {
					// The fCnt > 0 test drops whitespace that comes before the first visible
					// character.
					if (fCnt > 0) fCntSpace += 0.5F;	// 半角スペース
				} else {
					fCnt += 0.5F;
					if (fCntSpace > 0) {
						fCnt += fCntSpace;
						fCntSpace = 0;
					}
				}
			} else {
				if (charCode == 0x3000) {
					if (fCnt > 0) fCntSpace += 1.0F;	// 全角スペース
				} else {
					fCnt += 1.0F;
					if (fCntSpace > 0) {
						fCnt += fCntSpace;
						fCntSpace = 0;
					}
				}
			}
		}
		
		// Adding 0.5 and truncating rounds halves up. For "ab c", a and b give 1.0 and the space
		// waits as 0.5. Then c adds 0.5 and releases the space, giving 2.0, so 2 is returned.
		// "abc" gives 1.5, which rounds to 2.
		return (int)(fCnt + 0.5F);
		
	}

	/**
	 * 戻るボタンタップ時の確認ダイアログ
	 */
	private void showBackConfirmDialog() {
		
		String message = getString(R.string.reviewBackConfirmMessage);
		// Opened from both the back key and the close button while the review has not been posted.
		int[] subButtonTypes = new int[] {
			R.string.reviewBackDialogPrimaryButton,
			R.string.reviewBackDialogSecondaryButton,
		};
		openDialog(
			17,
			DialogType.REVIEW_BACK,
			message,
			subButtonTypes,
			false
		);
		
	}

	/**
	 * ガイドラインボタンダイアログ表示
	 */
	private void showGuidelineDialog() {
		
		String message = null;
		int[] subButtonTypes = new int[] {
			R.string.reviewDialogButton,
			R.string.reviewDialogButton,
		};
		openDialog(
			18,
			DialogType.GUIDELINE,
			message,
			subButtonTypes,
			false
		);
		
	}

	/**
	 * 本文の文字数カウンター再描画
	 */
	private void refreshBodyCount() {
		
		bodyCountText.setText(getString(
			R.string.characterCountFormat, countLength(bodyEdit.getText().toString()), bodyMaxLength
		));
		// The remaining count is clamped at zero once the body reaches the minimum, so 60 counted
		// characters show 0 rather than -10.
		int hintCount = bodyMinLength - countLength(bodyEdit.getText().toString());
		if(hintCount < 0) {
			hintCount = 0;
		}
		bodyHintText.setText(getString(R.string.reviewBodyRemainingFormat, hintCount));
		
	}

	/**
	 * タイトルの文字数カウンタ再描画
	 */
	private void refreshTitleCount() {
		titleCountText.setText(getString(R.string.characterCountFormat, countLength(titleEdit.getText().toString()),  titleMaxLength));
	}

	/**
	 * 投稿完了画面表示
	 */
	private void showPostCompleted() {

		// posted must be set here because later back presses, header refreshes and panel info all
		// read it.
		completeLayout.setVisibility(View.VISIBLE);
		formLayout.setVisibility(View.GONE);
		posted = true;

		setTitle(getString(R.string.reviewPostedTitle));
		showCloseButton();
		setHeaderText(R.string.reviewHeaderCompleted);
		resetToolbar();

	}

	/**
	 * レビュー状態に応じたメッセージのダイアログ表示
	 */
	private void openPostsSettledDialog(int reviewStatus) {

		String message;
		int resId;

		// Statuses 1, 2 and 3 each choose a message. Any other value opens the dialog with an
		// empty message.
		switch(reviewStatus) {
			case 1:
				resId = R.string.reviewClosedMessage;
				message = getString(resId);
				break;
			case 2:
				resId = R.string.reviewPostedMessage;
				message = getString(resId);
				break;
			case 3:
				resId = R.string.reviewPendingMessage;
				message = getString(resId);
				break;
			default:
				message = "";
				break;
		}

		int[] subButtonTypes = new int[] {
			R.string.reviewDialogButton,
		};
		openDialog(
			19,
			DialogType.CONFIRM_PC_TITLE_DELETE,
			message,
			subButtonTypes,
			false
		);

	}

	/**
	 * Sends the form exactly as it stands. The caller runs validateInput first, as the done button
	 * does.
	 */
	protected void postReview() {

		Context context = getApplicationContext();
		PostReviewRequest actRequest = new PostReviewRequest();

		actRequest.setTitleId(titleId);
		// The rating is cast to int, which drops any fractional part, so 3.5 would be sent as 3.
		actRequest.setReviewEvaluate((int)ratingBar.getRating());
		actRequest.setReviewTitle(titleEdit.getText().toString());
		actRequest.setReviewDetail(bodyEdit.getText().toString());
		actRequest.setReviewSpoiler(spoilerFlag);

		PostReviewApiAccessor accessor = new PostReviewApiAccessor(context, actRequest);
		AppLogger.logDebug("[Server]PostReview:Start");
		// callBackApi tests for request code 27 to recognise the reply to this post.
		startApiTask(27, getString(R.string.postingProgressMessage), true, accessor);

	}

	@Override
	protected void checkDataMove() {
		super.checkDataMove();
		
		AppLogger.logVerbose("onAppStartCheckEnd処理開始");
		// Stops the input header from overwriting the completed header when this check runs after
		// posting.
		if ( !posted ) {
			setHeaderText(R.string.reviewHeaderInput);
		}
		
		AppLogger.logVerbose("onAppStartCheckEnd処理終了");
	}

	@Override
	protected ApiRequest createPanelInfo() {

		// The panel uses a close button after posting and a text button while the form is open.
		if (posted) {
			return new ApiRequest(0, PopupButtons.ButtonType.TYPE_CLOSE, PopupButtons.ButtonType.TYPE_NONE, R.string.reviewPostedTitle);
		} else {
			return new ApiRequest(0, PopupButtons.ButtonType.TYPE_TEXT, PopupButtons.ButtonType.TYPE_NONE, R.string.reviewInputTitle);
		}

	}

	@Override
	protected void callBackApi(Message msg) {
		
		AppLogger.logVerbose("ReviewActivityApiコールバック開始");
		
		// 基底クラスの処理
		super.callBackApi(msg);

		// Assumes every callback message carries a BaseResponse. For codes 301104 and 301105 the
		// post reply is a GetReviewResponse holding the settled status.
		BaseResponse b = (BaseResponse)msg.obj;
		if(b.isSuccess()) {
			// Successful replies to any other request get only the base class handling above.
			if(msg.what == 27) {
				showPostCompleted();
			}
		} else {
			String code = b.getCode();
			if("301104".equals(code) || "301105".equals(code)) {
				int reviewStatus = ((GetReviewResponse)b).getReviewStatus();
				openPostsSettledDialog(reviewStatus);
			} else if("".equals(code)) {
				showOffLineDialog();
			} else {
				// Any other failure shows the server's message in an OK dialog.
				String message = b.getMessage();
				openDialog(
					2,
					DialogType.COM_DIALOG_OK,
					message,
					false
				);
			}
		}
		
		AppLogger.logVerbose("ReviewActivityApiコールバック終了");
		
	}

	// --- ライフサイクル ---

	@Override
	protected int getActivityId() {
		return 35;
	}

	@Override
	public void onBackPressed() {
		
		AppLogger.logVerbose("Backキータップ処理開始");
		
		// Once posted, back leaves directly. Before that, it opens the back confirmation dialog
		// instead.
		if(posted) {
			finish();
		} else {
			showBackConfirmDialog();
		}
		
		AppLogger.logVerbose("Backキータップ処理終了");
		
	}
	
	@Override
	public void onClick(View v) {
		
		MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
		AppLogger.logVerbose("onClick処理開始");
		
		// Taps are ignored while isAnimating or isDelayed reports true. delayNotify is called for
		// each tap that gets past this check, before the tapped view is handled.
		if(isAnimating() || isDelayed()){
			AppLogger.logVerbose("onClick処理終了");
			return;
		}
		delayNotify();
		
		if(v.getId() == R.id.reviewDoneButton) {
			AppLogger.logVerbose("キーボードを閉じるボタンタップイベント処理開始");
			// Closes the keyboard of whichever edit field has focus, then posts only if every
			// check passes. A failed check leaves its error texts showing.
			if(titleEdit.isFocused() == true){
				AppUtils.toggleSoftInput(getApplicationContext(), titleEdit, false);
			} else if(bodyEdit.isFocused() == true){
				AppUtils.toggleSoftInput(getApplicationContext(), bodyEdit, false);
			}
			if(validateInput() == true){
				postReview();
			}
			AppLogger.logVerbose("キーボードを閉じるボタンタップイベント処理終了");
		} else if(v.getId() == R.id.backButton) {
			AppLogger.logVerbose("戻るボタンタップイベント処理開始");
			// Unlike the back key and the close button, the back button closes without a
			// confirmation dialog.
			finish();
			AppLogger.logVerbose("戻るボタンタップイベント処理終了");
		} else if(v.getId() == R.id.guidelineButton) {
			AppLogger.logVerbose("ガイドラインダイアログ表示ボタンタップイベント処理開始");
			showGuidelineDialog();
			AppLogger.logVerbose("ガイドラインダイアログ表示ボタンタップイベント処理終了");
		} else if(v.getId() == R.id.spoilerButton) {
			AppLogger.logVerbose("ネタバレ選択状態変更ボタンタップイベント処理開始");
			// The image and spoilerFlag change together, so the icon matches the value that
			// postReview sends.
			if(spoilerFlag == 0){
				((ImageView)findViewById(R.id.spoilerButton)).setImageResource(R.drawable.spoilerOn);
				spoilerFlag = 1;
			} else {
				((ImageView)findViewById(R.id.spoilerButton)).setImageResource(R.drawable.spoilerOff);
				spoilerFlag = 0;
			}
			AppLogger.logVerbose("ネタバレ選択状態変更ボタンタップイベント処理終了");
		} else if(v.getId() == R.id.closeButton) {
			AppLogger.logVerbose("閉じるボタンタップイベント処理開始");
			showBackConfirmDialog();
			AppLogger.logVerbose("閉じるボタンタップイベント処理終了");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		AppLogger.logVerbose("onCreate処理開始");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityReview);

		// The activity itself handles clicks for these five views and focus changes for both edit
		// fields.
		findViewById(R.id.closeButton).setOnClickListener(this);
		findViewById(R.id.reviewDoneButton).setOnClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.guidelineButton).setOnClickListener(this);
		findViewById(R.id.spoilerButton).setOnClickListener(this);
		
        completeLayout = (LinearLayout)findViewById(R.id.reviewCompleteLayout);
        formLayout = (LinearLayout)findViewById(R.id.reviewFormLayout);

		titleCountText = (TextView)findViewById(R.id.reviewTitleCount);
        bodyCountText = (TextView)findViewById(R.id.reviewBodyCount);
		titleEdit = (EditText)findViewById(R.id.reviewTitleEdit);
		bodyEdit = (EditText)findViewById(R.id.reviewBodyEdit);
		bodyHintText = (TextView)findViewById(R.id.reviewBodyRemaining);
		ratingBar = (RatingBar)findViewById(R.id.reviewRatingBar);
		errorText = (TextView)findViewById(R.id.reviewErrorText);
		ratingErrorText = (TextView)findViewById(R.id.reviewRatingError);
		titleErrorText = (TextView)findViewById(R.id.reviewTitleError);
		bodyErrorText = (TextView)findViewById(R.id.reviewBodyError);

		// One watcher serves both fields. It is a field initialiser, so it already exists by the
		// time onCreate runs.
		titleEdit.addTextChangedListener(textWatcher);
		bodyEdit.addTextChangedListener(textWatcher);

		titleEdit.setOnFocusChangeListener(this);
		bodyEdit.setOnFocusChangeListener(this);

		findViewById(R.id.reviewTitleName).requestFocus();

		// 評価の位置を調整する
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
        
		// Legacy devices center the rating bar and use the legacy done-button background. Other
		// devices offset the bar by a left margin taken from dimension resources.
		if (AppUtils.isLegacyDevice(getApplicationContext())) {
			lp.gravity = Gravity.CENTER;
		} else {
			lp.setMargins(
				(int)getResources().getDimensionPixelSize(R.dimen.reviewRatingMarginLeft),
				0,0,0
			);
		}
		
		if (AppUtils.isLegacyDevice(getApplicationContext())) {
			((ImageView)findViewById(R.id.reviewDoneButton)).setBackgroundResource(R.drawable.reviewDoneBackgroundLegacy);
		} else {
			((ImageView)findViewById(R.id.reviewDoneButton)).setBackgroundResource(R.drawable.reviewDoneBackground);
		}
		
		ratingBar.setLayoutParams(lp);

		// Must come after the views are bound, since it writes into ratingBar, the counters and
		// the edit hints.
		initFromIntent();
		
		AppLogger.logVerbose("onCreate処理終了");
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		AppLogger.logVerbose("onFocusChange処理開始");
		
		// Focusing a field clears its hint. When the field loses focus with zero counted
		// characters, which includes text of only whitespace, its hint and zero counter come back;
		// otherwise the counter is redrawn.
		if(v.getId() == R.id.reviewTitleEdit){
			if(hasFocus == true){
				titleEdit.setHint("");
			} else {
				if(countLength(titleEdit.getText().toString()) == 0){
					titleEdit.setHint(getString(R.string.reviewTitleHint));
					titleCountText.setText(getString(R.string.characterCountFormat, 0, titleMaxLength));
				} else {
					refreshTitleCount();
				}
			}
		} else if (v.getId() == R.id.reviewBodyEdit){
			if(hasFocus == true){
				bodyEdit.setHint("");
			} else {
				if(countLength(bodyEdit.getText().toString()) == 0){
					bodyEdit.setHint(getString(R.string.reviewBodyHint));
					bodyCountText.setText(getString(R.string.characterCountFormat, 0, bodyMaxLength));
					bodyHintText.setText(getString(R.string.reviewBodyRemainingFormat, bodyMinLength));
				} else {
					refreshBodyCount();
				}
			}
		}
		
		AppLogger.logVerbose("onFocusChange処理終了");
		
	}

	@Override
	protected void onResume() {
		
		AppLogger.logVerbose("onResume処理開始");
		
		super.onResume();

		// Runs on every resume, including the first one after onCreate, so it clears any finish
		// request that initFromIntent set.
		setFinishRequested(false);
		
		AppLogger.logVerbose("onResume処理終了");
		
	}

	// --- 文字数カウンタ ---
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			
			AppLogger.logVerbose("afterTextChanged処理開始");
			
			// Both fields are re-evaluated on a change in either one, because the same watcher is
			// attached to both. A field whose text counts as zero, such as one holding only
			// spaces, gets its hint and empty-state counters back.
			if(countLength(titleEdit.getText().toString()) == 0) {
				titleEdit.setHint(getString(R.string.reviewTitleHint));
				titleCountText.setText(getString(R.string.characterCountFormat, 0, titleMaxLength));
			} else {
				refreshTitleCount();
			}

			if(countLength(bodyEdit.getText().toString()) == 0) {
				bodyEdit.setHint(getString(R.string.reviewBodyHint));
				bodyCountText.setText(getString(R.string.characterCountFormat, 0, bodyMaxLength));
				bodyHintText.setText(getString(R.string.reviewBodyRemainingFormat, bodyMinLength));
			} else {
				refreshBodyCount();
			}
			
			AppLogger.logVerbose("afterTextChanged処理終了");
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			AppLogger.logVerbose("beforeTextChanged処理開始");
			AppLogger.logVerbose("beforeTextChanged処理終了");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			AppLogger.logVerbose("onTextChanged処理開始");
			AppLogger.logVerbose("onTextChanged処理終了");
		}

	};

}
