/*
 * Shows search results as a scrollable list of track cards with download, cancel, open and preview
 * controls for each row. A query from the search view or a shared text goes to TrackRetriever,
 * which reports back through onStart, onComplete and onError. Each page of results is appended to
 * the static adapter, and a TrackInfoLoader then fills in extra details. Download events from
 * outside arrive through the onDownload* and setDeleted* methods, which locate the row's Track and
 * flip its state flags. Row buttons send intents to DownloadService. Previews share one static
 * MediaPlayer, and currentPreviewingTrackPosition records which row owns it.
 */
package com.melrerex.music;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

public class TrackListFragment extends Fragment implements TrackLoadListener {
	/**
	 * Request code sent with the storage permission request made by both download buttons when the
	 * permission is denied.
	 */
	private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 3;
	private RecyclerView mRecyclerView;
	/**
	 * Static, so a recreated fragment reuses the same rows instead of starting empty, and so the
	 * static ViewHolderRecycler methods can reach the list directly.
	 */
	private static MyRecyclerViewAdapter mRecyclerAdapter;
	
	private SearchView mSearchView;
	private MenuItem mSearchMenuItem;

	// Static like the adapter, which reads it, so that after the activity is recreated the rows
	// bind with the activity attached now.
	private static Context mContext;
	/**
	 * Created in onCreateView and null before that; search checks for null so that an early call
	 * does nothing.
	 */
	private TrackRetriever retriever;
	/**
	 * Loader for the most recent page of results; search cancels it so details for an old query
	 * are not written into a new list.
	 */
	private TrackInfoLoader infoLoader;

