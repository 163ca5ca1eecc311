/*
 * Adapter for the MenuVideo list. It works like the test menu adapter but queries getItemsVideo
 * and can fall back one extra level. Each row shows a header, which is a button when the item's
 * sublevel is 0 or higher and a label otherwise, above a nested list of child names. Each getView
 * call opens and closes its own database. Item clicks go to MenuVideo, and header clicks go to
 * myhandler1.
 */
package com.velnora.cursocarr;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemMenuVideoAdapter extends ArrayAdapter<ItemMenuVideo> {

	private MenuVideo context;
	public ItemMenuVideoAdapter(MenuVideo context, ArrayList<ItemMenuVideo> items,AdapterView.OnItemClickListener itmClickListener) {
		super(context, 0, items);
		this.context =context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	 
	    // Get the data item for this position
		MyDatabase db = new MyDatabase(context);

	 	// Abrimos BBDD:
	 	//**************
		db.openReadableDB();
	
		ItemMenuVideo itm = getItem(position);  
		
		// First tries the children one sublevel below the item.
		Cursor cur = db.getItemsVideo(itm.id, itm.sublevel+1,itm.idPrueba);

        SimpleCursorAdapter adapterA = new SimpleCursorAdapter
				(
					context,
					android.R.layout.simple_list_item_1,
					cur,
					new String[] {"nombre"},
					new int[] {android.R.id.text1},0
				 );
		// When that level is empty, it skips one level. For example, an item at sublevel 0 with
		// nothing at 1 loads sublevel 2 instead. The first cursor is closed before it is replaced.
		if(adapterA.getCount() < 1){

			    // si no hay ítems, llamamos al sublevel siguiente y cambiamos sublevel global (+1)
				cur.close();
				cur = db.getItemsVideo(itm.id, (itm.sublevel+2),itm.idPrueba);

		        adapterA = new SimpleCursorAdapter
						(
							context,
							android.R.layout.simple_list_item_1,
							cur,
							new String[] {"nombre"},
							new int[] {android.R.id.text1},0
						 );
				// Tells MenuVideo a level was skipped; this runs on every getView call that takes
				// this branch, including repeat calls for the same row.
				context.sumsublevel();
			}
	
		if (convertView == null) {
			// Uses the same row layout as the test menu.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_menu_test, parent, false);
   
        }
		
		// Lookup view for data population
		TextView lbl_titulo_pr = (TextView) convertView.findViewById(R.id.lbl_titulo_pr);
		Button btn_titulo_ex = (Button) convertView.findViewById(R.id.btn_titulo_ex);
		ListView lst_test = (ListView) convertView.findViewById(R.id.lst_test);
        // Populate the data into the template view using the data object
		if(itm.sublevel > -1)
		{
			// A sublevel of 0 or higher gets the clickable button; -1 gets the plain label.
			btn_titulo_ex.setVisibility(View.VISIBLE);
			btn_titulo_ex.setText(itm.nombre);
			btn_titulo_ex.setOnClickListener(context.myhandler1);
			lbl_titulo_pr.setVisibility(View.GONE);
		}
		else{
			lbl_titulo_pr.setVisibility(View.VISIBLE);
			lbl_titulo_pr.setText(itm.nombre);
			btn_titulo_ex.setVisibility(View.GONE);
			
			}
		
		lst_test.setAdapter(adapterA);
		lst_test.setOnItemClickListener(context);
	// Closes the database opened at the start of this call.
	db.closeDB();
	db.close();
    // Return the completed view to render on screen
 return convertView;
	}
}
