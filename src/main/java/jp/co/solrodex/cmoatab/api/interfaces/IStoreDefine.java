/*
 * Collects store URL fragments, query suffixes and per-environment hosts as string constants;
 * nothing here joins them.
 */
package jp.co.solrodex.cmoatab.api.interfaces;

public interface IStoreDefine {
	public static final String STORE_BASE_URL = "https://www.store.example/title/";
	public static final String STORE_SUFFIX_PARAM_FOOTER = "?AppAnd_store";
	public static final String STORE_SUFFIX_PARAM_FINISH = "?AppAnd_freecontent";
	public static final String STORE_NUMBER_CONTENT_URL = "/tab/content/";
	public static final String STORE_VOLUME_CONTENT_URL = "/vol/";
	public static final String STORE_PAGE_URL = "/page/";
	public static final String STORE_URL_DEBUG = "https://st3.api.store.example";
	public static final String STORE_URL_INSPECTION = "https://st1.api.store.example";
	public static final String STORE_URL_PRODUCTION = "https://www.store.example";
	/**
	 * Fixed at compile time to the production host; pointing links elsewhere means changing this
	 * right-hand side, and classes using it take the new value only after recompiling.
	 */
	public static final String STORE_URL_LINK = STORE_URL_PRODUCTION;
}
