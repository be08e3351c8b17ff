/*
 * Loads the native deleteDLContent library at class load and forwards title data deletion to it.
 */
package jp.co.solrodex.cmoatab.file;

public class DeleteDLContentManager {
	static {
		System.loadLibrary("deleteDLContent");
	}

	private native boolean JNI_deleteStorageData(String titleId);

	public boolean deleteContentData(String titleId) {
		return JNI_deleteStorageData(titleId);
	}

}
