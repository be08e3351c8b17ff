/*
 * Describes one outgoing request and is filled only through setters, since it has no response-key
 * annotations and does not extend BaseResponse. It keeps a file name, a whole URL and separate
 * schema, domain and path parts, plus two ordered parameter maps and two boolean flags. The class
 * does no work of its own: it never builds the URL from its parts or checks that the fields agree.
 */
package jp.co.solrodex.cmoatab.api.info;

import java.util.LinkedHashMap;

/*
 * リクエスト情報
 */
public class RequestInfo {
	private String mFileName = null;
	private String mUrl = null;
	private String mUrlSchema = null;
	private String mUrlDomain = null;
	private String mUrlPath = null;
	/**
	 * LinkedHashMap keeps insertion order, so URL and POST parameters iterate in the order they
	 * were put. Both maps are stored and returned by reference, so later changes made by the
	 * caller show up here.
	 */
	private LinkedHashMap<String, String> mUrlParam = null;
	private LinkedHashMap<String, String> mPostParam = null;
    /**
     * Both flags start false, so a new RequestInfo reports not-POST and not-full until setPost or
     * setFull is called.
     */
    private boolean mPost = false;
    private boolean mFullPath = false;
	
	public RequestInfo(){
	}

	/**
	 * @return mFullPath
	 */
	public boolean isFull() {
		// Reads mFullPath, which setFull writes; the accessor names do not match the field name.
		return mFullPath;
	}
	public String getFileName() {
		return mFileName;
	}

	public LinkedHashMap<String, String> getPostParam() {
		return mPostParam;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public String getUrlDomain() {
		return mUrlDomain;
	}
	
	public LinkedHashMap<String, String> getUrlParam() {
		return mUrlParam;
	}
	
	public String getUrlPath() {
		return mUrlPath;
	}
	
	public String getUrlSchema() {
		return mUrlSchema;
	}

	public boolean isPost() {
		return mPost;
	}
	/**
	 * @param full セットする mFullPath
	 */
	public void setFull(boolean full) {
		this.mFullPath = full;
	}
	/**
	 * The parameter is named mFileName like the field, so the this. prefix is needed for the
	 * assignment to reach the field.
	 */
	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public void setPost(boolean post) {
		this.mPost = post;
	}

	public void setPostParam(LinkedHashMap<String, String> postParam) {
		this.mPostParam = postParam;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	public void setUrlDomain(String urlDomain) {
		this.mUrlDomain = urlDomain;
	}
	
	public void setUrlParam(LinkedHashMap<String, String> urlParam) {
		this.mUrlParam = urlParam;
	}
	
	public void setUrlPath(String urlPath) {
		this.mUrlPath = urlPath;
	}
	
	public void setUrlSchema(String urlSchema) {
		this.mUrlSchema = urlSchema;
	}
}
