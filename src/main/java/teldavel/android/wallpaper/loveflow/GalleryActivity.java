/*
 * Picks an image, crops it with the system crop activity and saves the cropped image's URI in the
 * shared preferences file. The intent extra gallery_type becomes the picker's request code, and
 * onActivityResult chains on it: a pick under code 0 starts a crop under code 1, and a pick under
 * code 10 starts a crop under code 11. The crop results are stored under key_background_image or
 * key_background_image_fixing, and then the activity finishes. Any other code, or a null result
 * intent, finishes at once.
 */
package teldavel.android.wallpaper.loveflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Calendar;

public class GalleryActivity extends PreferenceActivity {
	
    private String mImagePath;
    private Display mDisplay;
    private int mGalleryType = 0;

    private int mDisplayWidth;
    private int mDisplayHeight;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Only 0 and 10 lead anywhere in onActivityResult; any other value ends the activity as
    	// soon as the picker returns.
    	this.mGalleryType = this.getIntent().getIntExtra("gallery_type",0);
    	
    	WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	this.mDisplay = windowManager.getDefaultDisplay();
    	// The screen size is captured once here and later sets the crop's output size and aspect
    	// ratio.
    	this.mDisplayWidth = this.mDisplay.getWidth();
    	this.mDisplayHeight = this.mDisplay.getHeight();
    	
    	File outDir = new File(Environment.getExternalStorageDirectory(), "ILoveFlow");
    	if (!outDir.exists()) {
    		outDir.mkdir();
    	}
        // The path carries a millisecond timestamp, so each activity instance asks the crop to
        // write a new file in the directory created above.
        mImagePath =  Environment.getExternalStorageDirectory()+
        		"/ILoveFlow/"
        		+ "wallpaper" + Calendar.getInstance().getTimeInMillis() + ".jpg";

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Const.Log("GalleryActivity","start");
        
        // A recreated activity still waits for the picker the first one started.
        if (savedInstanceState == null)
        	startActivityForResult(intent, this.mGalleryType);
    }
    
    @Override
	protected void onActivityResult(int requestCode, final int resultCode, final   Intent resIntent)
	{
		super.onActivityResult(requestCode, resultCode, resIntent);
		Const.Log("GalleryActivity", "Return code=" + resultCode);


		// Only a non-null result intent leads to cropping; the pick's result code is not consulted
		// here.
		if (requestCode == 0 && resIntent != null) {
			
            Intent intent = new Intent("com.android.camera.action.CROP");

            File file = new File(mImagePath);

            	intent.setData(resIntent.getData());
            	// The crop output is twice the screen width by the screen height: on a 720x1280
            	// screen that is 1440x1280, with aspect 1440:1280.
            	intent.putExtra("outputX",  this.mDisplayWidth * 2);
            	intent.putExtra("outputY", this.mDisplayHeight);
             // アスペクト比
            	intent.putExtra("aspectX", mDisplayWidth * 2);
            	intent.putExtra("aspectY", mDisplayHeight);
           
            	intent.putExtra("scale", true);
            	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://"
                + file.getAbsolutePath()));

             // crop
            	this.startActivityForResult(intent, 1);
            	Const.Log("GalleryActivity", "Crop  uriString=file://" + file.getAbsolutePath());

        } else if (requestCode == 10 && resIntent != null) {
        
				Intent intent = new Intent("com.android.camera.action.CROP");
        
				File file = new File(mImagePath);
				intent.setData(resIntent.getData());
				// Same flow as code 0, but at exactly the screen size (720x1280 in the same
				// example), and its crop result arrives under code 11.
				intent.putExtra("outputX",  this.mDisplayWidth);
				intent.putExtra("outputY", this.mDisplayHeight);
        // アスペクト比
				intent.putExtra("aspectX", mDisplayWidth);
				intent.putExtra("aspectY", mDisplayHeight);
      
				intent.putExtra("scale", true);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://"
        		+ file.getAbsolutePath()));

        // crop
				this.startActivityForResult(intent, 11);
        
        } else if (requestCode == 1 && resIntent != null) {

		
			// A cancelled crop saves nothing but still finishes.
			if (resultCode == Activity.RESULT_OK) {
				try {
					String uriString = null;
					// The cropped image's URI is taken from the result's action string when that
					// is set, otherwise from its data; if neither is present, uriString stays null
					// and null is what gets written.
					if (resIntent.getAction() != null) {
						Uri croppedImageUri = Uri.parse(resIntent.getAction());  
						uriString = croppedImageUri.toString();

					} else if (resIntent.getData() != null) {
						Uri croppedImageUri = resIntent.getData();
						uriString = croppedImageUri.toString();
					}
					
					SharedPreferences prefs =
			                getApplicationContext().getSharedPreferences(
			                        "teldavel.android.wallpaper.loveflow",
			                         Context.MODE_PRIVATE);
					Const.Log("GalleryActivity", "uriString=" + uriString);
				
					SharedPreferences.Editor editor = prefs.edit();
					// Code 1 results go under this key and code 11 results under
					// key_background_image_fixing, so the two crop sizes are stored apart.
					editor.putString("key_background_image", uriString);
					editor.commit();
				} catch (Exception e) {
					Const.Log("croppedImageUri err 200", e.toString());
				}
			}
			// Finishes whether or not saving succeeded, which ends the pick-and-crop chain.
			finish();

        } else if (requestCode == 11 && resIntent != null) {
		
			if (resultCode == Activity.RESULT_OK) {
				try {
					String uriString = null;
					if (resIntent.getAction() != null) {
						Uri croppedImageUri = Uri.parse(resIntent.getAction());  
						uriString = croppedImageUri.toString();

					} else if (resIntent.getData() != null) {
						Uri croppedImageUri = resIntent.getData();
						uriString = croppedImageUri.toString();
					}

					SharedPreferences prefs =
			                getApplicationContext().getSharedPreferences(
			                        "teldavel.android.wallpaper.loveflow",
			                         Context.MODE_PRIVATE);
				
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("key_background_image_fixing", uriString);
					editor.commit();
				} catch (Exception e) {
					Const.Log("croppedImageUri err 200", e.toString());
				}
			}
			finish();
		
        } else {
        	finish();
        }
	}
    
}
