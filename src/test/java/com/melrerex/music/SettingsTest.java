/*
 * Robolectric tests that drive SettingsActivity through its preferences and dialogs and check what
 * each action leaves behind: values in the default SharedPreferences, AppConstants statics,
 * preference summaries, toasts, snackbars, dialogs or started intents. Each test builds a fresh
 * activity with start(), after setUp has cleared shared statics through TestSupport. Preferences
 * are found by key or by title, both read through str(). They are clicked by calling their
 * listener directly and then draining the main looper, so posted work finishes before the asserts.
 */
package com.melrerex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Clears the singletons and statics left by earlier tests before the activity reads them.
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Creates, starts and resumes a new SettingsActivity. Calling it again, as
     * olderAppsUninstallOneAtATime does, builds a second activity that reads the preferences
     * written since.
     */
    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Resource strings pass through CryptoHelper's decryptedstr before they serve as preference
     * keys, titles or expected text.
     */
    private String str(int id) {
        return CryptoHelper.getInstance().decryptedstr(app.getString(id));
    }

    /**
     * Depth-first search that returns the first preference whose title equals the given text,
     * descending into nested groups, or null when none matches. A preference with no title reads
     * as "null" through String.valueOf, so it never matches an ordinary title.
     */
    private static Preference byTitle(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (title.equals(String.valueOf(p.getTitle()))) {
                return p;
            }
            Preference inGroup = p instanceof PreferenceGroup ? byTitle((PreferenceGroup) p, title) : null;
            if (inGroup != null) {
                return inGroup;
            }
        }
        return null;
    }

    /**
     * Calls the click listener directly rather than going through the screen's list view, so no
     * laid-out list is needed. A preference without a listener makes this throw
     * NullPointerException. Idling the main looper afterwards runs whatever the listener posted.
     */
    private static void click(Preference p) {
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachOptionIsSavedAndApplied() {
        SettingsActivity settings = start();
        // keys and fields are parallel arrays: the checkbox under keys[i] must drive the
        // AppConstants field that fields[i] reads.
        int[] keys = {R.string.fielxZjJTHal, R.string.kxuIjXVstcNFoh, R.string.isXzUSWuLELytrs, R.string.aymepRZHcrNV, R.string.DeEploFKXDO, R.string.YbtNHgzRkbk};
        Callable<?>[] fields = {() -> AppConstants.option_suggestions, () -> AppConstants.option_hd_general, () -> AppConstants.option_hd_mobile,
                () -> AppConstants.option_add_thumbs, () -> AppConstants.option_use_color_palette, () -> AppConstants.option_status};
        for (int i = 0; i < keys.length; i++) {
            CheckBoxPreference option = (CheckBoxPreference) settings.findPreference(str(keys[i]));
            // Flips each box and then sets it back, so both values are tested and the setting ends
            // as it began.
            for (boolean value : new boolean[]{!option.isChecked(), option.isChecked()}) {
                option.setChecked(value);
                // The default is the opposite of the expected value, so a key that was never
                // written fails here instead of passing by chance.
                assertEquals(value, prefs.getBoolean(str(keys[i]), !value));
                try {
                    // No looper idle comes before this check, so the static field must follow the
                    // checkbox synchronously.
                    assertEquals(str(keys[i]), value, fields[i].call());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @Test
    public void downloadFolderKeepsOnlyAWritableChoice() throws Exception {
        SettingsActivity settings = start();
        String before = AppConstants.str_PathForDownloads;
        Preference folder = byTitle(settings.getPreferenceScreen(), str(R.string.ZdApWPzJoWceJP));
        click(folder);
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The picker must open at the current download folder, passed under the nononsense
        // START_PATH extra.
        assertEquals(before, picker.getStringExtra("nononsense.intent.START_PATH"));

        // a folder inside a plain file can't be made
        File blocker = new File(app.getFilesDir(), "a-file");
        assertTrue(blocker.createNewFile());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(blocker, "sub"))));
        shadowOf(Looper.getMainLooper()).idle();
        // A refused choice shows a dialog and leaves the static path and the summary as they were.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, AppConstants.str_PathForDownloads);
        assertEquals(before, String.valueOf(folder.getSummary()));

        File chosen = new File(app.getFilesDir(), "music");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // No looper idle comes before these checks, so a valid choice must be applied within the
        // result callback: to the static path, the stored preference and the summary.
        assertEquals(chosen.getPath(), AppConstants.str_PathForDownloads);
        assertEquals(chosen.getPath(), prefs.getString(AppConstants.strPref_downloads_folder, null));
        assertEquals(chosen.getPath(), String.valueOf(folder.getSummary()));
    }

    @Test
    public void olderAppsUninstallOneAtATime() {
        SettingsActivity settings = start();
        Preference older = byTitle(settings.getPreferenceScreen(), str(R.string.TjtoowjYBCB));
        click(older);
        TextView snack = (TextView) settings.findViewById(R.id.snackbar_text);
        // With no older apps recorded, a click only shows this snackbar text.
        assertEquals(str(R.string.qCBlMkrazWphAJq), snack.getText().toString());

        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.old";
        shadowOf(app.getPackageManager()).installPackage(old);
        // Two candidates joined by AppConstants.symComma: one is installed, the other is not.
        prefs.edit().putString(str(R.string.CErtRXvxqL), "com.example.old" + AppConstants.symComma + "com.example.gone").apply();
        settings = start();
        older = byTitle(settings.getPreferenceScreen(), str(R.string.TjtoowjYBCB));
        // The expected count is 1, not 2, because com.example.gone is not installed and is not
        // counted.
        assertEquals(str(R.string.CQZOSkpyHEGl) + 1, String.valueOf(older.getSummary()));

        click(older);
        // Each click asks the system to uninstall a single package through ACTION_DELETE, with a
        // data URI ending in the package name.
        Intent uninstall = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertTrue(uninstall.getDataString().endsWith("com.example.old"));
        // the user backs out: the app stays a candidate
        shadowOf(settings).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        assertEquals(str(R.string.CQZOSkpyHEGl) + 1, String.valueOf(older.getSummary()));

        click(older);
        uninstall = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(app.getPackageManager()).deletePackage("com.example.old");
        // The package is removed before the OK result arrives, so none is left: the summary count
        // drops to 0 and the stored list becomes the empty string, not null.
        shadowOf(settings).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertEquals(str(R.string.CQZOSkpyHEGl) + 0, String.valueOf(older.getSummary()));
        assertEquals("", prefs.getString(str(R.string.CErtRXvxqL), null));
    }

    @Test
    public void backupAsksBeforeOverwritingAndRestoreNeedsAFile() {
        SettingsActivity settings = start();
        File backup = new File(AppConstants.str_PathForYT3Config);
        Preference restore = byTitle(settings.getPreferenceScreen(), str(R.string.nHqfanOFGxjqts));
        // Restore is tried first, while no backup file exists, so it must refuse with a toast.
        click(restore);
        assertEquals(str(R.string.LYdnfGLMMeoqE), ShadowToast.getTextOfLatestToast());

        Preference create = byTitle(settings.getPreferenceScreen(), str(R.string.bmwykaKQzGW));
        click(create);
        assertTrue(backup.exists());
        assertEquals(str(R.string.phxkoaFrszmDaRg), ShadowToast.getTextOfLatestToast());
        // A second backup finds the file already there and must ask through a dialog, whose title
        // is read from its alertTitle view.
        click(create);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        TextView title = (TextView) ask.findViewById(R.id.alertTitle);
        assertEquals(str(R.string.MGUykXnZrkJYAl), title.getText().toString());
    }

    /** The dialog's converter list, laid out so that its rows can be touched. */
    private static ReorderListView converterList(Dialog dialog) {
        // The test depends on the list being the root's child at index 1.
        ReorderListView list = (ReorderListView) ((ViewGroup) dialog.findViewById(R.id.converter_order_root)).getChildAt(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at 800 by 800 pixels makes the list create its row views, so
        // getChildAt and row heights have values.
        list.layout(0, 0, 800, 800);
        return list;
    }

    private static void touch(View v, int action, float y) {
        // A one-pointer event at x = 10 and the given y, with both times taken now. It is recycled
        // after dispatch because MotionEvent.obtain draws from a pool.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void converterOrderIsDraggedAndKeepsZeroLast() {
        SettingsActivity settings = start();
        click(settings.findPreference(str(R.string.nPfKhXctrSkKTkZ)));
        ReorderListView list = converterList(ShadowDialog.getLatestDialog());
        // The list has one row per entry in AppConstants.converterOrder.
        assertEquals(AppConstants.converterOrder.length, list.getAdapter().getCount());
        // Rows are taken as equal in height, so y = row * (n + 0.5) falls in the middle of row n.
        int row = list.getChildAt(0).getHeight();

        // The drag starts from this order. Pressing row 0 picks up 1, and releasing in row 2 puts
        // it after 2 and 3, giving [2, 3, 1, 0], which is saved as comma-and-space text.
        AppConstants.converterOrder = new int[]{1, 2, 3, 0};
        touch(list, MotionEvent.ACTION_DOWN, row / 2f);
        touch(list, MotionEvent.ACTION_MOVE, row * 1.5f);
        touch(list, MotionEvent.ACTION_UP, row * 2.5f);
        assertEquals("2, 3, 1, 0", prefs.getString(str(R.string.WBQitLncyBXV), null));

        // the 0 entry moved to the top goes back to the end
        touch(list, MotionEvent.ACTION_DOWN, row * 3.5f);
        touch(list, MotionEvent.ACTION_UP, row / 2f);
        assertEquals("2, 3, 1, 0", prefs.getString(str(R.string.WBQitLncyBXV), null));
        assertEquals(str(R.string.enc_converter_order_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void converterTestAndUpdateCheckReportTheirResults() throws Exception {
        SettingsActivity settings = start();
        click(settings.findPreference(str(R.string.nPfKhXctrSkKTkZ)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ReorderListView list = converterList(dialog);
        // In the first row, child 0 is a group whose second view is the status text, and child 1
        // is a group whose first view is the test button.
        LinearLayout row = (LinearLayout) list.getChildAt(0);
        TextView status = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1);
        Button test = (Button) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        test.performClick();
        // Checked right after the click, before any looper idle, so the button must be disabled at
        // once.
        assertFalse(test.isEnabled());
        // no converter address is known here, so the converter gives no link
        String failed = str(R.string.dVJsXzmSULkYUrM) + str(R.string.tWowJtIZPBQBoXT);
        // Waits up to 10 seconds of real time for the button to be enabled again and the status to
        // read the two strings joined.
        TestSupport.idleUntil(() -> test.isEnabled() && failed.equals(status.getText().toString()), 10000);

        Button update = (Button) ((ViewGroup) dialog.findViewById(R.id.converter_order_root)).getChildAt(2);
        update.performClick();
        assertFalse(update.isEnabled());
        // While checking, the update button is disabled and shows the checking text. Once it is
        // enabled again, it must show the no-update text.
        assertEquals(str(R.string.enc_checking_update), update.getText().toString());
        TestSupport.idleUntil(() -> update.isEnabled(), 10000);
        assertEquals(str(R.string.enc_no_update), update.getText().toString());
    }
}
