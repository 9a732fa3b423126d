/*
 * Shows device information and starts benchmark runs. runBenchmarks configures the native driver,
 * shows a progress dialog and executes a BenchmarkTask, which reaches back through
 * benchmarkProgressDialog and the screen-sleep methods. Across a configuration change,
 * onRetainNonConfigurationInstance detaches the running task, and the new instance's onCreate
 * reattaches it and rebuilds the dialog at the saved progress. onDestroy cancels only a task this
 * instance still owns.
 */
package com.seldenix.geekbench3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

public class HomeActivity extends Activity  {
	
	private boolean oldKeepScreenOn = false;
	private ProgressDialog dialog_ = null;
	private BenchmarkTask task_ = null;
	
	/**
	 * Both the Cancel button and a back-press cancel route to cancelBenchmarks; touches outside
	 * the dialog are ignored, so a stray tap cannot stop a run.
	 */
	public ProgressDialog createBenchmarkProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(getString(R.string.running_benchmarks));
		dialog.setIndeterminate(false);
		// A horizontal bar with the default maximum of 100 matches the whole percentages
		// BenchmarkTask sets.
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (task_ != null) {
					task_.cancelBenchmarks();
				}
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (task_ != null) {
					task_.cancelBenchmarks();
				}
			}
        });
		
		return dialog;
    }
	 
	public ProgressDialog benchmarkProgressDialog() {
    	return dialog_;
    }

    /**
     * Keep-screen-on is set on the list view, so it holds only while that view is shown; nothing
     * happens if the layout lacks the list.
     */
    public void disableScreenSleep() {
    	View view = findViewById(R.id.list);
        if (view != null) {
        	view.setKeepScreenOn(true);
        }
    }

    public void enableScreenSleep() {
    	View view = findViewById(R.id.list);
        if (view != null) {
        	view.setKeepScreenOn(false);
        }
    }
    
    /**
     * Assets and language go to the native driver before the task starts, and dialog_ is set
     * before execute() so the task's callbacks find it.
     */
    public void runBenchmarks(View view) {
    	AndroidDriver.setAssetManager(getAssets());
    	AndroidDriver.setLanguage(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
    	
		dialog_ = createBenchmarkProgressDialog();
	    dialog_.show();
		
        task_ = new BenchmarkTask(HomeActivity.this);
		task_.execute();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        final SystemValue[] systemValue = new SystemValue[] {
        		new SystemValue(getString(R.string.sysinfo_model), AndroidSystem.model()),
        		new SystemValue(getString(R.string.sysinfo_os), AndroidSystem.os()),
        		new SystemValue(getString(R.string.sysinfo_processor), AndroidSystem.processor()),
        		new SystemValue(getString(R.string.sysinfo_memory), AndroidSystem.memory()),
        };

        ListView lv = (ListView) findViewById(R.id.list);

		// Add the section header to the listview.
		View header = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, lv, false);
		TextView text = (TextView) header.findViewById(android.R.id.text1);
		text.setText(getString(R.string.sysinfo_title));

		// The header is added before setAdapter, which older ListView versions require.
		lv.addHeaderView(header);
		lv.setAdapter(new ArrayAdapter<SystemValue>(this, R.layout.sysinfo_item, systemValue) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				
				if (row == null) {
					// A row is inflated only when no recycled view is passed in.
					row = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
				}

				SystemValue value = getItem(position);
				
				// The label goes on the second, smaller line and the value on the first.
				TextView name = (TextView) row.findViewById(android.R.id.text2);
				name.setText(value.name);
				
				TextView result = (TextView) row.findViewById(android.R.id.text1);
				result.setText(value.value);
				
				return row;
			}
		});
		
    	// A non-null value is the task handed off by the previous instance; it is rebound to this
    	// activity, and if it has not finished, the screen is kept on and a fresh dialog resumes
    	// at the last stored percentage.
    	Object data = getLastNonConfigurationInstance();
    	if (data != null) {
    		task_ = (BenchmarkTask) data;
    		task_.activity_ = HomeActivity.this;
    		
    		if (task_.getStatus() != AsyncTask.Status.FINISHED) {
    			disableScreenSleep();
    			
	    		dialog_ = createBenchmarkProgressDialog();
	    		dialog_.setProgress(task_.progress_);
	    	    dialog_.show();
    		}
    	}
    }
    

	@Override
    public void onPause() {
		super.onPause();
	}
	
	@Override
    public void onStop() {
		super.onStop();
	}
	
	/**
	 * Clearing task_ here means the onDestroy that follows a configuration change does not cancel
	 * the handed-off task.
	 */
	@Override
    public Object onRetainNonConfigurationInstance (){
		BenchmarkTask result = null;
    	if (task_ != null) {
    		task_.activity_ = null;
    		result = task_;
    		task_ = null;
    	}
    	
		return result;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Only a task not handed off is cancelled and detached.
		if (task_ != null) {
			task_.cancelBenchmarks();
			task_.activity_ = null;
		}
		
		// The dialog is dismissed so it does not outlive the activity's window.
		if (dialog_ != null) {
			dialog_.dismiss();
			dialog_ = null;
		}
	}
}
