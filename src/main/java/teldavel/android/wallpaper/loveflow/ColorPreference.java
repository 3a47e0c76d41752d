package teldavel.android.wallpaper.loveflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Dialog preference listing a few named colours and OFF. A tap stores the colour as an int under
 * this preference's key in the "teldavel.android.wallpaper.loveflow" preferences and closes the
 * dialog. OFF is stored as 99999999, the value Settings shows as white with " OFF".
 */
public class ColorPreference extends DialogPreference implements DialogInterface.OnClickListener
{
    private static final String[] NAMES = {
        "White", "Red", "Pink", "Orange", "Yellow", "Green", "Cyan", "Blue", "Purple", "Black", "OFF"
    };
    private static final int[] COLORS = {
        Color.WHITE, Color.RED, 0xFFFF69B4, 0xFFFFA500, Color.YELLOW, Color.GREEN, Color.CYAN,
        Color.BLUE, 0xFF800080, Color.BLACK, 99999999
    };

    private Context mContext = null;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        int stored = getSharedPreferences().getInt(getKey(), -1);
        int checked_item = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == stored) {
                checked_item = i;
            }
        }
        builder.setSingleChoiceItems(NAMES, checked_item, this);
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < COLORS.length) {
            SharedPreferences prefs = mContext.getSharedPreferences(
                    "teldavel.android.wallpaper.loveflow", Context.MODE_PRIVATE);
            prefs.edit().putInt(getKey(), COLORS[which]).commit();
            dialog.dismiss();
        }
    }
}
