/*
 * Runtime exception that carries an error category, code and detail, and turns them into a log key
 * and a localized dialog message. getErrorCode joins the three fields into a key and also stores
 * it in errorKey, which toString returns, so toString yields null until getErrorCode has run.
 * getLocalizedText picks a string by errorType (0 for a numbered message from a string array, 1
 * for a single finish message) and appends that key in parentheses. getTitle and getDialogType
 * choose the matching dialog title and type. The Throwable overrides forward to the cause field
 * only when it differs from this, and it starts as this.
 */
package jp.co.solrodex.cmoatab.exception;

import android.content.Context;
import android.content.res.Resources;

import jp.co.solrodex.cmoatab.activity.base.DialogType;

import jp.co.solrodex.cmoatab.R;

public class ExceptionBase extends RuntimeException {

	/**
	 * Indexed in the order buildMessage tests categories: SQL 0, FIO 1, APP 2, USR 3, NET 4, ETC
	 * 5, RDB 6; each entry is a string array resource holding the numbered messages for that
	 * category.
	 */
	private static final int[] errorTitleIds = {
			// SQLエラー
			R.array.errorMessagesSql,
			// ファイルI/Oエラー
			R.array.errorMessagesFio,
			// アプリケーションエラー
			R.array.errorMessagesApp,
			// 利用ユーザーエラー
			R.array.errorMessagesUsr,
			// ネットワークエラー
			R.array.errorMessagesNet,
			// システムエラーその他
			R.array.errorMessagesEtc,
			// RDBエラー
			R.array.errorMessagesRdb
	};

	/**
	 * 0 selects a numbered message and the error dialog, 1 a finish message and ERROR_FINISH; any
	 * other value makes buildMessage and getTitle return null.
	 */
	private int errorType = 0;
	private String category;
	private String code;
	private String detail;
	/**
	 * Stays null until getErrorCode runs; toString returns this value.
	 */
	private String errorKey = null;

	// 次のエラーを保持
	private Exception cause = this;

	/**
	 * Leaves errorType at 0, the numbered-message form.
	 */
	public ExceptionBase(String category, String code, String detail) {
		this.category = category;
		this.code = code;
		this.detail = detail;
	}

	public ExceptionBase(int errorType, String category, String code, String detail) {
		this.errorType = errorType;
		this.category = category;
		this.code = code;
		this.detail = detail;
	}

	/**
	 * キーを連結します。
	 * @return category + "-" + code + detail
	 */
	private String buildKey(String category, String code, String detail) {
		// For category "SQL", code "01" and detail "3" the key is "SQL-013"; no separator goes
		// between code and detail.
		StringBuilder errorCodeBuilder = new StringBuilder();
		errorCodeBuilder.append(category).append("-")
				.append(code).append(detail);
		return errorCodeBuilder.toString();
	}

	private String buildMessage(Context context, String category, String detail) {
		StringBuilder errorCodeBuilder = new StringBuilder();
		Resources r = context.getResources();

		switch (errorType) {
		case 0:
			String[] messages = null;

			// detail is a 1-based index and is parsed before the category is checked, so a
			// non-numeric detail throws NumberFormatException even for an unknown category; "3"
			// picks messages[2], while "0" or a value past the array length throws
			// ArrayIndexOutOfBoundsException.
			int index = Integer.parseInt(detail);

			if ("SQL".equals(category)) {
				messages = r.getStringArray(errorTitleIds[0]);
			} else if ("FIO".equals(category)) {
				messages = r.getStringArray(errorTitleIds[1]);
			} else if ("APP".equals(category)) {
				messages = r.getStringArray(errorTitleIds[2]);
			} else if ("USR".equals(category)) {
				messages = r.getStringArray(errorTitleIds[3]);
			} else if ("NET".equals(category)) {
				messages = r.getStringArray(errorTitleIds[4]);
			} else if ("ETC".equals(category)) {
				messages = r.getStringArray(errorTitleIds[5]);
			} else if ("RDB".equals(category)) {
				messages = r.getStringArray(errorTitleIds[6]);
			} else {
				// An unrecognized category yields null instead of a message.
				return null;
			}

			// The message is followed by the full key from getErrorCode, which also stores that
			// key in errorKey as a side effect.
			errorCodeBuilder.append(messages[index - 1]).append("(").append(getErrorCode()).append(")");

			break;

		case 1:
			// Only SQL, FIO, APP, ETC and RDB have finish messages; USR, NET and anything else
			// return null.
			if ("SQL".equals(category)) {
				errorCodeBuilder.append(r.getString(R.string.errorFinishMessageSql)).append("(").append(getErrorCode()).append(")");
			} else if ("FIO".equals(category)) {
				errorCodeBuilder.append(r.getString(R.string.errorFinishMessageFio)).append("(").append(getErrorCode()).append(")");
			} else if ("APP".equals(category)) {
				errorCodeBuilder.append(r.getString(R.string.errorFinishMessageApp)).append("(").append(getErrorCode()).append(")");
			} else if ("ETC".equals(category)) {
				errorCodeBuilder.append(r.getString(R.string.errorFinishMessageEtc)).append("(").append(getErrorCode()).append(")");
			} else if ("RDB".equals(category)) {
				errorCodeBuilder.append(r.getString(R.string.errorFinishMessageRdb)).append("(").append(getErrorCode()).append(")");
			} else {
				return null;
			}

			break;

		default:
			return null;
		}

		return errorCodeBuilder.toString();
	}

