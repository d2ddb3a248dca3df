/*
 * Hosts the search list and the downloads list in one container and switches them with hide and
 * show transactions. A receiver registered in onCreate and removed in onDestroy hands each
 * download event to the search list and, when its view exists, to the downloads list. Search
 * intents, at launch or through onNewIntent, are saved as recent queries and run on the search
 * list. setBannedState and pageRequests take the updater's reply, and the static helpers let other
 * classes refresh lists from any thread and hide the keyboard.
 */
package com.melrerex.music;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * The launcher screen: the search list and the downloads list under two tabs. The downloads list
 * is made the first time its tab is chosen. Download progress from DownloadService reaches both
 * lists through a local broadcast.
 */
public class SearchDownloadActivity extends AppCompatActivity {
    /**
     * Id of the only menu item this screen adds, matched again in onOptionsItemSelected.
     */
    private static final int MENU_SETTINGS = Menu.FIRST;
    /**
     * Bound to the main looper, so the static refresh helpers can be called from any thread; the
     * change happens on a later turn of the main loop, not during the call.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    static boolean admobDisabled = false;

    /**
     * Set in onCreate, found by tag or created, and never null after it.
     */
    private TrackListFragment searchFragment;
    /**
     * Null until the downloads tab is first chosen, unless recreation found it by tag.
     */
    private DownloadListFragment downloadFragment;

