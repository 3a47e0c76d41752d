/*
 * Robolectric tests for the Settings screen opened from the launcher: colour summaries,
 * ColorPreference picks, the background type, font and tutorial dialogs, and the ShareMyFlow
 * entry. Values are seeded in the package-named preferences file before Settings opens, so the
 * summaries it builds must reflect them. tap clicks a preference's row and returns the latest
 * dialog shown, which the tests then drive through Launch.tapRow.
 */
package teldavel.android.wallpaper.loveflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The file ColorPreference writes, so a value seeded here is the one Settings reads.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                "teldavel.android.wallpaper.loveflow", Context.MODE_PRIVATE);
    }

    private Settings open() throws Exception {
        return Launch.start(Launch.launcherIntent());
    }

    /**
     * Matches the row by its Preference object and returns whatever dialog was shown most
     * recently.
     */
    private AlertDialog tap(Settings settings, String key) {
        Preference preference = settings.findPreference(key);
        Launch.tapRow(settings.getListView(), preference);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The summary must be a Spanned: its text is compared as a plain string, and its first
     * ForegroundColorSpan must carry the colour.
     */
    private static void assertSummary(Preference preference, String text, int color) {
        Spanned summary = (Spanned) preference.getSummary();
        assertEquals(text, summary.toString());
        ForegroundColorSpan[] spans = summary.getSpans(0, summary.length(), ForegroundColorSpan.class);
        assertEquals(color, spans[0].getForegroundColor());
    }

    @Test
    public void colourSummariesShowStoredColourAndOff() throws Exception {
        // Seeds one red colour and two OFF values (99999999); keys left unset are expected to show
        // white.
        prefs.edit().putInt("key_symbol_you_color2", Color.RED)
                .putInt("key_customcolor_effect", 99999999)
                .putInt("key_customcolor_background3", 99999999).commit();
        Settings settings = open();

        assertSummary(settings.findPreference("key_symbol_i_color1"), "COLOR #1", Color.WHITE);
        assertSummary(settings.findPreference("key_symbol_you_color2"), "COLOR #2", Color.RED);
        // Expected: OFF under key_customcolor_effect still reads "COLOR #1" in white, while OFF
        // under key_customcolor_background3 adds " OFF".
        assertSummary(settings.findPreference("key_customcolor_effect"), "COLOR #1", Color.WHITE);
        assertSummary(settings.findPreference("key_customcolor_background3"), "COLOR #3 OFF", Color.WHITE);
        assertSummary(settings.findPreference("key_symbol_love_ex4_color2"), "COLOR #2", Color.WHITE);
        // The white summaries sit on the app theme's dark list.
        TypedArray theme = settings.obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
        // White summary text needs a dark theme background, checked as a luminance below 0.2.
        assertTrue(Color.luminance(theme.getColor(0, Color.WHITE)) < 0.2f);
        theme.recycle();
    }

    @Test
    public void pickedColourIsStoredAndSummaryRedrawn() throws Exception {
        Settings settings = open();
        // Picking Green through the ColorPreference dialog must store Color.GREEN and redraw the
        // summary without reopening Settings.
        AlertDialog dialog = tap(settings, "key_customcolor_effect3");
        Launch.tapRow(dialog.getListView(), "Green");
        assertEquals(Color.GREEN, prefs.getInt("key_customcolor_effect3", 0));
        assertSummary(settings.findPreference("key_customcolor_effect3"), "COLOR #3", Color.GREEN);

        // Picking OFF stores 99999999, and the summary goes back to white with " OFF" appended.
        Launch.tapRow(tap(settings, "key_customcolor_effect3").getListView(), "OFF");
        assertEquals(99999999, prefs.getInt("key_customcolor_effect3", 0));
        assertSummary(settings.findPreference("key_customcolor_effect3"), "COLOR #3 OFF", Color.WHITE);
    }

    @Test
    public void backgroundTypeOpensGalleryWithItsType() throws Exception {
        Settings settings = open();
        // The scrolling entry starts GalleryActivity with gallery_type 0 and the fixed entry with
        // 10, the crop types ActivitiesTest checks.
        Launch.tapRow(tap(settings, "key_background_type").getListView(), "Gallery image (scrolling)");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("gallery_type", -1));
        assertTrue(Launch.start(intent) instanceof GalleryActivity);

        Launch.tapRow(tap(settings, "key_background_type").getListView(), "Gallery image (fixed)");
        assertEquals(10, shadowOf(settings).getNextStartedActivity().getIntExtra("gallery_type", -1));
    }

    @Test
    public void fontRowTapStoresIndexAndStoredRowIsCyan() throws Exception {
        Settings settings = open();
        AlertDialog dialog = tap(settings, "key_digitalclock_font");
        // The font dialog has 90 rows; clicking row 5 stores the index as the string "5", not as
        // an int.
        assertEquals(90, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 5, 5);
        assertEquals("5", prefs.getString("key_digitalclock_font", null));

        dialog = tap(settings, "key_digitalclock_font");
        // Reopened, the stored row has a cyan background and a typeface set, while any other row,
        // such as row 0, is white.
        TextView row = (TextView) dialog.getListView().getAdapter().getView(5, null, dialog.getListView());
        assertEquals(Color.CYAN, ((ColorDrawable) row.getBackground()).getColor());
        assertNotNull(row.getTypeface());
        row = (TextView) dialog.getListView().getAdapter().getView(0, null, dialog.getListView());
        assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void clockTutorialShowsItsLayout() throws Exception {
        // The tutorial preference shows a dialog holding the clock_setting_tutorial layout.
        AlertDialog dialog = tap(open(), "key_clock_setting_tutorial");
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.clock_setting_tutorial_text));
    }

    @Test
    public void shareMyFlowClosesSettingsAndOpensMenu() throws Exception {
        Settings settings = open();
        // Tapping the ShareMyFlow entry must finish Settings and start SMFMenu.
        tap(settings, "key_sharemyflow_start");
        assertTrue(settings.isFinishing());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals("teldavel.android.wallpaper.loveflow.sharemyflow.SMFMenu",
                intent.getComponent().getClassName());
    }
}
