package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * 紐付け解除インターフェース.
 * 
 *
 */
public class ReleaseDeviceResponse extends BaseResponse {
}
