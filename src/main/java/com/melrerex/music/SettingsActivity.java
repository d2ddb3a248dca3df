/*
 * Builds the app's settings screen on top of an XML layout whose first three top-level items must
 * be preference categories, then fills them with preferences created in code. Keys, titles and
 * summaries all come from string resources passed through CryptoHelper's decryptedstr, and the
 * same calls produce the keys that onSharedPreferenceChanged compares against, so both sides must
 * use the same resource IDs. Checkbox changes reach the static AppConstants flags through the
 * shared-preference listener. The folder picker and the uninstall flow both leave the screen
 * through startActivityForResult and come back through onActivityResult. The list of package names
 * awaiting uninstall lives in uninstallCandidates and is saved back to preferences after each
 * confirmed removal.
 */
package com.melrerex.music;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.text.Html;
import android.widget.Toast;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.util.ArrayList;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Request codes that let onActivityResult tell a folder-picker result from a return out of the
     * system uninstall screen.
     */
    private static final int REQUEST_DIRECTORY = 0;
    private static final int REQUEST_UNINSTALL = 1;
    /**
     * Kept as fields because onActivityResult and handleDirectoryChoice update their summaries
     * after the user leaves and returns to this screen.
     */
    private Preference pDownloadFolder;
    private Preference pUninstallOlderApps;
    private SharedPreferences pref;
    /**
     * Package names that were listed in preferences and were installed when the screen was
     * created; the uninstall preference always works on the first entry.
     */
    private final ArrayList<String> uninstallCandidates = new ArrayList<String>();

    /*FILL the uninstallCandidates on first time load*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.ejpehlegrtorl);
        // The listener is registered before any preference is added, so preferences attached below
        // that write default values can already trigger onSharedPreferenceChanged.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.registerOnSharedPreferenceChangeListener(this);

        PreferenceScreen screen = getPreferenceScreen();

        // The categories are fetched by position from the root adapter, so the XML must keep them
        // in this order; a non-category item at positions 0 to 2 would throw a ClassCastException
        // here.
        final PreferenceCategory cSearch = (PreferenceCategory) getPreferenceScreen().getRootAdapter().getItem(0);
        cSearch.setTitle(AppConstants.str_searchs);

        PreferenceCategory cDownload = (PreferenceCategory) getPreferenceScreen().getRootAdapter().getItem(1);
        cDownload.setTitle(AppConstants.str_downloads);

        PreferenceCategory cOther = (PreferenceCategory) getPreferenceScreen().getRootAdapter().getItem(2);
        cOther.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.pCSSGUJWSNe)));

        CheckBoxPreference cSuggestions = new CheckBoxPreference(this);
        cSuggestions.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.UBkHtVkJRUtTYD)));
        cSuggestions.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.zlLWqIEuvSX)));
        cSuggestions.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.fielxZjJTHal)));
        // A default value is written only when no stored value exists for the key at the time the
        // preference is attached to the screen further down.
        cSuggestions.setDefaultValue(true);
        CheckBoxPreference cHDinWifi = new CheckBoxPreference(this);
        cHDinWifi.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.QglwvYdMDljzLu)));
        cHDinWifi.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.bSxYqLmlOm)));
        cHDinWifi.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.kxuIjXVstcNFoh)));
        cHDinWifi.setDefaultValue(true);
        CheckBoxPreference cHDinMobile = new CheckBoxPreference(this);
        cHDinMobile.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.jAIUPrXeVRwvwn)));
        cHDinMobile.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.LSmodtZjfn)));
        cHDinMobile.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.isXzUSWuLELytrs)));
        cHDinMobile.setDefaultValue(false);
        CheckBoxPreference cAlbumImages = new CheckBoxPreference(this);
        cAlbumImages.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.GBCsxkxc)));
        cAlbumImages.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.sfYoYCKkSSt)));
        cAlbumImages.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.aymepRZHcrNV)));
        cAlbumImages.setDefaultValue(false);
        CheckBoxPreference cColorPalette = new CheckBoxPreference(this);
        cColorPalette.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.xFkjCsFh)));
        cColorPalette.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.xeDkUrqkkdbpRjT)));
        cColorPalette.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.DeEploFKXDO)));
        cColorPalette.setDefaultValue(false);

        Preference pConverters = new Preference(this);
        pConverters.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.WyVxTVpjquP)));
        pConverters.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.nPfKhXctrSkKTkZ)));
        pConverters.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Creating the dialog is all the click needs to do; the ConverterOrderDialog
                // constructor takes over from there.
                new ConverterOrderDialog(SettingsActivity.this);
                return true;
            }
        });

        pDownloadFolder = new Preference(this);
        pDownloadFolder.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.ZdApWPzJoWceJP)));
        // The summary shows the stored download folder and falls back to the current AppConstants
        // path when none has been saved yet.
        pDownloadFolder.setSummary(android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(AppConstants.strPref_downloads_folder, AppConstants.str_PathForDownloads));
        pDownloadFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showFolderPicker();
                return true;
            }
        });

        CheckBoxPreference cStatus = new CheckBoxPreference(this);
        cStatus.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.QIBfdDFreXtw)));
        cStatus.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.LKhiAtFrjpChfW)));
        cStatus.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.YbtNHgzRkbk)));
        Preference pClearHistory = new Preference(this);
        pClearHistory.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.tSMmFlKXqbGaq)));
        pClearHistory.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.jXNDlhvvEzbHH)));
        pClearHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clears the recent-query history held by RecentSearchProvider; the authority and
                // mode must match those the provider was declared with, or the wrong store is
                // targeted.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SettingsActivity.this,
                        RecentSearchProvider.AUTHORITY, RecentSearchProvider.MODE);
                suggestions.clearHistory();

                // The confirmation is wrapped so that a failure while building or showing the
                // Snackbar cannot propagate out of the click handler after the history is already
                // cleared.
                try {
                    Snackbar.make(getListView(), Html.fromHtml(Yt3Application.stripCDATA(CryptoHelper.getInstance().decryptedstr(getString(R.string.xthyCmTB)))), Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        Preference pCreateBackup = new Preference(this);
        pCreateBackup.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.bmwykaKQzGW)));
        pCreateBackup.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.EVibIIYq)));
        pCreateBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                File f = new File(AppConstants.str_PathForYT3Config);
                // If a backup file already exists, the user must confirm before it is overwritten;
                // the negative button has no listener, so it only closes the dialog.
                if (f.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.MGUykXnZrkJYAl)));
                    builder.setMessage(CryptoHelper.getInstance().decryptedstr(getString(R.string.SmAqXZleRFUzI)));
                    builder.setNegativeButton(CryptoHelper.getInstance().decryptedstr(getString(R.string.YkinjnVq)), null);
                    builder.setPositiveButton(CryptoHelper.getInstance().decryptedstr(getString(R.string.uQIOjPiUZLuL)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Yt3Application.createBackupFile(SettingsActivity.this);
                        }
                    });
                    builder.show();
                } else {
                    // With no earlier file there is nothing to overwrite, so the backup is written
                    // at once and a toast reports it.
                    Yt3Application.createBackupFile(SettingsActivity.this);
                    Toast.makeText(SettingsActivity.this, CryptoHelper.getInstance().decryptedstr(getString(R.string.phxkoaFrszmDaRg)), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        Preference pRestoreFromBackup = new Preference(this);
        pRestoreFromBackup.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.nHqfanOFGxjqts)));
        pRestoreFromBackup.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.lafdZUcsek)));
        pRestoreFromBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                File f = new File(AppConstants.str_PathForYT3Config);
                // A restore is attempted only when the backup file is present; otherwise a toast
                // is shown and nothing is read.
                if (f.exists()) {
                    Yt3Application.restoreFromBackupFile(SettingsActivity.this);
                } else {
                    Toast.makeText(SettingsActivity.this, CryptoHelper.getInstance().decryptedstr(getString(R.string.LYdnfGLMMeoqE)), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        pUninstallOlderApps = new Preference(this);
        pUninstallOlderApps.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.TjtoowjYBCB)));
        pUninstallOlderApps.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.gPsBhKSUat)));
        try {
            // The stored value is a comma-separated list of package names. Only the names that are
            // still installed are kept; for example, a stored list "a,b,c" with only b and c
            // installed gives the candidates [b, c].
            String olderApps = pref.getString(CryptoHelper.getInstance().decryptedstr(getString(R.string.CErtRXvxqL)), "");
            String[] olderAppPNs = olderApps.split(AppConstants.symComma);
            for (String pn : olderAppPNs) {
                if (appInstalledOrNot(pn)) {
                    uninstallCandidates.add(pn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The summary ends with the candidate count, so with the example above it ends in 2.
        pUninstallOlderApps.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.CQZOSkpyHEGl)) + uninstallCandidates.size());
        pUninstallOlderApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each click starts the uninstall of one package only, always the first candidate;
                // the next one is reached after onActivityResult has removed the finished package
                // from the list.
                if (uninstallCandidates.size() == 0) {
                    Snackbar.make(getListView(), Html.fromHtml(Yt3Application.stripCDATA(CryptoHelper.getInstance().decryptedstr(getString(R.string.qCBlMkrazWphAJq)))), Snackbar.LENGTH_SHORT).show();
                } else {
                    String pnToUninstall = uninstallCandidates.get(0);
                    uninstallApplication(SettingsActivity.this, pnToUninstall);
                }
                return true;
            }
        });


        cSearch.addPreference(cSuggestions);
        cSearch.addPreference(cColorPalette);
        cDownload.addPreference(pDownloadFolder);
        cDownload.addPreference(cStatus);
        cDownload.addPreference(cHDinWifi);
        cDownload.addPreference(cHDinMobile);
        cDownload.addPreference(cAlbumImages);
        cDownload.addPreference(pConverters);
        cOther.addPreference(pCreateBackup);
        cOther.addPreference(pRestoreFromBackup);
        cOther.addPreference(pClearHistory);
        cOther.addPreference(pUninstallOlderApps);

        // Re-sets the same screen object after the categories have been filled in code.
        setPreferenceScreen(screen);
    }

    /**
     * Opens the FilePickerActivity in directory mode with a single choice and folder creation
     * enabled, starting at the current download path; the answer arrives in onActivityResult under
     * REQUEST_DIRECTORY.
     */
    private void showFolderPicker() {
        Intent i = new Intent(this, FilePickerActivity.class);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);
        i.putExtra(FilePickerActivity.EXTRA_START_PATH, AppConstants.str_PathForDownloads);

        startActivityForResult(i, REQUEST_DIRECTORY);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The directory branch acts only on RESULT_OK, so a cancelled picker changes nothing.
        if (requestCode == REQUEST_DIRECTORY && resultCode == Activity.RESULT_OK) {
            // The picker is launched with multiple selection off, so this reads whatever flag the
            // result carries; when it is false, the single Uri from getData is used below.
            if (data.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {
                // For JellyBean and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // On Jelly Bean and later, multiple picks arrive as ClipData items; older
                    // versions receive them as a string list extra instead.
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            handleDirectoryChoice(uri.getPath());
                        }
                    }
                    // Below JellyBean
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);
                    if (paths != null) {
                        for (String path : paths) {
                            Uri uri = Uri.parse(path);
                            handleDirectoryChoice(uri.getPath());
                        }
                    }
                }

            } else {
                Uri uri = data.getData();
                handleDirectoryChoice(uri.getPath());
            }
        } else if (requestCode == REQUEST_UNINSTALL) {
            // The uninstall branch ignores resultCode and instead reads the package name that
            // uninstallApplication saved before leaving this screen.
            String requestedPackageName = pref.getString(CryptoHelper.getInstance().decryptedstr(getString(R.string.zuPDsnwxoIMno)), "");
            if (!requestedPackageName.equals("")) {
                // The saved name is removed first so a later result cannot act on the same stale
                // request.
                pref.edit().remove(CryptoHelper.getInstance().decryptedstr(getString(R.string.zuPDsnwxoIMno))).apply();
                // The uninstall counts as done only if the package can no longer be found; if the
                // user backed out, the list and summary stay unchanged.
                boolean isOk = !appInstalledOrNot(requestedPackageName);
                if (isOk) {
                    uninstallCandidates.remove(requestedPackageName);
                    // The remaining candidates are saved back with a trailing comma, for example
                    // [b, c] becomes "b,c,". Names that were not installed when the screen opened
                    // are dropped from the stored list at this point.
                    StringBuilder temp = new StringBuilder();
                    for (String pn : uninstallCandidates) {
                        temp.append(pn).append(AppConstants.symComma);
                    }
                    pref.edit().putString(CryptoHelper.getInstance().decryptedstr(getString(R.string.CErtRXvxqL)), temp.toString()).apply();
                    pUninstallOlderApps.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.CQZOSkpyHEGl)) + uninstallCandidates.size());
                }
            }
        }
    }

    /**
     * The folder is accepted only if Yt3Application reports that it is writable. Then the global
     * download path, the stored preference and the on-screen summary are all updated together;
     * otherwise an error dialog is shown and all three keep their old value.
     */
    private void handleDirectoryChoice(String newFolder) {
        if (Yt3Application.isPathWritable(this, newFolder)) {
            AppConstants.str_PathForDownloads = newFolder;
            android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putString(AppConstants.strPref_downloads_folder, newFolder).apply();
            pDownloadFolder.setSummary(newFolder);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.ZooAEzWvrfpJZb)));
            builder.setMessage(CryptoHelper.getInstance().decryptedstr(getString(R.string.QKPouJNkKRuyf)));
            builder.setPositiveButton(getString(android.R.string.ok), null);
            builder.create().show();
        }
    }

    /**
     * Mirrors each checkbox change into its static AppConstants flag, matching on the decrypted
     * key. Keys that match none of the branches, such as the candidate list and the
     * pending-uninstall name written by this class, are ignored. The defaults passed to getBoolean
     * apply only if the key has no stored value.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(CryptoHelper.getInstance().decryptedstr(getString(R.string.fielxZjJTHal)))) {
            AppConstants.option_suggestions = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(CryptoHelper.getInstance().decryptedstr(getString(R.string.kxuIjXVstcNFoh)))) {
            AppConstants.option_hd_general = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(CryptoHelper.getInstance().decryptedstr(getString(R.string.isXzUSWuLELytrs)))) {
            AppConstants.option_hd_mobile = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(CryptoHelper.getInstance().decryptedstr(getString(R.string.aymepRZHcrNV)))) {
            AppConstants.option_add_thumbs = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(CryptoHelper.getInstance().decryptedstr(getString(R.string.DeEploFKXDO)))) {
            AppConstants.option_use_color_palette = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(CryptoHelper.getInstance().decryptedstr(getString(R.string.YbtNHgzRkbk)))) {
            AppConstants.option_status = sharedPreferences.getBoolean(key, false);
        }
    }

    /**
     * Reports a package as installed unless getPackageInfo throws NameNotFoundException; any other
     * exception would propagate to the caller.
     */
    private boolean appInstalledOrNot(String packageName) {
        boolean app_installed = true;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The package name is saved to preferences before the system uninstall screen starts, because
     * onActivityResult relies on that stored value to know which package was requested.
     */
    private void uninstallApplication(final Activity activity, final String packageName) {
        // Builds the target Uri from AppConstants' scheme, the colon separator and the package
        // name, which is the form ACTION_DELETE expects.
        Uri packageUri = Uri.parse(AppConstants.strPackage + AppConstants.symColon + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        pref.edit().putString(CryptoHelper.getInstance().decryptedstr(getString(R.string.zuPDsnwxoIMno)), packageName).apply();
        activity.startActivityForResult(uninstallIntent, REQUEST_UNINSTALL);
    }

}