    /**
     * Every event reads the same extras; idx and progress are 0 when absent, and the action extra
     * picks the callback pair.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Track t = (Track) intent.getSerializableExtra(AppConstants.strT);
            int idx = intent.getIntExtra(AppConstants.strIdx, 0);
            int progress = intent.getIntExtra(AppConstants.strProgress, 0);
            String mb = intent.getStringExtra(AppConstants.strMb);
            // The downloads list takes part once its tab has been opened.
            DownloadListFragment d = downloadFragment != null && downloadFragment.getView() != null ? downloadFragment : null;
            // Action values with no case are ignored.
            switch (intent.getIntExtra(AppConstants.strAction, 0)) {
                case DownloadService.SERVICE_DOWNLOAD_MP3:
                    searchFragment.onDownloadMp3Queued(t);
                    if (d != null) d.onDownloadMp3Queued(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4:
                    searchFragment.onDownloadMp4Queued(t);
                    if (d != null) d.onDownloadMp4Queued(t);
                    break;
                // Only the downloads list receives the size text; the search list gets index and
                // progress alone.
                case DownloadService.SERVICE_DOWNLOAD_MP3_PROGRESS:
                    searchFragment.onDownloadMp3Progress(idx, progress);
                    if (d != null) d.onDownloadMp3Progress(idx, progress, mb);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4_PROGRESS:
                    searchFragment.onDownloadMp4Progress(idx, progress);
                    if (d != null) d.onDownloadMp4Progress(idx, progress, mb);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP3_FINISHED:
                    searchFragment.onDownloadMp3Finished(t);
                    if (d != null) d.onDownloadMp3Finished(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4_FINISHED:
                    searchFragment.onDownloadMp4Finished(t);
                    if (d != null) d.onDownloadMp4Finished(t);
                    break;
                // Failures also show a toast with the error extra, besides updating both lists.
                case DownloadService.SERVICE_DOWNLOAD_MP3_FAILED:
                    searchFragment.onDownloadMp3Failed(t);
                    if (d != null) d.onDownloadMp3Failed(t);
                    showError(intent);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4_FAILED:
                    searchFragment.onDownloadMp4Failed(t);
                    if (d != null) d.onDownloadMp4Failed(t);
                    showError(intent);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP3_CANCELLED:
                    searchFragment.onDownloadMp3Cancelled(t);
                    if (d != null) d.onDownloadMp3Cancelled(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4_CANCELLED:
                    searchFragment.onDownloadMp4Cancelled(t);
                    if (d != null) d.onDownloadMp4Cancelled(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP3_STARTED:
                    searchFragment.onDownloadMp3Started(t);
                    if (d != null) d.onDownloadMp3Started(t);
                    break;
                case DownloadService.SERVICE_DOWNLOAD_MP4_STARTED:
                    searchFragment.onDownloadMp4Started(t);
                    if (d != null) d.onDownloadMp4Started(t);
                    break;
                // A converter status change concerns search rows only, so the downloads list isn't
                // told.
                case DownloadService.SERVICE_DOWNLOAD_STATUS_UPDATE:
                    searchFragment.onDownloadConverterStatusChanged(t);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_download);
        // After recreation both fragments come back from the fragment manager by tag, so only a
        // missing search list is added; adding again would stack a second copy.
        searchFragment = (TrackListFragment) getSupportFragmentManager().findFragmentByTag(AppConstants.str_searchs);
        downloadFragment = (DownloadListFragment) getSupportFragmentManager().findFragmentByTag(AppConstants.str_downloads);
        if (searchFragment == null) {
            searchFragment = new TrackListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment, AppConstants.str_searchs).commit();
        }
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(AppConstants.str_searchs));
        tabs.addTab(tabs.newTab().setText(AppConstants.str_downloads));
        // The listener is attached after both tabs exist, so selecting the first tab while adding
        // it doesn't call showList; the search list already shows.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are indexed in the order added: 1 is downloads, 0 is search.
                showList(tab.getPosition() == 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Only local broadcasts with this action reach the receiver; unregistering in onDestroy
        // ends the pairing.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(AppConstants.strDownloadServiceYt3));
        if (savedInstanceState == null) {
            // Runs the updater on a fresh start only, not when a rotation recreates the screen.
            new DailyUpdaterTask(this).execute();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The search list has its view by now, so a search that started this screen can run.
        if (savedInstanceState == null) {
            handleSearch(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls see this intent rather than the one that started the screen.
        setIntent(intent);
        handleSearch(intent);
        // A share carries no ACTION_SEARCH, so handleSearch skips it and the search list builds
        // its query from the share itself.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            searchFragment.searchFromShare();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no event reaches fragments of a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title is a string resource passed through CryptoHelper.decryptedstr;
        // CATEGORY_SECONDARY orders it after primary items.
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.CATEGORY_SECONDARY, CryptoHelper.getInstance().decryptedstr(getString(R.string.enc_menu_settings)));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleSearch(Intent intent) {
        // Other actions do nothing; the query is stored under the same authority and mode as
        // RecentSearchProvider before the search starts.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            new SearchRecentSuggestions(this, RecentSearchProvider.AUTHORITY, RecentSearchProvider.MODE).saveRecentQuery(query, null);
            searchFragment.search(query);
        }
    }

    private void showError(Intent intent) {
        // Reads as the failure text, a colon and space, then the error extra.
        Toast.makeText(this, AppConstants.str_download_failed + AppConstants.symColon + " " + intent.getStringExtra(AppConstants.strError), Toast.LENGTH_LONG).show();
    }

    private void showList(boolean downloads) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Three cases: back to search, first visit to downloads, which creates the list, or a
        // later visit, which shows the one kept.
        if (!downloads) {
            transaction.hide(downloadFragment).show(searchFragment);
        } else if (downloadFragment == null) {
            downloadFragment = new DownloadListFragment();
            // The tag lets onCreate find this list again after recreation.
            transaction.hide(searchFragment).add(R.id.container, downloadFragment, AppConstants.str_downloads);
        } else {
            transaction.hide(searchFragment).show(downloadFragment);
        }
        transaction.commit();
    }

    TrackListFragment GetSearchFragment() {
        return searchFragment;
    }

    /**
     * Shows the lyrics of a title over the search list; back returns to the list.
     */
    void showLyrics(String title) {
        LyricsFragment lyrics = new LyricsFragment();
        Bundle args = new Bundle();
        args.putString(AppConstants.strTitle, title);
        lyrics.setArguments(args);
        // The lyrics fragment has no tag; the back stack entry undoes this whole transaction,
        // removing it and showing the search list again.
        getSupportFragmentManager().beginTransaction().hide(searchFragment).add(R.id.container, lyrics).addToBackStack(null).commit();
    }

    /**
     * The updater says this app is no longer served: its message stays up until the user goes to
     * the app named in the reply, in the store or at its link.
     */
    void setBannedState(final JSONObject json) {
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(json.optString(AppConstants.strTi))
                .setMessage(json.optString(AppConstants.strTx))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With strIsMarket true the link is the store prefix plus strPn; otherwise
                        // strP is used as given.
                        String link = json.optBoolean(AppConstants.strIsMarket) ? AppConstants.str_show_on_market + json.optString(AppConstants.strPn) : json.optString(AppConstants.strP);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        // Finishing after the jump leaves no way back into this screen, since the
                        // dialog can't be dismissed.
                        finish();
                    }
                }).show();
    }

    /**
     * After a fresh updater reply the tester and MP4 flags may have changed: the result rows are
     * bound again so they show them.
     */
    void pageRequests() {
        // The search list rebinds its rows itself.
        searchFragment.onAllInfoLoaded();
    }

    static void hideKeyboard(Context context) {
        // Does nothing for a context that isn't an Activity or when no view has focus.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    static void notifyDatasetChanged(final RecyclerView.Adapter adapter) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    static void notifyDatasetChanged(final RecyclerView.Adapter adapter, final int position) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Redraws just the row at position, not the whole list.
                adapter.notifyItemChanged(position);
            }
        });
    }
}
