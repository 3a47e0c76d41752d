/*
 * Test helpers that start activities the way the system would and that tap list rows. start
 * resolves the intent through the package manager, so a class missing from the manifest fails the
 * test. It then builds the resolved class with Robolectric and drives it through setup to the
 * resumed, visible state. tapRow finds a row by its adapter item or that item's string form,
 * clicks it and idles the main looper.
 */
package teldavel.android.wallpaper.loveflow;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts activities as Android does: the manifest resolves the intent to a class. */
public class Launch {

    /**
     * Intent for the app's launcher activity; setPackage keeps launcher activities of other
     * packages from matching. SettingsTest and SMFTest use it to open Settings.
     */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        assertNotNull("no intent was started", intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        assertNotNull("the manifest does not declare " + intent, info);
        // The unchecked cast takes the caller's expected type on trust; a mismatch shows up as a
        // ClassCastException at the call site.
        Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the first row of a list whose adapter item is, or whose text shows, the given item. */
    public static void tapRow(ListView list, Object item) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches the item itself, as with Preference rows, or its string form, as with colour
            // names and search-result text.
            if (item.equals(adapter.getItem(i)) || item.equals(String.valueOf(adapter.getItem(i)))) {
                View row = adapter.getView(i, null, list);
                list.performItemClick(row, i, adapter.getItemId(i));
                // Idling runs the work the click posted, such as showing a dialog, before the
                // caller looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row matched.
        throw new AssertionError("no row " + item);
    }
}
