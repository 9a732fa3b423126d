/*
 * Receives benchmark progress as a fraction, forwarded by AndroidDriver's callback.
 */
package com.seldenix.geekbench3;

public interface AndroidDriverDelegate {
	public void onProgress(float fraction);
}
