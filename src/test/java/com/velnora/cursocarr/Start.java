package com.velnora.cursocarr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command, not a test (see README): starts the app as a launcher does, through the
 * manifest's launcher intent, with the stand-in of the school's server up, and prints what the
 * home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Rule
	public final Servidor servidor = new Servidor();

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> inicio = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(inicio, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + home.getTitle() + " (" + inicio.getSimpleName() + ")");
		imprimir(home.findViewById(android.R.id.content));
		Intent abierta = shadowOf(home).getNextStartedActivity();
		if (abierta != null) {
			System.out.println("== opens " + abierta.getComponent().getShortClassName());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog: " + shadowOf(dialog).getMessage());
		}
	}

	/** Prints the text of every shown view, a line each. */
	private static void imprimir(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				imprimir(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
