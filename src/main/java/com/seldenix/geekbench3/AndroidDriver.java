/*
 * Wraps a native benchmark driver created on construction: run() returns a handle stored as the
 * result document, cancel() stops a run, and benchmarkProgressCallback forwards progress to
 * delegate_ when one is set.
 */
package com.seldenix.geekbench3;

public class AndroidDriver {
	
	static {
		System.loadLibrary(AndroidLibrarian.geekbenchLibraryName());
	}
	
	public AndroidDriverDelegate delegate_ = null;
	
	protected long handle_ = 0;
	
	public AndroidDriver() {
		handle_ = create();
	}
	
	public native long run();
	public native void cancel();
	
	protected native long create();

	public void benchmarkProgressCallback(float progress) {
		if (delegate_ != null) {
			delegate_.onProgress(progress);
		}
	}
	
	public static native void setAssetManager(Object assetManager);
	public static native void setLanguage(String languageCode, String countryCode);
}
