package com.seldenix.geekbench3;

import android.content.Intent;
import android.os.AsyncTask;

// Generic param types: AsyncTask<Void, Float, Long>
// Param: none
// progress: Float fraction between 0 and 1
// result: Long, the handle to the document (0 if failed)
class BenchmarkTask extends AsyncTask<Void, Float, Long> implements AndroidDriverDelegate {
	
	public HomeActivity activity_ = null;
	public AndroidDriver driver_ = null;
	public int progress_ = 0;

	BenchmarkTask(HomeActivity activity) {
		activity_ = activity;
		driver_ = new AndroidDriver();
		driver_.delegate_ = this;
	}
	// Update the progress bar, then when it's done, launch the document view
	// before benchmarks, disable screen sleep
	// once done, re-enable screen sleep
	// uploading is done from the document activity
	@Override
	protected void onPreExecute() {
		if (activity_ != null) {
			activity_.disableScreenSleep();
		}
	}
	
	protected Long doInBackground(Void... params) {
		// Clears the shared handle so a failed run cannot leave an earlier result showing.
		AndroidDocument.instance().setHandle(0L);
		return driver_.run();
    }

    protected void onProgressUpdate(Float... progress) {
    	if (activity_ != null && activity_.benchmarkProgressDialog() != null) {
	    	// Fraction to whole percent, e.g. 0.456 becomes 45. It is kept so a recreated dialog
	    	// resumes at the same point.
	    	progress_ = (int) (progress[0] * 100);
	        activity_.benchmarkProgressDialog().setProgress(progress_);
	    }
    }

    protected void onPostExecute(Long result) {
    	if (activity_ != null && activity_.benchmarkProgressDialog() != null) {
	    	activity_.benchmarkProgressDialog().dismiss();
            activity_.enableScreenSleep();
	    }
    	
    	// Zero means no document. The viewer only opens for a real handle.
    	if (result != 0) {
    		AndroidDocument.instance().setHandle(result);
		
			Intent i = new Intent(activity_.getApplicationContext(), DocumentActivity.class);
			activity_.startActivity(i);
    	}
    }
    
    protected void onCancelled(Long result) {	
    	if (activity_ != null && activity_.benchmarkProgressDialog() != null) {
	    	activity_.benchmarkProgressDialog().dismiss();
            activity_.enableScreenSleep();
	    }
    }
    
    @Override
    public void onProgress(float fraction) {
    	// publishProgress relays the value to onProgressUpdate on the UI thread.
    	publishProgress(fraction);
    }

    public void cancelBenchmarks() {
    	if (driver_ != null) {
    		driver_.cancel();
		}
    	// Stops the native run first. cancel(false) does not interrupt, so onCancelled runs once
    	// run() returns.
    	cancel(false);
    }
};
