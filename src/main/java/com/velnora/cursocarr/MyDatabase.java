/*
 * Wraps an asset-supplied SQLite database of quiz menus, questions, configuration, answers and
 * scores behind query and update methods that all share one handle, sqlDb. Callers must call
 * openWritableDB (or one of its aliases) before any other method, because every method uses sqlDb
 * directly and only some check isOpen first. The configuration methods each read or write one
 * column of the usu_config row whose selected_conf is 1. During a quiz, guardarRespuesta stores
 * each answer and returns its id, getResultados and getErroneas use those ids to total or list the
 * answers, and guardarEstadistica records the score. Methods that return a Cursor leave closing it
 * to the caller.
 */
package com.velnora.cursocarr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * SQLiteAssetHelper provides the database file from the app's assets under DATABASE_NAME, so the
 * tables queried here come with that file rather than being created in code.
 */
public class MyDatabase extends SQLiteAssetHelper {
		
	private static final String TAG = "MyDatabase.java";
	
	private static final String DATABASE_NAME = "testev.db";
	/**
	 * Passed to the helper as the expected version of the installed database file; the helper
	 * compares it with the version stored in that file.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Table names, joined with the column constants below to build every SQL string; each group of
	 * column constants belongs to the table with the matching prefix.
	 */
	protected static final String TBL_RESPUESTAS = "jos_respuestas";
	protected static final String TBL_PRUEBA = "jos_prueba";
	protected static final String TBL_MENUTEST = "jos_menu_test";
	protected static final String TBL_MENUVIDEO = "jos_menu_video";
	protected static final String TBL_BFQUIZ_PLUS = "f3w7h_bfquiz_plus";
	protected static final String TBL_CONFIG = "usu_config";
	protected static final String TBL_ESTADISTICA = "jos_estadistica";
	protected static final String TBL_PERMISO = "jos_permiso";
	protected static final String TBL_PERMPRUEBA = "jos_permiso_prueba";
	

	/**
	 * Rows with pendiente = 1 are the ones getUltimasRespuestas returns; guardarRespuesta never
	 * sets this column, so new rows take the column's default.
	 */
	protected static final String RES_PEND = "pendiente";
	protected static final String RES_FECHA = "fecha";
	protected static final String RES_IDPREGUNTA = "id_pregunta";
	protected static final String RES_IDPRUEBA = "id_prueba";
	protected static final String RES_RESPUESTA = "respuesta";
	protected static final String RES_ESTADO = "estado";
	protected static final String RES_ID = "id";
	
	protected static final String MT_ID = "id";	
	protected static final String MT_IDPARENT = "id_parent";
	protected static final String MT_NOMBRE = "nombre";
	protected static final String MT_ORD = "ordering";
	protected static final String MT_IDTEST = "id_test";
	protected static final String MT_GRATIS = "gratis";
	protected static final String MT_PUBLISHED = "published";
	protected static final String MT_SUBLEVEL = "sublevel";
	protected static final String MT_TIPOTEST = "id_tipotest";
	protected static final String MT_IDPRUEBA = "id_prueba";
	
	protected static final String PRUE_ID = "id";
	protected static final String PRUE_DESC = "descripcion";
	protected static final String PRUE_NOMBRE = "nombre";
	
	protected static final String MV_ID = "id";
	protected static final String MV_NOMBRE = "nombre";
	protected static final String MV_RUTA = "ruta";
	protected static final String MV_IDPARENT = "id_parent";
	protected static final String MV_SUBLEVEL = "sublevel";
	protected static final String MV_ORD = "ordering";
	protected static final String MV_PUBLISHED = "published";
	protected static final String MV_GRATIS = "gratis";
	protected static final String MV_IDPRUEBA = "id_prueba";
	
	protected static final String BFQ_ID = "id";
	protected static final String BFQ_CATID = "catid";
	protected static final String BFQ_QUEST = "question";
	protected static final String BFQ_OPT1 = "option1";
	protected static final String BFQ_OPT2 = "option2";
	protected static final String BFQ_OPT3 = "option3";
	protected static final String BFQ_OPT4 = "option4";
	protected static final String BFQ_ANS1 = "answer1";
	protected static final String BFQ_ANS2 = "answer2";
	protected static final String BFQ_ANS3 = "answer3";
	protected static final String BFQ_ANS4 = "answer4";
	protected static final String BFQ_ORD = "ordering";
	protected static final String BFQ_HT = "helpText";
	protected static final String BFQ_FN = "field_name";
	protected static final String BFQ_SOL = "solution";
	
