/*
 * Static native queries for device details; HomeActivity shows model, OS, processor and memory.
 */
package com.seldenix.geekbench3;

public class AndroidSystem {

	static {
		System.loadLibrary(AndroidLibrarian.geekbenchLibraryName());
	}
	
	public static native String model();
	public static native String os();
	public static native String processor();
	public static native String memory();
	public static native String platform();
}
