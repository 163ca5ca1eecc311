/*
 * Runs one multiple-choice test inside an activity, using a question cursor from MyDatabase whose
 * current position is the current question. onCreate binds the views and opens the database, then
 * cargarTest loads the cursor, optionally restores earlier answers and calls cargarPregunta to
 * fill the screen from the current row. Picking an option calls comprobarResp, which colours the
 * choices, saves the answer and records the returned id under the question's position in
 * ids_res_guardados. The next button then advances the cursor, or after the last question switches
 * to the result layout that generarEstadisiticas has already filled. The callOnCkeck flag must be
 * off while options are reset, so that resetting them is not scored as an answer.
 */
package com.velnora.cursocarr;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Test extends ActionBarActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	private static final String TAG = "Test.java";
	private ProgressBar prbar_progreso;
	private TextView lbl_progreso, lbl_pregunta, lbl_respuesta;
	private ImageView imagen_pregunta;
	private RadioGroup rg_opciones;
	private RadioButton opc4;
	private ImageButton btn_ayuda, btn_sig;
	private String html_ayuda, resp_corr_str, ht;
	private MyDatabase db;
	private Cursor c;
	private Bundle b;
	/**
	 * One slot per question, indexed by cursor position, holding the id that guardarRespuesta
	 * returned; the whole array is later passed to getResultados, getErroneas and
	 * guardarEstadistica.
	 */
	private int[] ids_res_guardados;
	/**
	 * resp_corr is the 1-based number of the correct option, matching the answerN columns, so
	 * comprobarResp compares it with the radio index plus one.
	 */
	private int resp_corr, img_resid;
	/**
	 * When false, onCheckedChanged ignores changes; iniciarCtrl clears it only while unchecking
	 * the buttons.
	 */
	private boolean callOnCkeck;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.test);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		prbar_progreso = (ProgressBar) findViewById(R.id.prbar_progreso);
		lbl_progreso = (TextView) findViewById(R.id.lbl_progreso);
		lbl_pregunta = (TextView) findViewById(R.id.lbl_pregunta);
		imagen_pregunta = (ImageView) findViewById(R.id.imagen_pregunta);
		rg_opciones = (RadioGroup) findViewById(R.id.rg_opciones);
		btn_ayuda = (ImageButton) findViewById(R.id.btn_ayuda);
		btn_sig = (ImageButton) findViewById(R.id.btn_sig);
		lbl_respuesta = (TextView) findViewById(R.id.lbl_respuesta);
		opc4 = (RadioButton) findViewById(R.id.opc4);
		// The fourth option starts hidden; cargarPregunta shows it only when the question has a
		// fourth option.
		opc4.setVisibility(View.GONE);
		btn_ayuda.setOnClickListener(this);
		btn_sig.setOnClickListener(this);
		rg_opciones.setOnCheckedChangeListener(this);
		imagen_pregunta.setOnClickListener(this);

		db = new MyDatabase(this);
		db.openReadableDB();
		b = getIntent().getExtras();
		setTitle(b.getString("test_nombre"));
		// desde_cero defaults to true, so an intent without that extra starts from the first
		// question.
		cargarTest(b.getInt("test_id"), b.getBoolean("desde_cero", true));
	}

	protected void onStart() 
	{
		super.onStart();
	}

	protected void onDestroy() 
	{
		super.onDestroy();
		c.close();
		db.closeDB();
		db.close();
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

	
	@Override
	public void onClick(View v) {
		if(v==btn_ayuda){ // mostrar la explicacion
			TextoAyuda dialog = new TextoAyuda(this, html_ayuda);
			dialog.show(getSupportFragmentManager(), "TextoAyuda");
		} else if(v==btn_sig){ // cargar una nueva pregunta
			// isLast is checked before moveToNext, so pressing next on the last question shows the
			// results instead of leaving the cursor past the end.
			if(c.isLast()){
				resultadoLy(); //cambiar a la vista de resultado del test
			} else { 
				if(c.moveToNext()){
					cargarPregunta(); //todavia hay preguntas sin responder
				}
			}
		} else if(v==imagen_pregunta){
			 MostrarImg m_img = new MostrarImg(this, img_resid);
			 m_img.show(getSupportFragmentManager(), "Imagen");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(callOnCkeck){
			// The checked id is turned into a 0-based child position; for example, the third
			// button gives 2, which matches resp_corr 3.
			comprobarResp(group.indexOfChild(findViewById(checkedId)));
		}
	}

	
	private void cargarTest(int testId, boolean desdeCero) //cargar pregunta
	{
		preguntasLy();
		iniciarCtrl();
		c = db.getPreguntas(testId);
		if(c.moveToFirst()) 
		{
			// The array is sized to the question count; questions not yet answered keep 0 in their
			// slot.
			ids_res_guardados = new int[c.getCount()];
			if(!desdeCero)
				cargarDesde();
			// The maximum equals the question count, so the progress of position + 1 reaches it on
			// the last question.
			prbar_progreso.setMax(c.getCount());
			cargarPregunta();
		} else 
		{
			lbl_pregunta.setText("No se pudo cargar el test");
		}
	}
	
	/**
	 * Copies the saved answer ids into the leading slots and moves the cursor to the first
	 * unanswered row; for example, 3 saved answers fill slots 0 to 2 and put the cursor at
	 * position 3, the fourth question.
	 */
	private void cargarDesde(){
		int [] respondidas= db.getUltimasRespuestas();
		for (int i=0; i<respondidas.length;i++){
			ids_res_guardados[i]=respondidas[i];
		}
		c.moveToPosition(respondidas.length);
	}
	
	private void cargarPregunta()
	{
		iniciarCtrl();
		ht = null;
		// Position is 0-based, so position 4 of 10 rows shows "5/10".
		lbl_progreso.setText(c.getPosition()+1+"/"+c.getCount());
		prbar_progreso.setProgress(c.getPosition()+1);
		lbl_pregunta.setText(c.getString(c.getColumnIndex("question")));
		
		RadioButton rb = (RadioButton) rg_opciones.getChildAt(0);
		rb.setText(c.getString(c.getColumnIndex("option1")));
		rb.setTextColor(getResources().getColor(R.color.rb_normal));
		
		rb = (RadioButton) rg_opciones.getChildAt(1);
		rb.setText(c.getString(c.getColumnIndex("option2")));
		rb.setTextColor(getResources().getColor(R.color.rb_normal));
		
		rb = (RadioButton) rg_opciones.getChildAt(2);
		String tmp = c.getString(c.getColumnIndex("option3"));
		// An empty option3 or option4 hides that button, so a question shows options 1 and 2 and,
		// optionally, 3 and 4.
		if(! tmp.isEmpty()){
			rb.setText(tmp);
			rb.setTextColor(getResources().getColor(R.color.rb_normal));
			rb.setVisibility(View.VISIBLE);
		} else
			rb.setVisibility(View.GONE);
		
		rb = (RadioButton) rg_opciones.getChildAt(3);
		tmp = c.getString(c.getColumnIndex("option4"));
		if(! tmp.isEmpty()){
			rb.setText(tmp);
			rb.setTextColor(getResources().getColor(R.color.rb_normal));
			rb.setVisibility(View.VISIBLE);
		} else
			rb.setVisibility(View.GONE);
		
		rg_opciones.setVisibility(View.VISIBLE);
		
		ht = c.getString(c.getColumnIndex("helpText"));
		// The image is shown only when helpText is non-empty; the drawable name comes from the
		// field_name column.
		if(ht!=null){
			if(!ht.isEmpty()){
				String uri = "drawable/"+c.getString(c.getColumnIndex("field_name"));
				img_resid = getResources().getIdentifier(uri, null,getPackageName());
				// getIdentifier returns 0 for an unknown name, so the image stays hidden from
				// iniciarCtrl and only an error is logged.
				if (img_resid > 0){
				      imagen_pregunta.setImageResource(img_resid);
				      imagen_pregunta.setVisibility(View.VISIBLE);
				} else{
					Log.e(TAG, "No se ha encontrado la imagen.");
				}
			}
		}
		
		// The first answerN column equal to 1 sets the correct option; this text is shown only
		// after a wrong choice.
		resp_corr_str="La respuesta correcta es: ";
		if(c.getInt(c.getColumnIndex("answer1"))==1){
			resp_corr=1;
			resp_corr_str += c.getString(c.getColumnIndex("option1"));
		} else if(c.getInt(c.getColumnIndex("answer2"))==1){
			resp_corr=2;
			resp_corr_str += c.getString(c.getColumnIndex("option2"));
		} else if(c.getInt(c.getColumnIndex("answer3"))==1){
			resp_corr_str += c.getString(c.getColumnIndex("option3"));
			resp_corr=3;
		} else if(c.getInt(c.getColumnIndex("answer4"))==1){
			resp_corr_str += c.getString(c.getColumnIndex("option4"));
			resp_corr=4;
		}
		
		lbl_respuesta.setText(resp_corr_str);
		
		// The solution column is wrapped in a styled HTML page for the help dialog that btn_ayuda
		// opens.
		html_ayuda = "<!DOCTYPE html><html><head><style>body{font-family: Helvetica,Arial,Sans-Serif;"+
				"color:#444444;font-size:16px;}</style></head><body>" +
				c.getString(c.getColumnIndex("solution"))+ "</body></html>";		
	}
	
	/**
	 * estado is 1 for a correct choice and 0 otherwise; a wrong choice paints the chosen button
	 * red, paints the correct one green and reveals the correct-answer label.
	 */
	private void comprobarResp(int rb_index)
	{
		int estado=0;
		RadioButton rb = (RadioButton) rg_opciones.getChildAt(rb_index);
		if(rb_index + 1==resp_corr)
		{
			estado=1;
			rb.setTextColor(getResources().getColor(R.color.rb_correcta));
		} else 
		{
			lbl_respuesta.setVisibility(View.VISIBLE);
			rb.setTextColor(getResources().getColor(R.color.rb_incorrecta));
			rb = (RadioButton) rg_opciones.getChildAt(resp_corr-1);
			rb.setTextColor(getResources().getColor(R.color.rb_correcta));
		}
		// guardamos la respuesta en la tabla resultados
		db.readableToWritableDB();
		// Stores the first column of the question row, the test id, the 1-based chosen option and
		// estado; the returned id fills this question's slot.
		ids_res_guardados[c.getPosition()]=db.guardarRespuesta(c.getInt(0), b.getInt("test_id"), rb_index+1, estado);
		db.writableToReadableDB();		
		Toast toast;
		if(estado==1)
		{
			toast = Toast.makeText(getApplicationContext(), "Correcto!", Toast.LENGTH_SHORT);
		} else{
			toast = Toast.makeText(getApplicationContext(), "Incorrecto", Toast.LENGTH_SHORT);
		}		
		toast.show();
		
		// Statistics are built as soon as the last question is answered, so the result layout is
		// ready before next is pressed.
		if(c.isLast())
			generarEstadisiticas();
				
		// Disabling the options stops a second choice on the same question; only then are the help
		// and next buttons shown.
		lockOpciones();
		mostrarBtns();
	}
	
	private void generarEstadisiticas()
	{
		Cursor c_res = db.getResultados(ids_res_guardados);
		if(c_res.moveToFirst()){
			// Column 1 of the results row is the score and column 0 the question count; the test
			// counts as passed only when they are equal, so 9 out of 10 stores 0.
			int puntaje = c_res.getInt(1);
			int numpreg = c_res.getInt(0);
			int aprovado=0;
			if(puntaje==numpreg)
				aprovado=1;
			TextView lbl_2 = (TextView) findViewById(R.id.lbl_2);
			lbl_2.setText(String.format(getString(R.string.res_puntuacion), c_res.getInt(1)));
			db.readableToWritableDB();
			// Saves the statistic with ids and types taken from the launching intent's extras
			// together with the score, the count and the pass flag.
			db.guardarEstadistica(ids_res_guardados, b.getInt("m_id"), b.getInt("m_parentid"), 
					b.getInt("m_tipotest"), b.getInt("id_prueba"), b.getInt("test_id"),
					puntaje, numpreg, aprovado);
			db.writableToReadableDB();
			c_res.close();
			LinearLayout ly_incorrectas = (LinearLayout) findViewById(R.id.ly_incorrectas);
			ItemIcorrAdapter res_adapter = new ItemIcorrAdapter(this, new ArrayList<ItemRespIncorr>());
			String res_erronea = "", res_correcta = "";
			// For each wrong answer, the correct text comes from the answerN flag and the chosen
			// text from the respuesta column (1 to 4).
			Cursor c_err = db.getErroneas(ids_res_guardados);
			if(c_err.moveToFirst()){
				do {
					if(c_err.getInt(c_err.getColumnIndex("answer1"))==1){
						res_correcta = String.format(getString(R.string.res_corr), c_err.getString(c_err.getColumnIndex("option1")));
					} else if (c_err.getInt(c_err.getColumnIndex("answer2"))==1){
						res_correcta = String.format(getString(R.string.res_corr), c_err.getString(c_err.getColumnIndex("option2")));
					}else if (c_err.getInt(c_err.getColumnIndex("answer3"))==1){
						res_correcta = String.format(getString(R.string.res_corr), c_err.getString(c_err.getColumnIndex("option3")));
					}else if (c_err.getInt(c_err.getColumnIndex("answer4"))==1){
						res_correcta = String.format(getString(R.string.res_corr), c_err.getString(c_err.getColumnIndex("option4")));
					}
					if(c_err.getInt(c_err.getColumnIndex("respuesta"))==1){
						res_erronea = String.format(getString(R.string.res_err), c_err.getString(c_err.getColumnIndex("option1")));
					} else if (c_err.getInt(c_err.getColumnIndex("respuesta"))==2){
						res_erronea = String.format(getString(R.string.res_err), c_err.getString(c_err.getColumnIndex("option2")));
					}else if (c_err.getInt(c_err.getColumnIndex("respuesta"))==3){
						res_erronea = String.format(getString(R.string.res_err), c_err.getString(c_err.getColumnIndex("option3")));
					}else if (c_err.getInt(c_err.getColumnIndex("respuesta"))==4){
						res_erronea = String.format(getString(R.string.res_err), c_err.getString(c_err.getColumnIndex("option4")));
					}
					ItemRespIncorr itm_res = new ItemRespIncorr(c_err.getString(c_err.getColumnIndex("question")),
							res_erronea, res_correcta, "<!DOCTYPE html><html><body>"+c_err.getString(c_err.getColumnIndex("solution"))+"</body></html>");
					res_adapter.add(itm_res);
				} while(c_err.moveToNext());
				// ly_incorrectas
				for(int i = 0; i < res_adapter.getCount(); i++)
				{
					// Rows are added to a plain LinearLayout with no recycled view, so each row
					// gets its own view.
					ly_incorrectas.addView(res_adapter.getView(i, null, ly_incorrectas));
				}
			}
			c_err.close();
		}
	}

	private void preguntasLy()
	{
		findViewById(R.id.preguntas_ly).setVisibility(View.VISIBLE);
		findViewById(R.id.result_ly).setVisibility(View.GONE);
	}
	
	private void resultadoLy()
	{
		findViewById(R.id.result_ly).setVisibility(View.VISIBLE);
		findViewById(R.id.preguntas_ly).setVisibility(View.GONE);
	}
	
	/**
	 * Hides the controls and clears the question text, then unchecks every option with callOnCkeck
	 * off, so callbacks raised by the reset are not scored.
	 */
	private void iniciarCtrl(){
		ocultarCtrl();
		// Desbloquear las opciones
		lbl_pregunta.setText("");
		callOnCkeck = false;
		unlockOpciones();
		callOnCkeck = true;
	}
	
	private void ocultarCtrl()
	{
		imagen_pregunta.setVisibility(View.GONE);
		rg_opciones.setVisibility(View.GONE);
		btn_ayuda.setVisibility(View.GONE);
		btn_sig.setVisibility(View.GONE);
		lbl_respuesta.setVisibility(View.GONE);
	}
	
	private void mostrarBtns()
	{
		btn_ayuda.setVisibility(View.VISIBLE);
		btn_sig.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Disables every child, including hidden options.
	 */
	private void lockOpciones()
	{
		for(int i=0; i < rg_opciones.getChildCount(); i++)
		{
			rg_opciones.getChildAt(i).setEnabled(false);
		}
	}
	
	private void unlockOpciones()
	{
		for(int i=0; i < rg_opciones.getChildCount(); i++)
		{
			RadioButton rb = (RadioButton) rg_opciones.getChildAt(i);
			rb.setEnabled(true);
			rb.setChecked(false);
		}
	}
}
