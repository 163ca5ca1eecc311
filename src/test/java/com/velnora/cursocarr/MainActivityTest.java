/*
 * Robolectric tests of MainActivity's start-up: demo and full titles, the first start notice, the
 * rating dialog, the About menu item and the up navigation of the other screens. MyDatabase,
 * opened in setUp, sets the demo, notice, check date, rating date and statistics before a screen
 * is built, and reads them afterwards. The static helpers build the home screen, click a button by
 * its text or a dialog's button, and give past dates; the other test classes reuse them.
 */
package com.velnora.cursocarr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, the first start notice, the rating, About and up. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MyDatabase db;

	@Before
	public void setUp() {
		db = new MyDatabase(RuntimeEnvironment.getApplication());
		db.openWritableDB();
	}

	static MainActivity inicio() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String texto(MainActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Clicks the button that shows the given text, as a user does. */
	static void pulsarBoton(Activity activity, int texto) {
		ArrayList<View> botones = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(botones, activity.getString(texto), View.FIND_VIEWS_WITH_TEXT);
		// Takes the first match. If no view shows that text, get(0) throws
		// IndexOutOfBoundsException and the test fails.
		botones.get(0).performClick();
	}

	/** The screen that the home screen's button with the given text opens. */
	static Intent desdeInicio(int boton) {
		MainActivity home = inicio();
		// Drains the start-up start, such as the notice in demo, so the intent returned is the one
		// the button started.
		shadowOf(home).getNextStartedActivity();
		pulsarBoton(home, boton);
		return shadowOf(home).getNextStartedActivity();
	}

	static void pulsar(AlertDialog dialog, int boton) {
		dialog.getButton(boton).performClick();
		// Runs the work the click posted on the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Calendar haceDias(int dias) {
		Calendar fecha = Calendar.getInstance();
		// Subtracts whole days and keeps the time of day: haceDias(11) is eleven days before now.
		fecha.add(Calendar.DATE, -dias);
		return fecha;
	}

	@Test
	public void firstStartOpensNoticeUntilKeepTryingThenDemoSetsItAgain() {
		MainActivity home = inicio();
		// In demo, the first start opens Comprobacion.
		Intent aviso = shadowOf(home).getNextStartedActivity();
		assertEquals(Comprobacion.class.getName(), aviso.getComponent().getClassName());
		assertEquals("Curso de Carretillero (demo)", texto(home, R.id.lbl_main_title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.lbl_noacc).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tbl_ultacc).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.btn_sync).getVisibility());

		Comprobacion comprob = Robolectric.buildActivity(Comprobacion.class, aviso).setup().get();
		// btn_comp2 is keep trying. It sends the user back to the home screen.
		comprob.findViewById(R.id.btn_comp2).performClick();
		Intent vuelta = shadowOf(comprob).getNextStartedActivity();
		home = Robolectric.buildActivity(MainActivity.class, vuelta).setup().get();
		// The home screen rebuilt from that intent starts nothing more, while aviso_ini is still
		// true.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(db.aviso_ini());
	}

	@Test
	public void fullModeShowsTitleSyncButtonAndLatestResults() {
		db.set_demo(0);
		db.set_avisoini(0);
		// Today's check date keeps the permission check from running at start-up.
		db.set_cfecha(Calendar.getInstance());
		// The stored result is shown as 27/30 under the test's name.
		db.guardarEstadistica(new int[0], 12, 11, 1, 1, 100, 27, 30, 0);
		MainActivity home = inicio();
		assertEquals("Curso de Carretillero", texto(home, R.id.lbl_main_title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_sync).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.lbl_noacc).getVisibility());
		// getChildAt(1) is the row of the stored result.
		ViewGroup fila = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tbl_ultacc)).getChildAt(1);
		assertEquals("Test de normativa 1", ((TextView) fila.findViewById(R.id.lbl_nombre)).getText().toString());
		assertEquals("27/30", ((TextView) fila.findViewById(R.id.lbl_puntuacion)).getText().toString());
	}

	@Test
	public void ratingYesOpensTheStorePage() {
		MainActivity home = inicio();
		shadowOf(home).getNextStartedActivity();
		// The rating dialog appears on start-up. Its positive button opens the store page for the
		// app's package.
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.velnora.cursocarr", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void ratingLaterAsksAgainAfterTenDaysAndNoStopsIt() {
		inicio();
		AlertDialog valorar = ShadowAlertDialog.getLatestAlertDialog();
		// Not cancelable, so it can only be closed through one of its buttons.
		assertFalse(shadowOf(valorar).isCancelable());
		// Neutral is "later". A start right after shows no new dialog, so the count of dialogs
		// shown stays at 1.
		pulsar(valorar, DialogInterface.BUTTON_NEUTRAL);
		inicio();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Moving the rating date back 11 days, past the ten-day wait, makes the next start ask
		// again.
		db.set_valfecha(haceDias(11));
		inicio();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// Negative stops the asking for good: even with the date again 11 days back, no third
		// dialog appears.
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		db.set_valfecha(haceDias(11));
		inicio();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aboutOpensFromTheMenu() {
		MainActivity home = inicio();
		shadowOf(home).getNextStartedActivity();
		assertTrue(shadowOf(home).clickMenuItem(R.id.action_about));
		Intent intent = shadowOf(home).getNextStartedActivity();
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		TextView texto = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.about_text), texto.getText().toString());
	}

	@Test
	public void upButtonsLeadToTheirParents() {
		// Test and Video need these extras to build. Each screen's up target must be the parent
		// that is checked.
		Intent test = new Intent().putExtra("test_id", 100).putExtra("test_nombre", "Test de normativa 1");
		Intent video = new Intent().putExtra("v_ruta", "01").putExtra("video_nombre", "Equipos de protección");
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(Robolectric.buildActivity(MenuTest.class).setup().get()).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(Robolectric.buildActivity(MenuVideo.class).setup().get()).getComponent().getClassName());
		assertEquals(MenuTest.class.getName(), NavUtils.getParentActivityIntent(Robolectric.buildActivity(com.velnora.cursocarr.Test.class, test).setup().get()).getComponent().getClassName());
		assertEquals(MenuVideo.class.getName(), NavUtils.getParentActivityIntent(Robolectric.buildActivity(Video.class, video).setup().get()).getComponent().getClassName());
	}
}
