/*
 * Turns an uncaught exception into a crash report shown by ExceptionActivity, then ends the
 * process. The report joins the full stack trace with device and firmware fields from Build,
 * separated into three starred sections.
 */
package com.velnora.cursocarr;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity myContext;
	private final String LINE_SEPARATOR = "\n";
	public ExceptionHandler(Activity context) 
	{
		myContext = context;
	}
	public void uncaughtException(Thread thread, Throwable exception) 
	{
		// printStackTrace writes into a StringWriter so that the trace, including its causes,
		// becomes one string.
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		String errorReport = stackTrace.toString();
		String brand = Build.BRAND;
	    String device = Build.DEVICE;
	    String model = Build.MODEL;
	    String id = Build.ID;

	    String product = Build.PRODUCT;

	    // FIRMWARE
	    String sdk = Build.VERSION.SDK;
	    String release = Build.VERSION.RELEASE;
	    String incremental = Build.VERSION.INCREMENTAL;
		
		Intent intent = new Intent(myContext,ExceptionActivity.class );
		// The report is passed as the "error" extra, with "\n" between each field.
		intent.putExtra("error",  "************ CAUSE OF ERROR ************" + LINE_SEPARATOR + LINE_SEPARATOR + errorReport + LINE_SEPARATOR + "************ DEVICE INFORMATION ***********" + LINE_SEPARATOR +
			         "Brand: " + brand + LINE_SEPARATOR +
			         "Device: " + device + LINE_SEPARATOR +
			         "Model: " + model + LINE_SEPARATOR +
			         "Id: " + id + LINE_SEPARATOR +
			         "Product: " + product  + LINE_SEPARATOR + LINE_SEPARATOR +
			         "************ FIRMWARE ************" + LINE_SEPARATOR +
			         "SDK: " + sdk + LINE_SEPARATOR +
			         "Release: " + release + LINE_SEPARATOR +
			         "Incremental: " + incremental + LINE_SEPARATOR);
		
		
		myContext.startActivity(intent);
		// Killing the process right after startActivity ends the crashed state; System.exit(10)
		// follows in case the process is still running.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	
	
}
