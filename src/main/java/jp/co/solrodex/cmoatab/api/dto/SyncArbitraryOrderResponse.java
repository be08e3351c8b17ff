package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * 任意の本棚の並び順情報を同期インターフェース.
 * 
 *
 */
public class SyncArbitraryOrderResponse extends BaseResponse {
}
