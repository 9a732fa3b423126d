/*
 * Drives one action-bar tab's fragment: selecting the tab finds or creates the fragment and
 * attaches it, and unselecting detaches it, all within the transaction the action bar supplies.
 */
package com.seldenix.geekbench3;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * Shows a fragment of the given class under the given tag while its tab is selected. The fragment
 * is created on first selection, or found by its tag when the activity was recreated.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {
	
	private final Activity activity_;
	private final String tag_;
	private final Class<T> class_;
	private Fragment fragment_ = null;
	
	public TabListener(Activity activity, String tag, Class<T> fragmentClass) {
		activity_ = activity;
		tag_ = tag;
		class_ = fragmentClass;
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Looks up by tag only while nothing is cached, so a fragment the manager restored after
		// recreation is reused rather than added twice.
		if (fragment_ == null) {
			fragment_ = activity_.getFragmentManager().findFragmentByTag(tag_);
		}
		if (fragment_ == null) {
			fragment_ = Fragment.instantiate(activity_, class_.getName());
			ft.add(android.R.id.content, fragment_, tag_);
		} else {
			ft.attach(fragment_);
		}
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Detach rather than remove keeps the fragment in the manager, so the next selection can
		// attach the same instance again.
		if (fragment_ != null) {
			ft.detach(fragment_);
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
