package com.velnora.cursocarr;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class TestCursoAdapter extends CursorAdapter
{
	private boolean gratis;
	public TestCursoAdapter(Context context, Cursor cursor, int flags) 
	{
		super(context, cursor, 0);
		gratis = (cursor.getInt(cursor.getColumnIndex("gratis"))==1?true:false);
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(gratis){
			return inflater.inflate(R.layout.item_test_gratis, null);
		} else{
			return inflater.inflate(R.layout.item_test_depago, null);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		TextView tvBody;
		if(gratis)
			tvBody = (TextView) view.findViewById(R.id.tv_gratis);
		else
			tvBody = (TextView) view.findViewById(R.id.tv_depago);
		
		String body = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
		tvBody.setText(body);
    }
}
