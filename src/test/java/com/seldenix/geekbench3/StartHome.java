/*
 * Walks every row of the home list once and prints it as a line of text.
 */
package com.seldenix.geekbench3;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: opens the launcher's HomeActivity under Robolectric and prints what the home
 * screen lists. Not part of the plain test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class StartHome {
	
	@Test
	public void start() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView value = (TextView) row.findViewById(android.R.id.text1);
			TextView label = (TextView) row.findViewById(android.R.id.text2);
			// A header row has no text2 view, so only its value is printed. Other rows print
			// "label: value".
			System.out.println(label == null ? value.getText() : label.getText() + ": " + value.getText());
		}
	}
}
