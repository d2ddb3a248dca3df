/*
 * Runs a real search and the preview button through SearchDownloadActivity and checks that both
 * return to their idle state. setUp builds the activity and drains the main looper; previewButton
 * loads the single shared track into the list and returns its preview button. The preview tests
 * follow the track's isPreparingMp3 flag and the button label, which must both return to the play
 * and preview text when a preview ends or is stopped.
 */
package com.melrerex.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Search and preview as the result list runs them. Their addresses are hidden strings here, so a
 * search ends in its error path and a preview finds no link.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private ActivityController<SearchDownloadActivity> controller;
    private SearchDownloadActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        controller = Robolectric.buildActivity(SearchDownloadActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedSearchEndsItsProgress() throws Exception {
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "a song"));
        View progress = activity.findViewById(R.id.doqojqIcOlsdZ);
        // Progress shows as soon as the intent arrives, before any looper idling.
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE, 5000);
    }

    /**
     * One object shared by the helpers and assertions, so its flag reflects what the list did with
     * it.
     */
    private final Track track = MainScreenTest.track("p1", "Preview me");

    private Button previewButton() {
        ArrayList<Track> list = new ArrayList<>();
        list.add(track);
        activity.GetSearchFragment().onComplete(list, "p1");
        shadowOf(Looper.getMainLooper()).idle();
        return (Button) MainScreenTest.row(activity, R.id.xLskqUGNi, 0).itemView.findViewById(R.id.aSBDmPgYYIni);
    }

    private String rowPreviewText() {
        return ((Button) MainScreenTest.row(activity, R.id.xLskqUGNi, 0).itemView.findViewById(R.id.aSBDmPgYYIni)).getText().toString();
    }

    @Test
    public void previewWithoutLinkLeavesPreviewState() throws Exception {
        previewButton().performClick();
        // The tap marks the track as preparing before anything is idled.
        assertEquals(true, track.isPreparingMp3);
        // Polls up to 5 s until the preview has given up and the label is back to play.
        TestSupport.idleUntil(() -> !track.isPreparingMp3 && (AppConstants.fa_play + " " + AppConstants.str_preview).equals(rowPreviewText()), 5000);
    }

    @Test
    public void previewAfterANewSearchWithFewerResults() {
        ArrayList<Track> page = new ArrayList<>();
        page.add(MainScreenTest.track("p2", "Second"));
        previewButton();
        // This second onComplete adds to the list, so position 1 holds Second after Preview me.
        activity.GetSearchFragment().onComplete(page, "p2");
        shadowOf(Looper.getMainLooper()).idle();
        // the second result's preview, then a new search that finds one result
        MainScreenTest.row(activity, R.id.xLskqUGNi, 1).itemView.findViewById(R.id.aSBDmPgYYIni).performClick();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "another song"));
        ArrayList<Track> found = new ArrayList<>();
        found.add(MainScreenTest.track("n1", "New"));
        activity.GetSearchFragment().onComplete(found, "n1");
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier preview was at position 1, which the one-result list no longer has; the tap
        // on position 0 must still start preparing the new track.
        MainScreenTest.row(activity, R.id.xLskqUGNi, 0).itemView.findViewById(R.id.aSBDmPgYYIni).performClick();
        assertEquals(true, found.get(0).isPreparingMp3);
    }

    @Test
    public void secondTapStopsPreview() {
        Button preview = previewButton();
        preview.performClick();
        // The row is looked up again and tapped before idling, so this second tap stops a preview
        // that is still preparing.
        MainScreenTest.row(activity, R.id.xLskqUGNi, 0).itemView.findViewById(R.id.aSBDmPgYYIni).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, track.isPreparingMp3);
        assertEquals(AppConstants.fa_play + " " + AppConstants.str_preview, rowPreviewText());
    }
}
