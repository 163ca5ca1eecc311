/*
 * Shows an HTML string in a WebView inside an AlertDialog built as a DialogFragment. The HTML
 * travels in the arguments bundle and is read again in onCreateDialog, so it is still there when
 * the fragment is re-created through the empty constructor.
 */
package com.velnora.cursocarr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;

public class TextoAyuda extends DialogFragment 
{
	private WebView html_ayuda;
	private String html;
	
	public TextoAyuda(Context context, String html) 
	{
		Bundle args = new Bundle();
		args.putString("html", html);
		setArguments(args);
	}

	/**
	 * Used when the framework re-creates the fragment; the arguments set earlier come back with
	 * it.
	 */
	public TextoAyuda() 
	{
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v_ayuda = getActivity().getLayoutInflater().inflate(R.layout.texto_ayuda, null);
        builder.setView(v_ayuda);
        html_ayuda = (WebView) v_ayuda.findViewById(R.id.html_ayuda);
        html = getArguments().getString("html");
        html_ayuda.getSettings().setDefaultTextEncodingName("utf-8");
        // The charset is given in the MIME type so that non-ASCII text in the HTML renders
        // correctly.
        html_ayuda.loadData(html, "text/html; charset=utf-8", null);
        return builder.create();
    }
}