	public String getCode() {
		return this.code;
	}

	public DialogType getDialogType() {
		// Only errorType 1 maps to ERROR_FINISH; 0 and every other value fall back to
		// ERROR_MESSAGE, even though getTitle returns null for values other than 0 and 1.
		if (errorType == 1) {
			return DialogType.ERROR_FINISH;
		}

		return DialogType.ERROR_MESSAGE;
	}

	/**
	 * ログ解析用のエラーコードを出力します。
	 */
	public String getErrorCode() {
		// Rebuilt from the current fields on every call, so the cached errorKey always matches
		// them.
		this.errorKey = this.buildKey(this.category, this.code, this.detail);
		return this.errorKey;
	}

	/**
	 * フレームワーク用のエラー情報を出力します。
	 */
	public String getLocalizedText(Context context) {
		// The code field, not category, is passed as the category argument, so the SQL/FIO/APP...
		// match in buildMessage is made against code.
		return this.buildMessage(context, this.code, this.detail);
	}

	public String getDetail() {
		return this.detail;
	}

	/**
	 * When cause is a different exception, this returns that exception's own cause rather than the
	 * cause itself; while cause is this, the superclass value is returned.
	 */
	public Throwable getCause() {
		Throwable result = super.getCause();
		if ((this.cause != null)
				&& (this != this.cause)) {
			result = this.cause.getCause();
		}
		return result;
	}

	public String getLocalizedMessage() {
		String result = super.getLocalizedMessage();
		if ( (this.cause != null)
				&& (this != this.cause)) {
			result = this.cause.getLocalizedMessage();
		}
		return result;
	}

	public String getMessage() {
		String result = super.getMessage();
		if ( (this.cause != null)
				&& (this != this.cause)) {
			result = this.cause.getMessage();
		}
		return result;
	}

	public StackTraceElement[] getStackTrace() {
		StackTraceElement[] result = super.getStackTrace();
		if ( (this.cause != null)
				&& (this != this.cause)) {
			result = this.cause.getStackTrace();
		}
		return result;
	}

	public String getTitle(Context context) {
		String title = null;

		switch (errorType) {
			case 0:
				title = context.getString(R.string.errorDialogTitle);
				break;
			case 1:
				title = context.getString(R.string.errorFinishTitle);
				break;
			default:
				return null;
		}

		return title;
	}

	public int getErrorType() {
		return errorType;
	}

	public void printStackTrace() {
		if (this != this.cause) {
			this.cause.printStackTrace();
			}
			else {
			super.printStackTrace();
			}
	}

	/**
	 * No class name or message is included: the result is errorKey, which is null until
	 * getErrorCode has run, or the cause's text when cause differs from this.
	 */
	public String toString() {
		String result = this.errorKey;

		if ( (cause != null)
				&& (this != cause)) {
			result = this.cause.toString();
		}

		return result;
	}

}
