package com.velnora.cursocarr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

public class MostrarImg extends DialogFragment{
	
	private ImageView img_preg_cnt;
	private int img_res;
	
	/**
	 * Only the image resource id is kept, in the arguments so that a dialog rebuilt after a
	 * rotation has it too; onCreate reads it back. The context argument is unused.
	 */
	public MostrarImg(Context context,int img_res) {
		Bundle args = new Bundle();
		args.putInt("img_res", img_res);
		setArguments(args);
	}

	public MostrarImg() {
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v_img;
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because setView attaches it to the dialog.
        v_img = inflater.inflate(R.layout.mostrar_img, null);
        builder.setView(v_img);
        img_preg_cnt = (ImageView)v_img.findViewById(R.id.img_preg_cnt);
        // Every rebuild of the dialog shows the resource given to the constructor.
        img_preg_cnt.setImageResource(img_res);
        // Create the AlertDialog object and return it
        return builder.create();
        
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		img_res = getArguments().getInt("img_res");
	}	
	
}
