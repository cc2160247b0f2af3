/*
 * Runs the app-wide settings screen backed by the "global_preferences" shared preferences file.
 * onCreate inflates and binds the screen, registers for change events and takes the engine and
 * package manager. onActivityCreated starts BackgroundInitTask, which calls setupPreferences once
 * engine setup is done; that method attaches click listeners and enables or locks entries by
 * unlocker signature and root state. Clicks are routed by key in onPreferenceTreeClick, which
 * refreshes path summaries or opens browser dialogs. Their results return through the two
 * onSelected callbacks and are stored under the request code as key.
 */
package eu.lorvebex.sdm.preferences;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.ContentListFragment;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.SDMMainActivity;
import eu.lorvebex.sdm.appcontrol.ApkExporter;
import eu.lorvebex.sdm.corpsefinder.UninstallWatcher;
import eu.lorvebex.sdm.dialogs.ShareListDialog;
import eu.lorvebex.sdm.dialogs.SupportDialogFragment;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.SignatureValidator;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.ui.PreferenceHelper;
import eu.lorvebex.sdm.ui.PreferenceListFragment;
import eu.lorvebex.sdm.ui.browser.FileBrowserDialog;
import eu.lorvebex.sdm.ui.browser.SelectionListener;
import eu.lorvebex.sdm.ui.browser.SimpleBrowserDialog;
import eu.lorvebex.sdm.ui.browser.SimpleSelectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlobalPreferencesFragment extends PreferenceListFragment implements SharedPreferences.OnSharedPreferenceChangeListener, SelectionListener, SimpleSelectionListener
{

    /**
     * Engine singleton from the application context; setupPreferences reads its root state, and
     * the search-path branches read its data dirs and filesystem manager.
     */
    SDMContext engine;
    PackageManager packageManager;

    /**
     * Set only in setupPreferences, so the watcher toggle in onPreferenceTreeClick depends on that
     * method having run first.
     */
    ComponentName watcherComponent;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PreferenceManager manager = this.preferenceManager;
        // Names the file before anything is read, so every preferenceManager.getSharedPreferences
        // call in this class uses "global_preferences".
        manager.setSharedPreferencesName("global_preferences");
        if (this.preferenceManager == null)
        {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        // Inflates the screen through PreferenceHelper and binds it to the manager;
        // havePreferences is set only when binding reports success and the screen is non-null.
        PreferenceScreen screen = PreferenceHelper.inflatePreferences(this.preferenceManager, this.mActivity, PreferenceHelper.getPreferenceScreen(this.preferenceManager));
        if (PreferenceHelper.setPreferences(this.preferenceManager, screen) && screen != null)
        {
            this.havePreferences = true;
            // Ask the handler to bind the preferences if the list is already set up
            if (this.initDone && !this.handler.hasMessages(1))
            {
                this.handler.obtainMessage(1).sendToTarget();
            }
        }
        // Registers this fragment, so onSharedPreferenceChanged sees edits made to this file,
        // including edits from the code below.
        manager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        this.engine = SDMContext.getInstance(this.mActivity.getApplicationContext());
        this.packageManager = mActivity.getPackageManager();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Listeners and enabled states do not exist until this task finishes and calls
        // setupPreferences.
        new BackgroundInitTask(this).execute();
    }

    /**
     * Called from BackgroundInitTask.onPostExecute once the engine is ready. It attaches click
     * listeners, then handles each pro-only entry: with a valid unlocker signature the entry is
     * enabled; without one it is disabled and unchecked and its summary says pro is required. Each
     * findPreference key here must exist in the inflated screen, or the chained call fails on
     * null.
     */
    static void setupPreferences(GlobalPreferencesFragment fragment)
    {
        fragment.findPreference("statistics.reset").setOnPreferenceClickListener(new StatisticsResetListener(fragment));
        fragment.findPreference("license.smoothprogressbar").setOnPreferenceClickListener(new SmoothProgressBarLicenseListener(fragment));
        fragment.findPreference("license.discreetapprate").setOnPreferenceClickListener(new DiscreetAppRateLicenseListener(fragment));
        fragment.findPreference("license.HoloGraphLibrary").setOnPreferenceClickListener(new HoloGraphLibraryLicenseListener(fragment));
        fragment.findPreference("license.libsuperuser").setOnPreferenceClickListener(new LibSuperuserLicenseListener(fragment));
        fragment.findPreference("translate.help").setOnPreferenceClickListener(new TranslateHelpListener(fragment));
        fragment.findPreference("issuetracker").setOnPreferenceClickListener(new IssueTrackerListener(fragment));
        fragment.findPreference("help.guide").setOnPreferenceClickListener(new HelpGuideListener(fragment));

        // Validated once and reused for every gated entry below.
        boolean isUnlocker = SignatureValidator.validateUnlocker(fragment.mActivity);

        if (isUnlocker)
        {
            fragment.findPreference("explorer.previews.enabled").setEnabled(true);
            fragment.findPreference("explorer.previews.enabled").setSummary(R.string.preferences_loadpreview_summary);
        } else
        {
            fragment.findPreference("explorer.previews.enabled").setEnabled(false);
            ((CheckBoxPreference) fragment.findPreference("explorer.previews.enabled")).setChecked(false);
            fragment.findPreference("explorer.previews.enabled").setSummary(R.string.requires_pro);
            // commit writes at once, so the stored flag is false even if the user never touches
            // the disabled checkbox; the searcher and duplicates preview flags get the same
            // treatment.
            fragment.preferenceManager.getSharedPreferences().edit().putBoolean("explorer.previews.enabled", false).commit();
        }

        if (isUnlocker)
        {
            fragment.findPreference("searcher.previews.enabled").setEnabled(true);
            fragment.findPreference("searcher.previews.enabled").setSummary(R.string.preferences_loadpreview_summary);
        } else
        {
            fragment.findPreference("searcher.previews.enabled").setEnabled(false);
            ((CheckBoxPreference) fragment.findPreference("searcher.previews.enabled")).setChecked(false);
            fragment.findPreference("searcher.previews.enabled").setSummary(R.string.requires_pro);
            fragment.preferenceManager.getSharedPreferences().edit().putBoolean("searcher.previews.enabled", false).commit();
        }

        // CUSTOM FILTER
        if (isUnlocker)
        {
            // Only the unlocked case is handled; without the unlocker this entry keeps the enabled
            // state and summary it was inflated with.
            fragment.findPreference("systemcleaner.filter.custom").setEnabled(true);
            fragment.findPreference("systemcleaner.filter.custom").setSummary(null);
        }
        // DUPLICATES PREVIEW
        if (isUnlocker)
        {
            fragment.findPreference("duplicates.previews.enabled").setEnabled(true);
            fragment.findPreference("duplicates.previews.enabled").setSummary(R.string.preferences_loadpreview_summary);
        } else
        {
            fragment.findPreference("duplicates.previews.enabled").setEnabled(false);
            ((CheckBoxPreference) fragment.findPreference("duplicates.previews.enabled")).setChecked(false);
            fragment.findPreference("duplicates.previews.enabled").setSummary(R.string.requires_pro);
            fragment.preferenceManager.getSharedPreferences().edit().putBoolean("duplicates.previews.enabled", false).commit();
        }
        fragment.refreshEmailSummary();

        fragment.watcherComponent = new ComponentName(fragment.mActivity, UninstallWatcher.class);
        // Reads the component's actual manifest state rather than a stored value; a component left
        // in its default state counts as unchecked here.
        boolean watcherEnabled = (fragment.packageManager.getComponentEnabledSetting(fragment.watcherComponent) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        ((CheckBoxPreference) fragment.findPreference("corpsefinder.watcher.uninstall")).setChecked(watcherEnabled);

        if (isUnlocker)
        {
            fragment.findPreference("corpsefinder.watcher.uninstall").setEnabled(true);
            fragment.findPreference("corpsefinder.watcher.uninstall").setSummary(R.string.uninstall_watcher_summary);
        } else
        {
            // Without the unlocker the checkbox is unchecked and disabled, but the component's
            // enabled setting itself is not changed here.
            fragment.findPreference("corpsefinder.watcher.uninstall").setEnabled(false);
            ((CheckBoxPreference) fragment.findPreference("corpsefinder.watcher.uninstall")).setChecked(false);
            fragment.findPreference("corpsefinder.watcher.uninstall").setSummary(R.string.requires_pro);
        }
        // battery
        fragment.findPreference("scheduler.condition.battery.minimum").setEnabled(fragment.preferenceManager.getSharedPreferences().getBoolean("scheduler.condition.battery.enabled", false));
        // ROOT
        if (!fragment.engine.isRooted())
        {
            // Without root these four entries are disabled with a root-required summary; the
            // rooted branch below re-enables them but leaves their summaries as they are.
            fragment.findPreference("corpsefinder.apk").setEnabled(false);
            fragment.findPreference("corpsefinder.apk").setSummary(R.string.root_required);
            fragment.findPreference("corpsefinder.asec").setEnabled(false);
            fragment.findPreference("corpsefinder.asec").setSummary(R.string.root_required);
            fragment.findPreference("corpsefinder.odex").setEnabled(false);
            fragment.findPreference("corpsefinder.odex").setSummary(R.string.root_required);
            fragment.findPreference("corpsefinder.applib").setEnabled(false);
            fragment.findPreference("corpsefinder.applib").setSummary(R.string.root_required);
        } else
        {
            fragment.findPreference("corpsefinder.apk").setEnabled(true);
            fragment.findPreference("corpsefinder.asec").setEnabled(true);
            fragment.findPreference("corpsefinder.odex").setEnabled(true);
            fragment.findPreference("corpsefinder.applib").setEnabled(true);
        }
    }

    /**
     * Single-path result from SimpleBrowserDialog. requestCode doubles as the preference key, so
     * choosing a folder for "biggest.searchpath" stores its absolute path under that key. The
     * summary is refreshed later, when the parent entry is clicked.
     */
    @Override
    public final void onSelected(File file, String requestCode)
    {
        SharedPreferences mSharedPreferences = this.preferenceManager.getSharedPreferences();
        mSharedPreferences.edit().putString(requestCode, file.getAbsolutePath()).commit();
    }

    /**
     * Multi-path result from FileBrowserDialog. It is saved as a string list under requestCode
     * and, when a preference with that key exists, shown as its summary with one path per line.
     */
    @Override
    public final void onSelected(List<HybridFile> selection, String requestCode)
    {
        SharedPreferences mSharedPreferences = this.preferenceManager.getSharedPreferences();
        ArrayList<String> files = new ArrayList<String>();
        for (HybridFile hf : selection)
        {
            files.add(hf.file.getAbsolutePath());
        }
        FileUtils.saveStringList(mSharedPreferences, requestCode, files);
        Preference pref = this.findPreference(requestCode);
        if (pref != null)
        {
            StringBuilder sb = new StringBuilder();
            for (HybridFile hf : selection)
            {
                sb.append(hf.file.getAbsolutePath());
                // A newline is added after every entry not equal to the last element, so [/a, /b]
                // gives "/a\n/b" and a single entry gives no newline.
                if (!selection.get(selection.size() - 1).equals(hf))
                {
                    sb.append("\n");
                }
            }
            pref.setSummary(sb.toString());
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // On API 11 and later a nested PreferenceScreen shows in its own Dialog. When that dialog
        // has an action bar, up navigation is turned on and a dismiss listener is hooked to the
        // home button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if (preference instanceof PreferenceScreen)
            {
                PreferenceScreen ps = (PreferenceScreen) preference;
                final Dialog dialog = ps.getDialog();
                if (dialog != null && dialog.getActionBar() != null)
                {
                    ActionBar actionBar = dialog.getActionBar();
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    View homeBtn = dialog.findViewById(android.R.id.home);

                    if (homeBtn != null)
                    {
                        DialogDismissListener dismissListener = new DialogDismissListener(dialog);
                        // 2 possible situations:
                        // - Home is inside a layout with title
                        // - Home is put on top of the content
                        ViewParent homeBtnContainer = homeBtn.getParent();
                        // The home view sits either in a FrameLayout inside a LinearLayout with
                        // the title, in which case that row gets the listener, or directly in some
                        // other container, in which case the FrameLayout or the button itself gets
                        // it.
                        if (homeBtnContainer instanceof FrameLayout)
                        {
                            ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();
                            if (containerParent instanceof LinearLayout)
                            {
                                containerParent.setOnClickListener(dismissListener);
                            } else
                            {
                                ((FrameLayout) homeBtnContainer).setOnClickListener(dismissListener);
                            }
                        } else
                        {
                            homeBtn.setOnClickListener(dismissListener);
                        }
                    }
                }
            }
        }
        // Dispatches by key; every branch falls through to the base class call at the end.
        if (preference != null && preference.getKey() != null)
        {
            if (preference.getKey().equals("appcontrol"))
            {
                // The summary is replaced only when the export dir differs from
                // ApkExporter.defaultDir, so the default keeps its inflated summary.
                File destination = ApkExporter.getExportDir(preferenceManager.getSharedPreferences());
                String destinationText = destination.getAbsolutePath();
                Logger.debug("SDM:GlobalPreferencesFragment", destinationText);
                if (!destinationText.equals(ApkExporter.defaultDir))
                {
                    Preference p = this.findPreference("appcontrol.export.destination");
                    p.setSummary(destinationText);
                }
            } else if (preference.getKey().equals("corpsefinder.watcher.uninstall"))
            {
                CheckBoxPreference cbp = (CheckBoxPreference) preference;
                // When this runs the checkbox already holds its new value, so checked enables the
                // watcher component and unchecked disables it; DONT_KILL_APP keeps the process
                // running across the change.
                if (cbp.isChecked())
                {
                    packageManager.setComponentEnabledSetting(watcherComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    Logger.debug("SDM:GlobalPreferencesFragment", "CorpseFinder uninstall watcher ACTIVATED");
                } else
                {
                    packageManager.setComponentEnabledSetting(watcherComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    Logger.debug("SDM:GlobalPreferencesFragment", "CorpseFinder uninstall watcher DEACTIVATED");
                }
            } else if (preference.getKey().equals("acra.userchoice"))
            {
                CheckBoxPreference cbp = (CheckBoxPreference) preference;
                boolean valueChoice = cbp.isChecked();
                // The user's choice is copied to "acra.enable" only while "acra.restricted" is
                // false; when restricted, the enable flag is left untouched.
                boolean valueRestricted = this.preferenceManager.getSharedPreferences().getBoolean("acra.restricted", false);
                if (!valueRestricted)
                {
                    this.preferenceManager.getSharedPreferences().edit().putBoolean("acra.enable", valueChoice).commit();
                }
                Logger.debug("SDM:GlobalPreferencesFragment", "ACRA userchoice:" + valueChoice);
                Logger.debug("SDM:GlobalPreferencesFragment", "ACRA restricted:" + valueRestricted);
            } else if (preference.getKey().equals("debug.mode"))
            {
                engine.initDebugMode();
            } else if (preference.getKey().equals("debug.debugrun"))
            {
                // Sets the flag with a synchronous commit, schedules the main activity to start
                // about 1500 ms later through AlarmManager, then finishes and kills the process,
                // so the app starts fresh with the flag already written.
                preferenceManager.getSharedPreferences().edit().putBoolean("debug.debugrun", true).commit();

                AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500, PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, SDMMainActivity.class), 0));
                mActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());

            } else if (preference.getKey().equals("help.mail"))
            {
                SupportDialogFragment.newInstance().show(this.mActivity.mFragments, SupportDialogFragment.class.getSimpleName());
            } else if (preference.getKey().equals("translate.translators"))
            {
                ArrayList<String> translators = new ArrayList<String>();
                // Translator names come as one resource string split on ";", so "A;B" gives two
                // entries; the catch falls back to the whole string as a single entry.
                String translatorList = getString(R.string.translators);
                try
                {
                    translators.addAll(Arrays.asList(translatorList.split(";")));
                } catch (Exception e)
                {
                    translators.add(translatorList);
                }
                ShareListDialog df = ShareListDialog.newInstance(getString(R.string.translators_title), translators, false, false);
                df.showDialog(this.mActivity);
            } else if (preference.getKey().equals("appcontrol.export.destination"))
            {
                // The browser opens at the current export dir and allows creating folders; the
                // chosen folder returns through onSelected(File, String) under this key.
                SimpleBrowserDialog dialog = SimpleBrowserDialog.newInstance(GlobalPreferencesFragment.this, ApkExporter.getExportDir(this.preferenceManager.getSharedPreferences()), "appcontrol.export.destination");
                dialog.setAllowDirectoryCreation(true);
                dialog.enableShowDirsOnly();
                dialog.setTitleResource(R.string.export_destination);
                dialog.show(this.mFragmentManager, SimpleBrowserDialog.class.getName());
            } else if (preference.getKey().equals("duplicates"))
            {
                // Summary-only refresh: a stored list is used if present; otherwise public paths
                // are filled in for display but not saved. The "databases" branch does the same
                // with data dirs, plus root data dirs when rooted, and "lastmodified" falls back
                // to the external storage root.
                ArrayList<String> searchPaths = FileUtils.loadStringList(this.preferenceManager.getSharedPreferences(), "duplicates.searchpaths");
                if (searchPaths.isEmpty())
                {
                    for (File file : (List<File>) engine.getFilesystemManager().getPublicPaths())
                    {
                        searchPaths.add(file.getAbsolutePath());
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (String file : searchPaths)
                {
                    sb.append(file);
                    if (!searchPaths.get(searchPaths.size() - 1).equals(file))
                    {
                        sb.append("\n");
                    }
                }
                this.findPreference("duplicates.searchpaths").setSummary(sb.toString());
            } else if (preference.getKey().equals("duplicates.searchpaths"))
            {
                ArrayList<String> searchPaths = FileUtils.loadStringList(this.preferenceManager.getSharedPreferences(), "duplicates.searchpaths");
                if (searchPaths.isEmpty())
                {
                    for (File file : (List<File>) engine.getFilesystemManager().getPublicPaths())
                    {
                        searchPaths.add(file.getAbsolutePath());
                    }
                }
                // The browser is preselected with the stored or default paths and starts at
                // external storage; dirs-only is set by writing "showDirsOnly" into its argument
                // bundle, while the later branches call enableShowDirsOnly.
                FileBrowserDialog fileBrowser = FileBrowserDialog.newInstance(GlobalPreferencesFragment.this, Environment.getExternalStorageDirectory(), searchPaths, "duplicates.searchpaths");
                Bundle arguments = fileBrowser.mArguments;
                arguments.putBoolean("showDirsOnly", true);
                fileBrowser.setArguments(arguments);
                fileBrowser.show(this.mFragmentManager, FileBrowserDialog.class.getName());
            } else if (preference.getKey().equals("biggest"))
            {
                // Falls back to the external storage root when no search path has been stored.
                String searchPath = this.preferenceManager.getSharedPreferences().getString("biggest.searchpath", Environment.getExternalStorageDirectory().getAbsolutePath());
                this.findPreference("biggest.searchpath").setSummary(searchPath);
            } else if (preference.getKey().equals("biggest.searchpath"))
            {
                String currentPath = this.preferenceManager.getSharedPreferences().getString("biggest.searchpath", Environment.getExternalStorageDirectory().getAbsolutePath());
                SimpleBrowserDialog dialog = SimpleBrowserDialog.newInstance(GlobalPreferencesFragment.this, new File(currentPath), "biggest.searchpath");
                // Unlike the export destination, folder creation is off for this search root.
                dialog.setAllowDirectoryCreation(false);
                dialog.enableShowDirsOnly();
                dialog.setTitleResource(R.string.make_a_selection);
                dialog.show(this.mFragmentManager, SimpleBrowserDialog.class.getName());
            } else if (preference.getKey().equals("databases"))
            {
                ArrayList<String> searchPaths = FileUtils.loadStringList(this.preferenceManager.getSharedPreferences(), "databases.searchpaths");
                if (searchPaths.isEmpty())
                {
                    for (File file : engine.getDataDirs())
                    {
                        searchPaths.add(file.getAbsolutePath());
                    }
                    if (engine.isRooted())
                    {
                        for (File file : engine.getRootDataDirs())
                        {
                            searchPaths.add(file.getAbsolutePath());
                        }
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (String file : searchPaths)
                {
                    sb.append(file);
                    if (!searchPaths.get(searchPaths.size() - 1).equals(file))
                    {
                        sb.append("\n");
                    }
                }
                this.findPreference("databases.searchpaths").setSummary(sb.toString());
            } else if (preference.getKey().equals("databases.searchpaths"))
            {
                ArrayList<String> searchPaths = FileUtils.loadStringList(this.preferenceManager.getSharedPreferences(), "databases.searchpaths");
                if (searchPaths.isEmpty())
                {
                    for (File file : (List<File>) engine.getFilesystemManager().getPublicPaths())
                    {
                        searchPaths.add(file.getAbsolutePath());
                    }
                }
                FileBrowserDialog fileBrowser = FileBrowserDialog.newInstance(GlobalPreferencesFragment.this, Environment.getExternalStorageDirectory(), searchPaths, "databases.searchpaths");
                fileBrowser.enableShowDirsOnly();
                fileBrowser.show(this.mFragmentManager, FileBrowserDialog.class.getName());
            } else if (preference.getKey().equals("lastmodified"))
            {
                ArrayList<String> searchPaths = FileUtils.loadStringList(this.preferenceManager.getSharedPreferences(), "lastmodified.searchpaths");
                if (searchPaths.isEmpty())
                {
                    searchPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
                }
                StringBuilder sb = new StringBuilder();
                for (String file : searchPaths)
                {
                    sb.append(file);
                    if (!searchPaths.get(searchPaths.size() - 1).equals(file))
                    {
                        sb.append("\n");
                    }
                }
                this.findPreference("lastmodified.searchpaths").setSummary(sb.toString());
            } else if (preference.getKey().equals("lastmodified.searchpaths"))
            {
                ArrayList<String> searchPaths = FileUtils.loadStringList(this.preferenceManager.getSharedPreferences(), "lastmodified.searchpaths");
                if (searchPaths.isEmpty())
                {
                    for (File file : (List<File>) engine.getFilesystemManager().getPublicPaths())
                    {
                        searchPaths.add(file.getAbsolutePath());
                    }
                }
                FileBrowserDialog fileBrowser = FileBrowserDialog.newInstance(GlobalPreferencesFragment.this, Environment.getExternalStorageDirectory(), searchPaths, "lastmodified.searchpaths");
                fileBrowser.enableShowDirsOnly();
                fileBrowser.show(this.mFragmentManager, FileBrowserDialog.class.getName());
            } else if (preference.getKey().equals("advanced.preferencescreen"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
                builder.setMessage(getText(R.string.preferences_advanced_warning));
                // OkClickListener has an empty body, so OK only closes the warning.
                builder.setPositiveButton(getText(R.string.button_ok), new OkClickListener(this));

                builder.show();
            } else if (preference.getKey().equals("changelog"))
            {

                ContentListFragment clf = new ContentListFragment();
                FragmentTransaction transaction = this.mFragmentManager.beginTransaction();
                // Swaps the changelog list into the content container and adds the swap to the
                // back stack, so Back returns to the settings.
                transaction.replace(R.id.fl_content, clf, "changelog");
                transaction.addToBackStack(null);
                transaction.commit();
                
            }
        }
        // Always passed on to the base class, so its default click handling still runs after the
        // branches above.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        // Fires for every edit to "global_preferences", including those made by setupPreferences
        // and refreshEmailSummary.
        if (key.equals("scheduler.condition.battery.enabled"))
        {
            boolean enabled = preferences.getBoolean(key, false);
            this.findPreference("scheduler.condition.battery.minimum").setEnabled(enabled);
        } else if (key.equals("acra.user.email"))
        {
            this.refreshEmailSummary();
        } else if (key.equals("advanced.workers.count"))
        {
            // These settings apply only after a restart, so a toast asks for one; the null check
            // skips it when no activity is attached.
            if (this.mActivity != null)
            {
                Toast.makeText(this.mActivity, R.string.please_restart_sdmaid, Toast.LENGTH_SHORT).show();
            }
        } else if (key.equals("main.enforceEN"))
        {
            if (this.mActivity != null)
            {
                Toast.makeText(this.mActivity, R.string.please_restart_sdmaid, Toast.LENGTH_SHORT).show();
            }
        }
    }

    void refreshEmailSummary()
    {
        String email = this.preferenceManager.getSharedPreferences().getString("acra.user.email", null);
        if (email == null || email.isEmpty() || !email.contains("@") || !email.contains("."))
        {
            if (email != null && email.equals("50kADay"))
            {
                this.preferenceManager.getSharedPreferences().edit().putString("acra.user.email", "bugreports@mail.example").apply();
                this.findPreference("acra.user.email").setSummary("bugreports@mail.example");
            } else
            {
                findPreference("acra.user.email").setSummary(R.string.bugreport_email_explanation);
                this.preferenceManager.getSharedPreferences().edit().remove("acra.user.email").apply();
            }
        } else
        {
            findPreference("acra.user.email").setSummary(email);
        }

    }
}
