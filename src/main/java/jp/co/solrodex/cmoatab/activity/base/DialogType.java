package jp.co.solrodex.cmoatab.activity.base;

/**
 * Dialog種別を一覧で管理する
 *
 */
public enum DialogType {
	/**
	 * Each constant names one kind of dialog. Callers pass it to openDialog together with a
	 * numeric tag.
	 */
	ERROR_FINISH,
	SD_UNMOUNT_STOP,				//SDカードアンマウント時の通知ダイアログ
	SD_UNMOUNT_NOTICE,
	STORAGE_CHANGED,				//ストレージが変更されました
	STORAGE_NONE,
	CHECK_VERSION_UP,				//バージョンアップ確認
	SERVER_CONNECT,					//サーバーチェックエラー
	APPLICATION_FIRST_START_CONNECT,//初回起動時
	ERROR_MESSAGE,					//エラーメッセージのみ
	DL_ERROR,						//DLエラー（サーバーエラーなど再DL以外）
	DL_ERROR_RETRY,					//DLエラー（再DLができる）
	DL_ERROR_CONTINUE,				//SD容量不足（再DL後に継続ボタンがある）
	OFFLINE,						//オフラインに行くのか聞くだけ
	ADD_BOOKSHELF,					//本棚追加
	EDIT_SHELFNAME,					//本棚名編集
	EDIT_SHELFNAME_ERROR,			//本棚名編集のエラーのみ
	MOVE_TITLES,					//移動
	SHELF_LIMIT,					//本棚数が上限でエラー
	CONTENT_MENU,					//ライブラリからのメニュー
	UNDOWNLOADED,					//未DLコンテンツのStore誘導
	STORE_LINK,						//Store リンク確認
	INCOMPLETE,						//DL未完了
	COMPLETE,						//DL完了
	DELETE,							//削除確認
	DOWNLOAD_CONFIRM,				//"ダウンロードしますか？"ポップアップ
	CONFIRM_NEXT_COMIC_STORE,
	SAVE_LOCATION,					//DL先の指定
	LOCATION_MOUNT_ERROR,			//DL先の指定時のエラー
	SQL_ERROR_SELECT,				//SQLエラーSELECT時
	SQL_ERROR_EXE,					//SQLエラーEXECUTE時
	LOGOUT_CONFIRM,					//ログアウト確認
	LOGOUT_PROCESS,					//ログアウト処理中メッセージ
	LOGOUT_COMPLETE,				//ログアウト済み完了メッセージ
	VALIDATION_ERROR,					//一覧取得時のチェックエラー
	CONTENT_STATUS_ERROR,			//コンテンツ状態エラー
	STARTUP_VIEWER,					//ビューアーパスコードの入力
	PASSCODE_INPUT_ERROR,			//ビューアーパスコード入力時のエラー表示
	NO_PUBLISH,

	CONFIRM_PC_TITLE_DELETE, //タイトル単位でPC本削除確認
	CONFIRM_PC_TITLE_DELETE_DL,	//タイトル単位でDL済みPC本削除確認
	CONFIRM_PC_TITLE_DELETE_ALL,	//タイトル単位で全てのPC本削除確認
	CONFIRM_PC_TITLE_STORY_DELETE,	//タイトル単位でPCストーリー削除確認
	CONFIRM_PC_CONTENT_DELETE,		//PC本削除確認
	CONFIRM_DL_TITLE_DELETE, //タイトル単位で作品削除確認
	CONFIRM_DL_CONTENT_DELETE, //作品削除確認
	CONFIRM_TRIAL_CONTENT_DELETE,	//体験版削除確認
	NO_DOWNLOAD_CONTENT_ERROR,		//DL済み作品が一冊もない場合に表示するエラーダイアログ
	CONTENT_EDIT_SELECT_MAX_MSG,	//最大選択数超えた場合のメッセージ表示
	FILE_DELETE,					//ファイル削除
	VER_UP_NONE, //アプリケーションバージョンアップ更新ダイアログ(更新の必要はない場合)
	VER_UP_ANY, //アプリケーションバージョンアップ更新ダイアログ(更新の必要はあるが任意の場合)
	VER_UP_ABSOLUTE, //アプリケーションバージョンアップ更新ダイアログ(更新の必要があるが強制の場合)
	CONFIRM_DATA_MOVE,				//データ移行確認ダイアログ
	RECONFIRM_DATA_MOVE,			//データ移行再確認ダイアログ
	CONFIRM_DATA_MOVE_FINISH,		//データ移行終了ダイアログ
	MIGRATE_LOGIN_ERROR, //データ移行時のログインエラー
	COM_DIALOG_OK,
	OFFLINE_ENTER,
	MAINTENANCE_ENTER,		//メンテナンスダイアログ
	CONFIRM_SD_SAVEDATA_CHANGE,
	GUIDELINE,
	REVIEW_BACK,
	/**
	 * Passed by downloadStart when the Wi-Fi setting is on and the device is on a non-Wi-Fi
	 * network. The download starts only after this dialog is handled.
	 */
	DOWNLOAD_WIFI_CONFIRM,			//WiFi接続設定時のダウンロード許可確認ダイアログ
	DOWNLOAD_WIFI_CONFIRM_SAMPLE,	//WiFi接続設定時の体験版ダウンロード許可確認ダイアログ
	DOWNLOAD_STORY_WIFI_CONFIRM,		//WiFi接続設定時のストーリダウンロード許可確認ダイアログ
	MAIL_DOMAIN_CHECK,				//メインアドレス認証完了確認ダイアログ
	PERMISSION_DESCRIPTION,			//パーミッション説明
	DOTBOOK_REDOWNLOAD_REQUEST,	//再ダウンロード要求ダイアログ
	CLIPBOARD_COPY_COMPLETE,		//クリップボードへのコピー成功表示
	TAB_DATA_QUERY,				//タブデータ取得失敗
	BOOKSHELF_OP,					// 本棚操作
	/**
	 * Passed by showDlErrorMessage for error type 3. The retry button label goes in the contentId
	 * argument of openDialog.
	 */
	BINB_DL_ERROR_RETRY,			//BinB DLエラー
	DL_CACHE_DELETE_CONFIRM,		//DLキャッシュ削除確認
	DL_CACHE_DELETE_PROCESS			//DLキャッシュ削除処理中
}
