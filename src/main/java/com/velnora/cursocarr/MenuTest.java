/*
 * Menu that lists every prueba from the database and narrows it on each tap until a test is
 * chosen. A tap while sublevel is below 1 replaces the list with only the tapped item one level
 * deeper, and a tap at level 1 or above starts Test with that row's ids and finishes this screen.
 * The items are built by ItemMenuTestAdapter, which gets this activity as its item click listener,
 * and they are added to a plain LinearLayout.
 */
package com.velnora.cursocarr;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MenuTest extends ActionBarActivity implements AdapterView.OnItemClickListener{

	/**
	 * Set to -1 by cargarPruebas and raised by one in each cargarSubitem; onItemClick compares it
	 * with 1.
	 */
	private int sublevel;

	private MyDatabase db;
	private Cursor c,auxC;
	private LinearLayout ly_test;
	private ItemMenuTestAdapter itemAdapter;
	private ItemMenuTest itm;

	/**
	 * Rebuilds the top list of pruebas, resetting sublevel to -1.
	 */
	protected View.OnClickListener myhandler1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cargarPruebas();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.menu_test);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ly_test = (LinearLayout) findViewById(R.id.ly_test);
	}

	@Override
	protected void onStart() {
		super.onStart();

		db = new MyDatabase(this);
		db.openReadableDB();

		itemAdapter = new ItemMenuTestAdapter(this, new ArrayList<ItemMenuTest>(),this);

		cargarPruebas();
	}
	@Override
	protected void onStop() {
		super.onStop();

		itemAdapter.clear();
		// The database and cursor opened for this visit are released here and reopened in onStart.
		c.close();
		db.closeDB();
		db.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// Seleccion en el ListView
		auxC = (Cursor) av.getItemAtPosition(position);

		// Example: from the top list (-1) a tap goes to level 0, a second tap goes to level 1, and
		// a third tap starts the test.
		if(sublevel < 1){
			cargarSubitem(auxC.getString(auxC.getColumnIndex("nombre")), (int)id, auxC.getInt(auxC.getColumnIndex("id_prueba")));
		}else{
			cargarTest(auxC.getInt(auxC.getColumnIndex("_id")),auxC.getInt(auxC.getColumnIndex("id_parent")),
					auxC.getInt(auxC.getColumnIndex("id_tipotest")),auxC.getInt(auxC.getColumnIndex("id_test")),
					auxC.getString(auxC.getColumnIndex("nombre")),auxC.getInt(auxC.getColumnIndex("id_prueba")));
		}
		auxC.close();
	}

	/**
	 * Carga un menu con todas las pruebas para seleccionar
	 */
	private void cargarPruebas(){
		itemAdapter.clear();
		sublevel = -1;
		ly_test.removeAllViewsInLayout();
		c = db.getPruebas();
		if(c.moveToFirst()){
			do {
				// Top-level items get id 0 and take their prueba id from the "id" column.
				itm = new ItemMenuTest(0, c.getString(c.getColumnIndex("nombre")),sublevel,c.getInt(c.getColumnIndex("id")));
				itemAdapter.add(itm);
			}while(c.moveToNext());

			for (int i = 0; i < itemAdapter.getCount(); i++) {
				ly_test.addView(itemAdapter.getView(i, null, ly_test));
			}
		}
		c.close();
	}

	/**
	 * Carga sub-menus
	 */
	private void cargarSubitem(String nombre, int id, int idPrueba){
		itemAdapter.clear();
		sublevel += 1;
		ly_test.removeAllViewsInLayout();
		itm = new ItemMenuTest(id, nombre,sublevel,idPrueba);
		itemAdapter.add(itm);

		ly_test.addView(itemAdapter.getView(0, null, ly_test));
	}

	/**
	 * Envia los parametros al activity Test, para iniciar
	 */
	private void cargarTest(int m_id, int m_parent, int tipotest, int idTest, String nombreTest, int idPrueba){
		Bundle b = new Bundle();
		b.putInt("m_id",m_id);
		b.putInt("m_parentid",m_parent);
		b.putInt("m_tipotest",tipotest);
		b.putInt("test_id",idTest);
		b.putInt("id_prueba",idPrueba);
		b.putString("test_nombre",nombreTest);
		// desde_cero is always true here, and finish removes this menu so back from Test skips it.
		b.putBoolean("desde_cero",true);
		Intent intent = new Intent(getApplicationContext(), Test.class);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}
}
