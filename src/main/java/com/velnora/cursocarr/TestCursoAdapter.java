/*
 * Lists tests from a cursor, showing each row's "nombre" in one of two row layouts chosen by the
 * "gratis" column, where 1 means free. getItemViewType and newView both use esGratis, so the view
 * type and the inflated layout agree, and bindView looks up the text view id that belongs to that
 * layout.
 */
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
	public TestCursoAdapter(Context context, Cursor cursor, int flags) 
	{
		super(context, cursor, 0);
	}
	// Free and paid rows have their own layouts, so a recycled view always has the row's kind.
	@Override
	public int getViewTypeCount() 
	{
		return 2;
	}
	@Override
	public int getItemViewType(int position) 
	{
		// Free rows are type 0 and the rest type 1, both below the count of 2 returned above.
		return (esGratis((Cursor) getItem(position))?0:1);
	}
	private static boolean esGratis(Cursor cursor) 
	{
		// Any value other than 1 counts as paid.
		return cursor.getInt(cursor.getColumnIndex("gratis"))==1;
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		boolean gratis = esGratis(cursor);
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
		boolean gratis = esGratis(cursor);
		// Each layout has its own text view id, so the lookup must follow the same test as
		// newView.
		if(gratis)
			tvBody = (TextView) view.findViewById(R.id.tv_gratis);
		else
			tvBody = (TextView) view.findViewById(R.id.tv_depago);
		
		String body = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
		tvBody.setText(body);
    }
}
