/*
 * Builds the built-in cleaner filter list, and stores and restores user filters as JSON in a
 * private SharedPreferences file. getDefaultFilters builds each default CleanerFilter in code and
 * reads its on/off state from preferences with a default per filter; for some root-only entries it
 * also requires a rooted device, and experimental builds get extra filters. saveFilters writes a
 * whole filter list as one JSON array string under a single key, and loadFilters parses that
 * string back, so both depend on the same key. Both pass failures up unwrapped through a generic
 * rethrow helper.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SystemCleanerFilters {

    private SDMContext app;
    /**
     * One editor is created in the constructor and reused by every saveFilters call; each call
     * ends with apply, which returns before the write reaches disk.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Holds the saved custom filter array under the key CustomFilterArray; loadFilters reads only
     * from here.
     */
    private SharedPreferences prefs;

    public SystemCleanerFilters(SDMContext app) {
        this.app = app;
        // The preferences file name is fixed here, so loadFilters only sees filters that
        // saveFilters wrote to this same file.
        this.prefs = app.context.getSharedPreferences("SystemCleanerFiltersV3", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
    }

    /**
     * Builds a fresh list on each call, so callers may change it freely. Each isActive is read
     * from the DefaultFilters helper's prefs, not from this class's prefs field, keyed by the
     * filter's prefName. With activeOnly true, inactive filters are removed only at the end, after
     * every isActive has been decided.
     */
    public final ArrayList getDefaultFilters(boolean activeOnly) {
        // The helper supplies the context, the preference store and the root and experimental
        // checks used below; a new one is built on every call.
        DefaultFilters defaultFilters = new DefaultFilters(app);
        ArrayList<CleanerFilter> filters = new ArrayList<CleanerFilter>();

        // Every default follows one pattern: a new CleanerFilter gets colour, flags, label,
        // preference key and a localized description, then its match strings, then isActive, and
        // is appended; the order of the add calls is the order of the returned list.
        CleanerFilter filter = new CleanerFilter();
        // Colours come from colour resources read as strings; FilterAdapter later passes this
        // string to Color.parseColor.
        filter.color = defaultFilters.app.context.getResources().getString(R.color.green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.TRUE;
        filter.isDirectory = TriState.FALSE;
        filter.label = "/data/log/";
        // prefName is the preference key for this filter's on/off state, and saveFilters stores it
        // as "saveprefname".
        filter.prefName = "systemcleaner.filter.data_log";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_systemlog);
        filter.mainPaths.add("/data/log/");
        // Root-gated filters are active only when the stored preference (default true) is set and
        // the device is rooted; on an unrooted device this is false even if the preference is on,
        // so an activeOnly call drops it.
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true) && defaultFilters.app.isRooted();
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.TRUE;
        filter.isDirectory = TriState.FALSE;
        filter.label = "/data/tombstones/";
        filter.prefName = "systemcleaner.filter.data_tombstones";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_tombstones);
        filter.mainPaths.add("/data/tombstones/");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true) && defaultFilters.app.isRooted();
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.TRUE;
        filter.isDirectory = TriState.FALSE;
        filter.label = "/data/system/dropbox/";
        filter.prefName = "systemcleaner.filter.data_system_dropbox";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_systemdropbox);
        filter.mainPaths.add("/data/system/dropbox/");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true) && defaultFilters.app.isRooted();
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.orange);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.TRUE;
        filter.label = "/cache/";
        filter.isDirectory = TriState.FALSE;
        filter.prefName = "systemcleaner.filter.cache";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_globalcache);
        filter.mainPaths.add("/cache/");
        // The /cache/ filter carries three exclude strings next to its single main path.
        filter.excludes.add("dalvik-cache");
        filter.excludes.add("lost+found");
        filter.excludes.add("recovery/last_log");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true) && defaultFilters.app.isRooted();
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.orange);
        filter.isDefaultEntry = true;
        // This entry sets no needsRoot here and its isActive ignores root status, so it is active
        // by default on unrooted devices too.
        filter.label = "Temporary files";
        filter.isDirectory = TriState.FALSE;
        filter.prefName = "systemcleaner.filter.temporary_files";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_tempfiles);
        filter.possibleNameEndings.add(".tmp");
        filter.excludes.add("/cache/recovery/");
        filter.excludes.add("com.drweb.pro.market/files/pro_settings");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.yellow);
        filter.isDefaultEntry = true;
        filter.isDirectory = TriState.FALSE;
        filter.needsRoot = TriState.UNDEFINED;
        filter.label = ".log files";
        filter.prefName = "systemcleaner.filter.log_files";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_logfiles);
        filter.possibleNameEndings.add(".log");
        // Defaults to false, so this filter stays off until its preference is turned on.
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, false);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.FALSE;
        filter.isDirectory = TriState.FALSE;
        filter.label = "Windows Junk Files";
        filter.prefName = "systemcleaner.filter.windows_junk_files";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_windows);
        filter.isInGeneralStorage = TriState.TRUE;
        // Each Windows name goes into both possibleNameInits and possibleNameEndings, keeping the
        // two lists in step; the macOS entry below does the same.
        filter.possibleNameInits.add("thumbs.db");
        filter.possibleNameEndings.add("thumbs.db");
        filter.possibleNameInits.add("desktop.ini");
        filter.possibleNameEndings.add("desktop.ini");
        filter.excludes.add("/mnt/asec");
        filter.excludes.add("/mnt/obb");
        filter.excludes.add("/mnt/secure");
        filter.excludes.add("/mnt/shell");
        // Off by default, like the macOS, Linux trash and general thumbnail entries that follow.
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, false);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.FALSE;
        filter.isDirectory = TriState.UNDEFINED;
        filter.label = "MacOs Junk Files";
        filter.prefName = "systemcleaner.filter.mac_junk_files";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_macos);
        filter.isInGeneralStorage = TriState.TRUE;
        filter.possibleNameInits.add("._*");
        filter.possibleNameEndings.add("._*");
        filter.possibleNameInits.add("._.Trashes");
        filter.possibleNameEndings.add("._.Trashes");
        filter.possibleNameInits.add(".spotlight-V100");
        filter.possibleNameEndings.add(".spotlight-V100");
        filter.possibleNameInits.add(".DS_Store");
        filter.possibleNameEndings.add(".DS_Store");
        filter.possibleNameInits.add(".fseventsd");
        filter.possibleNameEndings.add(".fseventsd");
        filter.possibleNameInits.add(".TemporaryItems");
        filter.possibleNameEndings.add(".TemporaryItems");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, false);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.light_green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.FALSE;
        // Unlike most defaults, isDirectory is TRUE here, as for the empty-directories filter.
        filter.isDirectory = TriState.TRUE;
        filter.label = "Linux trash folders";
        filter.prefName = "systemcleaner.filter.linux_trashfolders";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_linux_trashfolders);
        filter.isInGeneralStorage = TriState.TRUE;
        filter.pathContains.add(".Trash");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, false);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.light_green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.FALSE;
        filter.isDirectory = TriState.FALSE;
        filter.label = "Gallery thumbnails";
        filter.prefName = "systemcleaner.filter.gallery_thumbnails";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_gallerythumbnails);
        filter.isInGeneralStorage = TriState.TRUE;
        filter.pathContains.add("/DCIM/.thumbnails/.thumbdata");
        filter.pathContains.add("/DCIM/.thumbnails/");
        filter.possibleNameEndings.add(".jpg");
        filter.possibleNameEndings.add("");
        // Gallery thumbnails are on by default, unlike the general thumbnail folders entry below.
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.light_green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.FALSE;
        filter.isDirectory = TriState.FALSE;
        filter.label = "General thumbnail folders";
        filter.prefName = "systemcleaner.filter.general_thumbnails";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_generalthumbnails);
        filter.isInGeneralStorage = TriState.TRUE;
        filter.pathContains.add("/.thumbnails/");
        // This is the only default filter given a maximumSize; the others keep whatever
        // CleanerFilter starts with, and saveFilters stores the value either way.
        filter.maximumSize = 100000L;
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, false);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.FALSE;
        filter.label = "LOST.DIR directories";
        filter.isDirectory = TriState.FALSE;
        filter.prefName = "systemcleaner.filter.lostdir";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_lostdir);
        filter.isInGeneralStorage = TriState.TRUE;
        filter.pathContains.add("LOST.DIR");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.FALSE;
        filter.isDirectory = TriState.FALSE;
        filter.label = "Bugreport files";
        filter.prefName = "systemcleaner.filter.bugreports";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_bugreports);
        filter.pathContains.add("bugreports");
        // The bugreport filter combines a path fragment, one exclude, one name start and one name
        // ending.
        filter.excludes.add("/Android/data/");
        filter.possibleNameInits.add("bugreport");
        filter.possibleNameEndings.add(".txt");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.TRUE;
        filter.isDirectory = TriState.FALSE;
        filter.label = "UsageStats reports";
        filter.prefName = "systemcleaner.filter.usagestats";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_usagestats);
        filter.mainPaths.add("/data/system/usagestats");
        filter.possibleNameInits.add("usage-");
        // Gated on root like the first four entries: preference default true AND isRooted().
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true) && defaultFilters.app.isRooted();
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.green);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.UNDEFINED;
        filter.isDirectory = TriState.FALSE;
        filter.label = "/data/anr/";
        filter.prefName = "systemcleaner.filter.data_anr";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_anr);
        filter.mainPaths.add("/data/anr/");
        filter.possibleNameEndings.add(".txt");
        // needsRoot is UNDEFINED here and there is no root check, so this filter is active by
        // default on any device.
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.yellow);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.FALSE;
        filter.isInGeneralStorage = TriState.TRUE;
        filter.isDirectory = TriState.UNDEFINED;
        filter.label = "Advertisement files";
        filter.prefName = "systemcleaner.filter.advertisementfiles";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_advertisementfiles);
        filter.possibleNameEndings.add(".mologiq");
        filter.possibleNameEndings.add("ApplifierVideoCache");
        filter.possibleNameEndings.add("burstlyImageCache");
        filter.possibleNameEndings.add("burstlyVideoCache");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true);
        filters.add(filter);

        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.yellow);
        filter.isDefaultEntry = true;
        filter.isInGeneralStorage = TriState.TRUE;
        filter.isDirectory = TriState.FALSE;
        filter.label = "Miscellaneous files";
        filter.prefName = "systemcleaner.filter.miscfilter";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_miscfilter);
        filter.possibleNameEndings.add(".bugsense");
        filter.possibleNameInits.add(".bugsense");
        filter.possibleNameEndings.add(".mmsyscache");
        filter.possibleNameInits.add(".mmsyscache");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, false);
        filters.add(filter);


        filter = new CleanerFilter();
        filter.color = defaultFilters.app.context.getResources().getString(R.color.yellow);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.FALSE;
        filter.label = "Empty directories";
        filter.prefName = "systemcleaner.filter.empty_dirs";
        filter.description = defaultFilters.app.context.getString(R.string.systemcleaner_filter_hint_emptydirs);
        filter.isDirectory = TriState.TRUE;
        filter.isInGeneralStorage = TriState.TRUE;
        // The only default that sets isEmpty, paired with isDirectory TRUE.
        filter.isEmpty = TriState.TRUE;
        filter.excludes.add("/mnt/asec");
        filter.excludes.add("/mnt/obb");
        filter.excludes.add("/mnt/secure");
        filter.excludes.add("/mnt/shell");
        // Adds /Android/obb on top of the same four /mnt excludes the Windows filter uses.
        filter.excludes.add("/Android/obb");
        filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, true);
        filters.add(filter);

        // Experimental builds append four more filters, all off by default: the helper's
        // quicksearch filter and three root-only data paths. These take their state from the
        // preference alone, with no isRooted check.
        if (defaultFilters.app.isExperimental()) {
            // The helper builds the whole filter; only its isActive is set here, from its prefName
            // with default false.
            filter = defaultFilters.createQuicksearchFilter();
            filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, false);
            filters.add(filter);

            filter = new CleanerFilter();
            filter.color = defaultFilters.app.context.getResources().getString(R.color.yellow);
            filter.isDefaultEntry = true;
            filter.needsRoot = TriState.TRUE;
            filter.isDirectory = TriState.UNDEFINED;
            filter.label = "Network statistics";
            filter.prefName = "systemcleaner.filter.netstats";
            filter.description = defaultFilters.app.context.getString(R.string.network_statistics_description);
            // These paths are built from app.dataPath() instead of a fixed "/data" literal like
            // the entries above.
            filter.mainPaths.add(defaultFilters.app.dataPath() + "/system/netstats/");
            filter.mainPaths.add(defaultFilters.app.dataPath() + "/system/netpolicy.xml");
            filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, false);
            filters.add(filter);

            filter = new CleanerFilter();
            filter.color = defaultFilters.app.context.getResources().getString(R.color.yellow);
            filter.isDefaultEntry = true;
            filter.needsRoot = TriState.TRUE;
            filter.isDirectory = TriState.FALSE;
            filter.label = "Process statistics";
            filter.prefName = "systemcleaner.filter.procstats";
            filter.description = defaultFilters.app.context.getString(R.string.process_statistics_description);
            filter.mainPaths.add(defaultFilters.app.dataPath() + "/system/procstats/");
            filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, false);
            filters.add(filter);

            filter = new CleanerFilter();
            filter.color = defaultFilters.app.context.getResources().getString(R.color.deep_orange);
            filter.isDefaultEntry = true;
            filter.needsRoot = TriState.TRUE;
            filter.isDirectory = TriState.UNDEFINED;
            filter.label = "/data/local/tmp/";
            filter.prefName = "systemcleaner.filter.data_local_tmp";
            filter.description = defaultFilters.app.context.getString(R.string.data_local_tmp_description);
            filter.mainPaths.add(defaultFilters.app.dataPath() + "/local/tmp/");
            filter.isActive = defaultFilters.prefs.getBoolean(filter.prefName, false);
            filters.add(filter);
        }

        // Removing through Iterator.remove is what allows removal while iterating; calling
        // filters.remove inside this loop would throw ConcurrentModificationException on the next
        // step. With activeOnly false nothing is removed and inactive filters are returned too.
        Iterator iterator = filters.iterator();
        while (iterator.hasNext()) {
            CleanerFilter filter2 = (CleanerFilter) iterator.next();
            if (!filter2.isActive && activeOnly) {
                iterator.remove();
            }
        }
        return filters;
    }

    /**
     * Replaces the whole stored array with the given list; an empty list stores an empty JSON
     * array, and loadFilters then returns an empty list. Every element must be a CleanerFilter, or
     * the cast throws ClassCastException.
     */
    final void saveFilters(ArrayList filters) throws JSONException {
        try {
            JSONArray jsonArray = new JSONArray();

            Iterator iterator = filters.iterator();
            while (iterator.hasNext()) {

                CleanerFilter filter = (CleanerFilter) iterator.next();

                JSONObject object = new JSONObject();
                object.put("label", filter.label);
                object.put("description", filter.description);
                object.put("saveprefname", filter.prefName);
                object.put("color", filter.color);
                object.put("isDefaultEntry", filter.isDefaultEntry);
                object.put("isActive", filter.isActive);
                // TriState fields are stored as their constant names, such as "TRUE" or
                // "UNDEFINED"; each of the four must be non-null, or name() throws.
                object.put("needsRoot", filter.needsRoot.name());
                object.put("isDirectory", filter.isDirectory.name());
                object.put("isEmpty", filter.isEmpty.name());
                object.put("isInGeneralStorage", filter.isInGeneralStorage.name());
                // Each string list is copied into a JSON array; the key is the singular "mainPath"
                // and prefName is stored as "saveprefname", and these key names make up the stored
                // format.
                object.put("mainPath", new JSONArray(filter.mainPaths));
                object.put("pathContains", new JSONArray(filter.pathContains));
                object.put("possibleNameInits", new JSONArray(filter.possibleNameInits));
                object.put("possibleNameEndings", new JSONArray(filter.possibleNameEndings));
                object.put("excludes", new JSONArray(filter.excludes));
                object.put("maximumSize", filter.maximumSize);
                object.put("minimumSize", filter.minimumSize);
                jsonArray.put(object);
            }
            // The whole list is stored as one string under a single key, overwriting any earlier
            // array.
            this.prefsEditor.putString("CustomFilterArray", jsonArray.toString());
            this.prefsEditor.apply();
        } catch (Throwable e) {
            // Any JSONException is rethrown unwrapped, so callers see the original checked
            // exception.
            throw rethrow(e);
        }
    }

    /**
     * Returns an empty list when nothing has been saved. Otherwise each array element becomes a
     * new CleanerFilter filled by loadFromJson and is kept if activeOnly is false or the filter is
     * active; e.g. three stored filters with one inactive give two with activeOnly true and three
     * with false. A malformed stored string fails in the JSONArray constructor with a
     * JSONException.
     */
    public final ArrayList loadFilters(boolean activeOnly) throws JSONException {
        try {
            ArrayList<CleanerFilter> filters = new ArrayList<CleanerFilter>();
            // The contains check guards the parse, so a missing key yields an empty list and the
            // fallback default is never parsed.
            if (this.prefs.contains("CustomFilterArray")) {
                JSONArray jsonArray = new JSONArray(this.prefs.getString("CustomFilterArray", ""));

                for (int i = 0; i < jsonArray.length(); i++) {
                    CleanerFilter filter = new CleanerFilter();
                    filter.loadFromJson(jsonArray.getJSONObject(i));
                    if (!activeOnly || filter.isActive)
                        filters.add(filter);
                }

            }
            return filters;
        } catch (Throwable e) {
            // Same unwrapped rethrow as saveFilters, so runtime exceptions and errors also leave
            // unchanged.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without wrapping it, checked or not
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // At each "throw rethrow(e)" site T is inferred as RuntimeException, so the compiler needs
        // no extra throws clause; the cast is unchecked and erased, so t itself is thrown. The
        // RuntimeException return type is never produced; it only lets callers put throw before
        // the call, which ends that path for the compiler.
        throw (T) t;
    }
}
