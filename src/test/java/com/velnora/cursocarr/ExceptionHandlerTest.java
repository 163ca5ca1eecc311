/*
 * Checks that the home screen installs ExceptionHandler as the default handler, and that handling
 * an exception exits with status 10 and starts ExceptionActivity. That screen's scrolled text must
 * begin with the cause banner and include the exception. A SecurityManager turns the exit into a
 * SecurityException so the test JVM survives it. finally removes the manager and clears the
 * default handler, so that later tests are not affected.
 */
package com.velnora.cursocarr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An uncaught exception opens the crash report. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

	@Test
	public void uncaughtExceptionOpensTheReport() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the activity started at start-up, so the next intent read is the report.
		shadowOf(home).getNextStartedActivity();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof ExceptionHandler);
		// The handler ends the process; here that exit is turned into an exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("fallo de prueba"));
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 10", e.getMessage());
		} finally {
			System.setSecurityManager(null);
			Thread.setDefaultUncaughtExceptionHandler(null);
		}

		Intent informe = shadowOf(home).getNextStartedActivity();
		assertEquals(ExceptionActivity.class.getName(), informe.getComponent().getClassName());
		ExceptionActivity pantalla = Robolectric.buildActivity(ExceptionActivity.class, informe).setup().get();
		// The content's first child is the ScrollView that ExceptionActivity set, and its only
		// child is the TextView.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) pantalla.findViewById(android.R.id.content)).getChildAt(0);
		String texto = ((TextView) scroll.getChildAt(0)).getText().toString();
		assertTrue(texto.startsWith("************ CAUSE OF ERROR ************"));
		assertTrue(texto.contains("java.lang.IllegalStateException: fallo de prueba"));
	}
}
