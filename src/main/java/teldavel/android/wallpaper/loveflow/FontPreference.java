/*
 * Lets the user pick one font from a fixed, ordered list of asset paths and two built-in
 * typefaces, and saves the choice as a position number rather than a path. onPrepareDialogBuilder
 * must run first: it caches the key, builds the parallel path and sample-text lists, and hands a
 * FontAdapter to the dialog as single-choice items. FontAdapter draws each row in the typeface its
 * path names and highlights the row whose index is saved, and onClick writes the tapped index and
 * closes the dialog. The preferences file is opened by name, the same name GalleryActivity and
 * InitStatusActivity use, so all three write to one store.
 */
package teldavel.android.wallpaper.loveflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Dialog preference listing the bundled fonts. Each row shows the same sample text drawn in its
 * own typeface. A tap saves the row's position to the "teldavel.android.wallpaper.loveflow"
 * preferences under this preference's key.
 */
public class FontPreference extends DialogPreference implements DialogInterface.OnClickListener
{
    /**
     * Sample text for each row, parallel to m_fontPaths: entry i of each list describes row i.
     */
    private List<String> m_fontNames;
    /**
     * Asset paths, or the literal names "Typeface.SERIF" and "Typeface.DEFAULT_BOLD", in insertion
     * order. A row's index here is the value that gets saved, so inserting or reordering entries
     * changes which font an already saved index selects.
     */
    private List<String> m_fontPaths;
    private Context mContext = null;
    /**
     * Opened by file name in the constructor rather than through the default preference store, so
     * the selection is read from and written to that named file.
     */
    SharedPreferences mPrefs;

    /**
     * Cached from getKey() when the dialog is built; onClick and FontAdapter.getView read it, so
     * they rely on onPrepareDialogBuilder having run first.
     */
    private String mKey;

    /**
     * Scratch typeface shared by all rows; getView overwrites it for each row just before applying
     * it.
     */
    private Typeface mTface;

    public FontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPrefs = mContext.getSharedPreferences(
               "teldavel.android.wallpaper.loveflow",  Context.MODE_PRIVATE);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        mKey = getKey();
        // LinkedHashMap keeps insertion order, which fixes each font's row index; putting an
        // existing key again would keep its first position and only replace its text.
        LinkedHashMap<String, String> fonts = new LinkedHashMap<String, String>();
        fonts.put("font/TYPEWR_B.TTF"
                ,"I Love You Baby! 12:34am");
        fonts.put("Typeface.DEFAULT_BOLD"
                 ,"I Love You Baby! 12:34am");
        fonts.put("Typeface.SERIF"
                 ,"I Love You Baby! 12:34am" );
         fonts.put("font/purimonyorori.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/EASTMARK.TTF"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/liqc.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/Sniglet.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/GOSOUL__.TTF"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/MAROC___.TTF"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/Louisianne.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/unity_titling.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/Commodore Pixelized.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/ChopinScript.otf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/BLKCHCRY.TTF"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/Crayonnette.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/earwig factory rg.otf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/sybil green.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/Simpletype.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/Black Rose.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/kr.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/BANANASP.TTF"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/xtrusion.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/Bobbleboddy.ttf"
                 ,"I Love You Baby! 12:34am");
         fonts.put("font/hybrid_o.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/SISTEMAS FONT BT.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/GanzGrobeGotisch.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/new_facebok.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/planet benson 2.otf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Kingthings Lickorishe.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/eurof35.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Humbug.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/ZnikomitNo24.otf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Excellentia.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/FLOWBOLD.TTF"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/ldr_kaet.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/rocketfrog_font.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Rum Bubber.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/HeartWhiteBecker.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Hole-HeartedRegular.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/HeartBlack Becker.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/DESYREL_.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Cat Basah Kental Menetes.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/ChallengeContour.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Minnie.TTF"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/MICKEY.TTF"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Kill.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Tatsea.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/INDEPEN_.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/PolkaLetterStamp.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Patches.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/CassandraTwo.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/1980 portable.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Otun.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Lumen-Full.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Showtime.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/bandwdth.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/circulat.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/CandyHeart.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/The Rainmaker.otf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/solid 3d.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/bimasakti.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/SweetLove.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/purimonyorori2.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/KA-BLAMO!.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/rans____.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/HandyGeorge.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/HeartlandRegular.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/SecretLoveLetters.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Powda.otf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Hola_Bitch!.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Our First Kiss.otf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/nee.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Miss Terious.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Stripes_BettyZhang.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/DISKOPIA.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/CutMeOut3.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Lancon.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/PAPERWORK-Striped.otf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Nerd plus Dork=Nork.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/TieofftheEnds.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/PWPerspective.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Turbineable.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Universum.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Iphis.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/___Devastation.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Monday.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/Captain A Bold.otf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/getcoffee regular.otf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/stencil-funk.ttf"
                 ,"I Love You Baby! 12:34am");
        fonts.put("font/PenguinAttack.ttf"
                 ,"I Love You Baby! 12:34am");