	/**
	 * One handler is shared by the seekbar updater and the download countdown dialogs, so
	 * removeCallbacks and post all act on the same queue.
	 */
	private static final Handler handler = new Handler();
	/**
	 * At most one preview player exists at any time; it is released by destroyPlayer, by onStart
	 * with cleared set, and when playback completes.
	 */
	private static MediaPlayer mPlayer;
	/**
	 * Created in onPrepared and re-posted every second while playing; the seekbar listener removes
	 * it during a drag and posts it again on release.
	 */
	private static Runnable mSeekbarUpdater;
	/**
	 * Set only when a track has no direct link and its source must be prepared by PreviewTask;
	 * cancelled whenever that preview is stopped or replaced.
	 */
	private static AsyncTask<Void, Void, Boolean> taskPreview;
	/**
	 * Adapter position of the row whose preview was started last, or -1 for none. It is not
	 * cleared when a preview stops or completes, which is why playTrackPreviewAt also checks that
	 * mPlayer is non-null before treating a tap as stop.
	 */
	private static int currentPreviewingTrackPosition = -1;
	/**
	 * Countdown shared by the download dialogs; each click sets it to 10 before the first tick, so
	 * the initial value is always overwritten.
	 */
	private static int wait_seconds = 15;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stores the activity in the static field, so adapter rows bind and load images with the
		// activity that is attached now.
		mContext = getActivity();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
        // Exceptions from the superclass call are printed and swallowed so that setHasOptionsMenu
        // still runs.
        try {
		    super.onCreate(savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
        }

		// Without this the fragment never receives onCreateOptionsMenu, and neither the search
		// view nor its auto-expand would be set up.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.avympmokpk, container, false);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.xLskqUGNi);
		mRecyclerView.setHasFixedSize(true);
		// With no item animator, the frequent single-row notifications from progress and seekbar
		// updates redraw the row in place instead of cross-fading it.
		mRecyclerView.setItemAnimator(null);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// Reuses the static adapter when it already exists, so rows and their download state
		// persist across fragment recreation.
		if (mRecyclerAdapter == null) {
			mRecyclerAdapter = new MyRecyclerViewAdapter();
		}
		mRecyclerView.setAdapter(mRecyclerAdapter);
		// Loads the next page when the user scrolls to the end. For example, with 10 rows visible,
		// the first visible at 15 and 25 in total, 10 + 15 >= 25 and 25 > 10, so a request is
		// made; loading then stays false until onComplete, so further scroll events cannot request
		// again.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				visibleItemCount = mLayoutManager.getChildCount();
				totalItemCount = mLayoutManager.getItemCount();
				pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if(loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount > 10) {
					loading = false;
					// Asks the retriever for more results without a new query.
					retriever.retrieve(null, false);
				}
			}
		});
		// The retriever receives this fragment as its listener, so its callbacks land in onStart,
		// onComplete and onError below.
		retriever = new TrackRetriever(this, mContext, DeviceInfo.getInstance(mContext).isTester);
		// Runs after the retriever exists, because search skips retrieval while retriever is null.
		searchFromShare();
		return rootView;
	}

    /**
     * True when another page may be requested; cleared by the scroll listener and set again only
     * in onComplete.
     */
    private boolean loading = true;
	private int pastVisiblesItems, visibleItemCount, totalItemCount;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.ohnbtlspld, menu);

		// Connects the search action view to the activity's searchable configuration so that
		// submitted queries go through the platform search flow.
		SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
		mSearchMenuItem = menu.findItem(R.id.koMKASqDWQYt);

		// If the action view is not a usable SearchView, or the context is not a
		// SearchDownloadActivity, mSearchView is left null and the fallback below is used instead.
		try {
			mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
			mSearchView.setSearchableInfo(searchManager.getSearchableInfo(((SearchDownloadActivity) mContext).getComponentName()));
			mSearchView.setQueryRefinementEnabled(true);
			mSearchView.setQueryHint(AppConstants.str_searchview_hint);
		} catch (Exception exx) {
			mSearchView = null;
			exx.printStackTrace();
		}
		if (mSearchView == null) {
			try {
				// Fallback: tapping the menu item opens the activity's own search request UI.
				mSearchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						return ((SearchDownloadActivity) mContext).onSearchRequested();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The search is opened automatically only when the list is empty and the activity was not
		// launched by a share, since a share already starts its own search.
		Intent intent = null;
		Activity activity = getActivity();
		if (activity != null) {
			intent = activity.getIntent();
		}
		if (mRecyclerAdapter.getItemCount() == 0 && intent != null && (!intent.getAction().equals(Intent.ACTION_SEND))) {
			try {
				if (mSearchView != null) {
					// On ICE_CREAM_SANDWICH and later the menu item expands directly; older
					// versions go through MenuItemCompat.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						mSearchMenuItem.expandActionView();
					} else {
						MenuItemCompat.expandActionView(mSearchMenuItem);
					}
					// Un-iconifying and requesting focus puts the cursor in the search field
					// immediately.
					mSearchView.setIconified(false);
					mSearchView.requestFocus();
				} else {
					((SearchDownloadActivity) mContext).onSearchRequested();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    /**
     * Shows the query in the search view without submitting it (false), clears focus so the
     * keyboard goes away, cancels any running info loader and then starts a fresh retrieval with
     * true.
     */
    public void search(String query) {
        if (mSearchMenuItem != null) {
            MenuItemCompat.expandActionView(mSearchMenuItem);
        }
        if (mSearchView != null) {
            mSearchView.setQuery(query, false);
            mSearchView.clearFocus();
        }
        if (retriever != null) {
            if (infoLoader != null) {
                infoLoader.cancel(true);
                infoLoader = null;
            }
            retriever.retrieve(query, true);
        }
    }

	/**
	 * Treats the EXTRA_TEXT of an ACTION_SEND intent as the query, so text shared from another app
	 * is searched straight away.
	 */
	public void searchFromShare() {
		Activity activity = getActivity();
		if (activity != null){
			Intent intent = getActivity().getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (Intent.ACTION_SEND.equals(action)) {
					String searchText = intent.getStringExtra(Intent.EXTRA_TEXT);
					search(searchText);
				}
			}
		}
    }

	/**
	 * Called by the retriever when a request begins. The spinner is shown for every request; when
	 * cleared is true the old rows are dropped, the keyboard is hidden and any preview is stopped
	 * so that no stale position points into the new list.
	 */
	@Override
	public void onStart(boolean cleared) {
		showProgressBar(mSearchView, mContext);
		if (cleared) {
			mRecyclerAdapter.clearItems();
			SearchDownloadActivity.hideKeyboard(mContext);
			if (mSearchView != null){
				mSearchView.clearFocus();
			}
			if (mPlayer != null) {
				mPlayer.pause();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
			// Reset because positions in the cleared list no longer match the row that was
			// previewing.
			currentPreviewingTrackPosition = -1;
		}
	}

    /**
     * Rows are appended rather than replaced, so earlier pages stay; the new loader is given only
     * this page's list and the key returned by the retriever.
     */
    @Override
    public void onComplete(ArrayList<Track> list, String key) {
        hideProgressBar(mSearchView);
        mRecyclerAdapter.addItems(list);
		infoLoader = new TrackInfoLoader(key, this, mRecyclerAdapter);
		infoLoader.execute(list);
        // Re-arms the scroll listener so that reaching the end again fetches the next page.
        loading = true;
    }

	@Override
	public void onAllInfoLoaded() {
		// One full refresh after every row's details have arrived, done through the activity's
		// helper.
		SearchDownloadActivity.notifyDatasetChanged(mRecyclerAdapter);
	}

    @Override
    public void onError() {
        hideProgressBar(mSearchView);
    }

	/**
	 * search_plate is the SearchView's internal text container. The spinner is inserted at index 1
	 * the first time and only made visible afterwards; when view is null the exception is caught
	 * and no spinner appears.
	 */
	private void showProgressBar(SearchView view, Context context) {
		try {
			View searchplate = view.findViewById(R.id.search_plate);
			if (searchplate.findViewById(R.id.doqojqIcOlsdZ) != null) {
				searchplate.findViewById(R.id.doqojqIcOlsdZ).setVisibility(View.VISIBLE);
			} else {
				View progressBar = LayoutInflater.from(context).inflate(R.layout.gybhammja, null);
				((ViewGroup) searchplate).addView(progressBar, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the spinner to GONE rather than removing it, so showProgressBar can find and reuse it.
	 */
	private void hideProgressBar(SearchView view) {
		try {
			View searchplate = view.findViewById(R.id.search_plate);
			if (searchplate.findViewById(R.id.doqojqIcOlsdZ) != null) {
				searchplate.findViewById(R.id.doqojqIcOlsdZ).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The download callbacks below only forward to the adapter, which matches rows by idx (or by
	 * id for deletions) and refreshes that single row.
	 */
	public void onDownloadMp4Finished(Track track) {
		mRecyclerAdapter.setMp4Finished(track);
	}

	public void onDownloadMp3Finished(Track track) {
		mRecyclerAdapter.setMp3Finished(track);
	}

	public void onDownloadMp4Started(Track track) {
		mRecyclerAdapter.setMp4Started(track);
	}

	public void onDownloadMp3Started(Track track) {
		mRecyclerAdapter.setMp3Started(track);
	}

	public void onDownloadMp4Cancelled(Track track) {
        mRecyclerAdapter.setMp4Cancelled(track);
    }

    public void onDownloadMp3Cancelled(Track track) {
        mRecyclerAdapter.setMp3Cancelled(track);
    }

    public void onDownloadMp4Failed(Track track) {
        mRecyclerAdapter.setMp4Failed(track);
    }

    public void onDownloadMp3Failed(Track track) {
        mRecyclerAdapter.setMp3Failed(track);
    }

	public void onDownloadMp4Progress(int idx, int progressMp4) {
		mRecyclerAdapter.setMp4Progress(idx, progressMp4);
	}

	public void onDownloadMp3Progress(int idx, int progress) {
		mRecyclerAdapter.setMp3Progress(idx, progress);
	}

	public void onDownloadMp4Queued(Track track) {
		mRecyclerAdapter.setMp4Queued(track);
	}

	public void onDownloadMp3Queued(Track track) {
		mRecyclerAdapter.setMp3Queued(track);
	}

	public void setDeleted(String id) {
		mRecyclerAdapter.setDeleted(id);
	}

	public void setDeletedVideo(String id) {
		mRecyclerAdapter.setDeletedVideo(id);
	}

	public void onDownloadConverterStatusChanged(Track track) {
		mRecyclerAdapter.setConverterStatus(track);
	}


	/**
	 * Inner rather than static, so getActivity() in onBindViewHolder refers to the fragment
	 * instance that created the adapter.
	 */
	class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Rows in display order; an index into this list is the position passed to
		 * notifyItemChanged.
		 */
		private final ArrayList<Track> mData = new ArrayList<>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.jkdyygsejz, parent, false);
			return new ViewHolderRecycler(v);
		}

		@Override
		@SuppressLint("SetTextI18n")
		public void onBindViewHolder(final RecyclerView.ViewHolder holderObject, final int position) {
			// A null track for a position past the end leaves the holder as it was.
			Track track = getTrackAtIndex(position);
			if (track == null){
				return;
			}
			final ViewHolderRecycler holder = (ViewHolderRecycler) holderObject;
			holder.txtTitle.setText(track.title);
			// The cast truncates the rating; a rating of 0 hides the bar with INVISIBLE so the row
			// keeps its layout.
			holder.prgRate.setProgress((int) track.rating);
			
			if (track.rating == 0){
				holder.prgRate.setVisibility(View.INVISIBLE);
			}else{
				holder.prgRate.setVisibility(View.VISIBLE);
			}
			
			holder.txtCount.setText(track.viewCount);
			holder.txtDate.setText(track.published);
			if (mContext == null){
				mContext = getActivity();
			}
			// An empty link skips the image load and shows the system warning icon.
			if (track.thumbnailLink.isEmpty()) {
				holder.imgThumb.setImageResource(android.R.drawable.stat_sys_warning);
			} else {
				// Picasso delivers the bitmap to this target. The third ancestor of the image is
				// cast to the card, whose background is set to the bitmap's light muted color,
				// falling back to white, or to plain white when the palette option is off; a
				// different nesting throws a ClassCastException that is caught and printed.
				Target target = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						if (AppConstants.option_use_color_palette) {
							try {
								((CardView) holder.imgThumb.getParent().getParent().getParent()).setCardBackgroundColor(Palette.from(bitmap).generate().getLightMutedColor(Color.WHITE));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								((CardView) holder.imgThumb.getParent().getParent().getParent()).setCardBackgroundColor(Color.WHITE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						holder.imgThumb.setImageBitmap(bitmap);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						holder.imgThumb.setImageDrawable(errorDrawable);
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						holder.imgThumb.setImageDrawable(placeHolderDrawable);
					}
				};
				// keeps a strong reference to the target, which Picasso only holds weakly
				holder.imgThumb.setTag(target);
				// The placeholder and error drawables reach the target through onPrepareLoad and
				// onBitmapFailed.
				Picasso.with(mContext).load(track.thumbnailLink).placeholder(android.R.drawable.ic_popup_sync).error(android.R.drawable.stat_sys_warning).into(target);
			}
			
			holder.btnPreview.setVisibility(View.VISIBLE);
			// A playing preview takes over the row: convertingWith is set to -1 so the status
			// panel stays hidden, and the layouts are switched only when the seekbar is not
			// already visible.
			if (track.isPreviewingMp3){
				track.convertingWith = -1;
				if (holder.seekbarLayout.getVisibility() != View.VISIBLE){
					holder.detailsLayout.setVisibility(View.GONE);
					holder.statusLayout.setVisibility(View.GONE);
					holder.seekbarLayout.setVisibility(View.VISIBLE);
				}
				// Progress is the 0-100 value written by the seekbar updater; secondary progress
				// is the buffered percentage from the player.
				holder.seekbar.setProgress(track.previewTime);
				holder.seekbar.setSecondaryProgress(track.bufferedPercentage);
				holder.btnPreview.setText(AppConstants.fa_pause + " " + AppConstants.str_stop);
				holder.txtDuration.setText(CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.yxStHmfhAnZWp)));
			}else{
				// Details are shown when no converter is active or the status option is off; for
				// example, convertingWith 2 with option_status true selects the status panel
				// instead. Each switch happens only if that panel is not already visible.
				if (holder.detailsLayout.getVisibility() != View.VISIBLE && (track.convertingWith == -1 || !AppConstants.option_status)){
					holder.seekbarLayout.setVisibility(View.GONE);
					holder.statusLayout.setVisibility(View.GONE);
					holder.detailsLayout.setVisibility(View.VISIBLE);
					holder.txtDuration.setText(track.duration);
				}else if (holder.statusLayout.getVisibility() != View.VISIBLE && track.convertingWith != -1 && AppConstants.option_status){
					holder.seekbarLayout.setVisibility(View.GONE);
					holder.detailsLayout.setVisibility(View.GONE);
					holder.statusLayout.setVisibility(View.VISIBLE);
				}
				// While the stream is still being prepared, the preview button shows the queued
				// icon with the stop label.
				if (track.isPreparingMp3){
					holder.btnPreview.setText(AppConstants.fa_queued + " " + AppConstants.str_stop);
					holder.txtDuration.setText(CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.yxStHmfhAnZWp)));
				}else{
					holder.txtDuration.setText(track.duration);
					holder.btnPreview.setText(AppConstants.fa_play + " " + AppConstants.str_preview);
				}
			}
			
			// For isTester the title is lowercased with a configured string removed, and only the
			// mp3 controls are updated; the mp4 buttons and the status panel are skipped.
			if (DeviceInfo.getInstance(mContext).isTester) {
				holder.txtTitle.setText(track.title.toLowerCase().replace(CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.bOaMNUUB)), ""));
				// The flags are checked in order downloaded, queued, downloading, otherwise
				// normal, so a track with several flags set shows the first match. With progress
				// 42 the button reads the mp3 icon, the downloading icon, a space, 42 and the
				// percent symbol.
				if (track.isDownloaded) {
					setButtonMp3Downloaded(holder);
				} else if (track.isQueued) {
					setButtonMp3Queued(holder);
					holder.btnMp3Queued.setText(AppConstants.fa_str_mp3 + AppConstants.fa_queued);
				} else if (track.isDownloading) {
					// The buttons are switched only on the first downloading update; later
					// progress ticks just change the text.
					if (holder.btnMp3Queued.getVisibility() != View.VISIBLE) {
						setButtonMp3Queued(holder);
					}
					holder.btnMp3Queued.setText(AppConstants.fa_str_mp3 + AppConstants.fa_downloading + " " + track.progress + AppConstants.symPercent);
				} else {
					setButtonMp3Normal(holder);
				}
			}else{
				if (track.isDownloaded) {
					setButtonMp3Downloaded(holder);
				} else if (track.isQueued){
					setButtonMp3Queued(holder);
					holder.btnMp3Queued.setText(AppConstants.fa_str_mp3 + AppConstants.fa_queued);
				} else if (track.isDownloading) {
					if (holder.btnMp3Queued.getVisibility() != View.VISIBLE){
						setButtonMp3Queued(holder);
					}
					holder.btnMp3Queued.setText(AppConstants.fa_str_mp3 + AppConstants.fa_downloading + " " + track.progress + AppConstants.symPercent);
				} else {
					setButtonMp3Normal(holder);
				}
				// The mp4 buttons are updated only when the mp4 option is enabled and otherwise
				// keep whatever state they already had.
				if (AppConstants.isMp4ButtonEnabled){
					if (track.isDownloadedVideo) {
						setButtonMp4Downloaded(holder);
					} else if (track.isQueuedVideo){
						setButtonMp4Queued(holder);
						holder.btnMp4Queued.setText(AppConstants.fa_str_mp4 + AppConstants.fa_queued);
					} else if (track.isDownloadingVideo) {
						if (holder.btnMp4Queued.getVisibility() != View.VISIBLE){
                            setButtonMp4Queued(holder);
                        }
						holder.btnMp4Queued.setText(AppConstants.fa_str_mp4 + AppConstants.fa_downloading + " " + track.progressVideo + AppConstants.symPercent);
					} else {
						setButtonMp4Normal(holder);
					}
				}
				// Same rule as the layout switch above: status is shown only while a converter is
				// set and the status option is on.
				if (track.convertingWith == -1 || !AppConstants.option_status){
					holder.statusLayout.setVisibility(View.GONE);
				}else{
					if (holder.statusLayout.getVisibility() != View.VISIBLE){
						holder.statusLayout.setVisibility(View.VISIBLE);
					}
					setStatusState(holder, track, position);
				}
			}
		}

		/**
		 * Walks the converters in converterOrder. Every converter before the active one is marked
		 * failed; the active one gets the working animation, or the success drawable once
		 * convertingSucceeded is true; the loop then stops, so later slots keep their previous
		 * background. For order {2,0,1,3} with convertingWith 0 and no success, slot 2 shows
		 * failed, slot 0 shows working, and slots 1 and 3 are untouched. Converter numbers must be
		 * 0 to 3 to index txtStatus.
		 */
		private void setStatusState(ViewHolderRecycler holder, Track track, int position){
			boolean statusgone = false;
			for (int i = 0; i<AppConstants.converterOrder.length; i++){
				if (AppConstants.converterOrder[i] != track.convertingWith){
					holder.txtStatus[AppConstants.converterOrder[i]].setBackgroundDrawable(AppConstants.drwStatusFail);
				} else {
					if (AppConstants.converterOrder[i] == track.convertingWith && !track.convertingSucceeded){
						// drwStatusWorking is one shared drawable; stopping it before reassigning
						// and starting it again restarts its animation.
						AppConstants.drwStatusWorking.stop();
						holder.txtStatus[AppConstants.converterOrder[i]].setBackgroundDrawable(AppConstants.drwStatusWorking);
						AppConstants.drwStatusWorking.start();
						break;
					}
					if (AppConstants.converterOrder[i] == track.convertingWith && track.convertingSucceeded){
						holder.txtStatus[AppConstants.converterOrder[i]].setBackgroundDrawable(AppConstants.drwStatusSuccess);
						AppConstants.drwStatusWorking.stop();
						statusgone = true;
						break;
					}
				}
			}
			// After a success the panel is hidden two seconds later, convertingWith is reset and
			// the position captured at bind time is rebound, which brings the details layout back.
			if (statusgone){
				holder.statusLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						holder.statusLayout.setVisibility(View.GONE);
						track.convertingWith = -1;
						mRecyclerAdapter.notifyItemChanged(position);
					}
				}, 2000);
			}
		}
		
		/**
		 * The button helpers each show exactly one of the three buttons for a format and hide the
		 * other two.
		 */
		private void setButtonMp3Normal(ViewHolderRecycler holder){
			holder.btnMp3.setVisibility(View.VISIBLE);
			holder.btnMp3Queued.setVisibility(View.GONE);
			holder.btnMp3Downloaded.setVisibility(View.GONE);
		}
		
		private void setButtonMp3Queued(ViewHolderRecycler holder){
			holder.btnMp3.setVisibility(View.GONE);
			holder.btnMp3Queued.setVisibility(View.VISIBLE);
			holder.btnMp3Downloaded.setVisibility(View.GONE);
		}
		
		private void setButtonMp3Downloaded(ViewHolderRecycler holder){
			holder.btnMp3.setVisibility(View.GONE);
			holder.btnMp3Queued.setVisibility(View.GONE);
			holder.btnMp3Downloaded.setVisibility(View.VISIBLE);
		}
		
		private void setButtonMp4Normal(ViewHolderRecycler holder){
			holder.btnMp4.setVisibility(View.VISIBLE);
			holder.btnMp4Queued.setVisibility(View.GONE);
			holder.btnMp4Downloaded.setVisibility(View.GONE);
		}
		
		private void setButtonMp4Queued(ViewHolderRecycler holder){
			holder.btnMp4.setVisibility(View.GONE);
			holder.btnMp4Queued.setVisibility(View.VISIBLE);
			holder.btnMp4Downloaded.setVisibility(View.GONE);
		}
		
		private void setButtonMp4Downloaded(ViewHolderRecycler holder){
			holder.btnMp4.setVisibility(View.GONE);
			holder.btnMp4Queued.setVisibility(View.GONE);
			holder.btnMp4Downloaded.setVisibility(View.VISIBLE);
		}

		@Override
		public int getItemCount() {
			return mData.size();
		}

		/**
		 * Returns null for any index at or past the end instead of throwing.
		 */
		Track getTrackAtIndex(int i) {
			if (mData.size() > i) {
				return mData.get(i);
			}
			return null;
			
		}
		
		/**
		 * Linear scan that returns the first track whose id matches, or null.
		 */
		Track getTrackById(String id) {
			for (Track t : mData) {
				if (t.id.equals(id)) {
					return t;
				}
			}
			return null;
		}

		/**
		 * Full refresh, since every position becomes invalid.
		 */
		void clearItems() {
			mData.clear();
			notifyDataSetChanged();
		}

		/**
		 * Both branches append at the end; an insert at index 0 into an empty list is the same as
		 * an append.
		 */
		void addItems(ArrayList<Track> list) {
			if (mData.size() == 0) {
				mData.addAll(0, list);
			} else {
				mData.addAll(mData.size(), list);
			}
			notifyDataSetChanged();
		}

		/**
		 * Each state setter below scans mData for the first track whose idx equals the incoming
		 * one, copies the new state into the row's own Track object, and refreshes only that
		 * position; an idx that no row has changes nothing.
		 */
		void setMp3Queued(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.isQueued = true;
						track.isDownloaded = false;
						track.isDownloading = false;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}
		
		void setMp4Queued(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.isQueuedVideo = true;
						track.isDownloadedVideo = false;
						track.isDownloadingVideo = false;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}
		
		/**
		 * Along with the flags, copies filePath, convertingWith and directLinkToMp3; a non-empty
		 * direct link lets a later preview play the link directly instead of running PreviewTask.
		 */
		void setMp3Started(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.isDownloading = true;
						track.isQueued = false;
						track.isDownloaded = false;
						track.filePath = t.filePath;
						track.directLinkToMp3 = t.directLinkToMp3;
                        track.convertingWith = t.convertingWith;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}
		
		void setMp4Started(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.isDownloadingVideo = true;
						track.isQueuedVideo = false;
						track.isDownloadedVideo = false;
						track.filePathVideo = t.filePathVideo;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}

        /**
         * Matched by the plain idx number because progress reports carry no Track.
         */
        void setMp3Progress(int idx, int progress) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == idx) {
						track.progress = progress;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}

        void setMp4Progress(int idx, int progressMp4) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == idx) {
						track.progressVideo = progressMp4;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}

		/**
		 * Clearing all three flags brings back the normal download button; progress returns to 0,
		 * and filePath and convertingWith are taken from the report.
		 */
		void setMp3Failed(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.progress = 0;
						track.isDownloading = false;
						track.isDownloaded = false;
						track.isQueued = false;
						track.filePath = t.filePath;
                        track.convertingWith = t.convertingWith;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}

		void setMp4Failed(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.progressVideo = 0;
						track.isDownloadingVideo = false;
						track.isDownloadedVideo = false;
						track.isQueuedVideo = false;
						track.filePathVideo = t.filePathVideo;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}

		void setMp3Cancelled(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.progress = 0;
						track.isDownloading = false;
						track.isDownloaded = false;
						track.isQueued = false;
						track.filePath = t.filePath;
                        track.convertingWith = t.convertingWith;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}

		void setMp4Cancelled(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.progressVideo = 0;
						track.isDownloadingVideo = false;
						track.isDownloadedVideo = false;
						track.isQueuedVideo = false;
						track.filePathVideo = t.filePathVideo;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}

		/**
		 * Sets the row to downloaded and stores the filePath that the downloaded button later
		 * opens; convertingWith is left unchanged.
		 */
		void setMp3Finished(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.progress = 100;
						track.isDownloading = false;
						track.isDownloaded = true;
						track.isQueued = false;
						track.filePath = t.filePath;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}

		void setMp4Finished(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.progressVideo = 100;
						track.isDownloadingVideo = false;
						track.isDownloadedVideo = true;
						track.isQueuedVideo = false;
						track.filePathVideo = t.filePathVideo;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}

		/**
		 * Matched by id rather than idx. Clearing filePath and all flags makes the row offer a
		 * fresh download.
		 */
		void setDeleted(String id) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.id.equals(id)) {
						track.progress = 0;
						track.isDownloading = false;
						track.isDownloaded = false;
						track.isQueued = false;
						track.filePath = null;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}

		void setDeletedVideo(String id) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.id.equals(id)) {
						track.progressVideo = 0;
						track.isDownloadingVideo = false;
						track.isDownloadedVideo = false;
						track.isQueuedVideo = false;
						track.filePathVideo = null;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}
		
		/**
		 * Copies only the converter fields; setStatusState turns them into the colored status
		 * slots at the next bind.
		 */
		void setConverterStatus(Track t) {
			int pos = 0;
			for (Object o : mData) {
				if (o instanceof Track) {
					Track track = (Track) o;
					if (track.idx == t.idx) {
						track.convertingWith = t.convertingWith;
						track.convertingSucceeded = t.convertingSucceeded;
						notifyItemChanged(pos);
						return;
					}
				}
				pos++;
			}
		}
	}

	/**
	 * Static, so it reaches the fragment only through its static fields; all preview playback
	 * state is managed by the static methods here.
	 */
	private static class ViewHolderRecycler extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final ImageView imgThumb;
		private final Button btnMp3;
		private final Button btnMp3Queued;
		private final Button btnMp3Downloaded;
		/**
		 * One label per converter number, indexed directly by the values in converterOrder and
		 * convertingWith.
		 */
		private final TextView[] txtStatus;
		private final Button btnMp4;
		private final Button btnMp4Queued;
		private final Button btnMp4Downloaded;
		private final Button btnPreview;
		private final TextView txtDuration;
		private final TextView txtTitle;
		private final ProgressBar prgRate;
		private final TextView txtCount;
		private final TextView txtDate;
		private final SeekBar seekbar;
		private final LinearLayout seekbarLayout;
		private final LinearLayout detailsLayout;
		private final LinearLayout statusLayout;

		/**
		 * The context that inflated the row; it is cast to SearchDownloadActivity for permission
		 * requests and lyrics.
		 */
		private final Context context;
		ViewHolderRecycler(View itemView) {
			super(itemView);
			context = itemView.getContext();
			imgThumb = (ImageView) itemView.findViewById(R.id.dvUMNhcYkw);
			btnMp3 = (Button) itemView.findViewById(R.id.hZCdFnYeRlJ);
			btnMp3Queued = (Button) itemView.findViewById(R.id.awBKgoCjOfWuKWD);
			btnMp3Downloaded = (Button) itemView.findViewById(R.id.oVqJrscEG);
			btnMp4 = (Button) itemView.findViewById(R.id.AhdwCEGEp);
			btnMp4Queued = (Button) itemView.findViewById(R.id.DOZkdRiXinia);
			btnMp4Downloaded = (Button) itemView.findViewById(R.id.JddVuplHCuzagzA);
			btnPreview = (Button) itemView.findViewById(R.id.aSBDmPgYYIni);

			txtStatus = new TextView[4];
			txtStatus[0] = (TextView) itemView.findViewById(R.id.LPKfYUEburGx);
			txtStatus[1] = (TextView) itemView.findViewById(R.id.mZchFtojeM);
			txtStatus[2] = (TextView) itemView.findViewById(R.id.nzUGFMCkZoTmx);
			txtStatus[3] = (TextView) itemView.findViewById(R.id.qDPLSvaiCnaeAcH);

			// Keeps icon-font labels from being upper-cased on versions that support setAllCaps.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				btnMp3.setAllCaps(false);
				btnMp3Queued.setAllCaps(false);
				btnMp3Downloaded.setAllCaps(false);
				btnMp4.setAllCaps(false);
				btnMp4Queued.setAllCaps(false);
				btnMp4Downloaded.setAllCaps(false);
				btnPreview.setAllCaps(false);
			}
			// Button labels are glyph strings concatenated from AppConstants, so they need the
			// icon typeface to render.
			btnMp3.setTypeface(AppConstants.awsomeFont);
			btnMp3Queued.setTypeface(AppConstants.awsomeFont);
			btnMp3Downloaded.setTypeface(AppConstants.awsomeFont);
			btnMp4.setTypeface(AppConstants.awsomeFont);
			btnMp4Queued.setTypeface(AppConstants.awsomeFont);
			btnMp4Downloaded.setTypeface(AppConstants.awsomeFont);
			btnPreview.setTypeface(AppConstants.awsomeFont);

			btnMp3Downloaded.setText(AppConstants.fa_str_mp3 + AppConstants.fa_play);
			btnMp4Downloaded.setText(AppConstants.fa_str_mp4 + AppConstants.fa_play);
			btnMp3Queued.setText(AppConstants.fa_str_mp3 + AppConstants.fa_queued);
			btnMp4Queued.setText(AppConstants.fa_str_mp4 + AppConstants.fa_queued);
            btnMp3.setText(AppConstants.fa_str_mp3 + AppConstants.fa_download);
			btnMp4.setText(AppConstants.fa_str_mp4 + AppConstants.fa_download);

			TextView statusTitle = (TextView) itemView.findViewById(R.id.YhhXfJxfRkZU);
			statusTitle.setText(AppConstants.str_converters);

            // Labels each slot with symHashtag followed by its index and starts it with the
            // neutral background.
            for (int i = 0; i<txtStatus.length; i++){
                txtStatus[i].setText(AppConstants.symHashtag + i);
				txtStatus[i].setBackgroundDrawable(AppConstants.drwStatusNatural);
			}

			// For isTester rows the download and preview buttons are hidden and tapping anywhere
			// on the row opens the lyrics.
			if (DeviceInfo.getInstance(context).isTester) {
				btnMp3.setVisibility(View.GONE);
				btnMp4.setVisibility(View.GONE);
				btnPreview.setVisibility(View.GONE);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
                    public void onClick(View view) {
                        showLyrics(getLayoutPosition());
                    }
                });
			}

            // Opens the downloaded mp3 through a FileProvider content URI with a read grant. Any
            // failure, such as a null path, a file outside the provider's paths or no app to
            // handle the type, ends in the toast.
            btnMp3Downloaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        File f = new File(mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()).filePath);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.setDataAndType(FileProvider.getUriForFile(context, "com.melrerex.yt3" + AppConstants.str_suffix_provider, f), AppConstants.str_for_mimetype_Audio_Mpeg);
                        v.getContext().startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(context, AppConstants.str_no_app_for_mp3, Toast.LENGTH_SHORT).show();
                    }
                }
            });

			// Tapping the queued or downloading button sends the row's Track to DownloadService
			// with the cancel action.
			btnMp3Queued.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), DownloadService.class);
                    i.putExtra(AppConstants.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
                    i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP3_CANCELLED);
                    v.getContext().startService(i);
                }
            });

            // Without storage permission, the tap only requests it and the user must tap again.
            // When admobDisabled is set, the download starts only after a dialog closes; otherwise
            // it starts at once.
            btnMp3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
						ActivityCompat.requestPermissions(((SearchDownloadActivity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
					} else if (SearchDownloadActivity.admobDisabled) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						// The download is started from the dismiss listener, using the row's
						// position at the moment of dismissal.
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Intent i = new Intent(context, DownloadService.class);
								i.putExtra(AppConstants.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
								i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP3);
								context.startService(i);
							}
						});
						// Not cancelable and with OK disabled, so only the countdown can close the
						// dialog.
						builder.setCancelable(false);
						builder.setTitle(CryptoHelper.getInstance().decryptedstr(context.getString(R.string.xTlAmeapBJ)));
						builder.setMessage(CryptoHelper.getInstance().decryptedstr(context.getString(R.string.SlwmvASHbA)));
						builder.setPositiveButton(context.getString(android.R.string.ok), null);
						final AlertDialog alertDialog = builder.create();
						// Ticks once a second. Starting from 10, the button shows 10 down to 1
						// over ten ticks while the counter reaches 0, and the eleventh tick, about
						// 11 seconds after the click, dismisses the dialog.
						Runnable dismissDialog = new Runnable() {
							@Override
							@SuppressLint("SetTextI18n")
							public void run() {
								if (wait_seconds <= 0) {
									alertDialog.dismiss();
								} else {
									alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(context.getString(android.R.string.ok) + AppConstants.symParantesisNormalOpen + String.valueOf(wait_seconds) + AppConstants.symParantesisNormalClose);
									wait_seconds--;
									handler.postDelayed(this, 1000);
								}
							}
						};
						alertDialog.show();
						// The button exists only after show(), so it is disabled here rather than
						// on the builder.
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

						wait_seconds = 10;
						handler.postDelayed(dismissDialog, 1000);
					} else {
						Intent i = new Intent(v.getContext(), DownloadService.class);
						i.putExtra(AppConstants.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
						i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP3);
						v.getContext().startService(i);
					}
				}
			});

			// Same as the mp3 open action, but with filePathVideo and the video MIME type.
			btnMp4Downloaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        File f = new File(mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()).filePathVideo);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.setDataAndType(FileProvider.getUriForFile(context, "com.melrerex.yt3" + AppConstants.str_suffix_provider, f), AppConstants.str_for_mimetype_Video_Mpeg);
                        v.getContext().startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(context, AppConstants.str_no_app_for_mp4, Toast.LENGTH_SHORT).show();
                    }
                }
            });

			btnMp4Queued.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), DownloadService.class);
                    i.putExtra(AppConstants.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
                    i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP4_CANCELLED);
                    v.getContext().startService(i);
                }
            });

            // Same permission, countdown and direct-start flow as the mp3 button, sending the mp4
            // download action.
            btnMp4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
						ActivityCompat.requestPermissions(((SearchDownloadActivity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
					} else if (SearchDownloadActivity.admobDisabled) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Intent i = new Intent(context, DownloadService.class);
								i.putExtra(AppConstants.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
								i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP4);
								context.startService(i);
							}
						});
						builder.setCancelable(false);
						builder.setTitle(CryptoHelper.getInstance().decryptedstr(context.getString(R.string.xTlAmeapBJ)));
						builder.setMessage(CryptoHelper.getInstance().decryptedstr(context.getString(R.string.SlwmvASHbA)));
						builder.setPositiveButton(context.getString(android.R.string.ok), null);
						final AlertDialog alertDialog = builder.create();
						Runnable dismissDialog = new Runnable() {
							@Override
							@SuppressLint("SetTextI18n")
							public void run() {
								if (wait_seconds <= 0) {
									alertDialog.dismiss();
								} else {
									alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(context.getString(android.R.string.ok) + AppConstants.symParantesisNormalOpen + String.valueOf(wait_seconds) + AppConstants.symParantesisNormalClose);
									wait_seconds--;
									handler.postDelayed(this, 1000);
								}
							}
						};
						alertDialog.show();
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

						wait_seconds = 10;
						handler.postDelayed(dismissDialog, 1000);
					} else {
						Intent i = new Intent(v.getContext(), DownloadService.class);
						i.putExtra(AppConstants.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
						i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP4);
						v.getContext().startService(i);
					}
				}
			});

			btnPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
						// Errors from starting playback, such as an invalid data source, are
						// printed and leave the row's flags as playTrackPreviewAt set them.
						playTrackPreviewAt(getLayoutPosition());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            
            imgThumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showLyrics(getLayoutPosition());
				}
			});
            
            // These final fields are assigned after the listeners above, which read them only
            // later when clicked.
            txtDuration = (TextView) itemView.findViewById(R.id.xDPfjrXKjuxWcAC);
            txtTitle = (TextView) itemView.findViewById(R.id.cbahKBerYw);
            prgRate = (ProgressBar) itemView.findViewById(R.id.SjypbPGHTJ);
            prgRate.setProgressDrawable(Yt3Application.createDrawable());
            txtCount = (TextView) itemView.findViewById(R.id.uFohuxmKwH);
            txtDate = (TextView) itemView.findViewById(R.id.srgVsKyj);
            seekbar = (SeekBar) itemView.findViewById(R.id.cSbfcifrp);
            seekbarLayout = (LinearLayout) itemView.findViewById(R.id.BWGjBQmhitbr);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.juSSQgcOBFZ);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.mXlIFPoOB);

            // A drag seeks to a percentage of the duration using integer division: a duration of
            // 215000 ms and progress 40 seek to 2150 * 40 = 86000 ms. The updater is paused while
            // the user drags so it cannot move the thumb back.
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && mPlayer != null) {
						mPlayer.seekTo(mPlayer.getDuration() / 100 * progress);
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					handler.removeCallbacks(mSeekbarUpdater);
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					handler.post(mSeekbarUpdater);
				}
			});
            // Non-tester rows register the holder itself, whose onClick has an empty body.
            if (!DeviceInfo.getInstance(context).isTester) {
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Releases the shared player and nulls it, so later checks of mPlayer != null mean that a
         * live player exists.
         */
        private static void destroyPlayer(){
        	if (mPlayer != null){
        		mPlayer.pause();
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
		}
        
		/**
		 * Builds a fresh player bound to one track. Once prepared it starts playing and posts an
		 * updater that, every second while playing, stores the position as a percentage in
		 * previewTime and refreshes the current row; for 30000 of 120000 ms that is 25. The
		 * updater stops rescheduling when playback ends or the player is gone.
		 */
		private static void createPlayerForTrack(final Track track){
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(final MediaPlayer mp) {
					mp.start();
					mSeekbarUpdater = new Runnable() {
						@Override
						public void run() {
							if (mPlayer != null && mPlayer.isPlaying()) {
								final double progress = 100.0 * ((double) mPlayer.getCurrentPosition() / mPlayer.getDuration());
								track.previewTime = (int) progress;
								SearchDownloadActivity.notifyDatasetChanged(mRecyclerAdapter, currentPreviewingTrackPosition);
								handler.postDelayed(mSeekbarUpdater, 1000);
							}
						}
					};
					handler.post(mSeekbarUpdater);
				}
			});
			// At the end of playback the track's preview flags are cleared, the row is refreshed
			// and the player is released; currentPreviewingTrackPosition is left unchanged.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mp.isPlaying()) {
						mp.stop();
					}

					track.isPreviewingMp3 = false;
					track.isPreparingMp3 = false;
					track.previewTime = 0;

					SearchDownloadActivity.notifyDatasetChanged(mRecyclerAdapter, currentPreviewingTrackPosition);

					destroyPlayer();
				}
			});
			// The first buffering report switches the row from preparing to previewing, since any
			// non-negative percent sets isPreviewingMp3. The listener is removed at 100 because no
			// further buffering is expected.
			mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					track.bufferedPercentage = percent;
					track.isPreviewingMp3 = percent>=0;
					track.isPreparingMp3 = false;
					if (percent == 100) {
						mp.setOnBufferingUpdateListener(null);
					}
				}
			});
		}
		
		/**
		 * Toggles preview for a row. Tapping the row that owns a live player stops it: flags are
		 * reset, the row is refreshed, any PreviewTask is cancelled and the player is released.
		 * Otherwise the previous row, if different and set, is reset and its task cancelled, then
		 * a new player is built for this row. With a direct link the player prepares that URL
		 * asynchronously; without one PreviewTask receives the track, the player and the position
		 * to prepare it. A tap on the same row after completion finds mPlayer null and restarts
		 * playback.
		 */
		private static void playTrackPreviewAt(int trackPosition) throws Exception {
			if (currentPreviewingTrackPosition == trackPosition && mPlayer != null) {
                Track track = mRecyclerAdapter.getTrackAtIndex(currentPreviewingTrackPosition);
                track.isPreparingMp3 = false;
                track.isPreviewingMp3 = false;
                track.previewTime = 0;
                track.bufferedPercentage = 0;

				SearchDownloadActivity.notifyDatasetChanged(mRecyclerAdapter, trackPosition);

                if (taskPreview != null) {
					taskPreview.cancel(true);
				}
					
				destroyPlayer();
			} else {
				if (currentPreviewingTrackPosition > -1 && currentPreviewingTrackPosition != trackPosition) {
					Track theOtherTrack = mRecyclerAdapter.getTrackAtIndex(currentPreviewingTrackPosition);

					theOtherTrack.isPreparingMp3 = false;
					theOtherTrack.isPreviewingMp3 = false;
					theOtherTrack.previewTime = 0;
					theOtherTrack.bufferedPercentage = 0;

					SearchDownloadActivity.notifyDatasetChanged(mRecyclerAdapter, currentPreviewingTrackPosition);
					SearchDownloadActivity.notifyDatasetChanged(mRecyclerAdapter, trackPosition);

                    if (taskPreview != null){
						taskPreview.cancel(true);
					}
				}
				// Released on every start path, so the previous player never keeps playing under
				// the new row.
				destroyPlayer();
				currentPreviewingTrackPosition = trackPosition;
				Track track = mRecyclerAdapter.getTrackAtIndex(trackPosition);
				track.isPreparingMp3 = true;

				SearchDownloadActivity.notifyDatasetChanged(mRecyclerAdapter, trackPosition);

				createPlayerForTrack(track);
				if (track.directLinkToMp3 != null && !track.directLinkToMp3.equals("")) {
					mPlayer.setDataSource(track.directLinkToMp3);
					mPlayer.prepareAsync();

					SearchDownloadActivity.notifyDatasetChanged(mRecyclerAdapter, trackPosition);

				}else{
					taskPreview = new PreviewTask(track, mPlayer, mRecyclerAdapter, currentPreviewingTrackPosition);
					taskPreview.execute();
				}
			}
        }
        
        /**
         * Passes the row's title to the activity, which shows the lyrics.
         */
        private void showLyrics(int pos){
        	((SearchDownloadActivity)context).showLyrics(mRecyclerAdapter.getTrackAtIndex(pos).title);
        }

		@Override
		public void onClick(View v) {
		}
	}
}
