/*
 * Checks the main screen's menu, tabs, search intent, download broadcast and lyrics link, and
 * holds the track and row helpers the other test classes share. Each test starts from reset
 * statics and a created downloads table, builds SearchDownloadActivity and, where it needs
 * results, hands them straight to the search fragment's onComplete. Work that ends off the main
 * thread is awaited with TestSupport.idleUntil, and other UI changes with an idle of the main
 * looper.
 */
package com.melrerex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        TestSupport.createDownloadsTable(app);
    }

    private SearchDownloadActivity start(Intent intent) {
        return Robolectric.buildActivity(SearchDownloadActivity.class, intent).setup().get();
    }

    /**
     * Every field but id and title is empty or zero, and both downloaded flags are false.
     */
    static Track track(String id, String title) {
        return new Track(AppConstants.strYoutube, id, "", title, "", AppConstants.str_link_to_youtue_video_watch + id, "", 0, "", "", false, false);
    }

    static RecyclerView.ViewHolder row(SearchDownloadActivity activity, int viewId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(viewId);
        // RecyclerView only creates view holders during layout, so an exact 1080 by 1920 pass is
        // forced; positions that don't fit in that area give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void menuOpensSettingsAndTabsReachBothLists() {
        SearchDownloadActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Menu.FIRST is the id of the item that opens settings.
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.download_recycler_view).isShown());
        // the downloads list's options menu hides the keyboard
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is first shown against a focused view so that its hiding can be observed.
        shadowOf(activity).setCurrentFocus(tabs);
        keyboard.showSoftInput(tabs, 0);
        activity.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Selecting the second tab hides the search fragment, and selecting the first shows it
        // again while the downloads list is hidden.
        assertFalse(activity.GetSearchFragment().isVisible());
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.GetSearchFragment().isVisible());
        assertFalse(activity.findViewById(R.id.download_recycler_view).isShown());
    }

    private int savedQueries(String query) {
        // Counts saved suggestions whose query column equals the text exactly; the cursor is
        // closed before returning.
        Cursor c = app.getContentResolver().query(Uri.parse("content://" + RecentSearchProvider.AUTHORITY + "/suggestions"),
                null, "query = ?", new String[]{query}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void searchIntentSearchesAndIsForgottenWhenHistoryIsCleared() throws Exception {
        ActivityController<SearchDownloadActivity> controller = Robolectric.buildActivity(SearchDownloadActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        SearchDownloadActivity activity = controller.get();
        // A search delivered to the running activity fills the search box and saves the query.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "some song"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("some song", ((TextView) activity.findViewById(R.id.search_src_text)).getText().toString());
        // The query is saved off the main thread, so this polls for up to 5 s until exactly one
        // row exists.
        TestSupport.idleUntil(() -> savedQueries("some song") == 1, 5000);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference clear = settings.findPreference(app.getString(R.string.jXNDlhvvEzbHH));
        // The listener is called directly, and the count is zero right after it returns, so
        // clearing is not deferred.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        assertEquals(0, savedQueries("some song"));
    }

    @Test
    public void downloadBroadcastReachesBothLists() {
        SearchDownloadActivity activity = start(new Intent(Intent.ACTION_MAIN));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Both tabs are visited before results are loaded, as in DownloadTest.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        Track t = track("v1", "First");
        ArrayList<Track> list = new ArrayList<>();
        list.add(t);
        activity.GetSearchFragment().onComplete(list, t.id);
        shadowOf(Looper.getMainLooper()).idle();

        // A queued-download broadcast sent without any running service must still update the
        // search row and add a downloads row with the queued status.
        Intent queued = new Intent(AppConstants.strDownloadServiceYt3).putExtra(AppConstants.strT, t)
                .putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP3);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(queued);
        shadowOf(Looper.getMainLooper()).idle();

        View row = row(activity, R.id.xLskqUGNi, 0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.awBKgoCjOfWuKWD).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.hZCdFnYeRlJ).getVisibility());
        RecyclerView downloads = (RecyclerView) activity.findViewById(R.id.download_recycler_view);
        assertEquals(1, downloads.getAdapter().getItemCount());
        TextView status = (TextView) row(activity, R.id.download_recycler_view, 0).itemView.findViewById(R.id.download_status);
        assertEquals(AppConstants.str_download_queued, status.getText().toString());
    }

    @Test
    public void pictureOpensLyricsForThatTitle() throws Exception {
        SearchDownloadActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ArrayList<Track> list = new ArrayList<>();
        list.add(track("v2", "A title"));
        activity.GetSearchFragment().onComplete(list, "v2");
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the row's R.id.dvUMNhcYkw view replaces the search fragment in R.id.container
        // with a LyricsFragment given the track's title.
        row(activity, R.id.xLskqUGNi, 0).itemView.findViewById(R.id.dvUMNhcYkw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.GetSearchFragment().isVisible());
        LyricsFragment lyrics = (LyricsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("A title", lyrics.getArguments().getString(AppConstants.strTitle));
        TextView title = (TextView) lyrics.getView().findViewById(R.id.bnSVoyjH);
        // the lyrics site's addresses are hidden strings, so the search ends in the failure state
        TestSupport.idleUntil(() -> app.getString(R.string.pqUReyyYKMaiSq).equals(title.getText().toString()), 5000);
    }
}
