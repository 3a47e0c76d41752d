/*
 * Robolectric tests for GalleryActivity, CustomTemplates and InitStatusActivity. Each is checked
 * through the intents it starts, the dialogs it shows and what it writes to the preferences file
 * named after the package. Activities are started through Launch, so the manifest must declare
 * them. Dialog buttons are pressed through click, which idles the main looper so that the handlers
 * have run before the assertions.
 */
package teldavel.android.wallpaper.loveflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    private static final String PKG = "teldavel.android.wallpaper.loveflow";
    private Context app;
    private SharedPreferences prefs;
    private DisplayMetrics display;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preferences file ColorPreference and the settings screens write to.
        prefs = app.getSharedPreferences(PKG, Context.MODE_PRIVATE);
        display = app.getResources().getDisplayMetrics();
    }

    /**
     * Explicit intent for a class in the app's package, e.g. "GalleryActivity" becomes
     * teldavel.android.wallpaper.loveflow.GalleryActivity.
     */
    private static Intent intent(String cls) {
        return new Intent().setClassName(PKG, PKG + "." + cls);
    }

    /**
     * Presses a button on the most recently shown AlertDialog, then runs the pending main-looper
     * work, so preference writes and finish calls are visible to the next assertion.
     */
    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an image and crops it; returns the crop request. */
    private IntentForResult pickAndCrop(Activity gallery, int type, String cropped) {
        // The activity must first ask for content with the gallery type as its request code. After
        // a picked file URI comes back, it must ask for the camera crop action with an output
        // ending in .jpg. The crop result URI given here is the value the callers then expect to
        // find stored, and the activity must be finishing afterwards.
        IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(type, pick.requestCode);
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/picked.jpg")));
        IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertTrue(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith(".jpg"));
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(cropped)));
        assertTrue(gallery.isFinishing());
        return crop;
    }

    @Test
    public void galleryStoresScrollingCrop() throws Exception {
        Activity gallery = Launch.start(intent("GalleryActivity").putExtra("gallery_type", 0));
        IntentForResult crop = pickAndCrop(gallery, 0, "file:///sdcard/ILoveFlow/a.jpg");
        // Type 0 is the scrolling background: the crop is twice the screen width by the screen
        // height, so a 480x800 screen asks for 960x800, and the result goes to
        // key_background_image.
        assertEquals(display.widthPixels * 2, crop.intent.getIntExtra("outputX", 0));
        assertEquals(display.heightPixels, crop.intent.getIntExtra("outputY", 0));
        assertEquals("file:///sdcard/ILoveFlow/a.jpg", prefs.getString("key_background_image", null));
    }

    @Test
    public void galleryStoresFixedCrop() throws Exception {
        Activity gallery = Launch.start(intent("GalleryActivity").putExtra("gallery_type", 10));
        IntentForResult crop = pickAndCrop(gallery, 10, "file:///sdcard/ILoveFlow/b.jpg");
        // Type 10 is the fixed background: the crop is one screen width wide, and the result goes
        // to key_background_image_fixing while key_background_image stays unset.
        assertEquals(display.widthPixels, crop.intent.getIntExtra("outputX", 0));
        assertEquals("file:///sdcard/ILoveFlow/b.jpg", prefs.getString("key_background_image_fixing", null));
        assertFalse(prefs.contains("key_background_image"));
    }

    @Test
    public void galleryCancelledPickFinishesWithoutSaving() throws Exception {
        // Without a gallery_type extra a pick is still requested; cancelling it must finish the
        // activity without writing anything.
        Activity gallery = Launch.start(intent("GalleryActivity"));
        IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(gallery.isFinishing());
        assertFalse(prefs.contains("key_background_image"));
    }

    @Test
    public void customTemplatesImportsPluginSettingsScaled() throws Exception {
        // Installing a package under the plugin's name makes CustomTemplates ask the plugin's
        // MainActivity for a result instead of showing the market dialog.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "teldavel.android.plugin.loveflowgallery";
        shadowOf(app.getPackageManager()).installPackage(plugin);
        Activity templates = Launch.start(intent("CustomTemplates"));
        IntentForResult request = shadowOf(templates).getNextStartedActivityForResult();
        assertEquals("teldavel.android.plugin.loveflowgallery.MainActivity",
                request.intent.getComponent().getClassName());

        int min = Math.min(display.widthPixels, display.heightPixels);
        int max = Math.max(display.widthPixels, display.heightPixels);
        // Expected scaling: sizes and x positions by the short side over 480, y positions by the
        // long side over 854, each times 0.94. On a 480x854 screen both ratios are 0.94, so a love
        // size of 10 becomes 9.4.
        float ratioWidth = min / 480F * 0.94f;
        float ratioHeight = max / 854F * 0.94f;
        // Each entry is "key,value,type"; the type picks the SharedPreferences setter.
        ArrayList<String> entries = new ArrayList<String>(Arrays.asList(
                "key_symbol_i_msg,Hi,String", "key_symbol_i_type,3,Int", "key_showclock,true,Boolean",
                "key_symbol_love_size,10,Float", "key_symbol_i_size,100000,Float",
                "key_symbol_i_posy,10,Float", "key_symbol_love_posy,10,Float",
                "key_background_wallclock_posx,100000,Float", "key_other,2.5,Float",
                "key_time,7,Long", "key_skipped,1,Double"));
        shadowOf(templates).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("prefs", entries));

        assertEquals("Hi", prefs.getString("key_symbol_i_msg", null));
        assertEquals(3, prefs.getInt("key_symbol_i_type", 0));
        assertTrue(prefs.getBoolean("key_showclock", false));
        assertEquals(10 * ratioWidth, prefs.getFloat("key_symbol_love_size", 0), 0.001);
        // Expected clamping: a size of 100000 is stored as the short side, and a clock x of 100000
        // as four fifths of it, e.g. 384 on a 480-wide screen.
        assertEquals(min, prefs.getFloat("key_symbol_i_size", 0), 0.001);
        assertEquals(10 * ratioHeight * 1.2f, prefs.getFloat("key_symbol_i_posy", 0), 0.001);
        assertEquals(10 * ratioHeight, prefs.getFloat("key_symbol_love_posy", 0), 0.001);
        assertEquals(min * 4f / 5f, prefs.getFloat("key_background_wallclock_posx", 0), 0.001);
        assertEquals(2.5f, prefs.getFloat("key_other", 0), 0.001);
        assertEquals(7L, prefs.getLong("key_time", 0));
        // An unknown key is stored unscaled, a Long keeps its type, and a Double entry is not
        // stored at all.
        assertFalse(prefs.contains("key_skipped"));
        assertTrue(templates.isFinishing());
    }

    @Test
    public void customTemplatesWithoutPluginOffersMarket() throws Exception {
        Activity templates = Launch.start(intent("CustomTemplates"));
        // Without the plugin, a dialog offers the market; positive opens a market search for the
        // plugin's package name.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(templates).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pname:teldavel.android.plugin.loveflowgallery",
                market.getData().toString());

        // A fresh instance is needed because the first has already acted; negative only finishes
        // it.
        templates = Launch.start(intent("CustomTemplates"));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(templates.isFinishing());
    }

    @Test
    public void initialPositionOkWritesDefaultsAndCancelClearsFlag() throws Exception {
        int w = display.widthPixels, h = display.heightPixels;
        Activity init = Launch.start(intent("InitStatusActivity"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Const.INIT_STATE);
        assertTrue(init.isFinishing());
        assertEquals((int) (w / 2 - (w / 3) / 2f), prefs.getFloat("key_symbol_i_posx", -1), 0);
        assertEquals(h / 2, prefs.getFloat("key_symbol_i_posy", -1), 0);
        assertEquals((int) (w / 2 + (w / 5) / 2f), prefs.getFloat("key_symbol_love_posx", -1), 0);
        assertEquals(h / 2, prefs.getFloat("key_symbol_love_posy", -1), 0);
        assertEquals(w / 2, prefs.getFloat("key_symbol_you_posx", -1), 0);
        assertEquals(h / 2 + w / 4, prefs.getFloat("key_symbol_you_posy", -1), 0);

        // The second launch's Cancel must set the static flag back to false, so Cancel writes
        // false rather than leaving the true from OK.
        Launch.start(intent("InitStatusActivity"));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Const.INIT_STATE);
    }
}