        // Rebuilt from scratch each time the dialog opens, so the lists never pile up entries
        // across openings.
        m_fontPaths = new ArrayList<String>();
        m_fontNames = new ArrayList<String>();

        // onClick stores the row's index, in mPrefs.
        String selectedFontIndex = mPrefs.getString(getKey(), "");

        // Walks the keys in insertion order, giving each path the next index; checked_item becomes
        // the index whose decimal string equals the saved value. With nothing saved, the default
        // "" matches no index and row 0 is preselected; a saved "3" preselects the fourth row, and
        // a saved value past the end also leaves row 0.
        int idx = 0;
        int checked_item = 0;
        for (String path : fonts.keySet()) {
            if (String.valueOf(idx).equals(selectedFontIndex)) {
                checked_item = idx;
            }
            m_fontPaths.add(path);
            m_fontNames.add(fonts.get(path));
            idx++;
        }
        FontAdapter adapter = new FontAdapter();
        // Passing this as the listener sends each row tap to onClick, with the row position as
        // which.
        builder.setSingleChoiceItems(adapter, checked_item, this);
        // A null label leaves the dialog without a positive button, so only a row tap saves a
        // choice.
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            // Negative values of which are the dialog's button codes, not rows, so the range check
            // lets only real row positions through; anything outside the range saves nothing and
            // leaves the dialog open.
            if (which >= 0 && which < m_fontPaths.size()) {
                try {
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.remove(mKey);
                        // the selected index is stored, not the font path
                        editor.putString(mKey, String.valueOf(which));
                        // commit() writes synchronously, so getView, which re-reads the saved
                        // index for every row, sees the new value at once.
                        editor.commit();
                } catch (Exception e){
                     Toast.makeText(mContext, "er", Toast.LENGTH_SHORT);
                }
                // Dismissing right after saving means one tap both selects and closes.
                dialog.dismiss();
            }
    }

    /**
     * Adapter over the two parallel lists. It keeps no state of its own and reads the lists and
     * mPrefs on each call, so it reflects whatever onPrepareDialogBuilder last built.
     */
    public class FontAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return m_fontNames.size();
        }

        @Override
        public Object getItem(int position) {
            return m_fontNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, the same number onClick saves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row when one is given and inflates the platform's single-line
            // dialog item only otherwise.
            if (view == null) {
                LayoutInflater inflater =
                    (LayoutInflater)getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(
                        android.R.layout.select_dialog_item, parent, false);
            }
            if (view != null) {
                TextView tv = (TextView)view.findViewById(android.R.id.text1);
                Const.Log("FontPrefs", "position : " + position + " path:" + m_fontPaths.get(position));

                try {
                   // Paths without "Typeface." are loaded from the app's assets; of the literal
                   // names, only SERIF and DEFAULT_BOLD map to built-in typefaces.
                   if (m_fontPaths.get(position).contains("Typeface.") == false) {
                       mTface = Typeface.createFromAsset(mContext.getAssets(),
                               m_fontPaths.get(position));
                   } else {
                     if (m_fontPaths.get(position).equals("Typeface.SERIF")) {
                         mTface = Typeface.SERIF;
                     }else if (m_fontPaths.get(position).equals("Typeface.DEFAULT_BOLD")) {
                         mTface = Typeface.DEFAULT_BOLD;
                     }

                   }
                } catch (Exception e){
                    // If an asset cannot be loaded, the row falls back to SERIF so it still
                    // renders.
                    mTface = Typeface.SERIF;
                    Toast.makeText(mContext, "er typefaqce" , Toast.LENGTH_SHORT);
                }
                tv.setTypeface(mTface);

                tv.setText(m_fontNames.get(position));

                // Re-reads the saved index for every row; the default "0" highlights the first row
                // when nothing has been saved yet.
                int fontNo = Integer.parseInt(mPrefs.getString(mKey,  "0"));
                // Both branches set a background because a recycled view keeps the colour of the
                // row it last showed; with a saved "2", row 2 is cyan and every other row is
                // white.
                if (fontNo == position ) {
                    tv.setText(m_fontNames.get(position));

                    tv.setBackgroundColor(Color.CYAN);
                }else{
                    tv.setBackgroundColor(Color.WHITE);
                }
            }
            return view;
        }
    }
}
