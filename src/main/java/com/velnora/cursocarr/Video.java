/*
 * Shows a video page in an HTML5WebView, named by the "v_ruta" extra, with a title from
 * "video_nombre". On the first onStart it reads a database flag: if the flag is set, a dialog
 * offers to load the page, to close the activity, or to turn the flag off and then load; otherwise
 * the page loads at once. The activity gets its content view only when loadVideo runs.
 */
package com.velnora.cursocarr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;

public class Video extends ActionBarActivity
{
	private MyDatabase db;
	private HTML5WebView mWebView;
	private Bundle b; 
	/**
	 * Set on the first onStart so that later starts skip the dialog and reload.
	 */
	private boolean iniciado;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The extras are kept for onStart and loadVideo.
        b = getIntent().getExtras();
    }
    
	@Override
	protected void onStart() 
	{
		super.onStart();
		setTitle(b.getString("video_nombre"));
		// Only the first start asks and loads the page; a later one keeps the dialog or page it left.
		if(iniciado)
			return;
		iniciado = true;
		// Consultamos la base de datos para determinar si se muestra el dialogo o no
		db = new MyDatabase(this);
		db.openReadableDB();
		if(db.vid_dialog())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setPositiveButton(R.string.v_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {loadVideo();}
			});
			builder.setNegativeButton(R.string.v_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {cerrarVid();}
			});
            builder.setNeutralButton(R.string.v_neutral, new DialogInterface.OnClickListener() {
				// The neutral button switches to a writable database, stores 0 through set_vdialog
				// and then loads the page.
				public void onClick(DialogInterface dialog, int id) {db.readableToWritableDB();db.set_vdialog(0);loadVideo();}
			});
			builder.setMessage(R.string.video_message).setTitle(R.string.video_title);
			AlertDialog dialog = builder.create();
            dialog.show();
		} else {
			loadVideo();
		}
		db.closeDB();
		db.close();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();	
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean b = false;
		switch (item.getItemId())
		{
        case android.R.id.home:
        	NavUtils.navigateUpFromSameTask(this);
        	b = true;
            break;
        default:
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }
	
	private void loadVideo()
	{
		mWebView = new HTML5WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.OFF);
		mWebView.getSettings().setAllowFileAccess(false);
		// The page name is "vid" plus v_ruta plus ".html", so v_ruta "3" gives vid3.html.
		mWebView.loadUrl("http://videos.example/pruebas/vid"+b.getString("v_ruta")+".html");
		// The WebView's layout becomes the whole content view, and until this runs the activity
		// has no layout set.
		setContentView(mWebView.getLayout());
	}
	
	private void cerrarVid()
	{
		// The cancel button closes the activity without loading anything.
		finish();
	}
}
