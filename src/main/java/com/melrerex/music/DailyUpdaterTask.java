/*
 * Checks a remote endpoint at most once per calendar day per successful check, caches the response
 * in default shared preferences, and acts on it on the UI thread. doInBackground returns the
 * cached response when the last check falls on today's year and day of year. Otherwise it posts a
 * map of encrypted request fields through HttpUtils.post. onPostExecute stores the response and
 * time, decrypts it as JSON, updates the ad type and tester flags, and stores a Base64-decoded
 * package list. It then shows an ad dialog or hands ban data to SearchDownloadActivity, depending
 * on the response's t field. Only a freshly fetched result that reaches the end triggers
 * pageRequests.
 */
package com.melrerex.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class DailyUpdaterTask extends AsyncTask<Integer, Void, String> {

    /**
     * Held weakly so the running task does not keep the context alive; every use calls get()
     * again.
     */
    private final WeakReference<Context> mContext;
    /**
     * The only constructor sets this to 1, so each request sends type 1.
     */
    private final int type; // 1 - Ads Updater, 2 - Banned Checker
    private final SharedPreferences pref;
    /**
     * Cleared when the cached response is reused, so pageRequests runs only after a real fetch.
     */
    private boolean isFreshResult = true;

    DailyUpdaterTask(Context c) {
        super();
        mContext = new WeakReference<>(c);
        type = 1;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext.get());
    }


    @Override
    protected String doInBackground(final Integer... params) {
        final Calendar cNow = Calendar.getInstance();
        // A missing timestamp defaults to 0, which never falls on today, so the first run always
        // fetches.
        final Calendar cLastUpdated = Calendar.getInstance();
        final long lastCheckedAt = pref.getLong(AppConstants.strPref_last_update_check, 0);
        cLastUpdated.setTimeInMillis(lastCheckedAt);
            if (cNow.get(Calendar.YEAR) == cLastUpdated.get(Calendar.YEAR) &&
                    cNow.get(Calendar.DAY_OF_YEAR) == cLastUpdated.get(Calendar.DAY_OF_YEAR)) {
                // we already checked the update today
                isFreshResult = false;
                // Returns null when nothing was cached yet; onPostExecute then does nothing.
                return pref.getString(AppConstants.strPref_last_update_response,null);

            } else {
                Map<String, String> data;
                String t;
                String pn;
                data = new HashMap<>();
                t = String.valueOf(type);
                pn = "com.melrerex.yt3";
                String ver = String.valueOf(70);
                String lan = Locale.getDefault().getLanguage();

                // This entry's key is left unencrypted and its value comes from getSecretKey;
                // every other entry encrypts both key and value.
                data.put(AppConstants.strS + String.valueOf(2), CryptoHelper.getInstance().getSecretKey());
                data.put(CryptoHelper.getInstance().encryptedstr(AppConstants.strT), CryptoHelper.getInstance().encryptedstr(t));
                data.put(CryptoHelper.getInstance().encryptedstr(AppConstants.strPn), CryptoHelper.getInstance().encryptedstr(pn));
                data.put(CryptoHelper.getInstance().encryptedstr(AppConstants.strVer), CryptoHelper.getInstance().encryptedstr(ver));
                data.put(CryptoHelper.getInstance().encryptedstr(AppConstants.strLan), CryptoHelper.getInstance().encryptedstr(lan));
                // The response is passed on still encrypted; decryption happens in onPostExecute.
                return HttpUtils.post(AppConstants.str_link_to_updater, data);
            }
    }


    @Override
    protected void onPostExecute(String result) {
        // A null result skips caching, parsing and pageRequests, so the next run checks again.
        if (result == null) {
            return;
        }
        try {
            // caching the result right away, before parsing it
            pref.edit().putString(AppConstants.strPref_last_update_response,result).apply();
            // The timestamp is rewritten even for a cached result, which keeps it on today.
            pref.edit().putLong(AppConstants.strPref_last_update_check,System.currentTimeMillis()).apply();
            final JSONObject json;
            json = new JSONObject(CryptoHelper.getInstance().decryptedstr(result));
            // This local type comes from the response, shadows the field, and chooses the switch
            // branch below.
            final int type = json.getInt(AppConstants.strT);

            if (json.has(AppConstants.strAd)){
                int receivedAdType = json.getInt(AppConstants.strAd);
                // -1 marks the device as a tester and disables the MP4 button. Any other value
                // enables the button and is written to preferences only when it differs from the
                // current AppConstants.iAd.
                if (receivedAdType==-1){
                    DeviceInfo.getInstance(mContext.get()).isTester = true;
                    AppConstants.isMp4ButtonEnabled =false;
                } else {
                    DeviceInfo.getInstance(mContext.get()).isTester = false;
                    AppConstants.isMp4ButtonEnabled =true;
                    if (receivedAdType != AppConstants.iAd){
                        AppConstants.iAd = receivedAdType;
                        pref.edit().putInt(AppConstants.strPref_ad_type,AppConstants.iAd).apply();
                    }
                }
            }

            // the package list arrives Base64 encoded and is stored decoded
            try {
                // Wrapped in its own try so a bad package entry does not stop the switch that
                // follows.
                if (json.has(CryptoHelper.getInstance().decryptedstr(mContext.get().getString(R.string.enc_key_uninstall_packages)))) {
                    final String encodedPackages = json.getString(CryptoHelper.getInstance().decryptedstr(mContext.get().getString(R.string.enc_key_uninstall_packages)));
                    final String decodedPackages = new String(Base64.decode(encodedPackages.getBytes(AppConstants.strUTF8), Base64.NO_WRAP));
                    pref.edit().putString(CryptoHelper.getInstance().decryptedstr(mContext.get().getString(R.string.CErtRXvxqL)), decodedPackages).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any t value other than 1 or 2 does nothing here and falls through to the
            // pageRequests check.
            switch (type) {
                case 1:
                    // This is Ad Updater
                    final int adID = json.getInt(AppConstants.strI);

                    // The flag key joins the prefix with the ad id, e.g. id 5 gives prefix+"5";
                    // once the negative button sets it, that ad is never shown again.
                    if (!pref.getBoolean(AppConstants.strPref_dont_show_ad_id+adID,false)) {
                        final AlertDialog dialog = new AlertDialog.Builder(mContext.get())
                                .setTitle(json.getString(AppConstants.strTi))
                                .setMessage(json.getString(AppConstants.strTx))
                                .setCancelable(false)
                                .setPositiveButton(json.getString(CryptoHelper.getInstance().decryptedstr(mContext.get().getString(R.string.enc_key_positive_button))), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            // The link is read from the captured JSON only when
                                            // the button is tapped; a missing link is caught and
                                            // printed.
                                            final String link = json.getString(AppConstants.strP);
                                            final Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(link));
                                            mContext.get().startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNeutralButton(json.getString(CryptoHelper.getInstance().decryptedstr(mContext.get().getString(R.string.enc_key_neutral_button))), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(json.getString(CryptoHelper.getInstance().decryptedstr(mContext.get().getString(R.string.enc_key_negative_button))), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pref.edit().putBoolean(AppConstants.strPref_dont_show_ad_id+adID,true).apply();
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        dialog.show();
                    } else {
                        // Returning here also skips pageRequests, even for a fresh result.
                        return;
                    }
                    break;
                case 2:
                    // This is Banned application information
                    try {
                        final String packageName = json.getString(AppConstants.strPn);
                        // Ban data naming this app's own package is ignored, and the early return
                        // skips pageRequests.
                        if (packageName.equals(mContext.get().getPackageName())) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((SearchDownloadActivity) mContext.get()).setBannedState(json);
                    break;
            }
        } catch (Exception e) {
            // Any decryption, parsing or missing-key failure is only printed, and execution still
            // reaches the pageRequests check.
            e.printStackTrace();
        }
        if (isFreshResult && mContext.get() instanceof SearchDownloadActivity) {
            ((SearchDownloadActivity) mContext.get()).pageRequests();
        }
    }
}
