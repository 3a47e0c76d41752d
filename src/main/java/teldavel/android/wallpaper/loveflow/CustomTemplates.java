/*
 * Imports wallpaper settings from a separate gallery plugin app and rescales them to this screen.
 * onCreate measures the display, then launches the plugin's MainActivity for a result if that
 * package is installed, or else offers a market search for it. The reply reaches onActivityResult,
 * which parses each typed entry, scales Float sizes and positions from a 480x854 base, commits
 * everything to the shared preferences file and closes the activity.
 */
package teldavel.android.wallpaper.loveflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;

public class CustomTemplates extends PreferenceActivity {

	private static final String PLUGIN_PACKAGE = "teldavel.android.plugin.loveflowgallery";
	private static final String PLUGIN_CLASSNAME = "MainActivity";
	private SharedPreferences mPrefs;

	/**
	 * Reference portrait screen that plugin sizes and positions are scaled from.
	 */
	private float mBaseWidth = 480F;
	private float mBaseHeight = 854F;
	/**
	 * mWidth and mMin end up as the shorter display side, mHeight and mMax as the longer, whatever
	 * the current orientation.
	 */
	private int mWidth, mHeight, mMin, mMax;
	private float mRatioWidth, mRatioHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefs = getSharedPreferences("teldavel.android.wallpaper.loveflow", Context.MODE_PRIVATE);

		final WindowManager windowManager = (WindowManager) (getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE));
		Display display = windowManager.getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();

		// Swap into portrait form, so a 1280x720 landscape reading becomes width 720 and height
		// 1280.
		if (mWidth > mHeight) {
			int tmp;
			tmp = mWidth;
			mWidth = mHeight;
			mHeight = tmp;
			mMax = mHeight;
			mMin = mWidth;
		} else {
			mMax = mHeight;
			mMin = mWidth;
		}
		// For 720x1280: 720/480*0.94 = 1.41 and 1280/854*0.94 ≈ 1.409, so scaled values land
		// slightly under an exact fit.
		mRatioWidth = mWidth / mBaseWidth * 0.94f;
		mRatioHeight = mHeight / mBaseHeight * 0.94f;

		PackageManager packageManager = this.getPackageManager();
		try {

			// Throws NameNotFoundException when the plugin package is absent, which sends control
			// to the market prompt instead of the launch below.
			packageManager.getApplicationInfo(PLUGIN_PACKAGE, 0);
			Intent intent = new Intent();
			intent.setClassName(PLUGIN_PACKAGE, PLUGIN_PACKAGE
					+ "." + PLUGIN_CLASSNAME);
			// Request code 0 is shared with the market intent; onActivityResult does not check it.
			startActivityForResult(intent, 0);

		} catch (NameNotFoundException e) {
			confirmMarket();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resIntent){
		super.onActivityResult(requestCode, resultCode, resIntent);

		// Without RESULT_OK nothing is imported, but the activity still finishes below.
		if (resultCode == RESULT_OK) {
			Editor editor = mPrefs.edit();

			ArrayList<String> prefs = resIntent
					.getStringArrayListExtra("prefs");

			for (int i = 0; i < prefs.size(); i++) {
				float val;
				// Each entry is "key,value,Type"; an unlisted type is skipped. The value is all
				// between the first and last commas, so a String value may hold commas.
				String entry = prefs.get(i);
				int first = entry.indexOf(','), last = entry.lastIndexOf(',');
				String[] value = { entry.substring(0, first), entry.substring(first + 1, last),
						entry.substring(last + 1) };
				if (value[2].equals("String")) {
					editor.putString(value[0], value[1]);
				} else if (value[2].equals("Int")) {
					editor.putInt(value[0], Integer.parseInt(value[1]));
				} else if (value[2].equals("Boolean")) {
					editor.putBoolean(value[0], Boolean.parseBoolean(value[1]));
				} else if (value[2].equals("Float")) {
					// Keys that match none of the branches below keep this unscaled value.
					val = Float.parseFloat(value[1]);
					// Test order matters: a key containing "size" is never treated as a position,
					// and "posx" and "posy" must be tested before the plain "pos" match that would
					// also catch them.
					if (value[0].contains("size")) {
						val = Float.parseFloat(value[1]) * mRatioWidth;
						Const.Log("SMFPreview", "ratio size:" + value[1] + " = "
								+ value[1] + " val =" + val);
						// Sizes are capped at the shorter side: raw 600 × 1.41 = 846 becomes 720
						// on a 720-wide screen.
						if (val > mMin)
							val = mMin;
						Const.Log("SMFPreview", "ratio size:" + value[1] + " = "
								+ value[1] + " val =" + val);
					} else if (value[0].contains("posx")) {

						val = Float.parseFloat(value[1]) * mRatioWidth;
						// If scaling passes the shorter side, the raw value is used when it fits,
						// else four fifths of that side: with mMin 720, raw 600 gives 846 then
						// 600, raw 800 gives 1128 then 576.
						if (val >= mMin) {
							if (Float.parseFloat(value[1]) >= mMin)
								val = mMin * 4f / 5f;
							else
								val = Float.parseFloat(value[1]);
						}

						Const.Log("SMFPreview", "ratio posx:" + value[1] + " = "
								+ value[1] + " val =" + val);
					} else if (value[0].contains("posy")) {
						// symbol positions other than "love" get extra vertical scaling
						if(value[0].contains("symbol")&& !value[0].contains("love"))
							val = Float.parseFloat(value[1]) * mRatioHeight * 1.2f;
						else val = Float.parseFloat(value[1]) * mRatioHeight;

						// Same fallback as posx, but bounded by the longer side.
						if (val >= mMax) {
							if (Float.parseFloat(value[1]) >= mMax)
								val = mMax * 4f / 5f;
							else
								val = Float.parseFloat(value[1]);
						}
						Const.Log("SMFPreview", "ratio posy:" + value[1] + " = "
								+ value[1] + " val =" + val);
					} else if (value[0].contains("pos")) {
						val = Float.parseFloat(value[1]) * mRatioWidth;
						if (val >= mMin) {
							if (Float.parseFloat(value[1]) >= mMin)
								val = mMin * 4f / 5f;
							else
								val = Float.parseFloat(value[1]);
						}
						Const.Log("SMFPreview", "ratio pos:" + value[1] + " = "
								+ value[1] + " val =" + val);
					} else {
						Const.Log("SMFPreview", "ratio none:" + value[1] + " = "
								+ value[1] + " val =" + val);
					}
					editor.putFloat(value[0], val);
				} else if (value[2].equals("Long")) {
					editor.putLong(value[0], Long.parseLong(value[1]));
				}
			}
			// One commit after the loop, so a parse exception in any entry leaves the stored
			// preferences untouched.
			editor.commit();
		}

		Const.Log("CustomTempates", "onActivityResult:" + resultCode);
		// Runs after every plugin or market return, whatever the result.
		finish();

	}

	/**
	 * OK opens a market search for the plugin package, whose return lands in onActivityResult and
	 * closes this activity; Cancel closes it at once.
	 */
	private void confirmMarket() {

		AlertDialog.Builder builder = new AlertDialog.Builder(CustomTemplates.this);
		Resources res = getResources();
		String title = res.getString(R.string.title_get_custom_temaplate_from_market_dialog);
		String summary = res.getString(R.string.summary_get_custom_temaplate_from_market_dialog);
		builder.setTitle(title);
		builder.setMessage(summary);

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Uri uri = Uri
								.parse("market://search?q=pname:teldavel.android.plugin.loveflowgallery");
						Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
						startActivityForResult(intent2, 0);
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

}
