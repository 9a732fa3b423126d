/*
 * Displays a finished benchmark result and lets the user upload or share it. onCreate adds one tab
 * holding DocumentFragment, and the options menu routes to shareDocument or uploadDocument.
 * Sharing writes the shared document's JSON to app storage and offers the file through a send
 * chooser. Uploading shows a spinner and starts a thread running run(), which uploads through a
 * new AndroidBrowser and posts back to the main thread via handler, either opening the returned
 * URL or showing an error alert.
 */
package com.seldenix.geekbench3;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class DocumentActivity extends Activity implements Runnable
{
	private static final int MENU_UPLOAD = 1;
	private static final int MENU_SHARE = 2;
	/**
	 * Created in onCreate on the main thread, so runnables posted from the upload thread run where
	 * dialogs and activities may be touched.
	 */
	private Handler handler;
	ProgressDialog uploadProgressDialog;
	Thread uploadThread;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        ActionBar.Tab tab = getActionBar().newTab().setText("Result").setTabListener(new TabListener<DocumentFragment>(this, "result", DocumentFragment.class));

        getActionBar().addTab(tab);
        
        handler = new Handler();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(Menu.NONE, MENU_UPLOAD, Menu.NONE, getString(R.string.upload)).setIcon(android.R.drawable.ic_menu_upload);
		menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, getString(R.string.share)).setIcon(android.R.drawable.ic_menu_share);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The ids given to the menu items in onCreateOptionsMenu pick the action here; any other
		// item goes to the superclass.
		switch (item.getItemId()) {
			case MENU_UPLOAD:
				uploadDocument();
				result = true;
				break;
			case MENU_SHARE:
				shareDocument();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	    
	protected void shareDocument() {
		AndroidDocument document = AndroidDocument.instance();
		
		try {
			// Write document to the application storage (world readable).
			String outputFilename = String.format("%1$s - %2$tF %2$tT.gb3", document.model(), Calendar.getInstance());
			// openFileOutput without MODE_APPEND replaces a file of the same name, so two shares
			// within the same second write to one file.
			FileOutputStream outputStream = openFileOutput(outputFilename, Context.MODE_WORLD_READABLE);
			try {
				// getBytes() encodes with the platform default charset.
				outputStream.write(document.json().getBytes());
			} finally {
				outputStream.close();
			}
			
			// Get the URI to the document.
			Uri outputUri = Uri.fromFile(getFileStreamPath(outputFilename));
			
			// Create the intent to share the document.
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The document is passed as a URI to the written file rather than as inline content.
			intent.putExtra(Intent.EXTRA_STREAM, outputUri);
			intent.setType("application/json");
			String title = getString(R.string.share_title);
			Intent chooser = Intent.createChooser(intent, title);
			startActivity(chooser);
		} catch (IOException e) {
			// If the file cannot be created or written, the message is shown as a long toast and
			// nothing is shared.
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * Each call makes a new dialog and thread and overwrites both fields; run() captures the
     * dialog current when it starts.
     */
    protected void uploadDocument() {
    	uploadProgressDialog = new ProgressDialog(this);
        uploadProgressDialog.setTitle(R.string.app_name);
        uploadProgressDialog.setMessage(getString(R.string.uploading));
        uploadProgressDialog.setIndeterminate(true);
        uploadProgressDialog.setCancelable(true);
        // The cancel listener is empty, so cancelling only closes the dialog; the upload thread
        // keeps going and still posts its outcome.
        uploadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
        
        uploadProgressDialog.show();
        
        uploadThread = new Thread(this);
        uploadThread.start();
    }

	/**
	 * Runs on uploadThread rather than the main thread, so the blocking upload() call does not
	 * hold up the UI.
	 */
	@Override
	public void run() {
		AndroidDocument document = AndroidDocument.instance();
		
		// Kept in locals so the posted runnables dismiss this upload's dialog and read its url() and
		// error(), even when another upload has started since.
		final ProgressDialog uploadProgressDialog = this.uploadProgressDialog;
		final AndroidBrowser browser = new AndroidBrowser();
		
		if (browser.upload(document)) {
			// Get the URL we just uploaded to and launch it.
			handler.post(new Runnable() {
				public void run() {
					uploadProgressDialog.dismiss();
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Opens the address returned by url() in whatever app handles ACTION_VIEW for
					// it.
					i.setData(Uri.parse(browser.url()));
					startActivity(i);
				}
			});
		} else {
			// Get the error message and display it.
			handler.post(new Runnable() {
				public void run() {					
					uploadProgressDialog.dismiss();
					
					AlertDialog alert = new AlertDialog.Builder(DocumentActivity.this).create();
					
					// Not cancellable, so only the OK button closes the alert.
					alert.setCancelable(false);
					alert.setTitle(R.string.app_name);
					// upload_error is a format string that receives the native error text.
					alert.setMessage(getString(R.string.upload_error, browser.error()));
					alert.setButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();
				}
			});
		}
	}
}
