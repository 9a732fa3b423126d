/*
 * Loads a helper library whose native method names the main library.
 */
package com.seldenix.geekbench3;

public class AndroidLibrarian {
	
	static {
		System.loadLibrary("android-librarian");
	}
	
	public static native String geekbenchLibraryName();
}
