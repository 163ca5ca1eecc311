/*
 * Robolectric tests of the Comprobacion screen, which the app opens in demo mode, and of the
 * LoginActivity it leads to. The Servidor rule is in place for every test. A MyDatabase opened in
 * setUp reads the demo and comprobar state after the screens act. login() follows the user's path:
 * it clicks Comprobacion's first button and builds LoginActivity from the intent that click
 * started.
 */
package com.velnora.cursocarr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The demo notice's choices, and the login. */
@RunWith(RobolectricTestRunner.class)
public class ComprobacionTest {

	/**
	 * Present for each test, so that the login request has a server to reach.
	 */
	@Rule
	public final Servidor servidor = new Servidor();
	private MyDatabase db;

	@Before
	public void setUp() {
		// Opened on the same application context as the activities, so it reads what the screens
		// wrote.
		db = new MyDatabase(RuntimeEnvironment.getApplication());
		db.openWritableDB();
	}

	private static Comprobacion comprobacion() {
		// setup() runs the activity through create, start and resume, so its views are laid out
		// before the test reads them.
		return Robolectric.buildActivity(Comprobacion.class).setup().get();
	}

	@Test
	public void buyEndsUnpaidAndTheAppStaysInDemo() {
		Comprobacion comprob = comprobacion();
		assertEquals(comprob.getString(R.string.lblcomp), ((TextView) comprob.findViewById(R.id.lbl_infocomp)).getText().toString());
		// btn_comp3 is the buy choice. It starts no activity and leaves both demo and comprobar
		// true.
		comprob.findViewById(R.id.btn_comp3).performClick();
		assertNull(shadowOf(comprob).getNextStartedActivity());
		assertTrue(db.is_demo());
		assertTrue(db.comprobar());
	}

	@Test
	public void withoutNetworkOnlyKeepTryingIsLeft() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is marked disconnected before the screen is built, because the message is
		// already in place when setup() returns.
		for (NetworkInfo red : cm.getAllNetworkInfo()) {
			shadowOf(red).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		Comprobacion comprob = comprobacion();
		assertEquals(comprob.getString(R.string.err_nointernet), ((TextView) comprob.findViewById(R.id.lbl_infocomp)).getText().toString());
		// With no network, only btn_comp2 (keep trying) stays visible.
		assertEquals(View.GONE, comprob.findViewById(R.id.btn_comp1).getVisibility());
		assertEquals(View.GONE, comprob.findViewById(R.id.btn_comp3).getVisibility());
		assertEquals(View.VISIBLE, comprob.findViewById(R.id.btn_comp2).getVisibility());
	}

	private LoginActivity login() {
		Comprobacion comprob = comprobacion();
		// btn_comp1 is the login choice, and it must start LoginActivity.
		comprob.findViewById(R.id.btn_comp1).performClick();
		Intent intent = shadowOf(comprob).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void loginRefusesAnEmptyUserBeforeSending() {
		LoginActivity login = login();
		((EditText) login.findViewById(R.id.password)).setText("secreto");
		// Only the password is filled, so attemptLogin sets the error on the user field and starts
		// no task, which is why no toast appears.
		MainActivityTest.pulsarBoton(login, R.string.btn_login);
		// Runs any work posted to the main looper, so a toast from a started task would already
		// show.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.username)).getError().toString());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void loginIsRefusedByTheServerAndTheAppStaysInDemo() {
		LoginActivity login = login();
		((EditText) login.findViewById(R.id.username)).setText("alumno");
		((EditText) login.findViewById(R.id.password)).setText("secreto");
		MainActivityTest.pulsarBoton(login, R.string.btn_login);
		// Lets the login task's result reach onPostExecute on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// error_login is what onPostExecute shows whenever msg_name names no string resource.
		assertEquals(login.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(db.is_demo());
		// finish is called only on success, so the login screen stays open for another try.
		assertFalse(login.isFinishing());
	}
}
