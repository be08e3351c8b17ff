package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * エラーログ送信インターフェース.
 * 
 *
 */
public class SubmitErrorLogResponse extends BaseResponse {
}
