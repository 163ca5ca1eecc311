/*
 * Shows a two-level video menu. The database is opened in onStart, and the top list of tests from
 * getPruebas is loaded into the adapter. Each adapter row is rendered with getView straight into a
 * LinearLayout. Clicks go down one level through cargarSubitem, and a click at the last level
 * opens the Video activity with the row's id, path and name. The database is closed again in
 * onStop.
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

public class MenuVideo extends ActionBarActivity implements AdapterView.OnItemClickListener{
	
	private MyDatabase db;
	private Cursor c,auxC;
	private ItemMenuVideo itm;
	private ItemMenuVideoAdapter itemAdapter;
	private LinearLayout ly_mvideo;
	/**
	 * Menu depth: -1 on the top list, raised by one in each cargarSubitem; a click goes down while
	 * it is below 1, so two clicks go -1 to 0 to 1 and the third opens a video.
	 */
	private int sublevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.menu_video);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ly_mvideo = (LinearLayout)findViewById(R.id.ly_mvideo);
		
	}
	
	@Override
    protected void onStart() {
    	super.onStart();
    	// Opening here and closing in onStop means each return to the screen reopens the database
    	// and reloads the top list.
    	db = new MyDatabase(this);
    	db.openReadableDB();
    	itemAdapter = new ItemMenuVideoAdapter(this,new ArrayList<ItemMenuVideo>(),this);
    	cargarPruebas();
    }
	
		@Override
    protected void onStop() {
    	super.onStop();
    	itemAdapter.clear();
    	c.close();
    	db.closeDB();
    	db.close();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        NavUtils.navigateUpFromSameTask(this);
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id){
    	// The clicked item is a Cursor row: nombre and id_prueba are read to go down a level, _id,
    	// ruta and nombre to open the video.
    	auxC = (Cursor) av.getItemAtPosition(position);
    	if(sublevel<1){
    		cargarSubitem(auxC.getString(auxC.getColumnIndex("nombre")),(int) id,
				auxC.getInt(auxC.getColumnIndex("id_prueba")));		
    	}else{
    		cargarVideo(auxC.getInt(auxC.getColumnIndex("_id")),
					auxC.getString(auxC.getColumnIndex("ruta")),
					auxC.getString(auxC.getColumnIndex("nombre")));
    	}
    	auxC.close();
    }
	

	private void cargarPruebas(){
		itemAdapter.clear();
		sublevel=-1;
		// Rows are added to the layout as views, so old rows must be removed first or they would
		// stack.
		ly_mvideo.removeAllViewsInLayout();
		c=db.getPruebas();
		if(c.moveToFirst()){
			do{
				itm = new ItemMenuVideo(0,c.getString(c.getColumnIndex("nombre")),sublevel,
						c.getInt(c.getColumnIndex("id")));
				itemAdapter.add(itm);
			}while(c.moveToNext());
			for (int i = 0; i < itemAdapter.getCount(); i++) {
				ly_mvideo.addView(itemAdapter.getView(i, null, ly_mvideo));
			}
		}
		c.close();
	}
	
	private void cargarSubitem(String nombre,int id,int idPrueba){
		itemAdapter.clear();
		sumsublevel();
		ly_mvideo.removeAllViewsInLayout();
		// The sublevel shows one item that carries the clicked row's id, name and test id at the
		// new depth.
		itm = new ItemMenuVideo(id,nombre,sublevel,idPrueba);
		itemAdapter.add(itm);
			ly_mvideo.addView(itemAdapter.getView(0, null, ly_mvideo));
	}
	protected void sumsublevel(){
		sublevel++;
	}
	
	private void cargarVideo(int v_id,String ruta, String nombreVideo){
		Bundle b = new Bundle();
		b.putInt("v_id", v_id);
		b.putString("v_ruta", ruta);
		b.putString("video_nombre", nombreVideo);
		Intent intent = new Intent(getApplicationContext(), Video.class);
		intent.putExtras(b);
		startActivity(intent);
		// Finishing here takes this menu off the back stack once Video starts.
		finish();
	}
	
	/**
	 * Reloading the top list also resets sublevel to -1.
	 */
	protected View.OnClickListener myhandler1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cargarPruebas();		
		}
	};
}
