/*
 * Defines download and error status codes as string constants, grouped by step in the comments.
 * Each code joins one of seven prefixes, such as SCC or API, with a four-digit number: API +
 * "0101" gives "AL_API_10101", so the prefix's trailing 1 and the number form the five-digit group
 * named in the header. No two constants share a value, so a code string maps back to one constant.
 * Being compile-time constants, the values are copied into classes that use them, and those
 * classes need recompiling after a change.
 */
package jp.co.solrodex.cmoatab.api.interfaces;

public interface IDLStatus {

	/*
	 * ログファイル
	 */
	static final String APP_LOG = "AL_";
	/**
	 * Each prefix literal starts with the same text as APP_LOG but is written out in full, so
	 * changing APP_LOG does not change the prefixes or any code built from them.
	 */
	static final String SCC = "AL_SCC_1";
	static final String FIE = "AL_FIE_1";
	static final String DBA = "AL_DBA_1";
	static final String FIO = "AL_FIO_1";
	static final String API = "AL_API_1";
	static final String APN = "AL_APN_1";
	static final String CEK = "AL_CEK_1";
	static final String DOWNLOAD = "_1";

	/* Status return code */
	/* 10000:scheme.json */
	static final String DL_STATUS_SCHEME = SCC + "0000";
	static final String DL_STATUS_ERR_SCHEME_JSON = API + "0101";
	static final String DL_STATUS_ERR_SCHEME_TIMEOUT = API + "0100";
	/**
	 * Ends in an underscore, as do the other *_SERVER codes and DL_STATUS_ERR_SAMPLE_DELETE,
	 * giving "AL_API_10102_"; every other code ends in a digit.
	 */
	static final String DL_STATUS_ERR_SCHEME_SERVER = API + "0102_";

	/* 10100:DB接続確認 */
	static final String DL_STATUS_DL_START = SCC + "0100";
	/**
	 * Both DB codes use the DBA prefix, giving "AL_DBA_10201" and "AL_DBA_10200"; the number 0200
	 * also appears as "AL_SCC_10200" for DL_STATUS_DL_END, so compare whole strings, not numbers.
	 */
	static final String DL_STATUS_ERR_GET_DL_TABLE = DBA + "0201";
	static final String DL_STATUS_ERR_INSERT_DL_TABLE = DBA + "0200";

	/* 10200:Info.json */
	static final String DL_STATUS_DL_END = SCC + "0200";
	static final String DL_STATUS_ERR_INFO_OOM_SYSTEM = FIO + "0700";
	static final String DL_STATUS_ERR_INFO_OOM_INTERNAL = FIO + "0701";
	static final String DL_STATUS_ERR_INFO_OOM_EXTERNAL = FIO + "0702";
	static final String DL_STATUS_ERR_INFO_TIMEOUT = API + "0703";
	static final String DL_STATUS_ERR_INFO_FILE_WRITE = FIO + "0704";
	static final String DL_STATUS_ERR_INFO_PARSE = FIE + "0705";
	static final String DL_STATUS_ERR_INFO_SERVER = FIO + "0706_";

	/* 10300:title.json */
	static final String DL_STATUS_CONTENT_PREPARE_END = SCC + "0300";
	static final String DL_STATUS_ERR_GET_TITLE_JSON = API + "0301";
	static final String DL_STATUS_ERR_GET_TITLE_TIMEOUT = API + "0300";
	static final String DL_STATUS_ERR_GET_TITLE_SERVER = API + "0302_";

	/* 10400:content.json */
	static final String DL_STATUS_ERR_GET_CONTENT_JSON = API + "0401";
	static final String DL_STATUS_ERR_GET_CONTENT_TIMEOUT = API + "0400";
	static final String DL_STATUS_ERR_GET_CONTENT_SERVER = API + "0402_";
	static final String DL_STATUS_SAMPLE_END = SCC + "0400";

