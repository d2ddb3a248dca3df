/*
 * Tests how SearchDownloadActivity acts on a stored updater reply. startWithCachedReply saves the
 * reply with a check time of now, builds the activity and waits until a dialog appears. Each test
 * then presses a dialog button and checks the resulting preference, DeviceInfo and AppConstants
 * flags, started intent or finishing state. setUp clears statics first, so DeviceInfo and the
 * flags start fresh.
 */
package com.melrerex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The updater's reply, replayed from today's cache as the main screen starts (the updater's own
 * address is a hidden string, so only the cache can answer here).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SearchDownloadActivity startWithCachedReply(JSONObject reply) throws Exception {
        // The check time is stamped as the current moment, so the stored reply is taken as
        // current.
        prefs.edit().putLong(AppConstants.strPref_last_update_check, System.currentTimeMillis())
                .putString(AppConstants.strPref_last_update_response, reply.toString()).apply();
        SearchDownloadActivity activity = Robolectric.buildActivity(SearchDownloadActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Waits up to 5 seconds of real time. Any dialog ends the wait, so the tests assume the
        // latest dialog is the updater's.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        return activity;
    }

    private String str(int id) {
        return CryptoHelper.getInstance().decryptedstr(app.getString(id));
    }

    @Test
    public void todaysMessageMarksTesterAndCanBeHiddenForGood() throws Exception {
        // Reply fields sit under AppConstants key names and the button labels under keys read
        // through str(). The id 7 reappears in the saved preference key below.
        JSONObject reply = new JSONObject().put(AppConstants.strT, 1).put(AppConstants.strAd, -1).put(AppConstants.strI, 7)
                .put(AppConstants.strTi, "News").put(AppConstants.strTx, "Text")
                .put(str(R.string.enc_key_positive_button), "open").put(str(R.string.enc_key_neutral_button), "later")
                .put(str(R.string.enc_key_negative_button), "never");
        startWithCachedReply(reply);
        // DeviceInfo.getInstance gives the instance the activity just changed, since setUp cleared
        // any earlier one.
        assertTrue(DeviceInfo.getInstance(app).isTester);
        assertFalse(AppConstants.isMp4ButtonEnabled);
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        message.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button stores true under strPref_dont_show_ad_id followed by the message
        // id, here 7, and closes the dialog.
        assertTrue(prefs.getBoolean(AppConstants.strPref_dont_show_ad_id + 7, false));
        assertFalse(message.isShowing());
    }

    @Test
    public void bannedStateSendsTheUserToTheNamedApp() throws Exception {
        JSONObject reply = new JSONObject().put(AppConstants.strT, 2).put(AppConstants.strPn, "com.example.next")
                .put(AppConstants.strIsMarket, true).put(AppConstants.strTi, "Moved").put(AppConstants.strTx, "Get the new app");
        SearchDownloadActivity activity = startWithCachedReply(reply);
        AlertDialog banned = (AlertDialog) ShadowDialog.getLatestDialog();
        banned.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must start an ACTION_VIEW for AppConstants.str_show_on_market
        // followed by the package name, and then finish the activity.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConstants.str_show_on_market + "com.example.next", store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
