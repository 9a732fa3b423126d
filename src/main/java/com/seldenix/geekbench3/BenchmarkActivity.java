/*
 * An empty activity subclass that adds nothing of its own.
 */
package com.seldenix.geekbench3;

import android.app.Activity;

public class BenchmarkActivity extends Activity {
}