	/* 10500:dl_content.json */
	static final String DL_STATUS_ERR_GET_DL_CONTENT_JSON = API + "0501";
	static final String DL_STATUS_ERR_GET_DL_CONTENT_TIMEOUT = API + "0500";
	static final String DL_STATUS_ERR_GET_DL_CONTENT_SERVER = API + "0502_";
	static final String DL_STATUS_ERR_GET_DL_CONTENT_UNPURCHASE = CEK + "0503";
	static final String DL_STATUS_ERR_GET_DL_CONTENT_LIMIT_DATE = CEK + "0504";
	/**
	 * Uses the SCC prefix shared with the non-error codes such as DL_STATUS_DL_START, so its value
	 * "AL_SCC_10500" cannot be told apart as an error by its prefix alone.
	 */
	static final String DL_STATUS_ERR_DELIVERY_STOP = SCC + "0500";

	/* 10600:one_time_url.json */
	static final String DL_STATUS_ERR_ONETIME_URL_JSON = API + "0601"; // :601
	static final String DL_STATUS_ERR_ONETIME_URL_TIMEOUT = API + "0600"; // :600
	static final String DL_STATUS_ERR_ONETIME_URL_SERVER = API + "0602_"; // :602
	static final String DL_STATUS_ERR_ONETIME_URL_PARAM = CEK + "0603"; // :603

	/* 10700:Content.zip */
	static final String DL_STATUS_ERR_DL_CONTENT_OOM_SYSTEM = FIO + "0800"; // ディスク空き容量不足エラー
	static final String DL_STATUS_ERR_DL_CONTENT_OOM_INTERNAL = FIO + "0801"; // 内部ストレージ不足エラー
	static final String DL_STATUS_ERR_DL_CONTENT_OOM_EXTERNAL = FIO + "0802"; // 外部ストレージ不足エラー
	static final String DL_STATUS_ERR_DL_CONTENT_TIMEOUT = API + "0803"; // ダウンロードタイムアウトエラー
	static final String DL_STATUS_ERR_DL_CONTENT_FILE_WRITE = FIO + "0804"; // ファイル書き込みエラー
	static final String DL_STATUS_ERR_DL_CONTENT_FILESIZE = CEK + "0805"; // ファイルサイズチェックエラー
	static final String DL_STATUS_ERR_DL_CONTENT_MD5 = CEK + "0806"; // md5チェックエラー
	static final String DL_STATUS_ERR_DL_CONTENT_DL_TABLE_UPDATE = DBA + "0807"; // DLTABLE更新エラー
	static final String DL_STATUS_ERR_DL_CONTENT_INTERRUPTE_FILE_READ_ = FIO + "0808";
	static final String DL_STATUS_ERR_DL_CONTENT_ENCRYPT = FIO + "0809";
	static final String DL_STATUS_ERR_DL_CONTENT_TMP_COPY = FIO + "0810";
	static final String DL_STATUS_ERR_DL_CONTENT_TMP_DELETE = FIO + "0811";

	/* 10800:Content.zip */
	static final String DL_STATUS_APP_SEND_ERR = APN + "1103"; // appへの送信エラー
	static final String DL_STATUS_APP_RECEIVE_ERR = APN + "1104"; // app受信用キャッチなし

	/* 10900:Content終了 */
	static final String DL_STATUS_ERR_DL_END_DL_TABLE_DELETE = DBA + "0900"; // DL中TABLE削除エラー
	static final String DL_STATUS_ERR_DL_END_DL_TABLE_INSERT = DBA + "0901"; // DLTABLE追加エラー
	static final String DL_STATUS_ERR_DL_END_TRIAL_TABLE_INSERT = DBA + "0902"; // 立ち読みTABLE更新エラー
	/**
	 * Concatenates to "AL_FIO_11200_", with a trailing underscore like the *_SERVER codes.
	 */
	static final String DL_STATUS_ERR_SAMPLE_DELETE = FIO + "1200_"; // 立ち読み削除エラー

	/* 11000:表示エラー */
	static final String DL_STATUS_ERR_JPG_VIEWER_LAUNCH = APN + "1000"; // JPGtoPDFビューワー起動不可
	static final String DL_STATUS_ERR_JPG_VIEWER_UPDATE_PAGE = APN + "1001"; // JPGtoPDFページ更新エラー
	static final String DL_STATUS_ERR_APP_UPDATE_PROGRESS = APN + "1100"; // アプリ解凍開始通知エラー
}
