package com.velnora.cursocarr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class UltAccAdapter extends ArrayAdapter<ItemUltAcc>
{
	public UltAccAdapter(Context context, ArrayList<ItemUltAcc> ultacc) 
	{
		super(context, 0, ultacc);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		ItemUltAcc acc = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ultacc, parent, false);
		}
		// Lookup view for data population
		TextView lbl_nombre = (TextView) convertView.findViewById(R.id.lbl_nombre);
		TextView lbl_fecha = (TextView) convertView.findViewById(R.id.lbl_fecha);
		TextView lbl_puntuacion = (TextView) convertView.findViewById(R.id.lbl_puntuacion);
		// Populate the data into the template view using the data object
		lbl_nombre.setText(acc.nombre);
		lbl_fecha.setText(acc.fecha);
		lbl_puntuacion.setText(acc.puntuacion);
		// Return the completed view to render on screen
		return convertView;
	}
}
