/*
 * Holds one shared native result document reached through instance(); callers store a native
 * handle with setHandle(), and the native methods render that result as text, HTML variants, JSON
 * or a model name.
 */
package com.seldenix.geekbench3;

public class AndroidDocument {

	static {
		System.loadLibrary(AndroidLibrarian.geekbenchLibraryName());
	}
	
	protected static AndroidDocument instance_ = null;
	protected long handle_ = 0L;

	public AndroidDocument() {
	}
	
	public long handle() {
		return handle_;
	}
	
	public void setHandle(long handle) {
		handle_ = handle;
	}
	
	public static AndroidDocument instance() {
		if (instance_ == null) {
			instance_ = new AndroidDocument();
		}
		return instance_;
	}
	public native String text();
	public native String html();
	public native String phoneHtml();
	public native String tabletHtml();
	public native String compareHtml();
	public native String json();
	public native String model();
}
