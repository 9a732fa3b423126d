/*
 * Robolectric tests for HomeActivity's system list and its benchmark run. The run is started
 * through ShadowPausedAsyncTask with a swapped executor: one runs the task inline, one runs it on
 * a real thread so it can be cancelled mid-run, and one holds it in queued_ so the activity can be
 * recreated or destroyed before it runs. Each finishing test idles the main looper so the posted
 * progress and result steps reach the activity.
 */
package com.seldenix.geekbench3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	
	/**
	 * Collects the runnables given to the executor, so a test decides when the task body runs.
	 */
	private final List<Runnable> queued_ = new ArrayList<>();
	
	/** Opens the home screen and taps Run Benchmarks; the task waits in queued_ until the test runs it. */
	private ActivityController<HomeActivity> startHeldRun() {
		// Must be set before the click, because the task is handed to the executor when the button
		// is pressed.
		ShadowPausedAsyncTask.overrideExecutor(queued_::add);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		controller.get().findViewById(R.id.runBenchmarks).performClick();
		return controller;
	}
	
	private static String text(ListView list, int position, int id) {
		// Builds a fresh row view (null convertView) for the position and reads one TextView from
		// it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
	
	private static void assertOpenedResult(HomeActivity home) {
		assertEquals(DocumentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(home.benchmarkProgressDialog().isShowing());
		// A non-zero handle shows that a result was stored before the result screen opened.
		assertNotEquals(0L, AndroidDocument.instance().handle());
	}
	
	@Test
	public void homeScreenListsThisMachine() {
		ListView list = (ListView) Robolectric.setupActivity(HomeActivity.class).findViewById(R.id.list);
		
		// One header row plus four labelled rows.
		assertEquals(5, list.getCount());
		assertEquals("System Information", text(list, 0, android.R.id.text1));
		String[] labels = { "Model", "Operating System", "Processor", "Memory" };
		String[] values = { AndroidSystem.model(), AndroidSystem.os(), AndroidSystem.processor(), AndroidSystem.memory() };
		for (int i = 0; i < labels.length; i++) {
			// Rows are offset by one for the header. Each row holds its label in text2 and its
			// value in text1.
			assertEquals(labels[i], text(list, i + 1, android.R.id.text2));
			assertEquals(values[i], text(list, i + 1, android.R.id.text1));
		}
		assertEquals(System.getProperty("os.name") + " " + System.getProperty("os.version"), values[1]);
		// For example, 8 available processors must end the processor text with " (8 cores)".
		assertTrue(values[2].endsWith(" (" + Runtime.getRuntime().availableProcessors() + " cores)"));
		// Memory has exactly one decimal, as in "3.8 GB".
		assertTrue(values[3].matches("\\d+\\.\\d GB"));
	}
	
	@Test
	public void runBenchmarksOpensTheResult() {
		// The task runs in place when executed; its progress and result wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		
		home.findViewById(R.id.runBenchmarks).performClick();
		// Still set here, because the task's result step has not run until the looper is idled.
		assertTrue(home.findViewById(R.id.list).getKeepScreenOn());
		shadowOf(Looper.getMainLooper()).idle();
		
		// After idling, the progress dialog has reached 100.
		assertEquals(100, home.benchmarkProgressDialog().getProgress());
		assertFalse(home.findViewById(R.id.list).getKeepScreenOn());
		assertOpenedResult(home);
	}
	
	@Test
	public void cancelStopsTheRun() throws InterruptedException {
		List<Thread> threads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(runnable -> {
			Thread thread = new Thread(runnable);
			threads.add(thread);
			thread.start();
		});
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		
		home.findViewById(R.id.runBenchmarks).performClick();
		// The progress dialog's positive button cancels the run.
		home.benchmarkProgressDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the background work to end before idling, so every step it posted is on the
		// looper.
		threads.get(0).join();
		shadowOf(Looper.getMainLooper()).idle();
		
		assertFalse(home.benchmarkProgressDialog().isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
	
	@Test
	public void rotatingKeepsTheRun() {
		ActivityController<HomeActivity> controller = startHeldRun();
		ProgressDialog first = controller.get().benchmarkProgressDialog();
		
		// Recreating replaces the dialog while the task is still held: the old dialog is hidden
		// and the new one is showing.
		HomeActivity home = controller.recreate().get();
		assertFalse(first.isShowing());
		assertTrue(home.benchmarkProgressDialog().isShowing());
		assertTrue(home.findViewById(R.id.list).getKeepScreenOn());
		
		// Running the held task only now shows that the result reaches the recreated activity.
		queued_.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertOpenedResult(home);
	}
	
	@Test
	public void leavingCancelsTheRun() {
		ActivityController<HomeActivity> controller = startHeldRun();
		
		// The activity is destroyed before the task body runs, so running it afterwards must start
		// nothing.
		controller.pause().stop().destroy();
		queued_.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
