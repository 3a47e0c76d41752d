/*
 * End-to-end Robolectric tests of the ShareMyFlow screens against a design server, which runs as a
 * separate Java process for the whole class. Screens are reached as a user would reach them:
 * Settings from the launcher, its ShareMyFlow row to SMFMenu, then a menu button to the screen it
 * starts. Server answers arrive from background tasks, so checks poll through waitFor, which idles
 * the main looper between tries. The tests share SMFUtility's static user fields and the design
 * files in external storage, so a test sets SMF_USER_ID before the steps that depend on it.
 */
package teldavel.android.wallpaper.loveflow.sharemyflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import teldavel.android.wallpaper.loveflow.ImageCache;
import teldavel.android.wallpaper.loveflow.Launch;
import teldavel.android.wallpaper.loveflow.R;
import teldavel.android.wallpaper.loveflow.Settings;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SMFTest {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs stubs/DesignServer.java as a single source file with the same JVM that runs the
        // tests; stderr is merged so a startup error appears in the first line read.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DesignServer.java")
                .redirectErrorStream(true).start();
        // Blocks until the process prints one line, which must contain "listening" before any test
        // connects.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("stand-in did not start: " + line, line != null && line.contains("listening"));
    }

    @AfterClass
    public static void stopServer() {
        // Ends the server process once all tests in the class have run.
        server.destroy();
    }

    // The current design's file in this test's external storage, without its ending.
    private static String design(String suffix) {
        // E.g. suffix "_thumb" plus ".jpg" gives
        // .../ILoveFlow/saved_smf_pref_data_current_design_thumb.jpg, the path the menu passes as
        // pathThumb.
        return Environment.getExternalStorageDirectory() + "/ILoveFlow/saved_smf_pref_data_current_design" + suffix;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Tries up to 300 times, 20 ms apart (about six seconds plus idling), running main-looper
        // work each time so that posted results land; then asserts one last time.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    private static SMFMenu openMenu() throws Exception {
        // Goes through Settings' ShareMyFlow row so that the menu starts from the same intent the
        // app uses.
        Settings settings = Launch.start(Launch.launcherIntent());
        Launch.tapRow(settings.getListView(), settings.findPreference("key_sharemyflow_start"));
        return Launch.start(shadowOf(settings).getNextStartedActivity());
    }

    /** Taps a menu button and starts the screen it asks for. */
    private static <T extends Activity> T press(SMFMenu menu, int button) throws Exception {
        // Clicking stores the started intent on the shadow, and Launch.start resolves it and
        // brings that screen up.
        menu.findViewById(button).performClick();
        return Launch.start(shadowOf(menu).getNextStartedActivity());
    }

    private static int logged(String tag, String text) {
        // Counts this tag's log messages that contain the text, so a test can require an exact
        // number of requests or answers.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) count++;
        }
        return count;
    }

    @Test
    public void menuButtonsAskForTheirScreens() throws Exception {
        // User id 3 lets the profile button's intent be checked for user_id 3 below.
        SMFUtility.SMF_USER_ID = 3;
        SMFMenu menu = openMenu();
        int[] buttons = { R.id.btn_upload, R.id.btn_new_list, R.id.btn_timeline, R.id.btn_myprofile,
                R.id.btn_searchfriends, R.id.btn_popular };
        String[] screens = { "SMFUpload", "SMFList", "SMFList", "SMFUserProfile", "SMFSearchFriends", "SMFPopular" };
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            // Each intent must name the expected class and resolve against the manifest. The
            // upload intent carries the two design file paths, the new list and timeline intents
            // carry list types 1 and 2 (the loop index), and the profile intent carries the user
            // id.
            assertEquals(SMFUtility.PACKAGE_SHAREMYFLOW + "." + screens[i], intent.getComponent().getClassName());
            assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
            if (i == 0) assertEquals(design("") + ".jpg", intent.getStringExtra("pathImage"));
            if (i == 0) assertEquals(design("_thumb") + ".jpg", intent.getStringExtra("pathThumb"));
            if (i == 1 || i == 2) assertEquals(i, intent.getIntExtra("flow_list_type", -1));
            if (i == 3) assertEquals(3, intent.getIntExtra("user_id", 0));
        }
    }

    @Test
    public void menuChecksSessionAndLogsAnswer() throws Exception {
        openMenu();
        // Opening the menu checks the session; with no session the server answers NG, and SMFMenu
        // must log that answer, tab-separated, exactly once.
        waitFor(() -> logged("SMFMenu", "session : NG\tno session") == 1);
    }

    @Test
    public void uploadButtonWritesStoredSettingsAsEntries() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                "teldavel.android.wallpaper.loveflow", Context.MODE_PRIVATE);
        // Seeds four known keys of different types and one unrelated key. Upload must write each
        // known key as "key,value,Type" followed by a tab, leave out other_setting, and save the
        // same text under saved_smf_pref_data_current_design.
        prefs.edit().putInt("key_symbol_i_color1", Color.RED).putFloat("key_symbol_i_size", 12.5f)
                .putString("key_symbol_i_msg", "I").putBoolean("key_showclock", true)
                .putString("other_setting", "x").commit();
        openMenu().findViewById(R.id.btn_upload).performClick();

        String data = SMFUtility.SMF_CURRENT_PREF_DATA;
        assertTrue(data, data.contains("key_symbol_i_color1," + Color.RED + ",Int\t"));
        assertTrue(data, data.contains("key_symbol_i_size,12.5,Float\t"));
        assertTrue(data, data.contains("key_symbol_i_msg,I,String\t"));
        assertTrue(data, data.contains("key_showclock,true,Boolean\t"));
        assertFalse(data, data.contains("other_setting"));
        assertEquals(data, prefs.getString("saved_smf_pref_data_current_design", null));
    }

    @Test
    public void uploadedDesignIsListedEverywhereWithItsThumbnail() throws Exception {
        // Writes an 8x6 thumbnail and a 16x12 image as JPEG where the menu points the upload, so
        // the server receives both and the lists later serve the thumbnail.
        File thumb = new File(design("_thumb") + ".jpg");
        thumb.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", thumb);
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", new File(design("") + ".jpg"));
        SMFUtility.SMF_USER_ID = 2;
        SMFUtility.SMF_USER_NAME = "taro";
        RuntimeEnvironment.getApplication().getSharedPreferences("teldavel.android.wallpaper.loveflow",
                Context.MODE_PRIVATE).edit().putString("key_symbol_i_msg", "I").commit();

        SMFMenu menu = openMenu();
        Activity upload = press(menu, R.id.btn_upload);
        // Upload finishes only after the answer has arrived, and its toast must begin with "OK ".
        waitFor(() -> upload.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("OK "));

        String[] listed = firstDesign(press(menu, R.id.btn_new_list));
        assertEquals("taro", listed[2]);
        assertEquals(SMFUtility.SMF_CURRENT_DESIGN_NAME, listed[3]);
        // The listed design must carry the uploader's name, the current design name and a
        // thumbnail URL under that user's directory, here HTTP_USER_DIR + "2/"; a width of 8 shows
        // that the cached bitmap is the uploaded thumbnail.
        assertTrue(listed[4].startsWith(SMFUtility.HTTP_USER_DIR + "2/"));
        assertEquals(8, ImageCache.getImage(listed[4]).getWidth());
        ImageView view = new ImageView(menu);
        // setHttpImage must fill the view from the same URL.
        SMFUtility.setHttpImage(listed[4], view);
        assertNotNull(view.getDrawable());

        assertEquals(listed[0], firstDesign(press(menu, R.id.btn_popular))[0]);
        // The timeline is asked as user 1, and the test expects user 2's new design to come first
        // there too.
        SMFUtility.SMF_USER_ID = 1;
        assertEquals(listed[0], firstDesign(press(menu, R.id.btn_timeline))[0]);
        Intent userFlow = new Intent().setClassName(SMFUtility.PACKAGE_LOVEFLOW,
                SMFUtility.PACKAGE_SHAREMYFLOW + ".SMFUserProfile").putExtra("user_id", 2);
        // User 2's profile button must open the user-flow list, whose first design is again the
        // uploaded one.
        SMFUserProfile profile = Launch.start(userFlow);
        profile.findViewById(R.id.btn_user_designs).performClick();
        Intent flow = shadowOf(profile).getNextStartedActivity();
        assertEquals(SMFUtility.SMF_LOADTYPE_USER_FLOW, flow.getIntExtra("flow_list_type", -1));
        assertEquals(listed[0], firstDesign(Launch.start(flow))[0]);
    }

    /**
     * Waits for at least one row, requires the first row's thumbnail view to have a drawable, and
     * returns that row's design record.
     */
    private static String[] firstDesign(Activity list) throws Exception {
        ListView view = ((SMFList) list).getListView();
        waitFor(() -> view.getAdapter().getCount() > 0);
        View row = view.getAdapter().getView(0, null, view);
        assertNotNull(((ImageView) row.findViewById(R.id.row_thumb)).getDrawable());
        return (String[]) view.getAdapter().getItem(0);
    }

    @Test
    public void profileShowsServerAnswer() throws Exception {
        SMFUtility.SMF_USER_ID = 3;
        Activity profile = press(openMenu(), R.id.btn_myprofile);
        TextView text = (TextView) profile.findViewById(R.id.profile_text);
        // The profile shows fields 1 to 5 of the record through profile_format, one per line.
        waitFor(() -> text.getText().toString().contains("lovebird"));
        assertEquals("lovebird\nMary Lovelace\nDesigns: 0\nFollowers: 1\nFollowing: 2", text.getText().toString());

        // A refusal is the server's answer, not a failed connection.
        SMFUtility.SMF_USER_ID = -1;
        // User id -1 gets a refusal, which SMFUserProfile shows raw instead of the
        // connection-failed text.
        TextView refused = (TextView) press(openMenu(), R.id.btn_myprofile).findViewById(R.id.profile_text);
        waitFor(() -> refused.getText().toString().startsWith("NG"));
        assertEquals("NG no such user", refused.getText().toString());
    }

    @Test
    public void searchFindsByEachModeAndOpensProfile() throws Exception {
        Activity search = press(openMenu(), R.id.btn_searchfriends);
        ListView list = ((SMFSearchFriends) search).getListView();
        // An empty keyword is tried first; it must send no request.
        search.findViewById(R.id.btn_search).performClick();

        // Each case is a keyword, the radio button id as text, and the single row expected; "LOVE"
        // finding lovebird means the user-name search must ignore case.
        String[][] cases = { { "taro@mail.example", "" + R.id.search_by_email, "taro (Taro Suzuki)" },
                { "LOVE", "" + R.id.search_by_username, "lovebird (Mary Lovelace)" },
                { "yamada", "" + R.id.search_by_realname, "hanako (Hanako Yamada)" } };
        for (String[] c : cases) {
            ((TextView) search.findViewById(R.id.search_text)).setText(c[0]);
            search.findViewById(Integer.parseInt(c[1])).performClick();
            search.findViewById(R.id.btn_search).performClick();
            waitFor(() -> list.getAdapter().getCount() == 1 && c[2].equals(list.getAdapter().getItem(0)));
        }
        // The empty search before the three sent nothing.
        assertEquals(3, logged("SMFUtility", SMFUtility.SEARCH_FRIENDS));
        // Tapping hanako's row must start SMFUserProfile with user_id 1, the id from that record's
        // first field.
        Launch.tapRow(list, "hanako (Hanako Yamada)");
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(1, profile.getIntExtra("user_id", 0));
        assertTrue(Launch.start(profile) instanceof SMFUserProfile);
    }

    @Test
    public void httpImageIsNullWhenAddressAnswersNoImage() {
        // An address with no image behind it gives null from both the bitmap fetch and the byte
        // fetch, and neither throws.
        assertNull(SMFUtility.getHttpImage(SMFUtility.HTTP_USER_DIR + "99/1_thumb.jpg"));
        assertNull(SMFUtility.getByteArrayFromURL(SMFUtility.HTTP_USER_DIR + "99/1_thumb.jpg"));
    }
}
