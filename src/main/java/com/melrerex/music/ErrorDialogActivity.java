/*
 * Shows the failure reason of a download as the only content of a padded text view, titled with
 * the download-failed text; the reason comes from this activity's intent extra.
 */
package com.melrerex.music;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Opened from a failed download's notification: shows why the download failed.
 */
public class ErrorDialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppConstants.str_download_failed);
        TextView reason = new TextView(this);
        reason.setPadding(20, 20, 20, 20);
        // The extra's key is a string resource passed through CryptoHelper.decryptedstr; if the
        // extra is absent, the view shows no text.
        reason.setText(getIntent().getStringExtra(CryptoHelper.getInstance().decryptedstr(getString(R.string.oeddqBmeuYGmFt))));
        setContentView(reason);
    }
}