	protected static final String CONF_ID = "id_conf";
	protected static final String CONF_USRNAME = "username";
	protected static final String CONF_IDUSER = "id_user";
	protected static final String CONF_IDAUTOE = "id_autoe";
	protected static final String CONF_SELECTED = "selected_conf";
	protected static final String CONF_COMPROB = "comprobar";
	protected static final String CONF_ISDEMO = "is_demo";
	protected static final String CONF_AVISO = "aviso_inicial";
	protected static final String CONF_CFECHA = "c_fecha";
	protected static final String CONF_VFECHA = "val_fecha";	
	protected static final String CONF_VDIALOG = "vid_dialog";
	protected static final String CONF_VALAPP = "valorarapp";
	
	protected static final String EST_ID = "id";
	protected static final String EST_IDCAT = "id_categoria";
	protected static final String EST_IDTEMA = "id_tema";
	protected static final String EST_IDTIPOTEST = "id_tipotest";
	protected static final String EST_IDTEST = "id_test";
	protected static final String EST_IDPRUEBA = "id_prueba";
	protected static final String EST_PUNTAJE = "puntaje";
	protected static final String EST_NUMPREGUNTAS = "num_preguntas";
	protected static final String EST_FECHA = "fecha";
	protected static final String EST_APROV = "aprobado";
	
	protected static final String PER_ID = "id";
	protected static final String PER_NOMBRE = "nombre";
	protected static final String PER_DESCRIPCION = "descripcion";
	protected static final String PER_ORDEN = "orden";
	protected static final String PER_SELECCIONADO = "seleccionado";
	protected static final String PER_CLASE = "clase";
	
	protected static final String PMPR_PER = "id_permiso";
	protected static final String PMPR_PRU = "id_prueba";
	
	/**
	 * PT joins table and column as table.column, and CM separates items in the SELECT and INSERT
	 * column lists.
	 */
	private static final String PT = ".";
	private static final String CM = ", ";
	
	/**
	 * Used only by getPruebas, to read the R.integer.id_permiso resource.
	 */
	private Context thiscontext;
	/**
	 * Shared handle for every query. It stays null until openWritableDB runs and is
	 * package-visible.
	 */
	SQLiteDatabase sqlDb;
		
	public MyDatabase (Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.thiscontext = context;
	}
	
	/**
	 * Delegates to openWritableDB, so the "readable" and "writable" calls all yield the same
	 * writable handle.
	 */
	public void openReadableDB() {
		this.openWritableDB();
	}
	
	public void openWritableDB() {
		// Reuses an open handle and asks the helper for a new one only when none exists yet or the
		// last one was closed.
		if (sqlDb == null || !sqlDb.isOpen()) sqlDb = getWritableDatabase();
	}
	
	/**
	 * After this call, methods that do not check isOpen will fail until openWritableDB is called
	 * again.
	 */
	public void closeDB() {
		sqlDb.close();
	}
	
	/**
	 * Both conversion methods only make sure the shared handle is open, because it is already
	 * writable and there is no mode to switch.
	 */
	public void readableToWritableDB() {
		this.openWritableDB();
	}
	
	public void writableToReadableDB() {
		this.openReadableDB();
	}
	
