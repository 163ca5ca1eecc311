/*
 * Robolectric tests of the permission check that MainActivity runs at start-up, and of the sync of
 * stored statistics, both against the Servidor rule; a test can stop it to leave requests
 * unanswered. Each test starts with a logged-in user in full mode. The check date decides whether
 * a start checks at all. A failed check turns the app to demo and opens Comprobacion with the
 * message for its cause. The sync tests store statistics, press btn_sync and confirm, then read
 * the toast, what the server received and what is left in the database.
 */
package com.velnora.cursocarr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The permission check and the sync, against the stand-in of the school's server. */
@RunWith(RobolectricTestRunner.class)
public class PermisoSyncTest {

	@Rule
	public final Servidor servidor = new Servidor();
	private MyDatabase db;

	@Before
	public void setUp() {
		// Set behind the licence check: a logged-in user, full mode and the notice seen.
		db = new MyDatabase(RuntimeEnvironment.getApplication());
		db.openWritableDB();
		// User 7 with id_autoe 2: these are the ids the sync is expected to send.
		db.set_user(7, "alumno", 2);
		db.set_demo(0);
		db.set_avisoini(0);
	}

	/** Starts the home screen, lets the check run and returns the screen that it opened, if any. */
	private static Intent comprobar() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the check's background task finish and post its result before the started screen is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	private void assertDemoWithMessage(Intent comprobacion, int mensaje) {
		assertEquals(Comprobacion.class.getName(), comprobacion.getComponent().getClassName());
		Comprobacion comprob = Robolectric.buildActivity(Comprobacion.class, comprobacion).setup().get();
		assertEquals(comprob.getString(mensaje), ((TextView) comprob.findViewById(R.id.lbl_infocomp)).getText().toString());
		assertTrue(db.is_demo());
		assertTrue(db.aviso_ini());
	}

	@Test
	public void refusedPermissionTurnsTheAppToDemo() {
		// Sixteen days back is past the fifteen-day window, so the check runs, and the server
		// refuses it with error_login.
		db.set_cfecha(MainActivityTest.haceDias(16));
		assertDemoWithMessage(comprobar(), R.string.error_login);
		// Even a refused check moves the check date up to now: it is not before one day ago.
		assertFalse(MainActivityTest.haceDias(1).after(db.getConfFecha()));
	}

	@Test
	public void noAnswerTurnsTheAppToDemoWithItsMessage() {
		// With the server stopped the request fails, makeHttpRequest returns null, and the message
		// is p_noresponse2.
		servidor.server.stop();
		db.set_cfecha(MainActivityTest.haceDias(16));
		assertDemoWithMessage(comprobar(), R.string.p_noresponse2);
	}

	@Test
	public void permissionIsNotCheckedWithinFifteenDays() {
		// Fourteen days back is inside the window, so no screen opens and demo stays off.
		db.set_cfecha(MainActivityTest.haceDias(14));
		assertNull(comprobar());
		assertFalse(db.is_demo());
	}

	@Test
	public void errorStatusIsNoAnswer() {
		// An error status makes makeHttpRequest return null without parsing the body, the same as
		// no answer at all.
		assertNull(new JSONParser().makeHttpRequest("https://school.example/index.php?option=com_ajax&plugin=otro&format=json",
				"GET", new ArrayList<NameValuePair>(), false));
	}

	private MainActivity sincronizar() {
		// Today's check date keeps the permission check out of the way, so the latest dialog is
		// the sync confirmation.
		db.set_cfecha(Calendar.getInstance());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btn_sync).performClick();
		// The positive button confirms the sync.
		MainActivityTest.pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		return home;
	}

	@Test
	public void syncSendsTheStatisticsAndDeletesThem() throws Exception {
		db.guardarEstadistica(new int[0], 12, 11, 1, 1, 100, 1, 2, 0);
		// Two rows are stored, and the second is read back as the server received it. id_usu and
		// id_autoe come from set_user in setUp, not from the row.
		db.guardarEstadistica(new int[0], 32, 31, 1, 2, 104, 1, 1, 1);
		sincronizar();
		assertEquals("Completado", ShadowToast.getTextOfLatestToast());
		assertEquals(2, servidor.server.estadisticas().size());
		JSONObject fila = servidor.server.estadisticas().get(1);
		assertEquals("7", fila.getString("id_usu"));
		assertEquals("2", fila.getString("id_autoe"));
		assertEquals("100", fila.getString("id_test"));
		assertEquals("1", fila.getString("id_prueba"));
		assertEquals("2", fila.getString("num_preguntas"));
		// A sync the server accepts deletes the sent rows.
		assertEquals(0, db.getEstadisticas().getCount());
	}

	@Test
	public void syncWithoutStatisticsSaysSo() {
		sincronizar();
		// With no rows, only a message is shown.
		assertEquals("No hay datos para sincronizar", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syncWithoutAnswerKeepsTheStatistics() {
		// With no answer, the error toast shows and the row is kept for the next sync.
		servidor.server.stop();
		db.guardarEstadistica(new int[0], 12, 11, 1, 1, 100, 1, 2, 0);
		MainActivity home = sincronizar();
		assertEquals(home.getString(R.string.m_errinsert), ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.getEstadisticas().getCount());
	}
}
