/*
 * Wraps a native uploader created on construction: upload() sends a document, then url() or
 * error() report the outcome.
 */
package com.seldenix.geekbench3;

public class AndroidBrowser {

	static {
		System.loadLibrary(AndroidLibrarian.geekbenchLibraryName());
	}
	
	protected long handle_ = 0L;
	
	public AndroidBrowser() {
		handle_ = create();
	}
	
	public native boolean upload(AndroidDocument doc);
	public native String url();
	public native String error();
	
	protected native long create();
}
