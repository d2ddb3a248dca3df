/*
 * A fragment that shows lyrics for the title passed in its arguments. It starts a LyricsFinderTask
 * with that title as soon as its view is created. While the task runs, the title view shows a
 * status string. On success the title and lyrics are shown and the screen is kept on.
 * onDestroyView clears the keep-screen-on flag again.
 */
package com.melrerex.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Fragment to display lyrics.
 */
public class LyricsFragment extends Fragment {
    @Override
    public void onDestroyView() {
        // Clears the flag that onSuccess sets, so the screen can turn off once the lyrics view is
        // gone.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.wcnykfpyijorfn, container, false);
        // The arguments must be set and must carry AppConstants.strTitle, or the title passed to
        // the task is null.
        final String strTitle = getArguments().getString(AppConstants.strTitle);

        final TextView title=(TextView) rootView.findViewById(R.id.bnSVoyjH);
        final TextView lyrics=(TextView) rootView.findViewById(R.id.qlcBQHjtGyFm);
        // The listener holds the views of this rootView, so results update this view even if it
        // has since been replaced.
        LyricsFinderTask lyricsFinderAsync=new LyricsFinderTask(new LyricsFinderTask.LyricsFinderAsyncListener() {
            @Override
            public void onStarted() {
                // Until a result arrives, the title view serves as the status line.
                title.setText(CryptoHelper.getInstance().decryptedstr(getString(R.string.djFifJBNois)));

            }

            @Override
            public void onSuccess(String result) {
                // Catches failures if the result arrives after the fragment has left its activity
                // and getActivity() returns null. A result that arrives after onDestroyView leaves
                // the flag off, since nothing would clear it again.
                try {
                    title.setText(strTitle);
                    lyrics.setText(result);
                    if (getView() != null)
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                try {
                    // On failure only the title text changes, and the lyrics view keeps whatever
                    // the layout gave it.
                    title.setText(CryptoHelper.getInstance().decryptedstr(getString(R.string.pqUReyyYKMaiSq)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        lyricsFinderAsync.execute(strTitle);
        // These padding values are raw pixels, not density-independent units.
        rootView.setPadding(10,10,10,20);
        return rootView;
    }
}
