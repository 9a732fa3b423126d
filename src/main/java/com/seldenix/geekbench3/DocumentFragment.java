/*
 * Shows the shared document's result HTML in a WebView, built in onCreateView and filled in
 * onStart. The HTML variant is chosen from the screen size class on each start.
 */
package com.seldenix.geekbench3;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class DocumentFragment extends Fragment {
	
	WebView mView;
	
	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
        mView = new WebView(getActivity());
        return mView;
    }
	 
	@Override
	public void onStart() {
		super.onStart();
		
		AndroidDocument document = AndroidDocument.instance();
		
		String html = null;
		
        // Small and normal screens get phoneHtml(); large, xlarge and undefined sizes fall to
        // html().
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            	html = document.phoneHtml();
                break;
            default:
            	html = document.html();
                break;
        }
		
		if (mView != null) {
			// Relative links resolve against the app's html assets.
			mView.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "utf-8", "");
		}
	}
}
