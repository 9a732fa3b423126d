/*
 * Shows the shared document's comparison HTML in a WebView; the view is built in onCreateView and
 * filled in onStart, so the page is regenerated whenever the fragment starts.
 */
package com.seldenix.geekbench3;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class CompareFragment extends Fragment {
	
	WebView mView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView=new WebView(getActivity());
        return mView;
    }
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		AndroidDocument document = AndroidDocument.instance();
		
		String html = document.compareHtml();
		
		if (mView != null) {
			// The base URL points into the app's html assets, so relative links in the page
			// resolve there.
			mView.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "utf-8", "");
		}
	}
}
