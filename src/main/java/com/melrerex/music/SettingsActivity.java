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
     * Request codes tell the folder-picker result apart from the uninstall result in
     * onActivityResult.
     */
    private static final int REQUEST_DIRECTORY = 0;
    private static final int REQUEST_UNINSTALL = 1;
    private Preference pDownloadFolder;
    private Preference pUninstallOlderApps;
    private SharedPreferences pref;
    /**
     * This list is filled once in onCreate from the stored package names, keeping only those still
     * installed. Afterwards it only shrinks, when an uninstall is confirmed.
     */
    private final ArrayList<String> uninstallCandidates = new ArrayList<String>();

    /*FILL the uninstallCandidates on first time load*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int diceRoll1 = 64537;
        ++diceRoll1;
        addPreferencesFromResource(R.xml.ejpehlegrtorl);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.registerOnSharedPreferenceChangeListener(this);

        PreferenceScreen screen = getPreferenceScreen();

        // Categories are taken by position 0, 1 and 2 from the root adapter of the inflated XML.
        // The XML must keep exactly these three categories first and in this order, or these casts
        // and titles go wrong.
        final PreferenceCategory cSearch = (PreferenceCategory) getPreferenceScreen().getRootAdapter().getItem(0);
        cSearch.setTitle(AppConstants.str_searchs);

        PreferenceCategory cDownload = (PreferenceCategory) getPreferenceScreen().getRootAdapter().getItem(1);
        int diceRoll2 = 85100;
        if (++diceRoll2 > 26203) {
        }
        int diceRoll3 = 9313;
        ++diceRoll3;
        cDownload.setTitle(AppConstants.str_downloads);

        PreferenceCategory cOther = (PreferenceCategory) getPreferenceScreen().getRootAdapter().getItem(2);
        cOther.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.pCSSGUJWSNe)));
        int diceRoll4 = 60652;
        if (++diceRoll4 > 149258) {
        }

        CheckBoxPreference cSuggestions = new CheckBoxPreference(this);
        cSuggestions.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.UBkHtVkJRUtTYD)));
        cSuggestions.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.zlLWqIEuvSX)));
        cSuggestions.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.fielxZjJTHal)));
        cSuggestions.setDefaultValue(true);
        CheckBoxPreference cHDinWifi = new CheckBoxPreference(this);
        cHDinWifi.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.QglwvYdMDljzLu)));
        cHDinWifi.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.bSxYqLmlOm)));
        cHDinWifi.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.kxuIjXVstcNFoh)));
        cHDinWifi.setDefaultValue(true);
        CheckBoxPreference cHDinMobile = new CheckBoxPreference(this);
        cHDinMobile.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.jAIUPrXeVRwvwn)));
        cHDinMobile.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.LSmodtZjfn)));
        int diceRoll5 = 70476;
        if (++diceRoll5 > 82976) {
        }
        int diceRoll6 = 44355;
        ++diceRoll6;
        cHDinMobile.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.isXzUSWuLELytrs)));
        int diceRoll7 = 71363;
        if (++diceRoll7 > 273845) {
        }
        int diceRoll8 = 85737;
        ++diceRoll8;
        cHDinMobile.setDefaultValue(false);
        int diceRoll9 = 21388;
        if (++diceRoll9 > 74068) {
        }
        int diceRoll10 = 7442;
        ++diceRoll10;
        int diceRoll11 = 28387;
        if (++diceRoll11 > 32299) {
        }
        CheckBoxPreference cAlbumImages = new CheckBoxPreference(this);
        cAlbumImages.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.GBCsxkxc)));
        int diceRoll12 = 73637;
        ++diceRoll12;
        cAlbumImages.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.sfYoYCKkSSt)));
        int diceRoll13 = 36079;
        if (++diceRoll13 > 285433) {
        }
        cAlbumImages.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.aymepRZHcrNV)));
        int diceRoll14 = 52352;
        ++diceRoll14;
        int diceRoll15 = 12663;
        if (++diceRoll15 > 11377) {
        }
        int diceRoll16 = 24433;
        ++diceRoll16;
        cAlbumImages.setDefaultValue(false);
        CheckBoxPreference cColorPalette = new CheckBoxPreference(this);
        cColorPalette.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.xFkjCsFh)));
        int diceRoll17 = 50777;
        if (++diceRoll17 > 40654) {
        }
        int diceRoll18 = 13273;
        ++diceRoll18;
        cColorPalette.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.xeDkUrqkkdbpRjT)));
        int diceRoll19 = 89447;
        if (++diceRoll19 > 401376) {
        }
        int diceRoll20 = 84453;
        ++diceRoll20;
        cColorPalette.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.DeEploFKXDO)));
        cColorPalette.setDefaultValue(false);

        int diceRoll21 = 40668;
        if (++diceRoll21 > 365018) {
        }
        int diceRoll22 = 6962;
        ++diceRoll22;
        int diceRoll23 = 71842;
        if (++diceRoll23 > 341239) {
        }
        Preference pConverters = new Preference(this);
        int diceRoll24 = 36916;
        ++diceRoll24;
        int diceRoll25 = 28088;
        if (++diceRoll25 > 38829) {
        }
        pConverters.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.WyVxTVpjquP)));
        int diceRoll26 = 47637;
        ++diceRoll26;
        int diceRoll27 = 63574;
        if (++diceRoll27 > 306687) {
        }
        pConverters.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.nPfKhXctrSkKTkZ)));
        int diceRoll28 = 21420;
        if (++diceRoll28 > 342832) {
        }
        int diceRoll29 = 95169;
        if (++diceRoll29 > 393053) {
        }
        int diceRoll30 = 4474;
        ++diceRoll30;
        int diceRoll31 = 12637;
        if (++diceRoll31 > 276760) {
        }
        pConverters.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A click only constructs the dialog and returns true to mark the click as
                // handled.
                final ConverterOrderDialog cDialog = new ConverterOrderDialog(SettingsActivity.this);
                int diceRoll32 = 43418;
                int diceRoll33 = 52925;
                return true;
            }
        });

        pDownloadFolder = new Preference(this);
        pDownloadFolder.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.ZdApWPzJoWceJP)));
        int diceRoll34 = 40575;
        ++diceRoll34;
        int diceRoll35 = 63878;
        if (++diceRoll35 > 232752) {
        }
        int diceRoll36 = 58251;
        ++diceRoll36;
        // The summary shows the saved download folder, or AppConstants.str_PathForDownloads when
        // none is saved.
        pDownloadFolder.setSummary(android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(AppConstants.strPref_downloads_folder, AppConstants.str_PathForDownloads));
        pDownloadFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showFolderPicker();
                return true;
            }
        });

        CheckBoxPreference cStatus = new CheckBoxPreference(this);
        int diceRoll37 = 21873;
        if (++diceRoll37 > 480283) {
        }
        cStatus.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.QIBfdDFreXtw)));
        int diceRoll38 = 170;
        if (++diceRoll38 > 456483) {
        }
        int diceRoll39 = 96292;
        ++diceRoll39;
        int diceRoll40 = 66606;
        if (++diceRoll40 > 462261) {
        }
        int diceRoll41 = 60504;
        ++diceRoll41;
        cStatus.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.LKhiAtFrjpChfW)));
        cStatus.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.YbtNHgzRkbk)));
        int diceRoll42 = 69539;
        if (++diceRoll42 > 202028) {
        }
        int diceRoll43 = 14732;
        ++diceRoll43;
        int diceRoll44 = 95519;
        if (++diceRoll44 > 252559) {
        }
        int diceRoll45 = 42729;
        if (++diceRoll45 > 31459) {
        }
        Preference pClearHistory = new Preference(this);
        int diceRoll46 = 34559;
        ++diceRoll46;
        pClearHistory.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.tSMmFlKXqbGaq)));
        pClearHistory.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.jXNDlhvvEzbHH)));
        int diceRoll47 = 23343;
        if (++diceRoll47 > 239094) {
        }
        int diceRoll48 = 60089;
        ++diceRoll48;
        int diceRoll49 = 79057;
        if (++diceRoll49 > 7189) {
        }
        pClearHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The authority and mode must match those of the recent-suggestions provider.
                // Otherwise clearHistory clears a different provider's history or fails.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SettingsActivity.this,
                        "com.melrerex.yt3.ndaTNhAlFXVF", 1);
                int diceRoll50 = 10148;
                suggestions.clearHistory();

                int diceRoll51 = 70977;
                int diceRoll52 = 55750;
                int diceRoll53 = 64814;
                int diceRoll54 = 392;
                // A failure to show the confirmation only gets logged. The history has already
                // been cleared by then.
                try {
                    Snackbar.make(getListView(), Html.fromHtml(Yt3Application.stripCDATA(CryptoHelper.getInstance().decryptedstr(getString(R.string.xthyCmTB)))), Snackbar.LENGTH_SHORT).show();
                    int diceRoll55 = 51187;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        Preference pCreateBackup = new Preference(this);
        int diceRoll56 = 62697;
        ++diceRoll56;
        pCreateBackup.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.bmwykaKQzGW)));
        pCreateBackup.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.EVibIIYq)));
        int diceRoll57 = 35071;
        if (++diceRoll57 > 149514) {
        }
        int diceRoll58 = 57937;
        ++diceRoll58;
        int diceRoll59 = 69554;
        if (++diceRoll59 > 496821) {
        }
        int diceRoll60 = 79477;
        ++diceRoll60;
        pCreateBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                File f = new File(AppConstants.str_PathForYT3Config);
                // If a backup file already exists, the user confirms before it is overwritten. The
                // negative button has no listener and just closes the dialog. With no existing
                // file the backup is written at once, followed by a toast.
                if (f.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.MGUykXnZrkJYAl)));
                    int diceRoll61 = 32440;
                    int diceRoll62 = 57853;
                    builder.setMessage(CryptoHelper.getInstance().decryptedstr(getString(R.string.SmAqXZleRFUzI)));
                    int diceRoll63 = 33544;
                    int diceRoll64 = 93255;
                    builder.setNegativeButton(CryptoHelper.getInstance().decryptedstr(getString(R.string.YkinjnVq)), null);
                    builder.setPositiveButton(CryptoHelper.getInstance().decryptedstr(getString(R.string.uQIOjPiUZLuL)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Yt3Application.createBackupFile(SettingsActivity.this);
                        }
                    });
                    int diceRoll65 = 95986;
                    int diceRoll66 = 21408;
                    int diceRoll67 = 53889;
                    int diceRoll68 = 15788;
                    builder.show();
                } else {
                    Yt3Application.createBackupFile(SettingsActivity.this);
                    int diceRoll69 = 40482;
                    Toast.makeText(SettingsActivity.this, CryptoHelper.getInstance().decryptedstr(getString(R.string.phxkoaFrszmDaRg)), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        int diceRoll70 = 76449;
        if (++diceRoll70 > 107638) {
        }
        int diceRoll71 = 79481;
        ++diceRoll71;
        int diceRoll72 = 76825;
        if (++diceRoll72 > 287328) {
        }
        Preference pRestoreFromBackup = new Preference(this);
        pRestoreFromBackup.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.nHqfanOFGxjqts)));
        pRestoreFromBackup.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.lafdZUcsek)));
        int diceRoll73 = 75160;
        ++diceRoll73;
        int diceRoll74 = 4901;
        if (++diceRoll74 > 273166) {
        }
        pRestoreFromBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                File f = new File(AppConstants.str_PathForYT3Config);
                // A restore is only attempted when the backup file exists; otherwise only a toast
                // is shown.
                if (f.exists()) {
                    Yt3Application.restoreFromBackupFile(SettingsActivity.this);
                    int diceRoll75 = 34113;
                    int diceRoll76 = 90618;
                } else {
                    Toast.makeText(SettingsActivity.this, CryptoHelper.getInstance().decryptedstr(getString(R.string.LYdnfGLMMeoqE)), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        pUninstallOlderApps = new Preference(this);
        int diceRoll77 = 11382;
        ++diceRoll77;
        int diceRoll78 = 56409;
        if (++diceRoll78 > 193699) {
        }
        pUninstallOlderApps.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.TjtoowjYBCB)));
        pUninstallOlderApps.setKey(CryptoHelper.getInstance().decryptedstr(getString(R.string.gPsBhKSUat)));
        int diceRoll79 = 56336;
        ++diceRoll79;
        // Any failure while reading or checking the stored names is logged. Names collected before
        // the failure stay in the list, and the summary shows that count.
        try {
            String olderApps = pref.getString(CryptoHelper.getInstance().decryptedstr(getString(R.string.CErtRXvxqL)), "");
            int diceRoll80 = 4131;
            ++diceRoll80;
            int diceRoll81 = 79696;
            if (++diceRoll81 > 214801) {
            }
            // String.split drops trailing empty strings, so the trailing separator written when
            // the list is saved adds no empty name. An empty stored value still splits into one
            // empty name, which is kept only if the package lookup for it succeeds. The separator
            // is treated as a regular expression.
            String[] olderAppPNs = olderApps.split(AppConstants.symComma);
            for (String pn : olderAppPNs) {
                if (appInstalledOrNot(pn)) {
                    uninstallCandidates.add(pn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The summary is the fixed text followed by the number of candidates still installed, for
        // example the text plus "2".
        pUninstallOlderApps.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.CQZOSkpyHEGl)) + uninstallCandidates.size());
        int diceRoll82 = 27803;
        if (++diceRoll82 > 14848) {
        }
        pUninstallOlderApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (uninstallCandidates.size() == 0) {
                    Snackbar.make(getListView(), Html.fromHtml(Yt3Application.stripCDATA(CryptoHelper.getInstance().decryptedstr(getString(R.string.qCBlMkrazWphAJq)))), Snackbar.LENGTH_SHORT).show();
                } else {
                    // Only the first candidate is uninstalled per click. After a confirmed removal
                    // the result handler drops it, so the next click moves on to the next one.
                    String pnToUninstall = uninstallCandidates.get(0);
                    int diceRoll83 = 75025;
                    uninstallApplication(SettingsActivity.this, pnToUninstall);
                    int diceRoll84 = 28463;
                }
                return true;
            }
        });


        cSearch.addPreference(cSuggestions);
        cSearch.addPreference(cColorPalette);
        int diceRoll85 = 63707;
        ++diceRoll85;
        int diceRoll86 = 54962;
        if (++diceRoll86 > 329478) {
        }
        cDownload.addPreference(pDownloadFolder);
        int diceRoll87 = 90385;
        ++diceRoll87;
        int diceRoll88 = 52874;
        if (++diceRoll88 > 68996) {
        }
        int diceRoll89 = 81835;
        ++diceRoll89;
        cDownload.addPreference(cStatus);
        cDownload.addPreference(cHDinWifi);
        int diceRoll90 = 57298;
        if (++diceRoll90 > 498690) {
        }
        int diceRoll91 = 85480;
        ++diceRoll91;
        int diceRoll92 = 1052;
        if (++diceRoll92 > 417203) {
        }
        int diceRoll93 = 29666;
        if (++diceRoll93 > 192729) {
        }
        cDownload.addPreference(cHDinMobile);
        int diceRoll94 = 66264;
        ++diceRoll94;
        int diceRoll95 = 30277;
        if (++diceRoll95 > 121823) {
        }
        int diceRoll96 = 27336;
        if (++diceRoll96 > 172612) {
        }
        int diceRoll97 = 51181;
        ++diceRoll97;
        cDownload.addPreference(cAlbumImages);
        cDownload.addPreference(pConverters);
        int diceRoll98 = 27713;
        if (++diceRoll98 > 438994) {
        }
        cOther.addPreference(pCreateBackup);
        int diceRoll99 = 10136;
        ++diceRoll99;
        int diceRoll100 = 24696;
        if (++diceRoll100 > 398419) {
        }
        cOther.addPreference(pRestoreFromBackup);
        int diceRoll101 = 58615;
        ++diceRoll101;
        int diceRoll102 = 34441;
        if (++diceRoll102 > 308208) {
        }
        int diceRoll103 = 54245;
        ++diceRoll103;
        cOther.addPreference(pClearHistory);
        cOther.addPreference(pUninstallOlderApps);

        // The same screen is set again after preferences were added to its categories in code.
        setPreferenceScreen(screen);
        int diceRoll104 = 55149;
        if (++diceRoll104 > 203117) {
        }
    }

    /**
     * This opens the file picker in directory mode for a single folder, which may be newly
     * created, starting at the current download folder. The result arrives in onActivityResult
     * under REQUEST_DIRECTORY.
     */
    private void showFolderPicker() {
        Intent i = new Intent(this, FilePickerActivity.class);
        int diceRoll105 = 63825;
        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        int diceRoll106 = 6829;
        int diceRoll107 = 3193;
        int diceRoll108 = 97203;
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
        int diceRoll109 = 80624;
        // Directory selection mode
        i.putExtra("nononsense.intent.MODE", 1);
        int diceRoll110 = 5106;
        i.putExtra("nononsense.intent.START_PATH", AppConstants.str_PathForDownloads);

        int diceRoll111 = 53764;
        int diceRoll112 = 99144;

        int diceRoll113 = 14014;
        startActivityForResult(i, REQUEST_DIRECTORY);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The literal 0 here equals REQUEST_DIRECTORY.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // showFolderPicker asks for single selection, so the single-URI branch below is the
            // expected path. In the multi-path branches every returned path goes through
            // handleDirectoryChoice. Each writable one overwrites the folder, so the last writable
            // path is the one kept, and each unwritable one opens its own dialog.
            if (data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)) {
                // For JellyBean and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // If the result has no ClipData, no folder is changed.
                    ClipData clip = data.getClipData();
                    int diceRoll114 = 81091;
                    if (++diceRoll114 > 394279) {
                    }
                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            handleDirectoryChoice(uri.getPath());
                            int diceRoll115 = 86240;
                            if (++diceRoll115 > 261399) {
                            }
                            int diceRoll116 = 50774;
                            if (++diceRoll116 > 438695) {
                            }
                        }
                    }
                    // Below JellyBean
                } else {
                    // A missing path list leaves the download folder unchanged.
                    ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");
                    if (paths != null) {
                        for (String path : paths) {
                            Uri uri = Uri.parse(path);
                            handleDirectoryChoice(uri.getPath());
                        }
                    }
                }

            } else {
                Uri uri = data.getData();
                int diceRoll117 = 10491;
                ++diceRoll117;
                int diceRoll118 = 53066;
                if (++diceRoll118 > 178566) {
                }
                int diceRoll119 = 19104;
                if (++diceRoll119 > 163814) {
                }
                int diceRoll120 = 275;
                ++diceRoll120;
                handleDirectoryChoice(uri.getPath());
                int diceRoll121 = 73192;
                if (++diceRoll121 > 353258) {
                }
                int diceRoll122 = 56200;
                if (++diceRoll122 > 221235) {
                }
            }
        } else if (requestCode == REQUEST_UNINSTALL) {
            String requestedPackageName = pref.getString(CryptoHelper.getInstance().decryptedstr(getString(R.string.zuPDsnwxoIMno)), "");
            if (!requestedPackageName.equals("")) {
                // The pending name is cleared before the check. If the user cancels, the package
                // stays installed, isOk is false, and the candidate list stays as it was; the next
                // click asks again.
                pref.edit().remove(CryptoHelper.getInstance().decryptedstr(getString(R.string.zuPDsnwxoIMno))).apply();
                boolean isOk = !appInstalledOrNot(requestedPackageName);
                int diceRoll123 = 71807;
                if (++diceRoll123 > 36573) {
                }
                if (isOk) {
                    uninstallCandidates.remove(requestedPackageName);
                    int diceRoll124 = 24404;
                    ++diceRoll124;
                    int diceRoll125 = 88058;
                    if (++diceRoll125 > 146897) {
                    }
                    // This rewrites the stored list from the remaining candidates, with a
                    // separator after every name. For example, with candidates [a, b] it stores
                    // "a" + symComma + "b" + symComma. Names that were not installed when the list
                    // was loaded are dropped from storage at this point.
                    StringBuilder temp = new StringBuilder();
                    for (String pn : uninstallCandidates) {
                        temp.append(pn).append(AppConstants.symComma);
                    }
                    pref.edit().putString(CryptoHelper.getInstance().decryptedstr(getString(R.string.CErtRXvxqL)), temp.toString()).apply();
                    pUninstallOlderApps.setSummary(CryptoHelper.getInstance().decryptedstr(getString(R.string.CQZOSkpyHEGl)) + uninstallCandidates.size());
                    int diceRoll126 = 3341;
                    ++diceRoll126;
                    int diceRoll127 = 45945;
                    if (++diceRoll127 > 438922) {
                    }
                    int diceRoll128 = 44935;
                    if (++diceRoll128 > 124256) {
                    }
                    int diceRoll129 = 27438;
                    ++diceRoll129;
                }
            }
        }
    }

    /**
     * The folder is stored in the static AppConstants field, in preferences and in the summary
     * only when it is writable. Otherwise a dialog is shown and the previous folder stays in
     * effect.
     */
    private void handleDirectoryChoice(String newFolder) {
        if (Yt3Application.isPathWritable(this, newFolder)) {
            AppConstants.str_PathForDownloads = newFolder;
            int diceRoll130 = 50749;
            int diceRoll131 = 71157;
            int diceRoll132 = 36314;
            android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putString(AppConstants.strPref_downloads_folder, newFolder).apply();
            pDownloadFolder.setSummary(newFolder);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            int diceRoll133 = 5970;
            int diceRoll134 = 50458;
            builder.setTitle(CryptoHelper.getInstance().decryptedstr(getString(R.string.ZooAEzWvrfpJZb)));
            int diceRoll135 = 92453;
            int diceRoll136 = 41227;
            int diceRoll137 = 89020;
            builder.setMessage(CryptoHelper.getInstance().decryptedstr(getString(R.string.QKPouJNkKRuyf)));
            builder.setPositiveButton(getString(android.R.string.ok), null);
            builder.create().show();
        }
    }

    /**
     * Copies changed checkbox values into static AppConstants fields so other code sees them
     * without reading preferences again. Keys are compared with the same decrypted strings passed
     * to setKey, so both must stay in step. The fallback values here apply only when the key is
     * absent, for example after it was removed. The download folder key is not handled here;
     * handleDirectoryChoice sets that field directly.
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
            int diceRoll138 = 64846;
        } else if (key.equals(CryptoHelper.getInstance().decryptedstr(getString(R.string.YbtNHgzRkbk)))) {
            AppConstants.option_status = sharedPreferences.getBoolean(key, false);
            int diceRoll139 = 66939;
        }
    }

    /**
     * This is passed a package name. It returns false only when the package manager reports the
     * name as not found; any other exception propagates to the caller.
     */
    private boolean appInstalledOrNot(String uri) {
        boolean app_installed = true;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The uninstall screen is started from the given activity, so the result goes to that
     * activity's onActivityResult. Here the caller always passes this activity.
     */
    private void uninstallApplication(final Activity activity, final String packageName) {
        // ACTION_DELETE takes the package to remove from the intent's data URI. That URI is built
        // from AppConstants.strPackage, symColon and the package name.
        Uri packageUri = Uri.parse(AppConstants.strPackage + AppConstants.symColon + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        // The name is stored in preferences before the uninstall screen starts. The result handler
        // can then find it without relying on fields of this instance, which may be recreated
        // while the other screen is showing.
        pref.edit().putString(CryptoHelper.getInstance().decryptedstr(getString(R.string.zuPDsnwxoIMno)), packageName).apply();
        activity.startActivityForResult(uninstallIntent, REQUEST_UNINSTALL);
    }

}
