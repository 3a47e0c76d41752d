/*
 * Runs the wallpaper's settings screen, built from the preference XML and backed by one named
 * SharedPreferences file. onCreate points the preference manager at that file, registers the
 * activity as a change listener, inflates the preference tree and then paints each color
 * preference's summary in its stored color. Every later change comes back through
 * onSharedPreferenceChanged, which repaints only the summary for the changed key and, when the
 * background type becomes "4" or "31", launches the gallery activity with a matching gallery_type
 * extra. The listener is removed in onDestroy, and tapping the share-my-flow item closes the
 * screen.
 */
package teldavel.android.wallpaper.loveflow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Acts as its own change listener, so the summaries and the gallery launch follow the stored
 * values rather than the click handlers of individual preferences.
 */
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set in onCreate once the preference manager is pointed at the named file; setCustomColors
	 * and the background-type check read through it, so it has to be set before the first
	 * setCustomColors call.
	 */
	private SharedPreferences mPrefs;
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        try {
        	// Has to come before getSharedPreferences and addPreferencesFromResource: the name
        	// picks which file the inflated preferences read and write, and so which store mPrefs
        	// and the listener see.
        	getPreferenceManager().setSharedPreferencesName("teldavel.android.wallpaper.loveflow");
            mPrefs = getPreferenceManager().getSharedPreferences();
        	// Registered before inflation, so from here on every stored change, including values
        	// written by the preference dialogs, reaches onSharedPreferenceChanged.
        	mPrefs.registerOnSharedPreferenceChangeListener(this);
            addPreferencesFromResource(R.xml.settings);
            
            // Needs the tree inflated on the previous line, because each block finds its
            // DialogPreference with findPreference; "all" matches every block, so every summary
            // starts out colored.
            setCustomColors("all");
        } catch(Exception e) {
        	// Any exception during setup, such as a listed key missing from the XML or not a
        	// DialogPreference, is only logged; the screen still opens with whatever was set up
        	// before the failure.
        	Const.Log("settgin error", e.toString());
        }

    }
    
    @Override	
    protected void onResume() {
        super.onResume();
    }
    

 	
    @Override
    protected void onDestroy() {
    	// Unregisters from the same named store chosen in onCreate, before super.onDestroy, so the
    	// destroyed activity no longer receives changes.
    	getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	super.onDestroy();
    }
    
    /**
     * Called for each stored change. The summary repaint runs first for any key, and only a change
     * to key_background_type can open the gallery.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    	// A key with no matching block in setCustomColors changes nothing there beyond its
    	// per-call debug log.
    	setCustomColors(key);
    	if(key.equals("key_background_type")) {
	    		// Types "4" and "31" open the gallery picker with different gallery types
	    		if(mPrefs.getString("key_background_type", "0").equals("4")) {
			        // The new value is read back from mPrefs, the store this listener was
			        // registered on in onCreate.
			        String className = "teldavel.android.wallpaper.loveflow.GalleryActivity";
			        Intent i = new Intent(Intent.ACTION_MAIN);
			        // Type "4" sends gallery_type 0. The "31" branch below sends 10, and that
			        // extra is the only thing that differs between the two launches.
			        i.putExtra("gallery_type", 0);
			        
			        // Splitting at the last dot gives the package
			        // "teldavel.android.wallpaper.loveflow" and keeps the full name as the
			        // class. setClassName() needs both parts.
			        int idx = className.lastIndexOf('.');
			        String classPackage = className.substring(0, idx);
			        i.setClassName(classPackage, className);
			        // NEW_TASK starts the gallery in its own task.
			        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        // Both branches use request code 0.
			        startActivityForResult(i,0);
		        }else if(mPrefs.getString("key_background_type", "0").equals("31")){
		        	String className = "teldavel.android.wallpaper.loveflow.GalleryActivity";
			        Intent i = new Intent(Intent.ACTION_MAIN);
			        // Type "31" differs from type "4" only here, with gallery_type 10 in place of
			        // 0.
			        i.putExtra("gallery_type", 10);
			        
			        // Same split as in the branch above: the package is everything before the last
			        // dot.
			        int idx = className.lastIndexOf('.');
			        String classPackage = className.substring(0, idx);
			        i.setClassName(classPackage, className);
			        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        startActivityForResult(i,0);
		        }
	    }
    	// Logs every key after any gallery launch, whether or not anything matched.
    	Const.Log("onSharedPreferenceChanged", "onSharedPreferenceChanged:key="+key);
    }
    
    @Override  
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {  
    	// Tapping share-my-flow closes the settings screen. finish() does not end this method, so
    	// the base handler still runs and its result is returned.
    	if(preference.getKey().equals("key_sharemyflow_start")) {
			finish();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);  
    }
    

    // Updates the summary of each color preference, drawn in its chosen color.
    // 99999999 marks a color as turned off and is shown in white.
    private void setCustomColors(String key) {
    	// sum, dp and color1 are shared by all the blocks below. Each block assigns all three
    	// before using them, so no value carries over from one block to the next.
    	SpannableString sum;
    	DialogPreference dp;
    	int color1;
    	
    	// Each block runs when key names its own preference or is "all". For example, a change to
    	// key_analogclock_color2 runs only that block, while the "all" sent by onCreate runs every
    	// block in turn.
    	if(key.equals("key_symbol_i_color1")||key.equals("all")) {
	    	// A missing key yields -1, which as an ARGB int equals Color.WHITE, so an unset color
	    	// and the 99999999 marker both draw white.
	    	color1=mPrefs.getInt("key_symbol_i_color1", -1);
	    	sum = new SpannableString("COLOR #1");
	    	// An opaque color has alpha 0xFF, which sets the sign bit and makes the int negative;
	    	// 99999999 is positive, so an opaque pick can never equal the marker.
	    	if( color1==99999999) {
	    		color1=Color.WHITE;
	    	}
	        // The span flags only govern how a span grows when text is inserted at its edges. A
	        // SpannableString's text is fixed, so SPAN_EXCLUSIVE_EXCLUSIVE here and the 0 on the
	        // color span behave the same.
	        sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	// The cast assumes the XML declares this key as a DialogPreference or a subclass of
	    	// it.
	    	dp = (DialogPreference) findPreference("key_symbol_i_color1");
	        // Painting the label itself in the stored color lets the summary preview the chosen
	        // color.
	        sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);
	        dp.setSummary(sum);
	        // Debug trace; only this block and the next one log.
	        Const.Log("Settings", "dpI1");
    	}
        // Sits between the first two blocks, so it logs once per call whatever the key.
        Const.Log("Settings setCustonColors", "key="+key);
    	if(key.equals("key_symbol_i_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_i_color2", -1);
        	// Slot two of the same group. The label names the slot, because color1 simply holds
        	// whichever stored value is being painted.
        	sum = new SpannableString("COLOR #2");
        	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_symbol_i_color2");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
            Const.Log("Settings", "dpI2");
        }
    	
    	// The you symbol group follows the same pattern: the label stays "COLOR #1" even when the
    	// marker turns it white.
    	if(key.equals("key_symbol_you_color1")||key.equals("all")) {
	    	color1=mPrefs.getInt("key_symbol_you_color1", -1);
	    	sum = new SpannableString("COLOR #1");
	    	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
	        sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	dp = (DialogPreference) findPreference("key_symbol_you_color1");
	        sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);
	        dp.setSummary(sum);
    	}
    	
    	// Second you color, painted exactly like its first slot.
    	if(key.equals("key_symbol_you_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_you_color2", -1);
        	sum = new SpannableString("COLOR #2");
        	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_symbol_you_color2");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	
    	//love----------------------------------------------
    	if(key.equals("key_symbol_love_color1")||key.equals("all")) {
	    	// Love symbol colors, with the same plain labels and white fallback.
	    	color1=mPrefs.getInt("key_symbol_love_color1", -1);
	    	sum = new SpannableString("COLOR #1");
	    	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
	        sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	dp = (DialogPreference) findPreference("key_symbol_love_color1");
	        sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);
	        dp.setSummary(sum);
    	}
    	
    	if(key.equals("key_symbol_love_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_love_color2", -1);
        	sum = new SpannableString("COLOR #2");
        	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_symbol_love_color2");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	
    	
    	//option message-----------------------------------------------
    	if(key.equals("key_symbol_option_msg_color1")||key.equals("all")) {
	    	// Option message colors, using the same pattern.
	    	color1=mPrefs.getInt("key_symbol_option_msg_color1", -1);
	    	sum = new SpannableString("COLOR #1");
	    	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
	        sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	dp = (DialogPreference) findPreference("key_symbol_option_msg_color1");
	        sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);
	        dp.setSummary(sum);
    	}
    	
    	if(key.equals("key_symbol_option_msg_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_option_msg_color2", -1);
        	sum = new SpannableString("COLOR #2");
        	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_symbol_option_msg_color2");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	
    	
    	//analog clock-----------------------------------------------
    	if(key.equals("key_analogclock_color1")||key.equals("all")) {
	    	// Analog clock colors. Like the groups above, the label carries no OFF text at the
	    	// marker.
	    	color1=mPrefs.getInt("key_analogclock_color1", -1);
	    	sum = new SpannableString("COLOR #1");
	    	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
	        sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	dp = (DialogPreference) findPreference("key_analogclock_color1");
	        sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);
	        dp.setSummary(sum);
    	}
    	
    	if(key.equals("key_analogclock_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_analogclock_color2", -1);
        	sum = new SpannableString("COLOR #2");
        	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_analogclock_color2");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	
    	
    	//digital clock-----------------------------------------------
    	if(key.equals("key_digitalclock_color1")||key.equals("all")) {
	    	// Digital clock colors, using the same pattern.
	    	color1=mPrefs.getInt("key_digitalclock_color1", -1);
	    	sum = new SpannableString("COLOR #1");
	    	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
	        sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	dp = (DialogPreference) findPreference("key_digitalclock_color1");
	        sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);
	        dp.setSummary(sum);
    	}
    	
    	if(key.equals("key_digitalclock_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_digitalclock_color2", -1);
        	sum = new SpannableString("COLOR #2");
        	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_digitalclock_color2");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }

        //wallcalendar-----------------------------------------------
    	if(key.equals("key_wallcalendar_color1")||key.equals("all")) {
	    	// Wall calendar colors, the last group whose labels ignore the marker.
	    	color1=mPrefs.getInt("key_wallcalendar_color1", -1);
	    	sum = new SpannableString("COLOR #1");
	    	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
	        sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	dp = (DialogPreference) findPreference("key_wallcalendar_color1");
	        sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);
	        dp.setSummary(sum);
    	}
    	
    	if(key.equals("key_wallcalendar_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_wallcalendar_color2", -1);
        	sum = new SpannableString("COLOR #2");
        	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_wallcalendar_color2");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
        
    	// The first effect color keeps its plain label at the marker; only effect slots 2 to 4 add
    	// OFF.
    	if(key.equals("key_customcolor_effect")||key.equals("all")) {
	    	color1=mPrefs.getInt("key_customcolor_effect", -1);
	    	sum = new SpannableString("COLOR #1");
	    	if(color1==99999999) {
	    		color1=Color.WHITE;
	    	}
	        sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	dp = (DialogPreference) findPreference("key_customcolor_effect");
	        sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);
	        dp.setSummary(sum);
    	}
    	
    	// From here the marker also changes the text. 99999999 gives "COLOR #2 OFF" in white, and
    	// any other value gives "COLOR #2" in that color.
    	if(key.equals("key_customcolor_effect2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_customcolor_effect2", -1);
        	if(color1==99999999) {
        		// The label is chosen before sum.length() is read, so both spans cover the whole
        		// text, OFF included.
        		sum = new SpannableString("COLOR #2 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #2");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_customcolor_effect2");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Third effect slot, handled the same way.
    	if(key.equals("key_customcolor_effect3")||key.equals("all")) {
        	color1=mPrefs.getInt("key_customcolor_effect3", -1);
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #3 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #3");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_customcolor_effect3");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Fourth and last effect slot.
    	if(key.equals("key_customcolor_effect4")||key.equals("all")) {
        	color1=mPrefs.getInt("key_customcolor_effect4", -1);
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #4 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #4");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_customcolor_effect4");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	
    	// All five background slots, slot 1 included, show OFF at the marker, unlike the first
    	// effect slot.
    	if(key.equals("key_customcolor_background")||key.equals("all")) {
        	color1=mPrefs.getInt("key_customcolor_background", -1);
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #1 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #1");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_customcolor_background");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Background slot 2, same pattern.
    	if(key.equals("key_customcolor_background2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_customcolor_background2", -1);
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #2 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #2");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_customcolor_background2");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Background slot 3.
    	if(key.equals("key_customcolor_background3")||key.equals("all")) {
        	color1=mPrefs.getInt("key_customcolor_background3", -1);
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #3 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #3");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_customcolor_background3");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Background slot 4.
    	if(key.equals("key_customcolor_background4")||key.equals("all")) {
        	color1=mPrefs.getInt("key_customcolor_background4", -1);
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #4 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #4");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_customcolor_background4");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Background slot 5, the last of the background group.
    	if(key.equals("key_customcolor_background5")||key.equals("all")) {
        	color1=mPrefs.getInt("key_customcolor_background5", -1);
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #5 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #5");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	dp = (DialogPreference) findPreference("key_customcolor_background5");
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }

    	//Love EX Flow
    	if(key.equals("key_symbol_love_ex1_color1")||key.equals("all")) {
        	// Each of the four EX groups has a color1 and a color2 key, labelled #1 and #2 within
        	// that group, so the same label text repeats across groups.
        	color1=mPrefs.getInt("key_symbol_love_ex1_color1", -1);
        	dp = (DialogPreference) findPreference("key_symbol_love_ex1_color1");
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #1 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #1");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Second color of the first EX group.
    	if(key.equals("key_symbol_love_ex1_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_love_ex1_color2", -1);
        	dp = (DialogPreference) findPreference("key_symbol_love_ex1_color2");
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #2 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #2");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Second EX group, first color.
    	if(key.equals("key_symbol_love_ex2_color1")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_love_ex2_color1", -1);
        	dp = (DialogPreference) findPreference("key_symbol_love_ex2_color1");
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #1 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #1");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Second EX group, second color.
    	if(key.equals("key_symbol_love_ex2_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_love_ex2_color2", -1);
        	dp = (DialogPreference) findPreference("key_symbol_love_ex2_color2");
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #2 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #2");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Third EX group, first color.
    	if(key.equals("key_symbol_love_ex3_color1")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_love_ex3_color1", -1);
        	dp = (DialogPreference) findPreference("key_symbol_love_ex3_color1");
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #1 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #1");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Third EX group, second color.
    	if(key.equals("key_symbol_love_ex3_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_love_ex3_color2", -1);
        	dp = (DialogPreference) findPreference("key_symbol_love_ex3_color2");
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #2 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #2");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Fourth EX group, first color.
    	if(key.equals("key_symbol_love_ex4_color1")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_love_ex4_color1", -1);
        	dp = (DialogPreference) findPreference("key_symbol_love_ex4_color1");
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #1 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #1");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    	// Final block. A new color preference needs its own matching block in this method, or this
    	// method never paints its summary.
    	if(key.equals("key_symbol_love_ex4_color2")||key.equals("all")) {
        	color1=mPrefs.getInt("key_symbol_love_ex4_color2", -1);
        	dp = (DialogPreference) findPreference("key_symbol_love_ex4_color2");
        	if(color1==99999999) {
        		sum = new SpannableString("COLOR #2 OFF");
	    		color1=Color.WHITE;
	    	}else {
	    		sum = new SpannableString("COLOR #2");
        	}
            sum.setSpan(new StyleSpan(Typeface.BOLD), 0, sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
            sum.setSpan(new ForegroundColorSpan(color1), 0, sum.length(), 0);	
            dp.setSummary(sum);
        }
    }
}