	/*##################################################################################
	 *                           CONFIGURACION INICIAL                                 *
	 *                          USU_CONFIG / jos_permiso                               *
	 ##################################################################################*/

	
	public boolean vid_dialog() {
		// Starts at true, so the method returns true when no row has selected_conf = 1. Otherwise
		// any nonzero stored value gives true: 0 gives false, and 1 or 2 give true.
		boolean comp = true;
		String selectQuery = "SELECT " + CONF_VDIALOG +
                " FROM " + TBL_CONFIG + 
                " WHERE selected_conf = 1";
        Cursor c = sqlDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) { 
			if (c.getInt(c.getColumnIndex(CONF_VDIALOG)) == 0) {
				comp = false;
			} else {
				comp = true;
			}
		}
		c.close();
		return comp;
	}
	
	public boolean set_vdialog (int valor) {
		boolean z = true;
		// The int is written straight into the SQL. The method returns false when the update
		// touches no row, meaning no row has selected_conf = 1.
		String sql = "UPDATE " + TBL_CONFIG + " SET " + CONF_VDIALOG + " = " + valor + " WHERE selected_conf = 1";
		SQLiteStatement st = sqlDb.compileStatement(sql);
		if (st.executeUpdateDelete() < 1) {
			st.close();
			z = false;
		} else
			st.close();
		return z;
	}
	
	/**
	 * Same pattern as set_vdialog, for the valorarapp column.
	 */
	public boolean set_valapp (int valor) {
		boolean z = true;
		String sql = "UPDATE " + TBL_CONFIG + " SET " + CONF_VALAPP +
				" = " + valor + " WHERE selected_conf = 1";
		SQLiteStatement st = sqlDb.compileStatement(sql);
		if (st.executeUpdateDelete() < 1) {
			st.close();
			z = false;
		} else
			st.close();
		return z;
	}
	
	/**
	 * Same rule as vid_dialog: true when no row is selected or the stored value is nonzero.
	 */
	public boolean valapp() {
		boolean comp = true;
		String selectQuery = "SELECT " + CONF_VALAPP +
                " FROM " + TBL_CONFIG + 
                " WHERE selected_conf = 1";
        Cursor c = sqlDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) { 
			if (c.getInt(c.getColumnIndex(CONF_VALAPP)) == 0) {
				comp = false;
			} else {
				comp = true;
			}
		}
		c.close();
		return comp;
	}
	
	/**
	 * Starts from Calendar.getInstance(), so when no row is selected or c_fecha is null or empty,
	 * the result is the current moment rather than a stored date.
	 */
	public Calendar getConfFecha() {
		Log.d(TAG, "getConfFecha()");
		Calendar cfecha = Calendar.getInstance();
		String selectQuery = "SELECT " + CONF_CFECHA +
                " FROM " + TBL_CONFIG + 
                " WHERE selected_conf = 1";
        Cursor c = sqlDb.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
        	String fecha = c.getString(c.getColumnIndex(CONF_CFECHA));
        	if (fecha != null && !fecha.equals("")) {
        		Log.d(TAG, "fecha: "+fecha);
        		// Locale.US keeps the digits and pattern independent of the device language. The
        		// pattern must match the one set_cfecha writes.
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    			try {
    				// Parsing starts at index 0. Any text after the yyyy-MM-dd part is not read.
    				ParsePosition pos = new ParsePosition(0);
    	    		cfecha.setTime(sdf.parse(fecha, pos));
    	    	} catch(IllegalArgumentException e) {
    	    	  //Mostrar un mensaje. Estamos utilizando logcat
    	    	 Log.e(TAG, "No se pudo obtener la fecha: " + e.getMessage());
    	    	}
        	} else {
        		Log.e(TAG, "No se pudo obtener la fecha");
        	}
		}
        
		c.close();
		return cfecha;
	}
	
	/**
	 * Formats only year, month and day, so the time of day is dropped. Reading it back through
	 * getConfFecha gives midnight of that day in the default time zone.
	 */
	public void set_cfecha(Calendar cfecha) {
		Log.d(TAG, "set_cfecha()");
		String sql;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String fecha = sdf.format( cfecha.getTime() ); 
		Log.d(TAG, "fecha: " + fecha);
		sql = "UPDATE " + TBL_CONFIG + 
		" SET " + CONF_CFECHA + " = '" + fecha +
		"' WHERE selected_conf = 1";
		SQLiteStatement st = sqlDb.compileStatement(sql);
		if ( st.executeUpdateDelete() < 1 ) {
			st.close();
			Log.d(TAG, "set_cfecha correcto");
		}
		st.close();
	}
	
	/**
	 * Same reading and fallback rules as getConfFecha, applied to the val_fecha column.
	 */
	public Calendar getValFecha() {
		Log.d(TAG, "getValFecha()");
		Calendar valfecha = Calendar.getInstance();
		String selectQuery = "SELECT " + CONF_VFECHA +
                " FROM " + TBL_CONFIG + 
                " WHERE selected_conf = 1";
        Cursor c = sqlDb.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
        	String fecha = c.getString(c.getColumnIndex(CONF_VFECHA));
        	if (fecha != null && !fecha.equals("")) {
        		Log.d(TAG, "fecha: "+fecha);
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    			try {
    				ParsePosition pos = new ParsePosition(0);
    	    		valfecha.setTime(sdf.parse(fecha, pos));
    	    	} catch(IllegalArgumentException e) {
    	    	  //Mostrar un mensaje. Estamos utilizando logcat
    	    	 Log.e(TAG, "No se pudo obtener la fecha: " + e.getMessage());
    	    	}
        	} else {
        		Log.e(TAG, "No se pudo obtener la fecha");
        	}
		}
		c.close();
		return valfecha;
	}
	
	/**
	 * Stores val_fecha in the yyyy-MM-dd text form that getValFecha parses; the time of day is
	 * dropped.
	 */
	public void set_valfecha(Calendar valfecha) {
		Log.d(TAG, "set_valcfecha()");
		String sql;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String fecha = sdf.format( valfecha.getTime() ); 
		Log.d(TAG, "fecha: " + fecha);
		sql = "UPDATE " + TBL_CONFIG + 
		" SET " + CONF_VFECHA + " = '" + fecha +  
		"' WHERE selected_conf = 1";
		SQLiteStatement st = sqlDb.compileStatement(sql);
		if ( st.executeUpdateDelete() < 1 ) {
			st.close();
			Log.d(TAG, "set_cfecha correcto");
		}
		st.close();
	}
	
	/**
	 * Returns null when the handle is closed. Otherwise it returns a cursor with id_user and
	 * id_autoe for the selected configuration row, which the caller must close.
	 */
	public Cursor getConfUser() {
		Cursor cursor = null;
		if (sqlDb.isOpen()) {
			final String selectQuery = "SELECT " + TBL_CONFIG + PT + CONF_IDUSER + CM + TBL_CONFIG + PT + CONF_IDAUTOE +
					" FROM " + TBL_CONFIG + 
					" WHERE " + TBL_CONFIG + PT + CONF_SELECTED + " = 1";
					cursor = sqlDb.rawQuery(selectQuery, null);
		}
        return cursor;
	}
	
	/**
	 * The two ids are written into the SQL, and only the username is bound as a parameter.
	 * String.valueOf turns a null username into the text "null" rather than an SQL NULL.
	 */
	public boolean set_user(int id_user, String username, int id_autoe) {
		boolean z = true;
		final String sql = "UPDATE " + TBL_CONFIG + 
			" SET " + CONF_IDUSER + " = " + id_user +
			", " + CONF_USRNAME + " = ?" +
			", " + CONF_IDAUTOE + " = " + id_autoe +
			" WHERE " + CONF_SELECTED + " = 1";
		final SQLiteStatement st = sqlDb.compileStatement(sql);
		st.bindString(1, String.valueOf(username));
		if (st.executeUpdateDelete() < 1) {
			st.close();
			z = false;
		} else
			st.close();
		return z;
	}
	
	/**
	 * Same rule as the other flag getters: true when no row is selected or comprobar is nonzero.
	 */
	public boolean comprobar() {
		boolean comp = true;
		String selectQuery = "SELECT " + CONF_COMPROB +
		" FROM " + TBL_CONFIG + 
		" WHERE selected_conf = 1";
		Cursor c = sqlDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			if (c.getInt(c.getColumnIndex(CONF_COMPROB)) == 0) {
				comp = false;
			} else {
				comp = true;
			}
		}
		c.close();
		return comp;
	}
	
	/**
	 * Returns false when no row has selected_conf = 1, because the update then changes no row.
	 */
	public boolean set_comprobar (int valor) {
		boolean z = true;
		String sql = "UPDATE " + TBL_CONFIG + " SET " + CONF_COMPROB + " = " + valor +	" WHERE selected_conf = 1";
		SQLiteStatement st = sqlDb.compileStatement(sql);
		if (st.executeUpdateDelete() < 1) {
			st.close();
			z = false;
		} else
			st.close();
			return z;		
	}
	
	/**
	 * getItemsMenu and getItemsVideo consult this flag to limit their results to rows marked
	 * gratis. A missing selected row counts as demo mode.
	 */
	public boolean is_demo() {
		boolean demo_is = true;
		final String selectQuery = "SELECT " + CONF_ISDEMO +
		" FROM " + TBL_CONFIG + 
		" WHERE selected_conf = 1";
		Cursor c = sqlDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			if (c.getInt(c.getColumnIndex(CONF_ISDEMO)) == 0) {
				demo_is = false;
			} else {
				demo_is = true;
			}
		}
		c.close();
		return demo_is;
	}
	
	/**
	 * Writes the flag that is_demo reads. The int is stored as given.
	 */
	public boolean set_demo (int valor) {
		boolean z = true;
		String sql = "UPDATE " + TBL_CONFIG +
		" SET " + CONF_ISDEMO + " = " + valor +
		" WHERE selected_conf = 1";
		SQLiteStatement st = sqlDb.compileStatement(sql);
		if (st.executeUpdateDelete() < 1) {
			st.close();
			z = false;
		} else
			st.close();
		return z;
	}
	
	/**
	 * Same nonzero-is-true rule, with true when no row is selected.
	 */
	public boolean aviso_ini() {
		boolean aviso = true;
		String selectQuery = "SELECT " + CONF_AVISO +
		" FROM " + TBL_CONFIG + 
		" WHERE selected_conf = 1";
		Cursor c = sqlDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			if (c.getInt(c.getColumnIndex(CONF_AVISO)) == 0) {
				aviso = false;
			} else {
				aviso = true;
			}
		}
		c.close();
		return aviso;
	}
	
	/**
	 * Returns false when no row has selected_conf = 1.
	 */
	public boolean set_avisoini (int valor) {
		boolean z = true;
		String sql = "UPDATE " + TBL_CONFIG + 
			" SET " + CONF_AVISO + " = " + valor + 
			" WHERE selected_conf = 1";
		SQLiteStatement st = sqlDb.compileStatement(sql);
		if (st.executeUpdateDelete() < 1) {
			st.close();
			z = false;
		} else
			st.close();
		return z;
	}
		
	/**
	 * Returns null when the handle is closed. The LEFT JOIN keeps every jos_permiso_prueba row for
	 * the permission, so a row with no matching jos_prueba entry comes back with null id and
	 * nombre.
	 */
	public Cursor getPruebas() {
		Cursor cursor = null;
		if (sqlDb.isOpen()) {
			final int idPermiso = thiscontext.getResources().getInteger(R.integer.id_permiso);
			/*se seleccionan el id y el nombre de las pruebas asociadas al permiso*/
			final String selectQuery =  "SELECT "+TBL_PRUEBA+PT+PRUE_ID+CM+TBL_PRUEBA+PT+PRUE_NOMBRE +
					" FROM "+TBL_PERMPRUEBA+
					" LEFT JOIN "+TBL_PRUEBA+" ON "+TBL_PERMPRUEBA+PT+PMPR_PRU+" = "+TBL_PRUEBA+PT+PRUE_ID +
					" WHERE "+TBL_PERMPRUEBA+PT+PMPR_PER+" = "+idPermiso;
			cursor = sqlDb.rawQuery(selectQuery, null);
		}
		return cursor;
	}
	
	/**
	 * Selects one level of menu_test rows under parentId for one prueba. It keeps only published
	 * rows whose id_tipotest is not 4, sorted by ordering. The id is aliased to _id, the column
	 * name Android's CursorAdapter requires.
	 */
	public Cursor getItemsMenu(int parentId, int sublevel, int idPrueba) {
		Cursor cursor = null;
		if (sqlDb.isOpen()) {
			String selectQuery =  "SELECT "+TBL_MENUTEST+PT+MT_ID+" AS _id"+ CM+TBL_MENUTEST+PT+MT_NOMBRE+
								CM+TBL_MENUTEST+PT+MT_SUBLEVEL+CM+TBL_MENUTEST+PT+MT_IDPARENT+CM+TBL_MENUTEST+PT+MT_TIPOTEST+
								CM+TBL_MENUTEST+PT+MT_IDTEST+CM+TBL_MENUTEST+PT+MT_IDPRUEBA+CM+TBL_MENUTEST+PT+MT_GRATIS+
								" FROM "+TBL_MENUTEST+
								" WHERE "+TBL_MENUTEST+PT+MT_IDPARENT+" = "+parentId+
								" AND "+TBL_MENUTEST+PT+MT_SUBLEVEL+" = "+sublevel+
								" AND "+TBL_MENUTEST+PT+MT_IDPRUEBA+" = "+idPrueba+
								" AND "+TBL_MENUTEST+PT+MT_PUBLISHED+" = 1"+
								" AND "+TBL_MENUTEST+PT+MT_TIPOTEST+" <> 4";
			// is_demo runs its own query on the same handle and closes its cursor first. Its extra
			// condition must be added before the ORDER BY clause that follows.
			if (is_demo()) selectQuery += " AND "+TBL_MENUTEST+PT+MT_GRATIS+" = 1";
			selectQuery += " ORDER BY "+TBL_MENUTEST+PT+MT_ORD;
			cursor = sqlDb.rawQuery(selectQuery, null);
		}
		return cursor;
	}
	
	/**
	 * Same level, prueba, published and demo filtering as getItemsMenu, applied to jos_menu_video.
	 * The result includes ruta, and the id is aliased to _id.
	 */
	public Cursor getItemsVideo(int parentId, int sublevel, int idPrueba) {		
		Cursor cursor = null;
		if (sqlDb.isOpen()) {
			String selectQuery =  "SELECT "+TBL_MENUVIDEO+PT+MV_ID+" AS _id"+ CM+TBL_MENUVIDEO+PT+MV_NOMBRE +
								CM+TBL_MENUVIDEO+PT+MV_SUBLEVEL+CM+TBL_MENUVIDEO+PT+MV_IDPARENT+
								CM+TBL_MENUVIDEO+PT+MV_RUTA+CM+TBL_MENUVIDEO+PT+MV_IDPRUEBA+
								" FROM "+TBL_MENUVIDEO+
								" WHERE "+TBL_MENUVIDEO+PT+MV_IDPARENT+" = "+parentId+
								" AND "+TBL_MENUVIDEO+PT+MV_SUBLEVEL+" = "+sublevel+
								" AND "+TBL_MENUVIDEO+PT+MV_IDPRUEBA+" = "+idPrueba+
								" AND "+TBL_MENUVIDEO+PT+MV_PUBLISHED+" = 1";
			if (is_demo()) selectQuery += " AND "+TBL_MENUVIDEO+PT+MV_GRATIS+" = 1";
			selectQuery += " ORDER BY "+TBL_MENUVIDEO+PT+MV_ORD;
			cursor = sqlDb.rawQuery(selectQuery, null);
		}
		return cursor;
	}
	
	/**
	 * Lists every estadistica row, newest first, by id. The LEFT JOIN matches id_categoria against
	 * menu_test.id to add the menu name and id_prueba, which are null when no menu row matches.
	 */
	public Cursor getUltimasAcciones() {
		
		final String selectQuery =  "SELECT "+TBL_ESTADISTICA+PT+EST_ID+CM+TBL_ESTADISTICA+PT+EST_IDCAT+
								CM+TBL_ESTADISTICA+PT+EST_IDTEMA+CM+TBL_ESTADISTICA+PT+EST_IDTIPOTEST+
								CM+TBL_ESTADISTICA+PT+EST_IDTEST+CM+TBL_ESTADISTICA+PT+EST_PUNTAJE+
								CM+TBL_ESTADISTICA+PT+EST_NUMPREGUNTAS+CM+TBL_ESTADISTICA+PT+EST_APROV+
								CM+TBL_ESTADISTICA+PT+EST_FECHA+CM+TBL_MENUTEST+PT+MT_NOMBRE+CM+TBL_MENUTEST+PT+MT_IDPRUEBA +
								" FROM "+TBL_ESTADISTICA +
								" LEFT JOIN "+TBL_MENUTEST+" ON "+TBL_ESTADISTICA+PT+EST_IDCAT+" = "+TBL_MENUTEST+PT+MT_ID +
								" ORDER BY "+TBL_ESTADISTICA+PT+EST_ID+" DESC";
		
		Cursor cursor = sqlDb.rawQuery(selectQuery, null);
		return cursor;
			
	}
	
	/**
	 * Returns the questions of one category in their ordering sequence, with options, answers,
	 * help text, field name and solution. The caller reads them by column name and closes the
	 * cursor.
	 */
	public Cursor getPreguntas(int catId) {
				
		final String selectQuery =  "SELECT "+BFQ_ID+CM+BFQ_QUEST+CM+BFQ_OPT1+CM+BFQ_OPT2+CM+BFQ_OPT3+CM+BFQ_OPT4+
							CM+BFQ_ANS1+CM+BFQ_ANS2+CM+BFQ_ANS3+CM+BFQ_ANS4+CM+BFQ_HT+CM+BFQ_FN+CM+BFQ_SOL+
							" FROM "+TBL_BFQUIZ_PLUS+
							" WHERE "+BFQ_CATID+" = "+catId +
							" ORDER BY "+BFQ_ORD;
		Cursor cursor = sqlDb.rawQuery(selectQuery, null);
		return cursor;
	}	
	
	/**
	 * Returns an empty array when nothing is pending. Each id goes to the slot given by its cursor
	 * position, so the ascending ORDER BY gives, for example, pending ids 9 and 7 as {7, 9}.
	 */
	public int[] getUltimasRespuestas() {
		int[] ids = {};
		final String selectQuery = "SELECT "+ RES_ID + " FROM "+TBL_RESPUESTAS+ " WHERE "+ RES_PEND + " = 1 ORDER BY "+RES_ID;
		Cursor c = sqlDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			ids = new int[c.getCount()];
			do {
				ids[c.getPosition()] = c.getInt(0); 
			}while (c.moveToNext());
		}
		c.close();
		return ids;
	}
	
	/**
	 * date('now') is SQLite's current date in UTC, as yyyy-MM-dd text. executeInsert gives the new
	 * row id, or -1 if the insert fails. That id is what getResultados and getErroneas expect.
	 */
	public int guardarRespuesta(int id_pregunta, int id_prueba, int respuesta, int estado) {
		final SQLiteStatement st = sqlDb.compileStatement("INSERT INTO "+TBL_RESPUESTAS+
				" ("+RES_FECHA+CM+ RES_IDPREGUNTA +CM+ RES_IDPRUEBA +CM+ RES_RESPUESTA +CM+ RES_ESTADO +
				") VALUES ("+
				"date('now'), "+
				id_pregunta +", "+
				id_prueba +", "+
				respuesta +", "+
				estado+")");
		int id_respuesta = (int)st.executeInsert();
		st.close();
		return id_respuesta;
		
	}
	
	/**
	 * Returns -1 without inserting when the handle is closed. mt_id is stored as id_categoria, the
	 * key getUltimasAcciones joins on, and mt_id_parent is stored as id_tema.
	 */
	public int guardarEstadistica(int[] ids_resp, int mt_id, int mt_id_parent, int id_tipotest, int id_prueba, 
			int id_test, int puntaje, int numpreg, int aprovado) {
		
		int i = -1;
		if (!sqlDb.isOpen()) return i;

		// The values follow the column list order (id_test before id_prueba), not the parameter
		// order, so both lists must change together.
		final SQLiteStatement st = sqlDb.compileStatement("INSERT INTO "+TBL_ESTADISTICA+
				" ("+EST_IDCAT+CM+EST_IDTEMA+CM+EST_IDTIPOTEST+CM+EST_IDTEST+CM+EST_IDPRUEBA+CM+EST_PUNTAJE+CM+
				EST_NUMPREGUNTAS+CM+EST_APROV+CM+EST_FECHA+") VALUES ( "+
				mt_id+CM+
				mt_id_parent+CM+
				id_tipotest+CM+
				id_test+CM+
				id_prueba+CM+
				puntaje+CM+
				numpreg+CM+
				aprovado+CM+
				"date('now') )");
		// Holds the new row id, or -1 if the insert fails.
		i = (int)st.executeInsert();
		st.close();
		return i;

	}
	
	/**
	 * Same rows as getUltimasAcciones, newest first, without the menu join and without the id
	 * column.
	 */
	public Cursor getEstadisticas() {
		
		String selectQuery =  "SELECT "+TBL_ESTADISTICA+PT+EST_IDCAT+
							CM+TBL_ESTADISTICA+PT+EST_IDTEMA+CM+TBL_ESTADISTICA+PT+EST_IDTIPOTEST+
							CM+TBL_ESTADISTICA+PT+EST_IDTEST+CM+TBL_ESTADISTICA+PT+EST_IDPRUEBA+
							CM+TBL_ESTADISTICA+PT+EST_PUNTAJE+CM+TBL_ESTADISTICA+PT+EST_NUMPREGUNTAS+
							CM+TBL_ESTADISTICA+PT+EST_APROV+CM+TBL_ESTADISTICA+PT+EST_FECHA +
							" FROM "+TBL_ESTADISTICA +
							" ORDER BY "+TBL_ESTADISTICA+PT+EST_ID+" DESC";
		Cursor cursor = sqlDb.rawQuery(selectQuery, null);
		return cursor;

	}
	
	/**
	 * Clears jos_respuestas only when the first DELETE removed at least one row. The result is
	 * true only when both tables had rows; with an empty jos_estadistica it returns false and
	 * leaves the answers in place.
	 */
	public boolean borrarEstadisticas() {
		boolean z = false;
		String sql = "DELETE FROM "+TBL_ESTADISTICA;
		SQLiteStatement st = sqlDb.compileStatement(sql);
		if (st.executeUpdateDelete() < 1) {
			st.close();
		} else {
			sql = "DELETE FROM "+TBL_RESPUESTAS;
			st = sqlDb.compileStatement(sql);
			if (st.executeUpdateDelete() < 1) {
				st.close();
			} else {
		        st.close();
		        z = true;
			}
		}
		return z; 
	}
	
	/**
	 * Returns null for an empty array, because "IN ()" would not be a complete list. Otherwise it
	 * returns one row. For ids {3, 5, 8} with estado values 1, 0 and 1, numpreg is 3 and puntaje
	 * is 2.
	 */
	public Cursor getResultados(int[] ids_resp) {
		Cursor cursor = null;
		if (ids_resp.length > 0) {
			String selectQuery =  
				"SELECT COUNT(" + RES_ID + ") as numpreg" +
				", SUM(" + RES_ESTADO + ") as puntaje  " +
				"FROM "+TBL_RESPUESTAS+" WHERE "+RES_ID+" IN (";
			// Adds a comma after every id except the last, giving for example "IN (3, 5, 8)".
			for (int i = 0;  i < ids_resp.length;  i++) {
				selectQuery += ids_resp[i];
				if (i < ids_resp.length -1 ) selectQuery += ", ";
			}
			selectQuery += ")";
			cursor = sqlDb.rawQuery(selectQuery, null);
		}
		return cursor;
	}
	
	/**
	 * Returns null for an empty array. Otherwise it lists only the answers among the ids whose
	 * estado is 0, each with its question's text, options, answers and solution plus the stored
	 * respuesta. The LEFT JOIN leaves the question columns null when the question id has no
	 * jos_respuestas match in the quiz table.
	 */
	public Cursor getErroneas(int[] ids_resp) {
		Cursor cursor = null;
		if (ids_resp.length > 0) {
			String selectQuery =  
				"SELECT "+TBL_BFQUIZ_PLUS+PT+BFQ_QUEST+CM+TBL_BFQUIZ_PLUS+PT+BFQ_OPT1+CM+TBL_BFQUIZ_PLUS+PT+BFQ_OPT2+
				CM+TBL_BFQUIZ_PLUS+PT+BFQ_OPT3+CM+TBL_BFQUIZ_PLUS+PT+BFQ_OPT4+
				CM+TBL_BFQUIZ_PLUS+PT+BFQ_ANS1+CM+TBL_BFQUIZ_PLUS+PT+BFQ_ANS2+CM+TBL_BFQUIZ_PLUS+PT+BFQ_ANS3+
				CM+TBL_BFQUIZ_PLUS+PT+BFQ_ANS4+CM+TBL_BFQUIZ_PLUS+PT+BFQ_SOL+CM+TBL_RESPUESTAS+PT+RES_RESPUESTA+
				" FROM "+TBL_RESPUESTAS+
				" LEFT JOIN "+TBL_BFQUIZ_PLUS+" ON "+TBL_RESPUESTAS+PT+RES_IDPREGUNTA+" = "+TBL_BFQUIZ_PLUS+PT+BFQ_ID + 
				" WHERE "+TBL_RESPUESTAS+PT+RES_ID+" IN (";
			// Builds the same comma-separated id list as getResultados.
			for (int i = 0;  i < ids_resp.length;  i++) {
				selectQuery += ids_resp[i];
				if (i < ids_resp.length -1 ) selectQuery += ", ";
			}
			selectQuery += ")";
			// Appended after the closing parenthesis of the IN list, so it narrows the selected
			// ids to the wrong answers.
			selectQuery +=  " AND ("+TBL_RESPUESTAS+PT+RES_ESTADO+" = 0)";
			cursor = sqlDb.rawQuery(selectQuery, null);
		}
		return cursor;
	}
	
}
