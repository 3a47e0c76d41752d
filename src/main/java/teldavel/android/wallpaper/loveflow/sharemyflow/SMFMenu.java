/*
 * Hosts the share menu screen: six buttons each open another share screen by explicit class name,
 * and a background task posts the session id to the server's session check as soon as the screen
 * is created. The upload button runs three private steps in a fixed order. It fills the key-type
 * table, snapshots every preference whose key starts with key_ into one tab-separated text, then
 * empties the table. The snapshot goes to both SharedPreferences and the static
 * SMFUtility.SMF_CURRENT_PREF_DATA before SMFUpload starts with fixed image and thumbnail paths.
 */
package teldavel.android.wallpaper.loveflow.sharemyflow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import teldavel.android.wallpaper.loveflow.Const;
import teldavel.android.wallpaper.loveflow.R;

import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SMFMenu extends Activity{
	/**
	 * Session id sent as the PHPSESSID form field; getStringExtra returns null when the extra is
	 * absent, so this empty default is then replaced by null.
	 */
	String mSessionId = "";

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.smf_menu);

		mSessionId = getIntent().getStringExtra("session_id");

		Button btn_upload = (Button)this.findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The table must be filled before getCurrentDesign, because getKeyType reads it
				// while building each record; it is cleared right after, so the type lookup only
				// works inside this window.
				setKeyTypeTable();
				String pathImage = getCurrentDesign();
				deleteKeyTypeTable();
				Intent intent = new Intent();
				intent.setClassName("teldavel.android.wallpaper.loveflow","teldavel.android.wallpaper.loveflow.sharemyflow.SMFUpload");
				intent.putExtra("pathImage",pathImage);
				// This path names the same file as the smf_save_upload_thumb_name value written in
				// getCurrentDesign, with .jpg appended, inside the ILoveFlow folder on external
				// storage.
				intent.putExtra("pathThumb",Environment.getExternalStorageDirectory() + "/ILoveFlow/saved_smf_pref_data_current_design_thumb.jpg");

				SMFMenu.this.startActivity(intent);
			}
		});
		Button btn_new_list = (Button)this.findViewById(R.id.btn_new_list);
		btn_new_list.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName("teldavel.android.wallpaper.loveflow","teldavel.android.wallpaper.loveflow.sharemyflow.SMFList");
				// Both list buttons open SMFList and differ only in the flow_list_type extra,
				// which is taken from SMFUtility constants.
				intent.putExtra("flow_list_type",SMFUtility.SMF_LOADTYPE_NEW_FLOW);
				SMFMenu.this.startActivity(intent);
			}
		});
		Button btn_timeline = (Button)this.findViewById(R.id.btn_timeline);
		btn_timeline.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName("teldavel.android.wallpaper.loveflow","teldavel.android.wallpaper.loveflow.sharemyflow.SMFList");
				intent.putExtra("flow_list_type",SMFUtility.SMF_LOADTYPE_TIMELINE_FLOW);
				SMFMenu.this.startActivity(intent);
			}
			});
		Button btn_myprofile = (Button)this.findViewById(R.id.btn_myprofile);
		btn_myprofile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The profile opened is the one whose id is held in the static
				// SMFUtility.SMF_USER_ID at click time.
				intent.putExtra("user_id",SMFUtility.SMF_USER_ID);
				intent.setClassName("teldavel.android.wallpaper.loveflow","teldavel.android.wallpaper.loveflow.sharemyflow.SMFUserProfile");
				SMFMenu.this.startActivity(intent);
			}
		});
		Button btn_searchfriends = (Button)this.findViewById(R.id.btn_searchfriends);
		btn_searchfriends.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName("teldavel.android.wallpaper.loveflow","teldavel.android.wallpaper.loveflow.sharemyflow.SMFSearchFriends");
				SMFMenu.this.startActivity(intent);
			}
			});
		Button btn_popular = (Button)this.findViewById(R.id.btn_popular);
		btn_popular.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName("teldavel.android.wallpaper.loveflow","teldavel.android.wallpaper.loveflow.sharemyflow.SMFPopular");
				SMFMenu.this.startActivity(intent);
			}
			});

		// Started on every onCreate, so each new instance of this screen repeats the session check
		// and shows its progress dialog.
		new HttpPostTask().execute();
	}


	// Checks the current session against the server and logs the answer.
	protected class HttpPostTask extends AsyncTask<String, String, String>
	{
		/**
		 * Created in onPreExecute, which runs before onPostExecute, so it is set by the time
		 * dismiss is called.
		 */
		private ProgressDialog dialog = null;
		
		@Override
		protected void onPreExecute() {
	        dialog = new ProgressDialog(SMFMenu.this);
	        dialog.setTitle(R.string.title_connect_start);
	        dialog.setMessage(SMFMenu.this.getResources().getString(R.string.msg_connect_start));
	        dialog.show();
		}
		
		@Override
		protected String doInBackground(String... values)
		{
			synchronized(this)
			{
				String html = "";
            	try 
            	{
            		// doPost catches its own exceptions and returns null on any failure or non-200
            		// status, so a failed check reaches onPostExecute as null and is logged as
            		// "session : null".
            		html  = doPost("http://wallpaper-community.example/?api=check_session_auth","PHPSESSID="+mSessionId);
            		Const.Log("SMFMenu","http://wallpaper-community.example/?api=check_session_auth");
           	
            	}
				catch (Exception  e) 
				{
				}
            
            	return html;
			}
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				Const.Log("SMFMenu","session : "+result);
			}
			catch(Exception e)
			{
				Const.Log("SMFMenu",e.toString());
			}
			
			// Runs whether or not logging threw, so the dialog opened in onPreExecute is always
			// closed.
			dialog.dismiss();
		}
		
		private String doPost(String url, String params) 
		{
			String html = null;
			try {
				HttpPost method = new HttpPost(url);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				StringEntity paramEntity  = new StringEntity(params);
				// Turning chunking off makes the request carry a Content-Length header for the
				// body.
				paramEntity.setChunked(false);
				// Form encoding lets the server read the body "PHPSESSID=<id>" as an ordinary POST
				// field.
				paramEntity.setContentType("application/x-www-form-urlencoded");
				method.setEntity(paramEntity);
 
				HttpResponse response = httpClient.execute(method);
 
				int status = response.getStatusLine().getStatusCode();
				Const.Log("SMFMenu","status = "+status);
				// Any status other than 200 is sent to the catch below, so the caller sees null
				// instead of an error page body.
				if (status != 200) throw new Exception("");
 
				html = EntityUtils.toString(response.getEntity(), "UTF-8");
				Const.Log("SMFMenu","html = "+html);
			} catch (Exception e) {
				html = null;
			}
			return html;
		}
 
        /**
         * Same pattern as doPost but as a GET with a Keep-Alive header: the body is decoded as
         * UTF-8 on status 200, and null is returned for any other status or exception.
         */
        public String doGet(String url) 
        {
            String html = null;
            try {
            	HttpGet method = new HttpGet(url);
				DefaultHttpClient httpClient = new DefaultHttpClient();
                method.setHeader("Connection", "Keep-Alive");
 
                HttpResponse response = httpClient.execute(method);
 
                int status = response.getStatusLine().getStatusCode();
                if (status != 200) throw new Exception("");
 
                html = EntityUtils.toString(response.getEntity(), "UTF-8");
            } catch (Exception e) {
                html = null;
            }
            return html;
        }

	}

	/**
	 * Builds a text snapshot of the key_ preferences, saves it with file names and timestamps for
	 * four upload files, and returns the expected path of the current design image; it does not
	 * create or check that file.
	 */
	private String getCurrentDesign()
	{
		String images_dir_path = Environment.getExternalStorageDirectory()+"/ILoveFlow/";
		String current_imagefile_path = images_dir_path + "saved_smf_pref_data_current_design.jpg";
		String save_filename_base = "saved_smf_pref_data";
		// SharedPreferences を取得する
		SharedPreferences pref = this.getSharedPreferences("teldavel.android.wallpaper.loveflow",Activity.MODE_PRIVATE);

		// 保存されたKey-Valueのペアを全て取得する
		Map<String, ?> all = pref.getAll();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : all.entrySet()) 
		{
			// indexOf == 0 keeps only keys that start with key_, so other entries stored in the
			// same file, such as the smf_save_upload names below, are left out.
			if(entry.getKey().indexOf("key_") == 0)
			{
				// Each record is "key,value,type" followed by a tab, e.g. key_showclock holding
				// true gives "key_showclock,true,Boolean\t". A key missing from the table gets the
				// type text null through string concatenation. Record order follows getAll's map,
				// which has no fixed order.
				sb.append(entry.getKey() + "," + entry.getValue() + "," + getKeyType(entry.getKey()) + "\t");
			}
		}
		// With no matching keys this is the empty string, and that empty string is stored in both
		// places below.
		String saved_smf_pref_data = sb.toString();

		// Kept in a static field as well as in the preferences, so other screens can read it
		// without opening SharedPreferences.
		SMFUtility.SMF_CURRENT_PREF_DATA = saved_smf_pref_data;
	  	SharedPreferences.Editor editor = pref.edit();
	  	editor.putString("saved_smf_pref_data_current_design",saved_smf_pref_data);
		
		editor.putString("smf_save_upload_name",save_filename_base+"_current_design");
		// Each timestamp comes from its own currentTimeMillis call, so the four times can differ
		// by a few milliseconds.
		editor.putString("smf_save_upload_time", System.currentTimeMillis()+"");
		
		editor.putString("smf_save_upload_thumb_name",save_filename_base+"_current_design_thumb");
		editor.putString("smf_save_upload_thumb_time", System.currentTimeMillis()+"");
		
		editor.putString("smf_save_upload_noclocks_name",save_filename_base+"_current_design_noclocks");
		editor.putString("smf_save_upload_noclocks_time", System.currentTimeMillis()+"");
		
		editor.putString("smf_save_upload_noclocks_thumb_name",save_filename_base+"_current_design_thumb_noclocks");
		editor.putString("smf_save_upload_noclocks_thumb_time", System.currentTimeMillis()+"");
		// commit writes synchronously on the UI thread, so the new values are on disk before
		// SMFUpload is started.
		editor.commit();

  		Const.Log("SMFMenu","CURRENT_RREF DATA 0:"+saved_smf_pref_data);
		Const.Log("SMFMenu","CURRENT_RREF DATA:"+SMFUtility.SMF_CURRENT_PREF_DATA);

		return current_imagefile_path;
	}

	/**
	 * Maps each known preference key to a type name (Int, Float, String or Boolean); it is filled
	 * and cleared around each upload click, so it is empty the rest of the time.
	 */
	private Hashtable<String,String> mKeyTypeTable = new Hashtable<String,String>();
	
	/**
	 * Hashtable.put replaces any existing entry, so calling this again without a clear leaves the
	 * same 81 entries. A key_ preference added elsewhere must also be listed here, or its record
	 * carries the type text null.
	 */
	private void setKeyTypeTable(){
		mKeyTypeTable.put("key_analogclock_color1", "Int");
		mKeyTypeTable.put("key_analogclock_color2", "Int");
		mKeyTypeTable.put("key_analogclock_format", "String");
		mKeyTypeTable.put("key_background_analogclock_radius", "Float");
		mKeyTypeTable.put("key_autoeffect", "Boolean");
		mKeyTypeTable.put("key_backcolorslist", "String");
		mKeyTypeTable.put("key_backcolorslist2", "String");
		mKeyTypeTable.put("key_background_type", "String");
		mKeyTypeTable.put("key_background_wallclock_size", "Float");
		mKeyTypeTable.put("key_clock_format", "String");
		mKeyTypeTable.put("key_colorlist", "String");
		mKeyTypeTable.put("key_customcolor_background", "Int");
		mKeyTypeTable.put("key_customcolor_background2", "Int");
		mKeyTypeTable.put("key_draw_orderlist", "String");
		mKeyTypeTable.put("key_effect_blinking", "Boolean");
		mKeyTypeTable.put("key_effecttext", "String");
		mKeyTypeTable.put("key_numberofdotslist", "String");
		mKeyTypeTable.put("key_option_effect_dot", "Boolean");
		mKeyTypeTable.put("key_set_rolling_on", "Boolean");
		mKeyTypeTable.put("key_show_option_message", "Boolean");
		mKeyTypeTable.put("key_showanalogclock", "Boolean");
		mKeyTypeTable.put("key_showclock", "Boolean");
		mKeyTypeTable.put("key_showdate", "Boolean");
		mKeyTypeTable.put("key_symbol_i_msg", "String");
		mKeyTypeTable.put("key_symbol_i_posx", "Float");
		mKeyTypeTable.put("key_symbol_i_posy", "Float");
		mKeyTypeTable.put("key_symbol_i_size", "Float");
		mKeyTypeTable.put("key_symbol_i_type", "Int");
		mKeyTypeTable.put("key_symbol_love_size", "Float");
		mKeyTypeTable.put("key_symbol_love_type", "Int");
		mKeyTypeTable.put("key_symbol_option_msg", "String");
		mKeyTypeTable.put("key_symbol_option_msg_color1", "Int");
		mKeyTypeTable.put("key_symbol_option_msg_color2", "Int");
		mKeyTypeTable.put("key_symbol_option_msg_font", "String");
		mKeyTypeTable.put("key_symbol_option_msg_size", "Float");
		mKeyTypeTable.put("key_symbol_option_msg_type", "Int");
		mKeyTypeTable.put("key_symbol_you_color1", "Int");
		mKeyTypeTable.put("key_symbol_you_color2", "Int");
		mKeyTypeTable.put("key_symbol_you_msg", "String");
		mKeyTypeTable.put("key_symbol_you_size", "Float");
		mKeyTypeTable.put("key_customcolor_effect", "Int");
		mKeyTypeTable.put("key_customcolor_effect2", "Int");
		mKeyTypeTable.put("key_customcolor_effect3", "Int");
		mKeyTypeTable.put("key_customcolor_effect4", "Int");
		mKeyTypeTable.put("key_date_format", "String");
		mKeyTypeTable.put("key_digitalclock_color1", "Int");
		mKeyTypeTable.put("key_digitalclock_color2", "Int");
		mKeyTypeTable.put("key_digitalclock_font", "String");
		mKeyTypeTable.put("key_directionlist", "String");
		mKeyTypeTable.put("key_option_effect_dot_outline", "Boolean");
		mKeyTypeTable.put("key_option_effect_heart", "Boolean");
		mKeyTypeTable.put("key_option_effect_message", "Boolean");
		mKeyTypeTable.put("key_option_effect_star", "Boolean");
		mKeyTypeTable.put("key_option_effect_twinkle", "Boolean");
		mKeyTypeTable.put("key_symbol_i_color1", "Int");
		mKeyTypeTable.put("key_symbol_i_color2", "Int");
		mKeyTypeTable.put("key_symbol_i_font", "String");
		mKeyTypeTable.put("key_symbol_love_color1", "Int");
		mKeyTypeTable.put("key_symbol_love_color2", "Int");
		mKeyTypeTable.put("key_symbol_you_font", "String");
		mKeyTypeTable.put("key_wallcalendar_color1", "Int");
		mKeyTypeTable.put("key_wallcalendar_color2", "Int");
		
		mKeyTypeTable.put("key_background_image", "String");
		mKeyTypeTable.put("key_background_stripe_ratio", "String");
		mKeyTypeTable.put("key_clock_draw_type", "Int");
		mKeyTypeTable.put("key_circlesizelist", "String");
		mKeyTypeTable.put("key_symbol_you_type", "Int");

		mKeyTypeTable.put("key_background_wallcalendar_posx", "Float");
		mKeyTypeTable.put("key_background_wallcalendar_posy", "Float");
		
		mKeyTypeTable.put("key_background_wallclock_posx", "Float");
		mKeyTypeTable.put("key_background_wallclock_posy", "Float");
		
		mKeyTypeTable.put("key_calendar_font", "String");
		mKeyTypeTable.put("key_wallcalendar_draw_type", "Int");
		mKeyTypeTable.put("key_background_wallcalendar_size", "Float");
		
		mKeyTypeTable.put("key_background_analogclock_posx", "Float");
		mKeyTypeTable.put("key_background_analogclock_posy", "Float");
		
		mKeyTypeTable.put("key_analogclock_draw_type", "Int");
		
		mKeyTypeTable.put("key_symbol_love_posy", "Float");
		mKeyTypeTable.put("key_symbol_love_posx", "Float");
		mKeyTypeTable.put("key_symbol_you_posx", "Float");
		mKeyTypeTable.put("key_symbol_you_posy", "Float");
		mKeyTypeTable.put("key_set_shadowing_on", "Boolean");
		

		mKeyTypeTable.put("key_symbol_option_msg_posy", "Float");
		mKeyTypeTable.put("key_symbol_option_msg_posx", "Float");
		mKeyTypeTable.put("key_background_stripe_width_integer", "Int");
	}
	
	private void deleteKeyTypeTable(){
		mKeyTypeTable.clear();
	}
	
	/**
	 * Returns null for any key not put by setKeyTypeTable, including every key once
	 * deleteKeyTypeTable has run.
	 */
	private String getKeyType(String key){
		return mKeyTypeTable.get(key);
	}
}
