package jp.co.solrodex.cmoatab.api.dto;


/**
 * postReviewレスポンスDTO. A review already settled comes back with its status, read as in
 * GetReviewResponse.
 */
public class PostReviewResponse extends GetReviewResponse {

}
