/*
 * Builds built-in cleaner filters from the app context and its resources; the constructor also
 * opens the private SystemCleanerFiltersV3 preferences.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;

import java.io.File;
import java.util.List;

public final class DefaultFilters {
    SDMContext app;
    SharedPreferences prefs;

    public DefaultFilters(SDMContext app) {
        this.app = app;
        prefs = app.context.getSharedPreferences("SystemCleanerFiltersV3", Context.MODE_PRIVATE);
    }

    /**
     * Produces a default, root-only filter for regular files, with one history database path per
     * root data directory; two data directories give two mainPaths entries. The color is read with
     * getString on a color resource.
     */
    final CleanerFilter createQuicksearchFilter() {
        CleanerFilter filter = new CleanerFilter();

        filter.color = app.context.getResources().getString(R.color.yellow);
        filter.isDefaultEntry = true;
        filter.needsRoot = TriState.TRUE;
        filter.isDirectory = TriState.FALSE;

        filter.label = "Quicksearch History";
        filter.prefName = "systemcleaner.filter.quicksearchhistory";
        filter.description = app.context.getString(R.string.delete_quicksearch_history_description);
        List dataDirs = app.getRootDataDirs();
        for (Object dirO : dataDirs) {
            File dir = (File) dirO;
            filter.mainPaths.add(dir.getAbsolutePath() + "/com.google.android.googlequicksearchbox/databases/qsb-history.db");
        }
        return filter;
    }
}
