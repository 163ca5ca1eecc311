package com.velnora.cursocarr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemIcorrAdapter extends ArrayAdapter<ItemRespIncorr> {

	
	public ItemIcorrAdapter(Context context, ArrayList<ItemRespIncorr> respuestas) {
		super(context, 0, respuestas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    // Get the data item for this position
		ItemRespIncorr resp = getItem(position);    
	
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_resul_incorr, parent, false);
   
        } 
		// Lookup view for data population
		TextView res_preg = (TextView) convertView.findViewById(R.id.res_preg);
		TextView res_erronea = (TextView) convertView.findViewById(R.id.res_erronea);
		TextView res_correcta = (TextView) convertView.findViewById(R.id.res_correcta);
		WebView res_ayuda = (WebView) convertView.findViewById(R.id.res_ayuda);
        // Set codification of your choice    
		res_ayuda.getSettings().setDefaultTextEncodingName("utf-8");
        
		// Populate the data into the template view using the data object
		res_preg.setText(resp.pregunta);
		res_erronea.setText(resp.res_erronea);
		res_correcta.setText(resp.res_correcta);
		res_ayuda.loadData(resp.html_ayuda, "text/html; charset=utf-8", null);
		// Return the completed view to render on screen
	return convertView;
	}
}
