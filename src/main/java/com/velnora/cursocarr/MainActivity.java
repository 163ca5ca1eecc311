/*
 * Home screen that opens the local database each time it becomes visible, checks the stored user,
 * fills the latest-results table, sets a title that marks demo mode and may ask for an app rating.
 * For a user who is not in demo mode, once more than 15 days have passed since the stored check
 * date, it saves today as the new date and runs a background task that asks the server whether the
 * permission still holds. A refusal switches the app to demo and hands over to Comprobacion. The
 * sync button sends the stored statistics to the server as a JSON string and deletes them after
 * the server reports state 1.
 */
package com.velnora.cursocarr;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {

	final static private String	TAG = "MainActivity.java";

	private static String url_comp_permiso = "https://school.example/index.php?option=com_ajax&plugin=jsonpermiso&method=onAjaxJsonpermiso&format=json";
	private static String url_jsonsync = "https://school.example/index.php?option=com_ajax&plugin=jsonsync&method=onAjaxJsonsync&format=json";

	/**
	 * The parser and json_array are shared by both background tasks, and json_array holds whatever
	 * the last parsed reply contained.
	 */
	JSONParser jParser = new JSONParser();
	JSONArray json_array = null;
	/**
	 * Keys of the server reply: a boolean success, and a data array whose first object carries an
	 * integer estado and a string msg_name.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_DATA = "data";
	private static final String TAG_ESTADO = "estado";
	private static final String TAG_MSGNAME = "msg_name";

	/**
	 * Set by comprobarUsu when a permission check starts and set back to null when a task finishes
	 * or is cancelled.
	 */
	private ComprobPermiso mAuthTask = null;

	private MyDatabase db;

	private TextView lbl_main_title;
	private Button btn_sync;

	/* ULTIMAS ACCIONES */
	private TableLayout tbl_ultacc;
	private TextView lbl_noacc;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes ExceptionHandler the default handler for uncaught exceptions on every thread.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_main);

		lbl_main_title = (TextView) findViewById(R.id.lbl_main_title);

		tbl_ultacc = (TableLayout) findViewById(R.id.tbl_ultacc);
		lbl_noacc = (TextView) findViewById(R.id.lbl_noacc);
		btn_sync = (Button) findViewById(R.id.btn_sync);
	}
	@Override
	protected void onStart() {
		super.onStart();

		// A new handle is opened read-only on every start and shared by all methods and tasks;
		// code that writes calls readableToWritableDB first.
		db = new MyDatabase(this);
		db.openReadableDB();

		comprobarUsu();
		// Both views are hidden first, and loadUltimasAcciones then shows exactly one of them
		// depending on whether any rows exist.
		tbl_ultacc.setVisibility(View.GONE);
		lbl_noacc.setVisibility(View.GONE);

		loadUltimasAcciones();

		// The same format string takes nombre_permiso in both branches; only the text, style and
		// background change to mark demo mode.
		if(db.is_demo()){
			lbl_main_title.setText(String.format(getString(R.string.main_title_demo), getResources().getString(R.string.nombre_permiso)));
			lbl_main_title.setTextAppearance(getApplicationContext(), R.style.lbl_info_notok);
			lbl_main_title.setBackgroundResource(R.drawable.info_notok);
		}else{
			lbl_main_title.setText(String.format(getString(R.string.main_title), getResources().getString(R.string.nombre_permiso)));
			lbl_main_title.setTextAppearance(getApplicationContext(), R.style.lbl_info_ok);
			lbl_main_title.setBackgroundResource(R.drawable.info_ok);
		}

		valorarApp();
	}
	@Override
	protected void onStop() {
		super.onStop();

		db.closeDB();
		db.close();
	}

	/**
	 * Comprueba el estado del usuario y, cada 15 dias, su permiso en el servidor
	 */
	private void comprobarUsu(){
		if(db.comprobar()){
			Log.d(TAG, "comprobar()");
			// If aviso_ini holds, the Comprobacion screen is opened. Otherwise a demo user only
			// gets avisoini set to 1, and a full user gets the sync button and the date check.
			if(db.aviso_ini()){
				Log.d(TAG, "aviso_ini()");
				Intent intent = new Intent(this, Comprobacion.class);
				startActivity(intent);
			}else{
				if(db.is_demo()){
					Log.d(TAG, "is_demo()");
					db.readableToWritableDB();
					db.set_avisoini(1);
				}else{
					btn_sync.setVisibility(View.VISIBLE);
					Calendar cfecha = db.getConfFecha();

					// Example: if cfecha is 20 days ago, today minus 15 days is after it and the
					// check runs; if cfecha is 10 days ago, it is not after it and nothing is
					// sent.
					Calendar nowMin15 = Calendar.getInstance(); nowMin15.add(Calendar.DATE, -15);
					Log.d(TAG, "nowMin15: " + nowMin15.toString());
					if(nowMin15.after(cfecha)){
						Log.d(TAG, "nowMin15.after(cfecha): true");
						// Actualiza fecha comprobacion
						Calendar rightnow = Calendar.getInstance();
						// The new date is stored before the request is made, so the next check
						// waits another 15 days whatever the server answers.
						db.readableToWritableDB();
						db.set_cfecha(rightnow);
						db.writableToReadableDB();

						// Comprobar permiso PHP
						Cursor c = db.getConfUser();
						// No task starts when there is no user row.
						if(c.moveToFirst()){
							String id_usuario = c.getString(c.getColumnIndex("id_user"));
							String id_autoescuela = c.getString(c.getColumnIndex("id_autoe"));
							Log.d(TAG,"ComprobPermiso id_user:" + id_usuario + " id_aut:"+id_autoescuela);
							mAuthTask = new ComprobPermiso(id_usuario,id_autoescuela);
							mAuthTask.execute((Void) null);
						}
					}else{
						Log.d(TAG, "nowMin15.after(cfecha): false");
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_about) {
			Intent intent = new Intent(this, About.class);
			startActivity(intent);
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Carga la tabla de ultimas acciones
	 */
	private void loadUltimasAcciones(){
		// onStart runs again each time the screen comes back, so old rows are removed first to
		// avoid duplicates.
		tbl_ultacc.removeAllViewsInLayout();

		// LOAD CABECERA/TITULOS
		LayoutInflater inflater = LayoutInflater.from(this);
		TableRow r_cab = (TableRow) inflater.inflate(R.layout.ultacc_cab, tbl_ultacc, false);

		// ADD TO VIEW
		tbl_ultacc.addView(r_cab);

		// The adapter only builds the row views, which are added to the TableLayout one by one
		// after the header row.
		UltAccAdapter adapter = new UltAccAdapter(this, new ArrayList<ItemUltAcc>());
		ItemUltAcc acc = null;

		Cursor c = db.getUltimasAcciones();
		if(c.moveToFirst()){
			do{
				// The third column is score over question count: puntaje 27 and num_preguntas 30
				// give "27/30".
				acc = new ItemUltAcc(c.getString(c.getColumnIndex("nombre")), c.getString(c.getColumnIndex("fecha")),
						c.getString(c.getColumnIndex("puntaje")) + "/" + c.getString(c.getColumnIndex("num_preguntas")));
				adapter.add(acc);
			}while(c.moveToNext());

			for (int i = 0; i < adapter.getCount(); i++) {
				tbl_ultacc.addView(adapter.getView(i, null, tbl_ultacc));
			}
			tbl_ultacc.setVisibility(View.VISIBLE);
			lbl_noacc.setVisibility(View.GONE);
		}else{
			tbl_ultacc.setVisibility(View.GONE);
			lbl_noacc.setVisibility(View.VISIBLE);
		}
		c.close();
	}

	public void cargarMenuTest(View view){
		Intent intent = new Intent(this, MenuTest.class);
		startActivity(intent);
	}
	public void cargarMenuVideo(View view){
		Intent intent = new Intent(this, MenuVideo.class);
		startActivity(intent);
	}

	/**
	 * Only the positive button starts syncDatos; the negative button just closes the dialog.
	 */
	public void syncDatosDialog(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.sync_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				syncDatos();
			}
		});
		builder.setNegativeButton(R.string.sync_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setMessage(R.string.sync_message).setTitle(R.string.sync_title);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Nothing happens when there is no user row. If there is one, each statistics row becomes a
	 * JSON object whose values are all quoted as strings, and the objects are joined with commas
	 * inside square brackets.
	 */
	private void syncDatos(){
			Cursor c = db.getConfUser();
			if(c.moveToFirst()){
				String id_usuario = c.getString(c.getColumnIndex("id_user"));
				String id_autoescuela = c.getString(c.getColumnIndex("id_autoe"));
				c.close();
				c = db.getEstadisticas();
				if(c.moveToFirst()){
					// Construye el JSON de estadisticas a enviar
					String j_estadis = "[";
					do {
						j_estadis += "{\"id_categoria\":\"" + c.getString(c.getColumnIndex("id_categoria")) + "\",";
						j_estadis += "\"id_tema\":\"" + c.getString(c.getColumnIndex("id_tema")) + "\",";
						j_estadis += "\"id_tipotest\":\"" + c.getString(c.getColumnIndex("id_tipotest")) + "\",";
						j_estadis += "\"id_test\":\"" + c.getString(c.getColumnIndex("id_test")) + "\",";
						j_estadis += "\"id_prueba\":\"" + c.getString(c.getColumnIndex("id_prueba")) + "\",";
						j_estadis += "\"puntaje\":\"" + c.getString(c.getColumnIndex("puntaje")) + "\",";
						j_estadis += "\"num_preguntas\":\"" + c.getString(c.getColumnIndex("num_preguntas")) + "\",";
						j_estadis += "\"aprobado\":\"" + c.getString(c.getColumnIndex("aprobado")) + "\",";
						j_estadis += "\"fecha\":\"" + c.getString(c.getColumnIndex("fecha")) + "\"}";
						// No comma follows the last row, so two rows give "[{...},{...}]" and a
						// single row gives "[{...}]".
						if(!c.isLast()){
							j_estadis += ",";
						}
					}while(c.moveToNext());
					j_estadis += "]";
					Log.d(TAG,"syncDatos id_user:" + id_usuario + " id_aut:"+id_autoescuela);
					SyncDatos mSyncTask = new SyncDatos(id_usuario,id_autoescuela,j_estadis);
					mSyncTask.execute((Void) null);
				}else{
					// Only reached when a user row exists but there are no statistics rows.
					Toast toast = Toast.makeText(getApplicationContext(), "No hay datos para sincronizar",Toast.LENGTH_LONG);
					toast.show();
				}
			}
			// Closes whichever cursor c points to last: the statistics cursor, or the config
			// cursor when there was no user row.
			c.close();
	}

	/**
	 * Pide valorar la app, como mucho cada 10 dias
	 */
	private void valorarApp(){
		// Uses the same date rule as comprobarUsu, with a 10-day gap and the stored rating date.
		if(db.valapp()){
			Calendar valfecha = db.getValFecha();
			Calendar nowMin10 = Calendar.getInstance(); nowMin10.add(Calendar.DATE, -10);

			if(nowMin10.after(valfecha)){
				Calendar rightnow = Calendar.getInstance();
				// The date is saved before the dialog is shown, so any button, including the
				// neutral one, postpones the next prompt by 10 days.
				db.readableToWritableDB();
				db.set_valfecha(rightnow);
				db.writableToReadableDB();

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog cannot be cancelled with back, so the user must pick one of the three
				// buttons; only the negative one stores valapp 0.
				builder.setMessage(R.string.valorar_message).setCancelable(false)
						.setPositiveButton(R.string.valorar_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								goMarket();
							}
						})
						.setNegativeButton(R.string.valorar_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								db.readableToWritableDB();
								db.set_valapp(0);
								dialog.cancel();
							}
						});
				builder.setNeutralButton(R.string.valorar_mast, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	private void goMarket(){
		// The market scheme opens the store app; if no app handles it, ActivityNotFoundException
		// leads to the web page for the same package id.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
		// MULTIPLE_TASK opens it as a separate task.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	/**
	 * Activa demo
	 */
	private void activar_demo(String msg){
		Log.d(TAG, "activar_demo: " + msg);
		// Stores the demo and avisoini flags, passes the message to Comprobacion under the "msg"
		// key, then finishes this screen so back does not return to it.
		db.readableToWritableDB();
		db.set_demo(1);
		db.set_avisoini(1);
		Bundle b = new Bundle();
		b.putString("msg", msg);
		Intent intent = new Intent(this, Comprobacion.class);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	//********************************************************
	class ComprobPermiso extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The permission id comes from an integer resource and is sent as id_per together with the
		 * user and school ids.
		 */
		String idPermiso = String.valueOf(getResources().getInteger(R.integer.id_permiso));
		String id_usuario;
		String id_autoescuela;

		/**
		 * Filled in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
		 * the UI thread.
		 */
		private int estado;
		private boolean json_success;
		private String msg_name;

		ComprobPermiso(String id_usu, String id_autoe) {
			id_usuario = id_usu;
			id_autoescuela = id_autoe;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// The result is true only when success is true and the first data object has estado 1;
			// a JSONException leaves it false.
			Boolean r = false;

			// Building Parameters
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("id_autoe",id_autoescuela));
			args.add(new BasicNameValuePair("id_usu",id_usuario));
			args.add(new BasicNameValuePair("id_per",idPermiso));

			// getting JSON Object
			JSONObject json = jParser.makeHttpRequest(url_comp_permiso, "GET", args, false);

			if (json != null) {
				try {
					// json success tag
					json_success = json.getBoolean(TAG_SUCCESS);
					if (json_success) {
						json_array = json.getJSONArray(TAG_DATA);
						JSONObject c = json_array.getJSONObject(0);
						estado = c.getInt(TAG_ESTADO);
						msg_name = c.getString(TAG_MSGNAME);
						r = estado == 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// With no reply, msg_name names a string resource that onPostExecute looks up.
				msg_name = "p_noresponse2";
			}

			return r;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;

			if (success) {
				Log.d(TAG,"onPostExecute success");
			} else {
				Log.d(TAG,"onPostExecute !success");
				// msg_name is looked up as a string resource name; its text is shown if found,
				// otherwise error_login. Either way demo mode is switched on.
				int resId = getResources().getIdentifier(msg_name, "string", getPackageName());
				if(resId != 0){
					activar_demo(getString(resId));
				}else{
					activar_demo(getString(R.string.error_login));
				}
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}

	//********************************************************
	class SyncDatos extends AsyncTask<Void, Void, Boolean> {

		String id_usuario;
		String id_autoescuela;
		String jestadis;

		private int estado;
		private boolean json_success;

		SyncDatos(String id_usu, String id_autoe, String j_estadis) {
			id_usuario = id_usu;
			id_autoescuela = id_autoe;
			jestadis = j_estadis;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// The result is true only when the reply has success true and the first data object
			// has estado 1.
			Boolean r = false;

			// Building Parameters
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("id_autoe",id_autoescuela));
			args.add(new BasicNameValuePair("id_usu",id_usuario));
			args.add(new BasicNameValuePair("jestadis",jestadis));

			// getting JSON Object
			JSONObject json = jParser.makeHttpRequest(url_jsonsync, "POST", args, false);
			if (json == null) {
				r = false;
			}else{
				try {
					// json success tag
					json_success = json.getBoolean(TAG_SUCCESS);
					if (json_success) {
						json_array = json.getJSONArray(TAG_DATA);
						estado = json_array.getJSONObject(0).getInt(TAG_ESTADO);
						r = estado == 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					r = false;
				}
			}

			return r;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;

			Toast toast;
			if (success) {
				Log.d(TAG,"SyncDatos onPostExecute success");
				// Borra las estadisticas si se han sincronizado
				if(db.borrarEstadisticas()){
					toast = Toast.makeText(getApplicationContext(), "Completado",Toast.LENGTH_LONG);
				}else{
					Log.e(TAG, "No se borraron la estadistaicas de la BD");
					toast = Toast.makeText(getApplicationContext(), "Completado",Toast.LENGTH_LONG);
				}
			} else {
				Log.d(TAG,"SyncDatos onPostExecute not success");
				// On any failure the local statistics are kept, so a later sync sends them again.
				toast = Toast.makeText(getApplicationContext(), getString(R.string.m_errinsert),Toast.LENGTH_LONG);
			}
			toast.show();
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}
}
