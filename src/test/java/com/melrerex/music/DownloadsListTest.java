/*
 * Checks the downloads list against records written straight into the downloads table. setUp
 * creates an empty Song.mp3, records it together with a Gone.mp3 that is never created, then opens
 * the activity on the downloads tab, so every test starts with two rows whose files differ in
 * existing. The tests open, share and delete through the row views and the dialogs they raise, and
 * check that a recreated screen owns its own delete dialog.
 */
package com.melrerex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsListTest {
    private Application app;
    private ActivityController<SearchDownloadActivity> controller;
    private SearchDownloadActivity activity;
    /**
     * The one recorded file that exists, so deletion can be checked on disk.
     */
    private File song;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        TestSupport.createDownloadsTable(app);
        song = new File(app.getFilesDir(), "Song.mp3");
        // Creating and closing the stream leaves an empty file.
        new FileOutputStream(song).close();
        // recorded as addDownload would: its WHERE clause is built from hidden strings, so it can't run here
        record("d1", "Song", song.getAbsolutePath());
        record("d2", "Gone", new File(app.getFilesDir(), "Gone.mp3").getAbsolutePath());
        controller = Robolectric.buildActivity(SearchDownloadActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void record(String id, String title, String path) {
        ContentValues values = new ContentValues();
        values.put(AppConstants.strVideo_id, id);
        values.put(AppConstants.strTitle, title);
        values.put(AppConstants.strPath, path);
        DownloadsDatabase.getInstance(app).getWritableDatabase().insert(AppConstants.strDownloads, null, values);
    }

    private View row(int position) {
        return MainScreenTest.row(activity, R.id.download_recycler_view, position).itemView;
    }

    private int rows() {
        return ((RecyclerView) activity.findViewById(R.id.download_recycler_view)).getAdapter().getItemCount();
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.download_title)).getText().toString();
    }

    @Test
    public void recordedDownloadsAreListedAndTapOpensTheFile() {
        assertEquals(2, rows());
        // The later record is listed first, so position 1 is Song, whose file exists.
        assertEquals("Gone", title(0));
        row(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(AppConstants.str_for_mimetype_Audio_Mpeg, open.getType());
        // The file is handed out through a content: URI, not its raw path.
        assertEquals("content", open.getData().getScheme());
    }

    @Test
    public void longPressSharesAndDeleteAsksThenRemovesTheFile() {
        row(1).performLongClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking item 0 of the long-press list leads to a chooser that wraps the send intent in
        // EXTRA_INTENT.
        share.getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // a file: URI handed to another app throws on Android 7 and later
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Masking with the flag checks that read permission is granted, whatever other flags are
        // set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        row(1).findViewById(R.id.download_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete only asks: both rows stay until the positive button is pressed.
        assertEquals(2, rows());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming removes the file on disk and its row, leaving only Gone.
        assertFalse(song.exists());
        assertEquals(1, rows());
        assertEquals("Gone", title(0));
    }

    @Test
    public void afterTheScreenIsRecreatedDeleteAsksOnTheNewScreen() {
        // recreate destroys the activity and builds a new one, so the field must be read again.
        controller.recreate();
        activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        row(1).findViewById(R.id.download_delete).performClick();
        Context owner = ShadowDialog.getLatestDialog().getContext();
        // The dialog's context may be wrapped, so base contexts are unwrapped until an Activity is
        // reached.
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // The dialog must belong to the new screen, not the destroyed one.
        assertSame(activity, owner);
    }
}
