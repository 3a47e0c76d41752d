/*
 * Asks the user to confirm and, on OK, resets the stored positions of the "i", "love" and "you"
 * symbols around the screen centre. onCreate reads the symbol sizes, falling back to fractions of
 * the screen width, and initPosition uses them to offset each symbol. Const.INIT_STATE records
 * whether the user confirmed.
 */
package teldavel.android.wallpaper.loveflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

public class InitStatusActivity extends Activity {
	private WindowManager mWindowManager;
	
	private Display mDisplay;
	
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	
	private SharedPreferences mPrefs;

    private float mSizeI;
    private float mSizeLove;
    private float mSizeYou;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		this.mDisplay = mWindowManager.getDefaultDisplay();
		this.mDisplayWidth = mDisplay.getWidth();
		this.mDisplayHeight = mDisplay.getHeight();
		
		
		this.mPrefs = getSharedPreferences("teldavel.android.wallpaper.loveflow", Activity.MODE_PRIVATE);
	    // The defaults use integer division before widening to float: on a 720-wide screen they
	    // are 240, 144 and 180.
	    mSizeI = mPrefs.getFloat("key_symbol_i_size", this.mDisplayWidth / 3);
	    mSizeLove = mPrefs.getFloat("key_symbol_love_size", this.mDisplayWidth / 5);
	    mSizeYou = mPrefs.getFloat("key_symbol_you_size", this.mDisplayWidth / 4);
	    
		final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("Initial Position");
		dlg.setMessage("Initial Position");
		
		 dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 Const.INIT_STATE = true;
            	 initPosition();
             
            	 Toast.makeText(InitStatusActivity.this, "Initialize Position", Toast.LENGTH_LONG).show();

            	 InitStatusActivity.this.finish();
            	 
             }
         });
		 dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                	Const.INIT_STATE = false;
            	    InitStatusActivity.this.finish();
             }
         });
		 
		 dlg.show();
		
	}
	
	private void initPosition(){
        
        SharedPreferences.Editor editor = mPrefs.edit();

		// Worked for a 720x1280 screen with the default sizes: i lands at (240, 640), love at
		// (432, 640) and you at (360, 820); each value is cast to int, so fractions are dropped
		// before storing.
		int xi = (int)(this.mDisplayWidth / 2 - (mSizeI/2));
		int yi = this.mDisplayHeight / 2;
		
		int xlove = (int)(this.mDisplayWidth / 2 + (mSizeLove/2));
		int ylove = this.mDisplayHeight / 2;
		
		int xyou = this.mDisplayWidth / 2;
		int yyou = (int)(this.mDisplayHeight / 2 + mSizeYou);
		
        // Written with putFloat, so any code reading these keys must use getFloat.
        editor.putFloat("key_symbol_i_posx", xi);
        editor.putFloat("key_symbol_i_posy", yi);
        editor.putFloat("key_symbol_love_posx", xlove);
        editor.putFloat("key_symbol_love_posy", ylove);
        editor.putFloat("key_symbol_you_posx", xyou);
        editor.putFloat("key_symbol_you_posy", yyou);
        
		
        // commit() writes synchronously, so the positions are saved before the toast shows and the
        // activity finishes.
        editor.commit();
		
	}

	
}
