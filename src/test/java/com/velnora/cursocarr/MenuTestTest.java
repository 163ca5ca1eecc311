/*
 * Robolectric tests of MenuTest's drill-down list and of Test, the screen a chosen test opens. The
 * menu shows its levels in ly_test. A row click replaces the first item's list with the next
 * level, and the title button goes back a level. A test row finishes the menu and starts Test with
 * that test's ids. The first test answers one question right and one wrong, and follows the result
 * to the home screen's table. The others check that the help and image dialogs survive recreation,
 * and that full mode lists paid items.
 */
package com.velnora.cursocarr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The tests menu, and a test taken from it. */
@RunWith(RobolectricTestRunner.class)
public class MenuTestTest {

	/** The names in the list of the menu's item at the given position. */
	static List<String> nombres(ViewGroup menu, int item) {
		// Each child of the menu holds its own lst_test.
		ListView lst = menu.getChildAt(item).findViewById(R.id.lst_test);
		List<String> nombres = new ArrayList<>();
		for (int i = 0; i < lst.getCount(); i++) {
			// Each position of the list is a row of the adapter's cursor. The name comes from its
			// nombre column, and getString fails if that column is missing.
			Cursor c = (Cursor) lst.getItemAtPosition(i);
			nombres.add(c.getString(c.getColumnIndex("nombre")));
		}
		return nombres;
	}

	/** Clicks a list row once the screen is laid out, as a user does. */
	static void pulsar(ViewGroup menu, int item, int position) {
		// Idles first, so layout and any posted list updates finish before the click.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lst = menu.getChildAt(item).findViewById(R.id.lst_test);
		// performItemClick gets no row view, only the position and the id the adapter gives for
		// it.
		lst.performItemClick(null, position, lst.getItemIdAtPosition(position));
	}

