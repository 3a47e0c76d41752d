/*
 * Preference whose dialog shows the clock setting tutorial layout, set in the constructor that
 * inflation from preference XML uses.
 */
package teldavel.android.wallpaper.loveflow;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ClockSettingTutorialDialog extends DialogPreference {

    public ClockSettingTutorialDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.clock_setting_tutorial_dialog);
    }

}
