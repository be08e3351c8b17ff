/*
 * Plain holder for an order number, a request string and an update date string; unlike the info
 * classes it has no response keys and is filled by its setters.
 */
package jp.co.solrodex.cmoatab.api.info;

public class SyncApiInfo {
	private int mOrderNum = 0;
	private String mApiReq = null;
	private String mUpdateDt = null;

	public String getApiReq() {
		return mApiReq;
	}

	public int getOrderNum() {
		return mOrderNum;
	}

	public String getUpdateDt() {
		return mUpdateDt;
	}

	public void setApiReq(String aApiReq) {
		mApiReq = aApiReq;
	}

	public void setOrderNum(int aOrderNum) {
		mOrderNum = aOrderNum;
	}

	public void setUpdateDt(String aUpdateDt) {
		mUpdateDt = aUpdateDt;
	}
}
