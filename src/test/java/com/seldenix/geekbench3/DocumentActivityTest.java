/*
 * Robolectric tests for DocumentActivity and CompareFragment. Before each test, a fresh run's
 * handle is stored in the shared AndroidDocument singleton, and every expected value is read back
 * from it. The tests check the tabs and HTML each screen shows, the file the share action writes
 * and offers, and the upload flow. They act on the activity through its options menu, the same way
 * a tap would.
 */
package com.seldenix.geekbench3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {
	
	/**
	 * Same singleton the activity reads, so the expected HTML and JSON come from the result the
	 * activity shows.
	 */
	private final AndroidDocument document_ = AndroidDocument.instance();
	
	@Before
	public void storeResult() {
		// Runs before every test, so each activity is built with a stored result; the no-result
		// test clears the handle only after setup.
		document_.setHandle(new AndroidDriver().run());
	}
	
	private static String shownHtml(Fragment fragment) {
		// The fragment's root view must be a WebView; this takes the data string from its last
		// loadDataWithBaseURL call.
		return shadowOf((WebView) fragment.getView()).getLastLoadDataWithBaseURL().data;
	}
	
	private static String read(File file) throws IOException {
		// Decodes with the platform default charset, matching the String comparison against the
		// document's JSON.
		return new String(Files.readAllBytes(file.toPath()));
	}
	
	/** Selects the result screen's menu item with the given title. */
	private static void select(DocumentActivity activity, int title) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			// Matches by localized title. Every matching item is selected, and if none matches
			// nothing happens and the later assertions fail.
			if (menu.getItem(i).getTitle().equals(activity.getString(title))) {
				activity.onOptionsItemSelected(menu.getItem(i));
			}
		}
	}
	
	private static void upload(DocumentActivity activity) throws InterruptedException {
		select(activity, R.string.upload);
		// The upload runs on its own thread. Joining it and then idling the main looper runs the
		// completion work it posted, so the dialog is dismissed before the assertions.
		activity.uploadThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.uploadProgressDialog.isShowing());
	}
	
	@Test
	public void resultTabShowsPhoneHtmlOnNormalScreens() {
		DocumentActivity activity = Robolectric.setupActivity(DocumentActivity.class);
		
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getActionBar().getNavigationMode());
		// A normal screen gets a single Result tab.
		assertEquals(1, activity.getActionBar().getTabCount());
		assertEquals("Result", activity.getActionBar().getTabAt(0).getText());
		assertEquals(document_.phoneHtml(), shownHtml(activity.getFragmentManager().findFragmentByTag("result")));
	}
	
	@Test
	@Config(qualifiers = "large")
	public void resultTabShowsFullHtmlOnLargeScreens() {
		DocumentActivity activity = Robolectric.setupActivity(DocumentActivity.class);
		
		assertEquals(document_.html(), shownHtml(activity.getFragmentManager().findFragmentByTag("result")));
	}
	
	@Test
	public void compareFragmentShowsCompareHtml() {
		Activity host = Robolectric.setupActivity(BenchmarkActivity.class);
		CompareFragment fragment = new CompareFragment();
		// commitNow creates the fragment's view synchronously, so the WebView has loaded its data
		// before it is read.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		
		assertEquals(document_.compareHtml(), shownHtml(fragment));
	}
	
	@Test
	public void shareWritesTheJsonAndOffersIt() throws IOException {
		DocumentActivity activity = Robolectric.setupActivity(DocumentActivity.class);
		select(activity, R.string.share);
		
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/json", send.getType());
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(activity.getFilesDir(), file.getParentFile());
		// The name must be the model, " - ", a date and time with seconds, then ".gb3".
		// Pattern.quote keeps any regex characters in the model name literal.
		assertTrue(file.getName(), file.getName().matches(
				Pattern.quote(document_.model()) + " - \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.gb3"));
		assertEquals(document_.json(), read(file));
	}
	
	@Test
	public void uploadOpensTheStoredResult() throws Exception {
		DocumentActivity activity = Robolectric.setupActivity(DocumentActivity.class);
		upload(activity);
		
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file", view.getData().getScheme());
		File file = new File(view.getData().getPath());
		// Both sides are compared as canonical files, so a relative path in the environment
		// variable still matches the opened file's folder.
		assertEquals(new File(System.getenv("BENCHCORE_UPLOAD_DIR")).getCanonicalFile(), file.getParentFile());
		assertEquals(document_.json(), read(file));
	}
	
	@Test
	public void uploadWithoutResultShowsTheReason() throws Exception {
		DocumentActivity activity = Robolectric.setupActivity(DocumentActivity.class);
		// Clearing the handle after setup leaves the screen built, but gives the upload nothing to
		// send.
		document_.setHandle(0L);
		upload(activity);
		
		// The alert's text is the upload_error string formatted with the reason.
		assertEquals(activity.getString(R.string.upload_error, "there is no result to upload"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