	private static Intent testDesdeMenu() {
		// The menu is built from the intent that the home screen's test button starts.
		MenuTest menu = Robolectric.buildActivity(MenuTest.class, MainActivityTest.desdeInicio(R.string.btn_test)).setup().get();
		ViewGroup ly = (ViewGroup) menu.findViewById(R.id.ly_test);
		assertEquals(2, ly.getChildCount());
		assertEquals("Carretilla contrapesada", ((TextView) ly.getChildAt(0).findViewById(R.id.lbl_titulo_pr)).getText().toString());
		// Demo mode: only the free category, topic and test show.
		assertEquals(Arrays.asList("Seguridad"), nombres(ly, 0));
		// The first click opens the category Seguridad, and the list then shows its topic
		// Normativa.
		pulsar(ly, 0, 0);
		assertEquals(Arrays.asList("Normativa"), nombres(ly, 0));
		View titulo = ly.getChildAt(0).findViewById(R.id.btn_titulo_ex);
		assertEquals("Seguridad", ((TextView) titulo).getText().toString());
		// The title button returns to the category level, and the menu still has its two children.
		titulo.performClick();
		assertEquals(2, ly.getChildCount());
		pulsar(ly, 0, 0);
		// Two clicks reopen Seguridad and then Normativa, which reaches that topic's tests.
		pulsar(ly, 0, 0);
		assertEquals(Arrays.asList("Test de normativa 1"), nombres(ly, 0));
		pulsar(ly, 0, 0);
		// Choosing a test finishes the menu, so Back from Test does not land on it.
		assertTrue(menu.isFinishing());
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void menuLeadsToTestThatIsTakenAndStored() {
		Intent intent = testDesdeMenu();
		// The intent carries the chosen test's id, 100, and m_id 12.
		assertEquals(100, intent.getIntExtra("test_id", 0));
		assertEquals(12, intent.getIntExtra("m_id", 0));
		com.velnora.cursocarr.Test test = Robolectric.buildActivity(com.velnora.cursocarr.Test.class, intent).setup().get();
		RadioGroup rg = (RadioGroup) test.findViewById(R.id.rg_opciones);
		assertEquals("1/2", ((TextView) test.findViewById(R.id.lbl_progreso)).getText().toString());
		// The first question shows a fourth option. The second, checked below, hides it.
		assertEquals(View.VISIBLE, rg.getChildAt(3).getVisibility());
		assertEquals(View.GONE, test.findViewById(R.id.imagen_pregunta).getVisibility());

		// Option 1 is right here: a toast and the correct color mark it.
		rg.getChildAt(1).performClick();
		assertEquals("Correcto!", ShadowToast.getTextOfLatestToast());
		assertEquals(test.getResources().getColor(R.color.rb_correcta), ((RadioButton) rg.getChildAt(1)).getCurrentTextColor());
		test.findViewById(R.id.btn_ayuda).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The help dialog is a DialogFragment under the tag TextoAyuda.
		assertTrue(((DialogFragment) test.getSupportFragmentManager().findFragmentByTag("TextoAyuda")).getDialog().isShowing());

		test.findViewById(R.id.btn_sig).performClick();
		assertEquals("2/2", ((TextView) test.findViewById(R.id.lbl_progreso)).getText().toString());
		assertEquals(View.GONE, rg.getChildAt(3).getVisibility());
		View imagen = test.findViewById(R.id.imagen_pregunta);
		assertEquals(View.VISIBLE, imagen.getVisibility());
		imagen.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The question's image opens in a DialogFragment under the tag Imagen.
		assertTrue(((DialogFragment) test.getSupportFragmentManager().findFragmentByTag("Imagen")).getDialog().isShowing());

		// A wrong answer paints the choice in the wrong color and the right option 0 in the right
		// color, and shows the answer label.
		rg.getChildAt(1).performClick();
		assertEquals("Incorrecto", ShadowToast.getTextOfLatestToast());
		assertEquals(test.getResources().getColor(R.color.rb_incorrecta), ((RadioButton) rg.getChildAt(1)).getCurrentTextColor());
		assertEquals(test.getResources().getColor(R.color.rb_correcta), ((RadioButton) rg.getChildAt(0)).getCurrentTextColor());
		assertEquals(View.VISIBLE, test.findViewById(R.id.lbl_respuesta).getVisibility());

		test.findViewById(R.id.btn_sig).performClick();
		assertEquals(View.VISIBLE, test.findViewById(R.id.result_ly).getVisibility());
		// One right answer out of two questions gives the score 1.
		assertEquals("Puntuación: 1", ((TextView) test.findViewById(R.id.lbl_2)).getText().toString());
		ViewGroup incorrectas = (ViewGroup) test.findViewById(R.id.ly_incorrectas);
		// Only the wrong answer is listed, with the chosen text, the correct one and the help
		// HTML.
		assertEquals(1, incorrectas.getChildCount());
		assertEquals("Tu respuesta: Con las horquillas a media altura",
				((TextView) incorrectas.getChildAt(0).findViewById(R.id.res_erronea)).getText().toString());
		assertEquals("Respuesta correcta: Con las horquillas bajas y el mástil inclinado hacia atrás",
				((TextView) incorrectas.getChildAt(0).findViewById(R.id.res_correcta)).getText().toString());
		assertTrue(shadowOf((WebView) incorrectas.getChildAt(0).findViewById(R.id.res_ayuda)).getLastLoadData().data
				.contains("Se circula con la carga <b>baja</b>"));

		// A fresh home screen reads the stored result: 1 right of 2 shows as 1/2.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabla = (ViewGroup) home.findViewById(R.id.tbl_ultacc);
		assertEquals(2, tabla.getChildCount());
		assertEquals("Test de normativa 1", ((TextView) tabla.getChildAt(1).findViewById(R.id.lbl_nombre)).getText().toString());
		assertEquals("1/2", ((TextView) tabla.getChildAt(1).findViewById(R.id.lbl_puntuacion)).getText().toString());
	}

	@Test
	public void helpAndImageDialogsSurviveARotation() {
		// The intent is built here with the extras Test needs, skipping the menu.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.velnora.cursocarr.Test.class)
				.putExtra("test_id", 100).putExtra("test_nombre", "Test de normativa 1");
		ActivityController<com.velnora.cursocarr.Test> control = Robolectric.buildActivity(com.velnora.cursocarr.Test.class, intent).setup();
		com.velnora.cursocarr.Test test = control.get();
		((RadioGroup) test.findViewById(R.id.rg_opciones)).getChildAt(1).performClick();
		test.findViewById(R.id.btn_sig).performClick();
		test.findViewById(R.id.imagen_pregunta).performClick();
		test.findViewById(R.id.btn_ayuda).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// recreate() destroys and rebuilds the activity as a rotation would. The fragment manager
		// brings the two dialogs back under their tags.
		test = control.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog imagen = ((DialogFragment) test.getSupportFragmentManager().findFragmentByTag("Imagen")).getDialog();
		assertTrue(imagen.isShowing());
		// The restored image dialog still shows the second question's picture, preg_horquillas.
		assertEquals(R.drawable.preg_horquillas,
				shadowOf(((ImageView) imagen.findViewById(R.id.img_preg_cnt)).getDrawable()).getCreatedFromResId());
		Dialog ayuda = ((DialogFragment) test.getSupportFragmentManager().findFragmentByTag("TextoAyuda")).getDialog();
		assertTrue(ayuda.isShowing());
		assertTrue(shadowOf((WebView) ayuda.findViewById(R.id.html_ayuda)).getLastLoadData().data
				.contains("Se circula con la carga <b>baja</b>"));
	}

	@Test
	public void fullModeListsPaidItemsToo() {
		MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
		db.openWritableDB();
		// Demo is switched off before the menu is built, so paid items are listed too.
		db.set_demo(0);
		MenuTest menu = Robolectric.buildActivity(MenuTest.class).setup().get();
		// Full mode adds Manejo beside the free Seguridad.
		assertEquals(Arrays.asList("Seguridad", "Manejo"), nombres((ViewGroup) menu.findViewById(R.id.ly_test), 0));

		// Each row is shown free or paid by its own value.
		TestCursoAdapter adapter = new TestCursoAdapter(menu, db.getItemsMenu(0, 0, 1), 0);
		// Row 0 gets the free layout, tv_gratis, and row 1 the paid one, tv_depago, with view type
		// 1.
		assertEquals(R.id.tv_gratis, adapter.getView(0, null, null).getId());
		assertEquals(R.id.tv_depago, adapter.getView(1, null, null).getId());
		assertEquals(1, adapter.getItemViewType(1));
	}
}
