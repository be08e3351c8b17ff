/*
 * Holds the parameters of a multiLogin call as a mutable bean extending BaseRequest. Fourteen
 * fields are tagged with a RequestParameter name and an order from 0 to 13. They cover several
 * sign-in inputs at once: auth_type, the device and terminal identifiers, mail address and
 * password, suid, uuid, the external account fields and sign. The class derives none of them from
 * the others and stores whatever the setters receive. Strings stay null and auth_type stays -999
 * until set.
 */
package jp.co.solrodex.cmoatab.api.dto;

import jp.co.solrodex.cmoatab.api.annotation.RequestParameter;
import jp.co.solrodex.cmoatab.api.base.BaseRequest;

/**
 * multiLoginリクエストDTO.
 */
public class MultiLoginRequest extends BaseRequest {

	/**
	 * BSのURL
	 */
	@RequestParameter(value = "bs_api", order = 0)
	private String mBsApi = null;

	/**
	 * APIのコントロール
	 */
	@RequestParameter(value = "control", order = 1)
	private String mControl = null;

	/**
	 * APIのアクション
	 */
	@RequestParameter(value = "action", order = 2)
	private String mAction = null;

	/**
	 * 認証タイプ
	 */
	@RequestParameter(value = "auth_type", order = 3)
	private int mAuthType = -999;

	/**
	 * デバイスID
	 */
	@RequestParameter(value = "device_id", order = 4)
	private String mDeviceId = null;

	/**
	 * キャリア端末識別トークン
	 */
	@RequestParameter(value = "tk", order = 5)
	private String mTk = null;

	/**
	 * メールアドレス
	 */
	@RequestParameter(value = "mailaddress", order = 6)
	private String mMailaddress = null;

	/**
	 * ユーザーパスワード
	 */
	@RequestParameter(value = "user_pwd", order = 7)
	private String mPassword = null;

	/**
	 * SUID
	 */
	@RequestParameter(value = "suid", order = 8)
	private String mSuid = null;

	/**
	 * BSAPIバージョン
	 */
	@RequestParameter(value = "apl_ver", order = 9)
	private String mAplVer = null;

	/**
	 * デバイスの識別子
	 */
	@RequestParameter(value = "uuid", order = 10)
	private String mUuid = null;

	/**
	 * 外部連携用認証タイプ
	 */
	@RequestParameter(value = "external_auth_type", order = 11)
	private String mExternalAuthType = null;

	/**
	 * 外部連携ユーザID
	 */
	@RequestParameter(value = "external_user_id", order = 12)
	private String mExternalUserId = null;

	/**
	 * 署名
	 */
	@RequestParameter(value = "sign", order = 13)
	private String mSign = null;


	public String getAction() {
		return mAction;
	}

	public String getAplVer() {
		return mAplVer;
	}

	/**
	 * Returns -999 until setAuthType runs. The auth_type field is the only int parameter in this
	 * request.
	 */
	public int getAuthType() {
		return mAuthType;
	}

	public String getBsApi() {
		return mBsApi;
	}

	public String getControl() {
		return mControl;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	/**
	 * The external auth type is a string here, unlike auth_type, which is an int.
	 */
	public String getExternalAuthType() {
		return mExternalAuthType;
	}

	public String getExternalUserId() {
		return mExternalUserId;
	}

	public String getMailaddress() {
		return mMailaddress;
	}

	/**
	 * The field is named mPassword but tagged with the parameter name user_pwd. The value is
	 * stored and returned as the plain string given to setPassword.
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * Returned exactly as set, since this class does not compute the sign value from the other
	 * fields.
	 */
	public String getSign() {
		return mSign;
	}

	public String getSuid() {
		return mSuid;
	}

	public String getTk() {
		return mTk;
	}

	public String getUuid() {
		return mUuid;
	}

	public void setAction(String action) {
		mAction = action;
	}

	public void setAplVer(String aplVer) {
		mAplVer = aplVer;
	}

	public void setAuthType(int authType) {
		mAuthType = authType;
	}

	public void setBsApi(String bsApi) {
		mBsApi = bsApi;
	}

	public void setControl(String control) {
		mControl = control;
	}

	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	public void setExternalAuthType(String externalAuthType) {
		mExternalAuthType = externalAuthType;
	}

	public void setExternalUserId(String externalUserId) {
		mExternalUserId = externalUserId;
	}

	public void setMailaddress(String mailaddress) {
		mMailaddress = mailaddress;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public void setSign(String sign) {
		mSign = sign;
	}

	public void setSuid(String suid) {
		mSuid = suid;
	}

	public void setTk(String tk) {
		mTk = tk;
	}

	public void setUuid(String uuid) {
		mUuid = uuid;
	}

}
