/*
 * A check screen with three buttons and an in-app purchase flow that updates local database flags.
 * Button 1 opens LoginActivity, button 2 clears one flag and opens MainActivity, and button 3
 * starts a purchase of ITEM_SKU through mHelper. onStart opens db, shows an optional "msg" extra,
 * builds mHelper and starts billing setup only when a network is connected. The purchase result
 * comes back through onActivityResult into mHelper and then to mPurchaseFinishedListener, which
 * calls appComprada on a matching SKU. consumeItem reverses this: it sets the flags back to 1,
 * then queries inventory and consumes the purchase through the other two listeners.
 */
package com.velnora.cursocarr;

import android.support.v7.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnora.cursocarr.util.IabHelper;
import com.velnora.cursocarr.util.IabResult;
import com.velnora.cursocarr.util.Inventory;
import com.velnora.cursocarr.util.Purchase;

public class Comprobacion extends ActionBarActivity implements View.OnClickListener{

	private static final String TAG = "Comprobacion.java";
	private TextView lbl_infocomp;
	private Button btn_opc1;
	private Button btn_opc2;
	private Button btn_opc3;
	/**
	 * Opened in onStart and closed in onStop, so the click handlers and purchase callbacks that
	 * write flags depend on the activity being started.
	 */
	private MyDatabase db;
	private Bundle extras;
	/**
	 * Created anew in each onStart, then disposed and set to null in onDestroy; onActivityResult
	 * checks for null because of this.
	 */
	IabHelper mHelper;
	static final String ITEM_SKU ="com.velnora.ccarretillero";
	/**
	 * A failure is only logged. Success with the matching SKU unlocks the app through appComprada.
	 * Any other SKU is logged and changes nothing.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	    {
	        if (result.isFailure()) {
	        	Log.d(TAG,"mPurchaseFinishedListener error: ("+result.getResponse()+") "+result.getMessage());           
	        }
	        else if (purchase.getSku().equals(ITEM_SKU)) {
	        	Log.d(TAG,"mPurchaseFinishedListener: sku:"+purchase.getSku()+"->consumeItem()");
	            appComprada();
	        }else{
	        	Log.d(TAG,"mPurchaseFinishedListener: sku:"+purchase.getSku());
	        }
	    }
	};
	/**
	 * Reached only after consumeItem starts a query. On success it consumes the purchase stored
	 * for ITEM_SKU and reports the outcome to mConsumeFinishedListener.
	 */
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	   {
			if (result.isFailure()) {
				Log.d(TAG,"Error ReceivedInventory: "+result.getMessage());           
			}else {
				Log.d(TAG,"ReceivedInventory->consumeAsync");
				mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU), mConsumeFinishedListener);
	         }
	   }
	};
	/**
	 * Both outcomes are only logged, because descomprar has already reset the flags before the
	 * inventory query began.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (result.isSuccess()) {
				Log.d(TAG,"Consumo completado!!");           
			}
			else {                  // handle error                 
				Log.d(TAG,"Error Consumo: "+result.getMessage());          
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Every thread of the process now sends uncaught exceptions to ExceptionHandler, which
		 // uses this activity to start the crash screen.
		 Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Comprobacion.this));
		 setContentView(R.layout.comprob);
		 
		 // We don't want an up button on our activity action bar
		 // (user can use 'Back' for the same functionality).
		 ActionBar actionBar = getSupportActionBar();
		 actionBar.setDisplayHomeAsUpEnabled(false);
		 
		 //*****************************
		 // Obtenemos referencia a la interface:
		 //*****************************
		 lbl_infocomp = (TextView) findViewById(R.id.lbl_infocomp);
		 btn_opc1 = (Button) findViewById(R.id.btn_comp1);
		 btn_opc2 = (Button) findViewById(R.id.btn_comp2);
		 btn_opc3 = (Button) findViewById(R.id.btn_comp3);
		 //****************************
		 
		//*****************************
		// Configuramos correspondencia Botón-Método:
		//*****************************
		btn_opc1.setOnClickListener(this);
		btn_opc2.setOnClickListener(this);
		btn_opc3.setOnClickListener(this);
		lbl_infocomp.setText(getString(R.string.lblcomp));
		//****************************

	}
	@Override  
	protected void onStart() {
		super.onStart();
		//*******************
	 	// Obtenemos referencia a la BBDD y abrimos conexión:
	 	//****************
	 	db = new MyDatabase(this);
	 	db.openReadableDB();
	 	// Cogemos datos de intent(si hay):
	 	extras =getIntent().getExtras();
	 	// Without extras, the label keeps the R.string.lblcomp text set in onCreate.
	 	if(extras!=null)
	 	{
	 		lbl_infocomp.setText(extras.getString("msg"));
	 	}
	 	//-----------------------------------------------------------------------
	 	// Public key of the app, used by IabHelper to verify purchases.
		 String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi+LY22WrgdfIvCZdIihv"+
										 "F9QQW4dCC+ckj39p5Xsdbdlll/UR1wwosnzpKqbOlS5/Ufk6Sq/NNhx2now7qBJp"+
										 "DHQgDL1EuUjSoQMujmyt89V2yTaOF1u76tu6300a2M3/BQQhxUK69jQ030ib2Yx7"+
										 "kOnWocm/JCnZy+6vVFNua3a9P/qXuRN9qrXR0DjhxvinqetSfV7H3XC30462zDnO"+
										 "7BtbCaFoyZpxoOvK0o+oecadLFvfyBOWqWlNohUgARihXrBNUwOATEfl/SsVg73E"+
										 "gohrYMlpWk8za4XI3WvUSnG8r84Amjda1BYEKxjIufhBDY8gzJsdZMYeSJpCvc94"+
										 "aQIDAQAB";

		 // The helper is built even when offline, so onDestroy still has an instance to dispose;
		 // only startSetup depends on connectivity.
		 mHelper = new IabHelper(this, base64EncodedPublicKey);
		 // When offline, the login and purchase buttons are hidden and only the continue-testing
		 // button stays visible.
		 if(!compruebaConexion(this)){
		     	lbl_infocomp.setText(getString(R.string.err_nointernet));
				btn_opc1.setVisibility(View.GONE);
				btn_opc3.setVisibility(View.GONE);
			}else{
		    	
		 mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		 public void onIabSetupFinished(IabResult result) {
		 // A setup failure is only logged; button 3 stays visible and clickable.
		 if (!result.isSuccess()) {
		 // Oh noes, there was a problem.
		 Log.d(TAG,"In-app Billing setup failed: " + result);
		 } else {
		    	 Log.d(TAG,"In-app Billing is set up OK");
		    	 
		        }
		       }
		      });
			}
	}

	@Override
	protected void onStop() {
		// Each onStart creates a fresh MyDatabase, so this closes the instance opened by the
		// matching onStart.
		super.onStop();

		// Cerramos la BBDD:
		db.closeDB(); 
		db.close();
		
	}
	public void onDestroy() {
	    super.onDestroy();
	    if (mHelper != null) mHelper.dispose();
	    mHelper = null;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // If this has an upbutton, you can exit
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	@Override
	public void onClick(View v) {
		   if (v == btn_opc1){
				 Intent intent = new Intent(this,LoginActivity.class );
			 	 startActivity(intent);
			
		   }else if(v == btn_opc2){
			   seguirProbando();
		   }else if(v == btn_opc3){
			   Log.d(TAG,"Opcion 3->getAsyncInProgress");
				// This prevents a second async operation from starting while one is still running;
				// in that case the click is only logged.
				if(!mHelper.getAsyncInProgress()){
					Log.d(TAG,"false; ->launchPurchaseFlow");
					mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
				}else{
					Log.d(TAG,"Async aun en progreso..");
				}
			}
			
	}
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(TAG,"onActivityResult("+requestCode+","+resultCode+","+data);
	    // Results the helper does not claim, or any result arriving after onDestroy has nulled
	    // mHelper, go to the default handling.
	    if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
		      Log.d(TAG,"onActivityResult handled by IABUtil.");
	    }else{
	    	super.onActivityResult(requestCode, resultCode, data); 
	    }
	    
	
	 
	}
   /**
    * Returns true if any network reports CONNECTED. The loop does not stop early, so later
    * networks are still checked but only add log lines. For example, Wi-Fi disconnected and mobile
    * connected gives true; an empty array gives false.
    */
   public static boolean compruebaConexion(Context context)
   {
       boolean connected = false;
       Log.d(TAG,"Comprobando conexión..");
       ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       // Recupera todas las redes (tanto móviles como wifi)
       NetworkInfo[] redes = connec.getAllNetworkInfo();

       for (int i = 0; i < redes.length; i++) {
           // Si alguna red tiene conexión, se devuelve true
           if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
               connected = true;
           	Log.d(TAG,"Internet activo.");
           }
       }
       return connected;           
   }
     
   /**
    * Resets the flags first, then starts the async inventory query whose listener consumes the
    * purchase.
    */
   public void consumeItem() {
	   Log.d(TAG,"consumeItem()");
	   descomprar();
       mHelper.queryInventoryAsync(mReceivedInventoryListener);
   }
   /**
    * Switches db to writable before writing, sets avisoini to 0 and leaves demo and comprobar as
    * they are.
    */
   private void seguirProbando(){
	   	
	   	db.readableToWritableDB();
		db.set_avisoini(0);
		Intent intent = new Intent(this,MainActivity.class );
		startActivity(intent);
	}
   /**
    * Switches to writable and sets demo, avisoini and comprobar all to 0 before opening
    * MainActivity.
    */
   private void appComprada(){
	   	
	   	db.readableToWritableDB();
		db.set_demo(0);
		db.set_avisoini(0);
		db.set_comprobar(0);
		Intent intent = new Intent(this,MainActivity.class );
		startActivity(intent);
	}
    /**
     * Sets the same three flags back to 1 and returns db to readable mode.
     */
    private void descomprar(){
	   	
	   	db.readableToWritableDB();
		db.set_demo(1);
		db.set_avisoini(1);
		db.set_comprobar(1);
		db.writableToReadableDB();
	}

}
