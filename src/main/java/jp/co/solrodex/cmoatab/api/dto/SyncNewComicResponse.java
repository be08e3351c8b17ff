package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * 
 * 連動連携モーダル制御ＡＰＩレスポンスクラス
 * （連動連携モーダル制御ＡＰＩのレスポンス情報保持用）
 *
 */
public class SyncNewComicResponse extends BaseResponse {

}
