/*
 * Shows the about text as one TextView filling the screen, after making ExceptionHandler the
 * default handler for uncaught exceptions on every thread.
 */
package com.velnora.cursocarr;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

/**
 * About screen, opened from the home screen's options menu.
 */
public class About extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		TextView lbl_about = new TextView(this);
		lbl_about.setText(R.string.about_text);
		setContentView(lbl_about);
	}
}
