package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * postReviewレスポンスDTO.
 */
public class PostReviewResponse extends BaseResponse {

}
