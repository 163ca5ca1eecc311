/*
 * Drives the videos menu and the Video activity under Robolectric, starting from the intent the
 * home screen sends for the video button. The categoria and video helpers tap through the menu and
 * return the intent it starts. Each test then builds Video from that intent, answers the notice
 * dialog with one of its buttons, and checks the page that url reads from the WebView. The last
 * test also reads the notice setting back from MyDatabase.
 */
package com.velnora.cursocarr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The videos menu, and a video with its notice. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** Opens the first prueba's category at the given position and returns the videos it leads to. */
	private static ViewGroup categoria(int posicion) {
		// Building the menu with the home screen's intent makes it start as it would from there,
		// not bare.
		MenuVideo menu = Robolectric.buildActivity(MenuVideo.class, MainActivityTest.desdeInicio(R.string.btn_video)).setup().get();
		ViewGroup ly = (ViewGroup) menu.findViewById(R.id.ly_mvideo);
		assertEquals(2, ly.getChildCount());
		assertEquals(Arrays.asList("Seguridad", "Maniobras"), MenuTestTest.nombres(ly, 0));
		MenuTestTest.pulsar(ly, 0, posicion);
		return ly;
	}

	/**
	 * Taps the first entry; the menu must finish itself, and the intent it started is the one
	 * Video is built from.
	 */
	private static Intent video(ViewGroup ly) {
		MenuTestTest.pulsar(ly, 0, 0);
		MenuVideo menu = (MenuVideo) ly.getContext();
		assertTrue(menu.isFinishing());
		return shadowOf(menu).getNextStartedActivity();
	}

	private static String url(Video video) {
		ViewGroup contenido = (ViewGroup) video.findViewById(android.R.id.content);
		// The WebView is taken as the first child of the first child of the content view, so a
		// layout change there breaks this cast.
		WebView web = (WebView) ((ViewGroup) contenido.getChildAt(0)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void menuLeadsToAVideoThroughATopic() {
		ViewGroup ly = categoria(0);
		assertEquals(Arrays.asList("Normativa"), MenuTestTest.nombres(ly, 0));
		MenuTestTest.pulsar(ly, 0, 0);
		// Demo mode: the paid video of the topic is left out.
		assertEquals(Arrays.asList("Equipos de protección"), MenuTestTest.nombres(ly, 0));
		Intent intent = video(ly);
		assertEquals("01", intent.getStringExtra("v_ruta"));

		ActivityController<Video> control = Robolectric.buildActivity(Video.class, intent).setup();
		Video video = control.get();
		// The notice is the dialog that Video showed during setup; the positive button is what
		// loads the page.
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(aviso.isShowing());
		MainActivityTest.pulsar(aviso, DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://videos.example/pruebas/vid01.html", url(video));
		assertEquals("Equipos de protección", video.getTitle().toString());

		// Back from another app: no second notice, and the same page goes on.
		View pagina = ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		// Number of dialogs shown before the stop and restart; the lifecycle round trip must not
		// add one.
		int dialogos = ShadowDialog.getShownDialogs().size();
		control.pause().stop().restart().start().resume();
		assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
		assertSame(pagina, ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void categoryWithoutTopicsLeadsStraightToItsVideos() {
		ViewGroup ly = categoria(1);
		assertEquals(Arrays.asList("Carga y descarga"), MenuTestTest.nombres(ly, 0));
		Intent intent = video(ly);
		assertEquals("03", intent.getStringExtra("v_ruta"));

		Video video = Robolectric.buildActivity(Video.class, intent).setup().get();
		// The negative button closes the video without loading any page.
		MainActivityTest.pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(video.isFinishing());
	}

	@Test
	public void dontAskAgainPlaysNowAndSkipsTheNoticeLater() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Video.class)
				.putExtra("v_ruta", "05").putExtra("video_nombre", "Vuelco");
		Video video = Robolectric.buildActivity(Video.class, intent).setup().get();
		// The neutral button plays at once and turns the notice off, which vid_dialog then reads
		// back as false.
		MainActivityTest.pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("http://videos.example/pruebas/vid05.html", url(video));
		MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
		db.openReadableDB();
		assertFalse(db.vid_dialog());

		video = Robolectric.buildActivity(Video.class, intent).setup().get();
		// Only the first activity's notice has been shown; the second activity loads the same page
		// without asking.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("http://videos.example/pruebas/vid05.html", url(video));
	}
}
