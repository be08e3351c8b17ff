package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.base.BaseResponse;

/**
 * 本棚に配架されているコンテンツ情報を同期インターフェース.
 * 
 *
 */
public class SyncBookShelfTitleResponse extends BaseResponse {
}
