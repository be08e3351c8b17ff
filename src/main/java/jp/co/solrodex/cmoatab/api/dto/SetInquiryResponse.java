package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * お問い合わせ送信インターフェース.
 * 
 *
 */
public class SetInquiryResponse extends BaseResponse {
}
