/*
 * Drives real DownloadService requests from the search result rows and checks the rows, the
 * downloads list and the failure notification. setUp opens the activity, visits the second tab and
 * returns to the first, then loads two tracks into the search list and creates the service.
 * Robolectric only records started services, so tap hands each recorded request to onStartCommand
 * with a rising start id and then drains the main looper. The service works on its own thread,
 * which is why the tests poll with idleUntil and tearDown waits on the handler's lock.
 */
package com.melrerex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Downloads through DownloadService as the result rows start them. The converters' and sources'
 * addresses are hidden strings here, so every download ends in its failure state.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;
    private SearchDownloadActivity activity;
    private DownloadService service;
    private int startId;
    /**
     * The same object the search row at position 0 shows; queuedAndRunningDownloadsCancel changes
     * its idx before tapping.
     */
    private final Track first = MainScreenTest.track("a1", "First");

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        TestSupport.createDownloadsTable(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(SearchDownloadActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        ArrayList<Track> list = new ArrayList<>();
        list.add(first);
        list.add(MainScreenTest.track("b2", "Second"));
        activity.GetSearchFragment().onComplete(list, "a1,b2");
        shadowOf(Looper.getMainLooper()).idle();
        service = Robolectric.buildService(DownloadService.class).create().get();
    }

    /** The worker finishes a download after its cancel mark is gone; the next test must not see its notices. */
    @After
    public void tearDown() throws Exception {
        // The field is private, so reflection reads it; the empty block below returns only once
        // the lock is free.
        Field handler = DownloadService.class.getDeclaredField("mServiceHandler");
        handler.setAccessible(true);
        // handleMessage holds this lock until the download it runs has ended
        synchronized (handler.get(service)) {
        }
    }

    private View searchRow(int position) {
        return MainScreenTest.row(activity, R.id.xLskqUGNi, position).itemView;
    }

    private int downloadRows() {
        return ((RecyclerView) activity.findViewById(R.id.download_recycler_view)).getAdapter().getItemCount();
    }

    /** Taps a button and hands the service request it makes to the running service. */
    private void tap(View button) {
        button.performClick();
        Intent request = shadowOf(app).getNextStartedService();
        // startId grows by one per tap, giving requests 1, 2, 3 in order.
        service.onStartCommand(request, 0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification failure() {
        // Scans every posted notification; only one whose tap opens ErrorDialogActivity counts, so
        // other notices are skipped and null means no failure yet.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            // An intent with no component is passed over instead of throwing.
            if (opens.getComponent() != null && opens.getComponent().getClassName().equals(ErrorDialogActivity.class.getName())) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void failedMp3LeavesBothListsAndItsNotificationOpensTheReason() throws Exception {
        tap(searchRow(0).findViewById(R.id.hZCdFnYeRlJ));
        // The download runs off the main thread, so this polls for up to 10 s for the failure
        // notice.
        TestSupport.idleUntil(() -> failure() != null, 10000);
        // Lets queued main-thread work run before the rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is back to its starting buttons and the downloads list is empty.
        assertEquals(View.VISIBLE, searchRow(0).findViewById(R.id.hZCdFnYeRlJ).getVisibility());
        assertEquals(View.GONE, searchRow(0).findViewById(R.id.awBKgoCjOfWuKWD).getVisibility());
        assertEquals(0, downloadRows());

        Intent opens = shadowOf(failure().contentIntent).getSavedIntent();
        // Opening the notification's saved intent must show the reason as the dialog's only text.
        ErrorDialogActivity error = Robolectric.buildActivity(ErrorDialogActivity.class, opens).setup().get();
        assertEquals(AppConstants.str_error_msg_link_extraction_failed, viewText(error.findViewById(android.R.id.content)));
    }

    private static String viewText(View v) {
        // Depth-first: a TextView gives its own text, a ViewGroup the concatenation of its
        // children's, any other view an empty string.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                s.append(viewText(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    @Test
    public void mp4GoesOnPastTheExtractorToItsOtherSources() throws Exception {
        long start = System.currentTimeMillis();
        tap(searchRow(0).findViewById(R.id.AhdwCEGEp));
        // Right after the tap, before any work ends, the row shows R.id.DOZkdRiXinia and the
        // downloads list gains one row.
        assertEquals(View.VISIBLE, searchRow(0).findViewById(R.id.DOZkdRiXinia).getVisibility());
        assertEquals(1, downloadRows());
        TestSupport.idleUntil(() -> failure() != null, 30000);
        // the stand-in extractor finds nothing, so the service waits out its 10 s for it first
        assertTrue(System.currentTimeMillis() - start >= 10000);
        Intent opens = shadowOf(failure().contentIntent).getSavedIntent();
        // A reason other than link extraction shows the failure came from a later source.
        assertNotEquals(AppConstants.str_error_msg_link_extraction_failed, opens.getStringExtra(AppConstants.strError));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, searchRow(0).findViewById(R.id.AhdwCEGEp).getVisibility());
        assertEquals(0, downloadRows());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queuedAndRunningDownloadsCancel() throws Exception {
        // index 1 makes the MP4's message code -1, the value the service holds while it is idle
        first.idx = 1;
        // Two taps queue two downloads; the first runs while the second waits.
        tap(searchRow(0).findViewById(R.id.AhdwCEGEp));
        tap(searchRow(1).findViewById(R.id.hZCdFnYeRlJ));
        assertEquals(2, downloadRows());

        // the MP3 waits behind the MP4: its row's queued button takes it out of the queue, and a
        // second tap, which finds it neither queued nor running, leaves it free to be queued again
        View queuedMp3 = searchRow(1).findViewById(R.id.awBKgoCjOfWuKWD);
        tap(queuedMp3);
        tap(queuedMp3);
        assertEquals(View.VISIBLE, searchRow(1).findViewById(R.id.hZCdFnYeRlJ).getVisibility());
        assertEquals(1, downloadRows());
        // Tapping again queues it anew, and its queued button then removes it once more.
        tap(searchRow(1).findViewById(R.id.hZCdFnYeRlJ));
        assertEquals(2, downloadRows());
        tap(searchRow(1).findViewById(R.id.awBKgoCjOfWuKWD));
        assertEquals(1, downloadRows());

        // the running MP4 is cancelled from the downloads list
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Goes through tap so the delete request reaches the service like the others.
        tap(MainScreenTest.row(activity, R.id.download_recycler_view, 0).itemView.findViewById(R.id.download_delete));
        assertEquals(0, downloadRows());
        assertEquals(View.VISIBLE, searchRow(0).findViewById(R.id.AhdwCEGEp).getVisibility());

        // cancelledOperations is a private static list, hence get(null) below.
        Field marks = DownloadService.class.getDeclaredField("cancelledOperations");
        marks.setAccessible(true);
        // the service clears the mark once the cancelled download stops
        TestSupport.idleUntil(() -> ((List<Integer>) marks.get(null)).isEmpty(), 30000);
    }
}
