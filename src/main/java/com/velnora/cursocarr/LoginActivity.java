/*
 * Takes a user name and password, posts them with this app's permission id to the login URL on a
 * background task, and acts on the JSON answer back on the UI thread. attemptLogin checks the two
 * fields and only then starts UserLoginTask. doInBackground builds the form, sends it through
 * JSONParser and keeps id_user, id_autoe and msg_name in the task's fields, which carry them to
 * onPostExecute. On success the user goes into MyDatabase, demo mode and the start notice are
 * switched off and MainActivity opens; otherwise a toast explains the refusal.
 */
package com.velnora.cursocarr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with the user of the school. The server checks the user name and password for this app's
 * permission; when it accepts them, the user is stored and the app leaves demo mode.
 */
public class LoginActivity extends ActionBarActivity {

	final static private String	TAG = "LoginActivity.java";

	/**
	 * Sent through JSONParser, so the cursocarr.server property can redirect it; only the scheme
	 * and host are replaced, and the query string with the plugin and method stays.
	 */
	private static String url_login = "https://school.example/index.php?option=com_ajax&plugin=jsonlogin&method=onAjaxJsonlogin&format=json";

	JSONParser jParser = new JSONParser();
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_DATA = "data";
	private static final String TAG_ESTADO = "estado";
	private static final String TAG_MSGNAME = "msg_name";

	private EditText txt_usuario;
	private EditText txt_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_login);

		txt_usuario = (EditText) findViewById(R.id.username);
		txt_password = (EditText) findViewById(R.id.password);
	}

	/**
	 * An empty field is refused with its error, and nothing is sent.
	 */
	public void attemptLogin(View view) {
		String usuario = txt_usuario.getText().toString();
		String password = txt_password.getText().toString();
		if (usuario.isEmpty()) {
			txt_usuario.setError(getString(R.string.error_field_required));
		} else if (password.isEmpty()) {
			txt_password.setError(getString(R.string.error_field_required));
		} else {
			new UserLoginTask(usuario, password).execute((Void) null);
		}
	}

	//********************************************************
	class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * A field initializer, so it is read when the task is built in attemptLogin, on the UI
		 * thread. It is sent as id_per so the server checks this app's permission.
		 */
		String idPermiso = String.valueOf(getResources().getInteger(R.integer.id_permiso));
		String usuario;
		String password;

		private int id_user;
		private int id_autoe;
		/**
		 * Stays empty unless the answer has success true and a data item. onPostExecute then looks
		 * this name up as a string resource, finds none and falls back to error_login.
		 */
		private String msg_name = "";

		UserLoginTask(String usu, String pass) {
			usuario = usu;
			password = pass;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false for a null answer, a JSONException, success false, or an estado other
			// than 1.
			Boolean r = false;

			List<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("username", usuario));
			args.add(new BasicNameValuePair("password", password));
			args.add(new BasicNameValuePair("id_per", idPermiso));

			// With debug false, the answer's body is kept out of the log.
			JSONObject json = jParser.makeHttpRequest(url_login, "POST", args, false);

			// The user is accepted only when success is true and the first data item has estado 1.
			if (json != null) {
				try {
					if (json.getBoolean(TAG_SUCCESS)) {
						// Only the first item of data is read. An empty array or a missing key
						// throws JSONException, which leaves r false.
						JSONObject c = json.getJSONArray(TAG_DATA).getJSONObject(0);
						// Read before estado is checked, so a refusal can still carry its own
						// message to the toast.
						msg_name = c.getString(TAG_MSGNAME);
						if (c.getInt(TAG_ESTADO) == 1) {
							id_user = c.getInt("id_user");
							id_autoe = c.getInt("id_autoe");
							r = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return r;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				Log.d(TAG, "onPostExecute success id_user:" + id_user + " id_aut:" + id_autoe);
				MyDatabase db = new MyDatabase(LoginActivity.this);
				// The writes sit between openWritableDB and the two closes. set_demo(0) and
				// set_avisoini(0) leave full mode set and the notice seen, which is the state the
				// permission tests start from.
				db.openWritableDB();
				db.set_user(id_user, usuario, id_autoe);
				db.set_demo(0);
				db.set_avisoini(0);
				db.closeDB();
				db.close();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				// finish removes the login from the back stack, so Back from MainActivity does not
				// return to it.
				finish();
			} else {
				// msg_name names a string resource; without one, error_login is shown.
				int resId = getResources().getIdentifier(msg_name, "string", getPackageName());
				Toast.makeText(getApplicationContext(), getString(resId != 0 ? resId : R.string.error_login), Toast.LENGTH_LONG).show();
			}
		}
	}
}
