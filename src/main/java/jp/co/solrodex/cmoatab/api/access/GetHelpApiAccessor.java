package jp.co.solrodex.cmoatab.api.access;

import android.content.Context;

import app.util.AppUtils;

import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.GetHelpRequest;
import jp.co.solrodex.cmoatab.api.dto.GetHelpResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【V2】ヘルプ取得アクセサ
 *
 */
public class GetHelpApiAccessor extends AbstractApiAccessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param param
	 *            送信データ
	 */
	public GetHelpApiAccessor(Context context, GetHelpRequest param) {
		// The shared request fields below are filled only after super() has run, because getTk,
		// getCarrier and getAplVer come from the base accessor. No user id is set for this API.
		super(context, param);

		param.setTk(getTk());
		param.setCarrier(getCarrier());
		param.setAplVer(getAplVer());
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#executeApi()
	 */
	@Override
	public BaseResponse executeApi() throws JSONException {

		// スーパークラスのメソッドを呼び出す
		BaseResponse response = super.executeApi();

		return response;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#getResponseCode()
	 */
	@Override
	public int getResponseCode() {
		// Response code for this accessor; each accessor in this package returns a different one
		// (20, 33, 11, 13, 23, 22, 18).
		return 20;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setBsApi()
	 */
	@Override
	protected void setBsApi() {
		mSendParam.setBsApi("v2");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setControl()
	 */
	@Override
	protected void setControl() {
		mSendParam.setControl("Manage");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setAction()
	 */
	@Override
	protected void setAction() {
		// The action depends on login state at the moment this runs: a user who is not logged in
		// gets GetHelpNonMember.
		if (AppUtils.hasLoggedInUser(mContext)) {
			mSendParam.setAction("GetHelp");
		} else {
			mSendParam.setAction("GetHelpNonMember");
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setMethod()
	 */
	@Override
	protected void setMethod() {
		mRequestInfo.setPost(false);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setUrlDomain()
	 */
	@Override
	protected void setUrlDomain() {
		// This accessor uses URL_BASIC_DOMAIN, while the other accessors here use URL_DOMAIN.
		mRequestInfo.setUrlDomain(IApiDefine.URL_BASIC_DOMAIN);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setUrlPath()
	 */
	@Override
	protected void setUrlPath() {
		mRequestInfo.setUrlPath("/");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#setUrlSchema()
	 */
	@Override
	protected void setUrlSchema() {
		mRequestInfo.setUrlSchema("https");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.solrodex.cmoatab
	 * .api.base.AbstractApiAccessor#createResponse(org.json.JSONObject)
	 */
	@Override
	protected GetHelpResponse createResponse(JSONObject body) {
		// The body is not read, so no result fields are copied into the returned response.
		return new GetHelpResponse();
	}

}
