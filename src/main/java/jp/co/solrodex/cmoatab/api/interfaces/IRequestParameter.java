package jp.co.solrodex.cmoatab.api.interfaces;

/**
 * Holds the three request values action, bs_api and control; each getter pairs with the setter of
 * the same value.
 */
public interface IRequestParameter {
	/**
	 * @return action
	 */
	public String getAction();

	/**
	 * @return bs_api
	 */
	public String getBsApi();

	/**
	 * @return control
	 */
	public String getControl();

	/**
	 * @param aAction セットする action
	 */
	public void setAction(String aAction);

	/**
	 * @param aBsApi セットする bs_api
	 */
	public void setBsApi(String aBsApi);

	/**
	 * @param aControl セットする control
	 */
	public void setControl(String aControl);
}
