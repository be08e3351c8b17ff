/*
 * Loads a native library through NativeLoader at class load, then returns strings by index from
 * it.
 */
package jp.co.solrodex.cmoatab.file;

import app.cleanup.NativeLoader;

public class JpegCodeManager {

	static {
		NativeLoader.loadJpegLibrary();
	}

	private native String JNI_getJpegCode(int index);

	public String getJpegCode(int index){
		return JNI_getJpegCode(index);
	}

}
