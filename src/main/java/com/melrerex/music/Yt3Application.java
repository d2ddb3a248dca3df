/*
 * Android Application subclass that, when the process starts, installs an ACRA crash reporter. It
 * then fills the static fields of AppConstants with strings that CryptoHelper produces from string
 * resources, with options from the default SharedPreferences and with shared status drawables.
 * Most other methods here read those AppConstants fields, so preloadAllVariables must have run
 * before createBackupFile, restoreFromBackupFile or stripCDATA is called. Its own assignments are
 * ordered so that separators and keys exist before any value built from them. createBackupFile and
 * restoreFromBackupFile move the DownloadsDatabase entries and the user options through one JSON
 * file at AppConstants.str_PathForYT3Config. isPathWritable probes a folder by writing and
 * deleting a small file, and getWritablePath uses it to pick a download folder on external or
 * internal storage.
 */
package com.melrerex.music;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class keeps no instance fields. Everything it produces is written into static fields of
 * AppConstants or returned to the caller.
 */
public class Yt3Application extends Application {

    /**
     * Decodes the whole Base64 text with the DEFAULT flags, then passes the full resulting byte
     * range to BitmapFactory.
     */
    private static Bitmap decodeBase64(String input) {
        // Base64.decode throws IllegalArgumentException on malformed
        // input, and decodeByteArray returns null when the bytes are not a decodable image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Builds a horizontal progress bar: a rounded gradient background with a second rounded
     * gradient layered above it through a ClipDrawable. LayerDrawable passes setLevel on the
     * returned drawable down to the ClipDrawable, whose level runs from 0 to 10000. For example,
     * level 2500 reveals the first quarter of the front layer, while the default level 0 shows
     * only the background. Each call returns new instances, so separate bars never share level
     * state.
     */
    public static Drawable createDrawable() {
        // a dummy drawable to show background for status
        GradientDrawable shapeBack = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-720128, -3670003, -720128});
        // The three packed ARGB colours above run top to bottom, and the first and last are equal,
        // so the shading mirrors around the middle. Both layers get the same 5-pixel corner radius
        // so the front outline matches the back.
        shapeBack.setCornerRadius(5.0f);
        GradientDrawable shapeFront = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-16714477, -16729846, -16714477});
        shapeFront.setCornerRadius(5.0f);
        // a foreground drawable to show progress for status
        ClipDrawable clipDrawable = new ClipDrawable(shapeFront,
                Gravity.START, ClipDrawable.HORIZONTAL);
        // Array order is drawing order: the background is drawn first and the clipped front on
        // top. Gravity.START anchors the clip to the layout-direction start edge, so the bar grows
        // from the left in left-to-right layouts and from the right in right-to-left ones.
        return new LayerDrawable(new Drawable[]{shapeBack, clipDrawable});
    }

    /**
     * Unwraps s only when it begins with symLT + symExclamation + symParantesisSquareOpen. In that
     * case the first nine and the last three characters are dropped; otherwise s is returned
     * unchanged. For a matching 20-character string the result is characters 9 through 16. The
     * symbol fields must already be set by preloadAllVariables, and a null s throws
     * NullPointerException.
     */
    public static String stripCDATA(String s) {
        if(s.startsWith(AppConstants.symLT + AppConstants.symExclamation + AppConstants.symParantesisSquareOpen)) {
            // A matching string shorter than 12 characters makes the end index fall below the
            // start index, and substring then throws StringIndexOutOfBoundsException.
            return s.substring(9, s.length()-3);
        } else {
            return s;
        }
    }

    /**
     * Writes the download list and the current option values as one JSON object to
     * str_PathForYT3Config, replacing any earlier content, and reports the outcome in a short
     * Toast. Every exception, including IO and JSON errors, is caught here, printed and shown as
     * its localized message, so callers never receive a failure. Because it shows Toasts, it needs
     * a thread with a Looper, such as the main thread.
     */
    static void createBackupFile(Context c) {
        try {
            File f = new File(AppConstants.str_PathForYT3Config);
            // A failed createNewFile is only logged. The FileOutputStream opened later decides
            // whether the write can go ahead, and if it cannot, it throws into the catch below.
            if (!f.exists()) {
                if (!f.createNewFile()) {
                    Log.e(String.valueOf(70), f.getAbsolutePath());
                }
            }
            JSONObject jsonFinal = new JSONObject();
            JSONArray jsonTracks = new JSONArray();
            JSONObject jsonPrefs = new JSONObject();
            // One JSON object is written per Track, holding its id, its title and both file paths.
            // The key names come from AppConstants and from decrypted resources and must match the
            // keys restoreFromBackupFile reads.
            ArrayList<Track> tracks = DownloadsDatabase.getInstance(c).getAllDownloadsAsTrack();
            for (Track t : tracks) {
                JSONObject jsonTrack = new JSONObject();
                jsonTrack.put(AppConstants.strId, t.id);
                jsonTrack.put(AppConstants.strTitle, t.title);
                jsonTrack.put(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.rPBgouauEqHam)), t.filePath);
                jsonTrack.put(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.MGCKiHuJuLTG)), t.filePathVideo);
                jsonTracks.put(jsonTrack);
            }
            // Option values are taken from AppConstants, not from SharedPreferences, so the backup
            // reflects whatever is loaded in memory at the time of the call.
            jsonPrefs.put(AppConstants.strPref_downloads_folder, AppConstants.str_PathForDownloads);
            jsonPrefs.put(AppConstants.strPref_hd_general, AppConstants.option_hd_general);
            jsonPrefs.put(AppConstants.strPref_hd_mobile, AppConstants.option_hd_mobile);
            jsonPrefs.put(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.aymepRZHcrNV)), AppConstants.option_add_thumbs);
            jsonPrefs.put(AppConstants.strPref_suggestions, AppConstants.option_suggestions);
            jsonPrefs.put(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.DeEploFKXDO)), AppConstants.option_use_color_palette);
            jsonPrefs.put(AppConstants.strPref_ad_type, AppConstants.iAd);
            // converterOrder is stored through Arrays.toString with its brackets. For {1, 2, 3, 0}
            // the stored text is "[1, 2, 3, 0]", which restoreFromBackupFile unwraps by dropping
            // the first and last characters.
            jsonPrefs.put(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.WBQitLncyBXV)), Arrays.toString(AppConstants.converterOrder));
            // The tracks array and the prefs object are the only two top-level entries, under keys
            // that restoreFromBackupFile looks up with the same resources.
            jsonFinal.put(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.gMQkvFgyEqK)), jsonTracks);
            jsonFinal.put(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.avEjTsFnxXmP)), jsonPrefs);
            // write the json file
            OutputStream fos = new FileOutputStream(f, false);
            // The stream is opened in overwrite mode. The finally block closes it even when write
            // or flush throws; the exception then reaches the outer catch and the success Toast is
            // skipped.
            try {
                // The bytes are encoded with the charset named by AppConstants.strUTF8. A name the
                // platform does not know throws UnsupportedEncodingException into the catch below.
                fos.write(jsonFinal.toString().getBytes(AppConstants.strUTF8));
                fos.flush();
            } finally {
                fos.close();
            }
            Toast.makeText(c, CryptoHelper.getInstance().decryptedstr(c.getString(R.string.phxkoaFrszmDaRg)), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(c, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the JSON written by createBackupFile, adds each listed track back to
     * DownloadsDatabase, loads the saved options into AppConstants and then persists them to the
     * default SharedPreferences. A missing file is only logged, with no Toast. The steps run in
     * order with no rollback. If a key is missing or malformed partway through, the exception is
     * caught and shown. Tracks already added and AppConstants fields already assigned keep their
     * new values, and SharedPreferences stays untouched.
     */
    static void restoreFromBackupFile(Context c) {
        File f = new File(AppConstants.str_PathForYT3Config);
        if (!f.exists()) {
            Log.e("1.70", f.getAbsolutePath());
        } else {
            try {
                // The file is read line by line and concatenated without line separators. JSON
                // tolerates this because line breaks between tokens are only whitespace.
                FileInputStream fis = new FileInputStream(f);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                fis.close();
                JSONObject jsonBackup = new JSONObject(sb.toString());
                JSONArray jsonTracks = jsonBackup.getJSONArray(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.gMQkvFgyEqK)));
                // Each track becomes at most one database entry. A non-empty audio path wins; a
                // non-empty video path is used only when the audio one is missing or empty; an
                // entry with neither is skipped. A track that had both paths therefore comes back
                // through addDownload only.
                for (int i = 0; i < jsonTracks.length(); i++) {
                    // The cast throws ClassCastException when an array element is not a JSON
                    // object, which ends the restore at that element.
                    JSONObject json = (JSONObject) jsonTracks.get(i);
                    if (json.has(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.rPBgouauEqHam))) && !json.getString(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.rPBgouauEqHam))).equals("")) {
                        // Both database calls take the id first, then the path, then the title.
                        DownloadsDatabase.getInstance(c).addDownload(json.getString(AppConstants.strId), json.getString(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.rPBgouauEqHam))), json.getString(AppConstants.strTitle));
                    } else if (json.has(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.MGCKiHuJuLTG))) && !json.getString(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.MGCKiHuJuLTG))).equals("")) {
                        DownloadsDatabase.getInstance(c).addDownloadVideo(json.getString(AppConstants.strId), json.getString(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.MGCKiHuJuLTG))), json.getString(AppConstants.strTitle));
                    }
                }
                // getString, getBoolean and getInt throw JSONException when a key is absent, so a
                // backup missing any one option stops the restore at that option.
                JSONObject jsonPrefs = jsonBackup.getJSONObject(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.avEjTsFnxXmP)));
                AppConstants.str_PathForDownloads = jsonPrefs.getString(AppConstants.strPref_downloads_folder);
                AppConstants.option_hd_general = jsonPrefs.getBoolean(AppConstants.strPref_hd_general);
                AppConstants.option_hd_mobile = jsonPrefs.getBoolean(AppConstants.strPref_hd_mobile);
                AppConstants.option_add_thumbs = jsonPrefs.getBoolean(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.aymepRZHcrNV)));
                AppConstants.option_suggestions = jsonPrefs.getBoolean(AppConstants.strPref_suggestions);
                AppConstants.option_use_color_palette = jsonPrefs.getBoolean(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.DeEploFKXDO)));
                AppConstants.iAd = jsonPrefs.getInt(AppConstants.strPref_ad_type);
                String order = jsonPrefs.getString(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.WBQitLncyBXV)));
                if (order != null) {
                    // Undoes the bracket form: "[1, 2, 3, 0]" becomes "1, 2, 3, 0", which is split
                    // on symComma and each piece trimmed, giving {1, 2, 3, 0}. The parse expects
                    // symComma to match the separator Arrays.toString writes. A piece that is not
                    // an integer throws NumberFormatException into the catch. A stored empty array
                    // "[]" leaves one empty piece, which throws as well.
                    order = order.substring(1, order.length()-1);
                    String[] numbers = order.split(AppConstants.symComma);
                    AppConstants.converterOrder = new int[numbers.length];
                    for (int i = 0; i<numbers.length; i++) {
                        AppConstants.converterOrder[i] = Integer.valueOf(numbers[i].trim());
                    }
                } else {
                    // The fallback order is the same default that preloadAllVariables applies when
                    // nothing is saved.
                    AppConstants.converterOrder = new int[]{1,2,3,0};
                }
                //save in shared prefs
                SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(c).edit();
                // Every restored option, including the converter order, is written back under the
                // same keys preloadAllVariables reads, so the restored values survive a restart.
                editor.putString(AppConstants.strPref_downloads_folder,AppConstants.str_PathForDownloads);
                editor.putBoolean(AppConstants.strPref_hd_general,AppConstants.option_hd_general);
                editor.putBoolean(AppConstants.strPref_hd_mobile,AppConstants.option_hd_mobile);
                editor.putBoolean(AppConstants.strPref_suggestions,AppConstants.option_suggestions);
                editor.putBoolean(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.aymepRZHcrNV)), AppConstants.option_add_thumbs);
                editor.putBoolean(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.DeEploFKXDO)), AppConstants.option_use_color_palette);
                editor.putInt(AppConstants.strPref_ad_type, AppConstants.iAd);
                // SharedPreferences keeps the order without brackets. {1, 2, 3, 0} is stored as
                // "1, 2, 3, 0", the form preloadAllVariables splits directly.
                String str = Arrays.toString(AppConstants.converterOrder);
                str = str.substring(1, str.length()-1);
                editor.putString(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.WBQitLncyBXV)), str);
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously, so the success Toast can appear before the file is saved.
                editor.apply();
                Toast.makeText(c, CryptoHelper.getInstance().decryptedstr(c.getString(R.string.VKyVqsUmxXPndU)), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(c, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when newFolder exists or can be created as a directory that reports read
     * and write access, and a probe file can actually be written into it. The probe's name comes
     * from a decrypted resource, which is the only use of context. The probe is deleted
     * afterwards; a failed delete is only logged and still counts as writable. Any exception, such
     * as a SecurityException or an IO error, yields false.
     */
    static boolean isPathWritable(Context context, String newFolder) {
        try {
            File f = new File(newFolder);
            // The result of mkdirs is not checked. The isDirectory test that follows covers both a
            // folder that already existed and one created just now.
            f.mkdirs();
            // A directory that passes these checks is still tested with a real write below. If
            // that write fails it throws, which leads to false.
            if (f.isDirectory() && f.canRead() && f.canWrite()){
                File f2 = new File(newFolder + AppConstants.strSlashMark + CryptoHelper.getInstance().decryptedstr(context.getString(R.string.eKYsTbOAsxyljsc)));
                FileOutputStream fos = new FileOutputStream(f2);
                try {
                    // One byte is written and the file is removed right after, so only the success
                    // of the write matters, not its value.
                    fos.write(40);
                    fos.flush();
                } finally {
                    fos.close();
                }
                if(!f2.delete()) {
                    Log.e(String.valueOf(70), f2.getAbsolutePath());
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the path is not a readable and writable directory, or when any step threw.
        return false;
    }

    @Override
    public void onCreate() {
        // ACRA is registered before the variables are loaded, so a crash inside
        // preloadAllVariables can still be reported. For the same reason, registerACRA loads the
        // two link fields it needs itself.
        super.onCreate();
        registerACRA();
        preloadAllVariables();
	}

    /**
     * Setup ACRA exception handler
     */
    public void registerACRA() {
        // These two link fields are set here because onCreate calls this method before
        // preloadAllVariables, which later assigns the same values again.
        AppConstants.str_link_to_google_compute_host = CryptoHelper.getInstance().decryptedstr(getString(R.string.cbBbcQtZL));
        AppConstants.str_link_to_google_compute_page_exception = CryptoHelper.getInstance().decryptedstr(getString(R.string.cwsTmxIY));
        ACRAConfiguration configuration = new ACRAConfiguration();
        // The report endpoint is the plain concatenation of host and page, with no separator added
        // here. Any separator must already be part of one of the two values.
        configuration.setFormUri(AppConstants.str_link_to_google_compute_host + AppConstants.str_link_to_google_compute_page_exception);
        // Reports are limited to these fields: package and version code, the stack trace, and
        // build and device details.
        configuration.setCustomReportContent(new ReportField[]{
                        ReportField.PACKAGE_NAME,
                        ReportField.APP_VERSION_CODE,
                        ReportField.STACK_TRACE,
                        ReportField.BRAND,
                        ReportField.BUILD,
                        ReportField.PHONE_MODEL,
                        ReportField.PRODUCT,
                        ReportField.ANDROID_VERSION
        });
        // ACRA.init installs its crash handler for this Application. It runs once per process
        // because onCreate does.
        ACRA.init(this, configuration);
    }

	/**
	 * Fills AppConstants from resources, assets and SharedPreferences. Each resource string passes
	 * through CryptoHelper.decryptedstr, and some results are also unescaped. Order matters:
	 * separators such as strSlashMark, symDot, symBackSlash, strAmpercentMark and strEquationMark,
	 * and the preference keys, are assigned before the lines that build values from them or read
	 * preferences with them. Moving a line above its inputs would leave null in them, and string
	 * concatenation would then put the text "null" into a path or link.
	 */
	public void preloadAllVariables() {
        // The preferences are fetched first but read only at the end, once the preference key
        // fields further down have been set.
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        AppConstants.symParantesisNormalOpen = CryptoHelper.getInstance().decryptedstr(getString(R.string.NofIlfIsGc));
        AppConstants.symParantesisNormalClose = CryptoHelper.getInstance().decryptedstr(getString(R.string.DcggGwXLScijBPF));
        AppConstants.symParantesisSquareOpen = CryptoHelper.getInstance().decryptedstr(getString(R.string.lMUWJXaRbdsjWn));
        AppConstants.symParantesisSquareClose = CryptoHelper.getInstance().decryptedstr(getString(R.string.uKdHKKRsIBtAb));
        AppConstants.symVerticalLine = CryptoHelper.getInstance().decryptedstr(getString(R.string.evVURlwXs));
        AppConstants.symPercent = CryptoHelper.getInstance().decryptedstr(getString(R.string.atFGfNrHyYHnoQd));
        AppConstants.symColon = CryptoHelper.getInstance().decryptedstr(getString(R.string.fbCuyOwlgJUI));
        AppConstants.symBackSlash = CryptoHelper.getInstance().decryptedstr(getString(R.string.BEnDyFYAsjxGR));
        AppConstants.symUnderLine = CryptoHelper.getInstance().decryptedstr(getString(R.string.sKYAIwsDhuHQphY));
        AppConstants.symDash = CryptoHelper.getInstance().decryptedstr(getString(R.string.IVwtgJLsgIj));
        AppConstants.symDot = CryptoHelper.getInstance().decryptedstr(getString(R.string.HnIjnKALvRJgpS));
        AppConstants.symParantesisCurlyOpen = CryptoHelper.getInstance().decryptedstr(getString(R.string.ytDTArMY));
        AppConstants.symParantesisCurlyClose = CryptoHelper.getInstance().decryptedstr(getString(R.string.CtCibjrJUM));
        AppConstants.symComma = CryptoHelper.getInstance().decryptedstr(getString(R.string.MKoCwlZEiwB));
        AppConstants.symHashtag = CryptoHelper.getInstance().decryptedstr(getString(R.string.LqPVNRckzCiLc));
        // unescapeJava turns Java escape sequences in the decrypted text, such as a backslash
        // before a character, into the characters themselves.
        AppConstants.strQuoteMark = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decryptedstr(getString(R.string.plTFWRLIpT)));
        AppConstants.strPlusMark = CryptoHelper.getInstance().decryptedstr(getString(R.string.kHUpkTPaoWKCSNw));
        AppConstants.strMinusMark = CryptoHelper.getInstance().decryptedstr(getString(R.string.gxExPWJKCsx));
        AppConstants.strDotMark = CryptoHelper.getInstance().decryptedstr(getString(R.string.ruoDplNDDDRQibR));
        AppConstants.strQuestionMark = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decryptedstr(getString(R.string.vNPafWLzlu)));
        // This value is later used as the prefix of strVideoLicenseEqualsCreativeCommon, so it
        // must be assigned before that line.
        AppConstants.strAmpercentMark = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.zdbpyxOQ)));
        AppConstants.strEquationMark = CryptoHelper.getInstance().decryptedstr(getString(R.string.tzkpxpwVDcQC));
        // strSlashMark must be set before the storage paths below and before getWritablePath and
        // isPathWritable, which join folder and file names with it.
        AppConstants.strSlashMark = CryptoHelper.getInstance().decryptedstr(getString(R.string.brwweKfE));
        // symLT and symGT are literal characters rather than resources. stripCDATA builds its
        // prefix starting with symLT.
        AppConstants.symLT = String.valueOf('<');
        AppConstants.symGT = String.valueOf('>');
        // symExclamation, together with symLT and symParantesisSquareOpen, forms the prefix that
        // stripCDATA tests for.
        AppConstants.symExclamation = CryptoHelper.getInstance().decryptedstr(getString(R.string.SgKBDNjAFyNLGK));
        AppConstants.strWhat = CryptoHelper.getInstance().decryptedstr(getString(R.string.fIcUMJuCYqaL));
        AppConstants.strAll = CryptoHelper.getInstance().decryptedstr(getString(R.string.tjQBUWwMyewgGdA));
        AppConstants.strAhref = CryptoHelper.getInstance().decryptedstr(getString(R.string.lhNBiCBD));
        AppConstants.strA = CryptoHelper.getInstance().decryptedstr(getString(R.string.DvoLXyfyvD));
        AppConstants.strKeyword = CryptoHelper.getInstance().decryptedstr(getString(R.string.UeCQpkyThXLj));
        AppConstants.strCURRENTLYRIC = CryptoHelper.getInstance().decryptedstr(getString(R.string.rIygmHKUqmhn));
        AppConstants.strDivId = CryptoHelper.getInstance().decryptedstr(getString(R.string.xrFtMAuewSwPzu));
        AppConstants.strDiv = CryptoHelper.getInstance().decryptedstr(getString(R.string.FyINdGmALOnW));
        AppConstants.strRow = CryptoHelper.getInstance().decryptedstr(getString(R.string.bpePrbutFEwC));
        AppConstants.strLyric_Space = CryptoHelper.getInstance().decryptedstr(getString(R.string.DbDsaKCUad));
        AppConstants.str_link_for_lyrics_home = CryptoHelper.getInstance().decryptedstr(getString(R.string.ueEkCHqkaGIZ));
        AppConstants.str_link_for_lyrics_search = CryptoHelper.getInstance().decryptedstr(getString(R.string.eGloLbEnrkecS));
        AppConstants.strDivClass = CryptoHelper.getInstance().decryptedstr(getString(R.string.lgdhCrVGskth));
        AppConstants.strAction = CryptoHelper.getInstance().decryptedstr(getString(R.string.YRsBvNyQNs));
        AppConstants.strProgress = CryptoHelper.getInstance().decryptedstr(getString(R.string.zbTQjQNXiqsRr));
        AppConstants.strVideo_id = CryptoHelper.getInstance().decryptedstr(getString(R.string.qKdlBPmnlzjhGq));
        AppConstants.strPath = CryptoHelper.getInstance().decryptedstr(getString(R.string.xwJVglobgL));
        // strId and strTitle also serve as JSON keys in the backup file. Changing these resources
        // changes the backup format, and older backup files would then fail to restore.
        AppConstants.strId = CryptoHelper.getInstance().decryptedstr(getString(R.string.tmzIEWAeD));
        AppConstants.strIsMarket = CryptoHelper.getInstance().decryptedstr(getString(R.string.hPAdWtoXwfYaTVC));
        AppConstants.str_show_on_market = CryptoHelper.getInstance().decryptedstr(getString(R.string.DDWDEBExKvl));
        AppConstants.strP = CryptoHelper.getInstance().decryptedstr(getString(R.string.KVDsngGa));
        AppConstants.strProgressBanned = CryptoHelper.getInstance().decryptedstr(getString(R.string.bEMtJLFWSM));
        AppConstants.strPackage = CryptoHelper.getInstance().decryptedstr(getString(R.string.EAJUqeNo));
        AppConstants.strPn = CryptoHelper.getInstance().decryptedstr(getString(R.string.idDnWyawnJnr));
        AppConstants.strTx = CryptoHelper.getInstance().decryptedstr(getString(R.string.UVERrQIuFdt));
        AppConstants.strUrl = CryptoHelper.getInstance().decryptedstr(getString(R.string.xbGjYbwfFYlTwBG));
        AppConstants.strYoutube = CryptoHelper.getInstance().decryptedstr(getString(R.string.sfhkNJeUUN));
        AppConstants.strError = CryptoHelper.getInstance().decryptedstr(getString(R.string.oeddqBmeuYGmFt));
        AppConstants.strStatus = CryptoHelper.getInstance().decryptedstr(getString(R.string.bckbrxDbATAOJo));
        AppConstants.strH2 = CryptoHelper.getInstance().decryptedstr(getString(R.string.YQcygQfJn));
        AppConstants.strR = CryptoHelper.getInstance().decryptedstr(getString(R.string.JqCjAaApHw));
        AppConstants.strTs_create = CryptoHelper.getInstance().decryptedstr(getString(R.string.ZzVSAORTMqAJB));
        AppConstants.strServing = CryptoHelper.getInstance().decryptedstr(getString(R.string.XjSHSIjJNPYNF));
        AppConstants.strRingtone = CryptoHelper.getInstance().decryptedstr(getString(R.string.zCmoYLZlG));
        AppConstants.strDownloads = CryptoHelper.getInstance().decryptedstr(getString(R.string.agagHcnK));
        AppConstants.strYt3_database = CryptoHelper.getInstance().decryptedstr(getString(R.string.RHTuTMXDEIzuzT));
        AppConstants.strTitle = CryptoHelper.getInstance().decryptedstr(getString(R.string.zNAuVFNF));
        AppConstants.strDate = CryptoHelper.getInstance().decryptedstr(getString(R.string.jnCaUxvlCmRoSh));
        AppConstants.strPath_video = CryptoHelper.getInstance().decryptedstr(getString(R.string.BCgVzhBHHOfrY));
        AppConstants.strItems = CryptoHelper.getInstance().decryptedstr(getString(R.string.pYGOGBVZYhQjruo));
        AppConstants.strSnippet = CryptoHelper.getInstance().decryptedstr(getString(R.string.uiNKaECgHASK));
        AppConstants.strPublishedAt = CryptoHelper.getInstance().decryptedstr(getString(R.string.FMvyDcKuVMZ));
        AppConstants.strVideoId = CryptoHelper.getInstance().decryptedstr(getString(R.string.TlhswkLdMlQuC));
        AppConstants.strDescription = CryptoHelper.getInstance().decryptedstr(getString(R.string.FPvHkVdQOWV));
        AppConstants.strThumbnails = CryptoHelper.getInstance().decryptedstr(getString(R.string.xSaTtGEdmEyNtid));
        AppConstants.strDefault = CryptoHelper.getInstance().decryptedstr(getString(R.string.zbxjMjlXTLKO));
        AppConstants.strHigh = CryptoHelper.getInstance().decryptedstr(getString(R.string.ZoRgSoiVJyCcN));
        AppConstants.strContentDetails = CryptoHelper.getInstance().decryptedstr(getString(R.string.xlTVwinzYkMoZ));
        AppConstants.strStatistics = CryptoHelper.getInstance().decryptedstr(getString(R.string.evblxkpsofjv));
        AppConstants.strLikeCount = CryptoHelper.getInstance().decryptedstr(getString(R.string.yzsgwOOU));
        AppConstants.strDuration = CryptoHelper.getInstance().decryptedstr(getString(R.string.JIqPwwkGvKcXD));
        AppConstants.strViewCount = CryptoHelper.getInstance().decryptedstr(getString(R.string.snOLQGqYHFeE));
        AppConstants.strDislikeCount = CryptoHelper.getInstance().decryptedstr(getString(R.string.aoFDfpUYUjA));
        AppConstants.strUser_Agent = CryptoHelper.getInstance().decryptedstr(getString(R.string.tDXeAMveYK));
        AppConstants.str_user_agent = CryptoHelper.getInstance().decryptedstr(getString(R.string.hnhGbcmgugD));
        AppConstants.str_user_agent_post = CryptoHelper.getInstance().decryptedstr(getString(R.string.kGMnXMCn));
        // unescapeXml turns XML entities such as &amp; back into plain characters before the value
        // is used.
        AppConstants.str_link_for_loading_batch_info = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.uCHUizhPMyo)));
        AppConstants.str_link_to_youtue_video_watch = CryptoHelper.getInstance().decryptedstr(getString(R.string.jFIqvvvGu));
        AppConstants.str_link_for_youtube_search = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.goqZTBuMGTeEQ)));
        AppConstants.str_link_for_youtube_popular_musics = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.kTmMpSQJDe)));
        AppConstants.str_link_for_youtube_popular_this_week = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.IzgbqwBGcXoqy)));
        AppConstants.str_link_for_youtube_popular_latest = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.JieeQXrhPSd)));
        AppConstants.str_link_for_youtube_popular_pop = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.GqVidcKymcQMrK)));
        AppConstants.str_link_for_youtube_popular_hiphop = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.uyvaEAbORoFOp)));
        // str_PathForYT3Config is the single file that createBackupFile writes and
        // restoreFromBackupFile reads, placed directly under the external storage root.
        AppConstants.str_PathForDownloadYT3 = Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstants.strSlashMark+CryptoHelper.getInstance().decryptedstr(getString(R.string.ShUgjkUCMraT));
        AppConstants.str_PathForYT3Config = Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstants.strSlashMark+CryptoHelper.getInstance().decryptedstr(getString(R.string.FMDCwjPyBxy));
        AppConstants.str_link_to_converter = CryptoHelper.getInstance().decryptedstr(getString(R.string.yTDbclWGxBG));
        // The host is assigned again from the same resource registerACRA used, so both assignments
        // hold the same text.
        AppConstants.str_link_to_google_compute_host = CryptoHelper.getInstance().decryptedstr(getString(R.string.cbBbcQtZL));
        AppConstants.str_link_to_google_compute_page_convert = CryptoHelper.getInstance().decryptedstr(getString(R.string.cgMPIRXXEnTknk));
        AppConstants.str_link_to_google_compute_page_feedback = CryptoHelper.getInstance().decryptedstr(getString(R.string.EKjhvehKrCticjF));
        AppConstants.strT = CryptoHelper.getInstance().decryptedstr(getString(R.string.kmZhJjiA));
        AppConstants.str_download_queued = CryptoHelper.getInstance().decryptedstr(getString(R.string.RmAmBgrue));
        AppConstants.str_download_failed = CryptoHelper.getInstance().decryptedstr(getString(R.string.NiapwwlCDfTXtL));
        // This first value is only a default; it is replaced further down by the saved download
        // folder when one exists. getWritablePath still runs on every start, and its probe may
        // create the candidate folder even when a saved folder is used.
        AppConstants.str_PathForDownloads = getWritablePath();
        AppConstants.strMp3 = CryptoHelper.getInstance().decryptedstr(getString(R.string.VGYUQjTtaF));
        AppConstants.strMp4 = CryptoHelper.getInstance().decryptedstr(getString(R.string.BsZRgOMdtIXqC));
        AppConstants.str_download_preparing = CryptoHelper.getInstance().decryptedstr(getString(R.string.eqkGCbrcEhqbw));
        AppConstants.str_downloading = CryptoHelper.getInstance().decryptedstr(getString(R.string.xrfAJcyy));
        AppConstants.str_downloaded = CryptoHelper.getInstance().decryptedstr(getString(R.string.YNLWPnqeIz));
        AppConstants.script_base64 = CryptoHelper.getInstance().decryptedstr(getString(R.string.VEADqsZq));
        AppConstants.strDownloadServiceYt3 = CryptoHelper.getInstance().decryptedstr(getString(R.string.nGTtuJLwH));
        AppConstants.strDownloadServiceYt3Handler = CryptoHelper.getInstance().decryptedstr(getString(R.string.xgTjrKzo));
        AppConstants.str360p = CryptoHelper.getInstance().decryptedstr(getString(R.string.kPltSUCesVz));
        AppConstants.str720p = CryptoHelper.getInstance().decryptedstr(getString(R.string.CzjexIzcSuVIbOq));
        AppConstants.str_link_to_video_link_extractor = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.cOFEVZGtXT)));
        AppConstants.strUrl64 = CryptoHelper.getInstance().decryptedstr(getString(R.string.ENUMddoz));
        AppConstants.str_error_msg_link_extraction_failed = CryptoHelper.getInstance().decryptedstr(getString(R.string.UnxEKgtuhB));
        AppConstants.str_for_mimetype_Audio_Mpeg = CryptoHelper.getInstance().decryptedstr(getString(R.string.QeyawBFivrogt));
        AppConstants.str_for_mimetype_Video_Mpeg = CryptoHelper.getInstance().decryptedstr(getString(R.string.GmecBqscvPChhc));
        AppConstants.str_for_mimetype_Image_JPEG = CryptoHelper.getInstance().decryptedstr(getString(R.string.iSEZqFLD));
        AppConstants.strIdx = CryptoHelper.getInstance().decryptedstr(getString(R.string.jWVEIlNJqXiDOM));
        AppConstants.str_searchs = CryptoHelper.getInstance().decryptedstr(getString(R.string.KBranKGts));
        AppConstants.str_downloads = CryptoHelper.getInstance().decryptedstr(getString(R.string.eHfAjczcH));
        AppConstants.str_download_mp3 = CryptoHelper.getInstance().decryptedstr(getString(R.string.FxCiPtuaiBDhChr));
        AppConstants.str_play_mp3 = CryptoHelper.getInstance().decryptedstr(getString(R.string.PLVoNMNPNSyOzo));
        AppConstants.str_error_mp3 = CryptoHelper.getInstance().decryptedstr(getString(R.string.enQkthYZmERDfd));
        AppConstants.str_fontawsome_name = CryptoHelper.getInstance().decryptedstr(getString(R.string.cLpAtPeESTsUAO));
        // The font name must be assigned first. createFromAsset loads the face from the APK assets
        // and throws at startup when the asset is missing.
        AppConstants.awsomeFont = Typeface.createFromAsset(getAssets(), AppConstants.str_fontawsome_name);
        AppConstants.fa_download = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.bTPYoZAnJ)));
        AppConstants.fa_downloading = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.oMbeCQRTpGc)));
        AppConstants.fa_queued = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.CKcWzzxKnH)));
        AppConstants.fa_play = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.yeYWObcSeEX)));
        AppConstants.fa_pause = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.FPgVXJeJJLXDfq)));
        AppConstants.fa_stop = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.olcCaMoXlCQLQ)));
        AppConstants.fa_youtube = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.ywObNTSNjkRKiY)));
        AppConstants.fa_video = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.HyTchPkr)));
        AppConstants.fa_music = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.kpMKZxxhLjk)));
        AppConstants.fa_delete = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.ngTJQEGgRvGSIt)));
        AppConstants.fa_remove = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.DkIYBWOUXi)));
        AppConstants.fa_str_delete = CryptoHelper.getInstance().decryptedstr(getString(R.string.IzkVyyCQtNli));
        // The cancel text comes from the platform's own string resource, so it follows the device
        // language without a decrypted resource.
        AppConstants.fa_str_cancel=getString(android.R.string.cancel);
        AppConstants.fa_str_mp3=CryptoHelper.getInstance().decryptedstr(getString(R.string.MYvPDIqBl));
        AppConstants.fa_str_mp4=CryptoHelper.getInstance().decryptedstr(getString(R.string.sVQMiNcBllXOOb));
        AppConstants.fa_str_queued=CryptoHelper.getInstance().decryptedstr(getString(R.string.jwcxrRBZUIm));
        AppConstants.str_stop = CryptoHelper.getInstance().decryptedstr(getString(R.string.xnIXDvmIJkXjPv));
        AppConstants.str_preview = CryptoHelper.getInstance().decryptedstr(getString(R.string.zQPAIBno));
        AppConstants.strDisable_suggestions = CryptoHelper.getInstance().decryptedstr(getString(R.string.sWcEreAlVCXyJ));
        AppConstants.str_link_for_autocomplete_search = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.xZOYxNkjNqiODP)));
        AppConstants.str_searchview_hint = CryptoHelper.getInstance().decryptedstr(getString(R.string.GTyMBSGXvaIBGe));
        AppConstants.str_link_to_yt3dl = CryptoHelper.getInstance().decryptedstr(getString(R.string.sslUMGeAejtNTW));
        AppConstants.strSuggestions = CryptoHelper.getInstance().decryptedstr(getString(R.string.WqcZtSyXzDz));
        AppConstants.str_no_app_for_mp3 = CryptoHelper.getInstance().decryptedstr(getString(R.string.uHVwbUPojNfUAb));
        AppConstants.str_no_app_for_mp4 = CryptoHelper.getInstance().decryptedstr(getString(R.string.uQwDJyJqPFKTO));
        AppConstants.str_new_folder_name = CryptoHelper.getInstance().decryptedstr(getString(R.string.xRWZZLQTeaOpxtW));
        // The preference keys from here on must be set before the preference reads at the end of
        // this method. They are also the keys used by createBackupFile and restoreFromBackupFile.
        AppConstants.strPref_hd_general = CryptoHelper.getInstance().decryptedstr(getString(R.string.kxuIjXVstcNFoh));
        AppConstants.strPref_hd_mobile = CryptoHelper.getInstance().decryptedstr(getString(R.string.isXzUSWuLELytrs));
        AppConstants.strPref_suggestions = CryptoHelper.getInstance().decryptedstr(getString(R.string.fielxZjJTHal));
        AppConstants.strPref_downloads_folder = CryptoHelper.getInstance().decryptedstr(getString(R.string.LoPoDZOKsXU));
        AppConstants.strAccept = CryptoHelper.getInstance().decryptedstr(getString(R.string.xJzOjzCRmFynPuF));
        AppConstants.strAsterixSlashAsterix = CryptoHelper.getInstance().decryptedstr(getString(R.string.DxaqWRcIxI));
        AppConstants.strMb = CryptoHelper.getInstance().decryptedstr(getString(R.string.VBZmWPONv));
        AppConstants.strReady = CryptoHelper.getInstance().decryptedstr(getString(R.string.sGirGppMI));
        AppConstants.strGET = CryptoHelper.getInstance().decryptedstr(getString(R.string.pHuVpSbMAyOCN));
        AppConstants.strType = CryptoHelper.getInstance().decryptedstr(getString(R.string.YvJsLSHfmHLKps));
        AppConstants.strText = CryptoHelper.getInstance().decryptedstr(getString(R.string.PoZtBZIuEWp));
        // strUTF8 names the charset that createBackupFile uses to encode the backup bytes.
        AppConstants.strUTF8 = CryptoHelper.getInstance().decryptedstr(getString(R.string.LuBiwjIHcvVn));
        AppConstants.strLan = CryptoHelper.getInstance().decryptedstr(getString(R.string.sFjKYnXBBhKD));
        AppConstants.strPOST = CryptoHelper.getInstance().decryptedstr(getString(R.string.zDHabKANIdw));
        AppConstants.strPref_last_update_check = CryptoHelper.getInstance().decryptedstr(getString(R.string.KgPzwwkl));
        AppConstants.str_link_to_google_appengine_updater = CryptoHelper.getInstance().decryptedstr(getString(R.string.IbpwCGUuVcwu));
        AppConstants.strVer = CryptoHelper.getInstance().decryptedstr(getString(R.string.anfSexSviZs));
        AppConstants.strVersion = CryptoHelper.getInstance().decryptedstr(getString(R.string.SQehWijlA));
        AppConstants.strI = CryptoHelper.getInstance().decryptedstr(getString(R.string.vgXmvojxvtC));
        AppConstants.strTi = CryptoHelper.getInstance().decryptedstr(getString(R.string.SqfAfPLVR));
        AppConstants.strPref_dont_show_ad_id = CryptoHelper.getInstance().decryptedstr(getString(R.string.DhtbYXuoYXvqS));
        AppConstants.strBanned_service_constructor = CryptoHelper.getInstance().decryptedstr(getString(R.string.GkhUtRjHNMxNe));
        AppConstants.strPref_last_update_response = CryptoHelper.getInstance().decryptedstr(getString(R.string.dnYVVAxWESwBB));
        AppConstants.strPref_ad_type = CryptoHelper.getInstance().decryptedstr(getString(R.string.QTpxVejoOebYDX));
        AppConstants.strAd = CryptoHelper.getInstance().decryptedstr(getString(R.string.jLuxzwEpZxP));
        AppConstants.str_link_to_google_compute_page_exception = CryptoHelper.getInstance().decryptedstr(getString(R.string.cwsTmxIY));
        AppConstants.strQ = CryptoHelper.getInstance().decryptedstr(getString(R.string.hEbntorgo));
        AppConstants.strF = CryptoHelper.getInstance().decryptedstr(getString(R.string.HiiGMSBmoRK));
        AppConstants.strL = CryptoHelper.getInstance().decryptedstr(getString(R.string.zrNMZzaw));
        AppConstants.strResourceId = CryptoHelper.getInstance().decryptedstr(getString(R.string.EFQVQufSiFJNoUn));
        AppConstants.str_search_predefined_popular_songs = CryptoHelper.getInstance().decryptedstr(getString(R.string.ZOvIWPvnLsSj));
        AppConstants.str_search_predefined_popular_this_week = CryptoHelper.getInstance().decryptedstr(getString(R.string.jbaEUnKOuTpyUra));
        AppConstants.str_search_predefined_popular_latest = CryptoHelper.getInstance().decryptedstr(getString(R.string.CEfdsDQRhFiA));
        AppConstants.str_search_predefined_popular_pop = CryptoHelper.getInstance().decryptedstr(getString(R.string.cbxkpOGQpzZ));
        AppConstants.str_search_predefined_popular_hiphop = CryptoHelper.getInstance().decryptedstr(getString(R.string.RUMaCzfJvIkyA));
        AppConstants.strNextPageToken = CryptoHelper.getInstance().decryptedstr(getString(R.string.tPqulAKQlQSXaC));
        AppConstants.strPageToken = CryptoHelper.getInstance().decryptedstr(getString(R.string.XitbUmwAIs));
        AppConstants.str_for_mimetype_Text_Plain = CryptoHelper.getInstance().decryptedstr(getString(R.string.ZuWqMHhDdIzr));
        AppConstants.fa_str_listen = CryptoHelper.getInstance().decryptedstr(getString(R.string.OZEvOOCsj));
        AppConstants.fa_str_watch = CryptoHelper.getInstance().decryptedstr(getString(R.string.FurYucOjdRSbWR));
        AppConstants.str_link_to_updater = CryptoHelper.getInstance().decryptedstr(getString(R.string.nhvNmvUKZ));
        AppConstants.str_link_to_converter_engine_2_api = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.pSUUZgzc)));
        AppConstants.str_link_to_converter_engine_3_fetch = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.ZOwPhtGzfJp)));
        AppConstants.strToken = CryptoHelper.getInstance().decryptedstr(getString(R.string.LPArzcmitOkZp));
        AppConstants.strPurpose = CryptoHelper.getInstance().decryptedstr(getString(R.string.VVEDjVloEydSh));
        AppConstants.strSearch = CryptoHelper.getInstance().decryptedstr(getString(R.string.gjARUElaA));
        AppConstants.strQuery = CryptoHelper.getInstance().decryptedstr(getString(R.string.wxlBzDXcJceow));
        AppConstants.strVideos = CryptoHelper.getInstance().decryptedstr(getString(R.string.YVoEUKGEWBX));
        AppConstants.strGetMore = CryptoHelper.getInstance().decryptedstr(getString(R.string.WXQobabUGmU));
        AppConstants.strV = CryptoHelper.getInstance().decryptedstr(getString(R.string.VMdfBWoSt));
        AppConstants.strLinks = CryptoHelper.getInstance().decryptedstr(getString(R.string.gjbcGHwgyH));
        AppConstants.strLink = CryptoHelper.getInstance().decryptedstr(getString(R.string.yawRyQAW));
        AppConstants.strAudio = CryptoHelper.getInstance().decryptedstr(getString(R.string.lQOiKAnPur));
        AppConstants.strExtension = CryptoHelper.getInstance().decryptedstr(getString(R.string.MdESIfeleh));
        AppConstants.strM4a = CryptoHelper.getInstance().decryptedstr(getString(R.string.ZpElLRpu));
        AppConstants.strBitrate = CryptoHelper.getInstance().decryptedstr(getString(R.string.AZhLgdGNBh));
        AppConstants.strContact = CryptoHelper.getInstance().decryptedstr(getString(R.string.ajIhGyKqWXDqPzk));
        // Built as symDot plus a decrypted suffix, so symDot must already be set.
        AppConstants.str_suffix_provider = AppConstants.symDot + CryptoHelper.getInstance().decryptedstr(getString(R.string.BNTWLkqcxUQX));
        AppConstants.fa_str_yt = CryptoHelper.getInstance().decryptedstr(getString(R.string.ClcWZOTFkzppuH));
        // Joined from strAmpercentMark, a decrypted name, strEquationMark and a decrypted value;
        // both separators are assigned earlier in this method.
        AppConstants.strVideoLicenseEqualsCreativeCommon = AppConstants.strAmpercentMark + CryptoHelper.getInstance().decryptedstr(getString(R.string.BcfySLfEaDvTz)) + AppConstants.strEquationMark + CryptoHelper.getInstance().decryptedstr(getString(R.string.bjSTNtJOAGmwpf));
        AppConstants.strUTC = CryptoHelper.getInstance().decryptedstr(getString(R.string.bSYWQCXPVGKoPWI));
        AppConstants.str_DateFormatYoutube = StringEscapeUtils.unescapeJava(CryptoHelper.getInstance().decryptedstr(getString(R.string.tuqzxIplDZHHjt)));
        AppConstants.str_pushitem = CryptoHelper.getInstance().decryptedstr(getString(R.string.jdIXVLtxZjEnEf));
        AppConstants.str_converter_parameters = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.oUcsQLSartIjg)));
        AppConstants.str_iteminfo = CryptoHelper.getInstance().decryptedstr(getString(R.string.XWRBAWcwZABrDn));
        AppConstants.str_converter_parameters2 = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.iMIHLiJXBNRhAyJ)));
        AppConstants.str_getvideo = CryptoHelper.getInstance().decryptedstr(getString(R.string.rUTAgMAWiBJUnyr));
        AppConstants.str3A = CryptoHelper.getInstance().decryptedstr(getString(R.string.PDqbehjrZdr));
        AppConstants.strLocation = CryptoHelper.getInstance().decryptedstr(getString(R.string.SABUDJbH));
        // Every symBackSlash is removed from these two values. strPatternDuration below instead
        // collapses each doubled symBackSlash into one, so a pair becomes a single one and a lone
        // one stays.
        AppConstants.str_scriptline_part1 = CryptoHelper.getInstance().decryptedstr(getString(R.string.gUrWarhCwqZJB)).replace(AppConstants.symBackSlash, "");
        AppConstants.str_scriptline_part2 = CryptoHelper.getInstance().decryptedstr(getString(R.string.bnzcnaMBVuFf)).replace(AppConstants.symBackSlash, "");
        AppConstants.strSandeepDemoScript = CryptoHelper.getInstance().decryptedstr(getString(R.string.fUBADXdolcfGOsg));
        AppConstants.strN = CryptoHelper.getInstance().decryptedstr(getString(R.string.vexWNKvcqC));
        AppConstants.strE = CryptoHelper.getInstance().decryptedstr(getString(R.string.RBNxbADjoPYrk));
        AppConstants.strPatternDuration = CryptoHelper.getInstance().decryptedstr(getString(R.string.IulSDvQS)).replace(AppConstants.symBackSlash + AppConstants.symBackSlash, AppConstants.symBackSlash);
        AppConstants.strS = CryptoHelper.getInstance().decryptedstr(getString(R.string.eFeQNUMugEWC));
        AppConstants.str_converters = CryptoHelper.getInstance().decryptedstr(getString(R.string.IfBOiqXauaq));
        AppConstants.strFt = CryptoHelper.getInstance().decryptedstr(getString(R.string.eotsCyPIshufWs));
        AppConstants.strFeat = CryptoHelper.getInstance().decryptedstr(getString(R.string.EKjkkJXayBIlTdk));
        AppConstants.str_link_for_lyrics_musixmatch = CryptoHelper.getInstance().decryptedstr(getString(R.string.gweYduzcM));
        AppConstants.strMain = CryptoHelper.getInstance().decryptedstr(getString(R.string.NUuKYXogGTBbRpg));
        AppConstants.strClass = CryptoHelper.getInstance().decryptedstr(getString(R.string.HTYHOwJsUN));
        AppConstants.strLi = CryptoHelper.getInstance().decryptedstr(getString(R.string.MJwBUlngPhyUt));
        AppConstants.strPanel = CryptoHelper.getInstance().decryptedstr(getString(R.string.KfGEbLPOm));
        AppConstants.strHref = CryptoHelper.getInstance().decryptedstr(getString(R.string.JVKWEFqqnJ));
        AppConstants.strMxm_lyrics__content = CryptoHelper.getInstance().decryptedstr(getString(R.string.UsxSbzJqwGcNOuv));
        AppConstants.strLyrics = CryptoHelper.getInstance().decryptedstr(getString(R.string.rpKRpoMluobHRsK));
        AppConstants.strFreeMusicArchive = CryptoHelper.getInstance().decryptedstr(getString(R.string.VrsOtixB));
        AppConstants.strFree = CryptoHelper.getInstance().decryptedstr(getString(R.string.ESEgDagvS));
        AppConstants.strHEAD = CryptoHelper.getInstance().decryptedstr(getString(R.string.CYsKpQCnr));
        AppConstants.strHttps = CryptoHelper.getInstance().decryptedstr(getString(R.string.SSuztnMqHq));
        // Status drawables are built once here and then shared through AppConstants.
        initStatusDrawables();
        // The two database query texts are XML-unescaped in the same way as the links.
        AppConstants.dbQueryCreateTable = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.fIUeHSGWOm)));
        AppConstants.dbQuerySelectSong = StringEscapeUtils.unescapeXml(CryptoHelper.getInstance().decryptedstr(getString(R.string.CCtrGJZPRURe)));
        // Saved options override the defaults. The fallbacks apply only when a key has never been
        // stored: the probed folder, option_hd_general true, option_hd_mobile false,
        // option_add_thumbs false, option_suggestions true, option_use_color_palette false,
        // option_status false and iAd 1. A saved folder is taken as it is, without passing through
        // isPathWritable.
        AppConstants.str_PathForDownloads=pref.getString(AppConstants.strPref_downloads_folder,AppConstants.str_PathForDownloads);
        AppConstants.option_hd_general=pref.getBoolean(AppConstants.strPref_hd_general,true);
        AppConstants.option_hd_mobile=pref.getBoolean(AppConstants.strPref_hd_mobile,false);
        AppConstants.option_add_thumbs = pref.getBoolean(CryptoHelper.getInstance().decryptedstr(getString(R.string.aymepRZHcrNV)), false);
        AppConstants.option_suggestions=pref.getBoolean(AppConstants.strPref_suggestions,true);
        AppConstants.option_use_color_palette = pref.getBoolean(CryptoHelper.getInstance().decryptedstr(getString(R.string.DeEploFKXDO)), false);
        // option_status is read here but neither written by createBackupFile nor set by
        // restoreFromBackupFile, so a restore leaves it unchanged.
        AppConstants.option_status = pref.getBoolean(CryptoHelper.getInstance().decryptedstr(getString(R.string.YbtNHgzRkbk)), false);
        AppConstants.iAd=pref.getInt(AppConstants.strPref_ad_type,1);
        // The saved order has no brackets, in the form restoreFromBackupFile writes: "1, 2, 3, 0"
        // splits on symComma into pieces that trim to 1, 2, 3 and 0. A null result means no saved
        // order and falls back to {1, 2, 3, 0}. A non-numeric piece throws NumberFormatException,
        // which is not caught here and propagates out of onCreate.
        String order = pref.getString(CryptoHelper.getInstance().decryptedstr(getString(R.string.WBQitLncyBXV)), null);
        if (order != null) {
            String[] numbers = order.split(AppConstants.symComma);
            AppConstants.converterOrder = new int[numbers.length];
            for (int i = 0; i<numbers.length; i++) {
                AppConstants.converterOrder[i] = Integer.valueOf(numbers[i].trim());
            }
        } else {
            AppConstants.converterOrder = new int[]{1,2,3,0};
        }
	}

    /**
     * Chooses the download folder in three steps. First it tries the named folder under the
     * external storage root, if it passes isPathWritable. Otherwise it tries the same name under
     * the app's internal files directory. If both fail, it shows a Toast and returns an empty
     * string. Each probe may create the folder it tests.
     */
    private String getWritablePath() {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstants.strSlashMark+CryptoHelper.getInstance().decryptedstr(getString(R.string.YbOYDzBuSO));
        if (!isPathWritable(this, sd)) {
            // try 2: now try internal
            sd = getFilesDir().getPath() + AppConstants.strSlashMark + CryptoHelper.getInstance().decryptedstr(getString(R.string.YbOYDzBuSO));
            if (!isPathWritable(this, sd)) {
                // try 3: everything failed, no download possible
                Toast.makeText(this, "Cannot find writable storage", Toast.LENGTH_SHORT).show();
                // The empty string signals that neither location passed the probe. It becomes
                // str_PathForDownloads unless a saved folder replaces it.
                sd = "";
            }
        }
        return sd;
    }

	/**
	 * All prebuilt drawables used as background for download status are created
	 * here
	 */
	private void initStatusDrawables() {
		// Every shape uses the same eight-value radii array, read as x and y radius pairs for
		// top-left, top-right, bottom-right and bottom-left. The top corners are rounded by 2
		// pixels and the bottom ones stay square.
		GradientDrawable shapeNatural = new GradientDrawable();
		shapeNatural.setShape(GradientDrawable.RECTANGLE);
		shapeNatural.setCornerRadii(new float[] { 2, 2, 2, 2, 0, 0, 0, 0 });
		shapeNatural.setColor(Color.argb(255, 224, 224, 224));
		// Each status drawable is a single instance stored statically in AppConstants. Changes to
		// its bounds, level or state made by one user are seen by every other user of the same
		// field.
		AppConstants.drwStatusNatural = shapeNatural;

		GradientDrawable shapeFail = new GradientDrawable();
		shapeFail.setShape(GradientDrawable.RECTANGLE);
		shapeFail.setCornerRadii(new float[] { 2, 2, 2, 2, 0, 0, 0, 0 });
		shapeFail.setColor(Color.argb(255, 239, 83, 80));
		AppConstants.drwStatusFail = shapeFail;

		GradientDrawable shapeSuccess = new GradientDrawable();
		shapeSuccess.setShape(GradientDrawable.RECTANGLE);
		shapeSuccess.setCornerRadii(new float[] { 2, 2, 2, 2, 0, 0, 0, 0 });
		shapeSuccess.setColor(Color.argb(255, 102, 187, 106));
		AppConstants.drwStatusSuccess = shapeSuccess;

		GradientDrawable shapeWorking1 = new GradientDrawable();
		shapeWorking1.setShape(GradientDrawable.RECTANGLE);
		shapeWorking1.setCornerRadii(new float[] { 2, 2, 2, 2, 0, 0, 0, 0 });
		shapeWorking1.setColor(Color.argb(255, 255, 238, 88));
		GradientDrawable shapeWorking2 = new GradientDrawable();
		shapeWorking2.setShape(GradientDrawable.RECTANGLE);
		shapeWorking2.setCornerRadii(new float[] { 2, 2, 2, 2, 0, 0, 0, 0 });
		// The second frame is fully transparent, so the animation alternates between a filled
		// shape and nothing.
		shapeWorking2.setColor(Color.TRANSPARENT);

		// Two frames of 200 ms each give a 400 ms blink cycle. AnimationDrawable repeats by
		// default and only runs after start() is called on it.
		AppConstants.drwStatusWorking = new AnimationDrawable();
		AppConstants.drwStatusWorking.addFrame(shapeWorking1, 200);
		AppConstants.drwStatusWorking.addFrame(shapeWorking2, 200);
	}
}
