/*
 * Searches the adapter's app list by a case-insensitive substring, matched against the label, the
 * package name, the APK path and the localized words for running, system, no-APK, frozen and
 * autostart. performFiltering works on a copy of allItems, so the full list stays intact.
 * publishResults then copies the survivors into the adapter's shown list and redraws it.
 */
package eu.lorvebex.sdm.appcontrol;

import android.widget.Filter;

import com.sdclearmast.sm.R;

import java.util.ArrayList;
import java.util.Locale;

final class AppControlFilter extends Filter {
    final AppControlAdapter adapter;

    AppControlFilter(AppControlAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final Filter.FilterResults performFiltering(CharSequence filter) {
        // Copy first, so the removals below never touch the adapter's full list.
        ArrayList filteredItems = (ArrayList)this.adapter.allItems.clone();
        FilterResults results = new FilterResults();
        String term = filter.toString().toLowerCase(Locale.getDefault());
        // The localized status words let a term such as the word for "running" keep every running
        // app, even though no label contains it.
        String running_string = this.adapter.settings.context.getResources().getString(R.string.running).toLowerCase(Locale.getDefault());
        String system_string = this.adapter.settings.context.getResources().getString(R.string.system).toLowerCase(Locale.getDefault());
        String no_apk_string = this.adapter.settings.context.getResources().getString(R.string.no_apk).toLowerCase(Locale.getDefault());
        String forsted_string = this.adapter.settings.context.getResources().getString(R.string.frozen).toLowerCase(Locale.getDefault());
        String autostart_string = this.adapter.settings.context.getResources().getString(R.string.autostart).toLowerCase(Locale.getDefault());
        if (term != null && term.length() > 0) {
            // Walks backward so that remove(i) only shifts entries that have already been checked.
            int i = filteredItems.size() - 1;
            while (i >= 0) {
                AppControlObject appObject = (AppControlObject)filteredItems.get(i);
                String name = appObject.label.toLowerCase(Locale.getDefault());
                String pkgname = appObject.packageName.toLowerCase(Locale.getDefault());
                String apkfile = "";
                if (appObject.hasApkFile()) {
                    apkfile = appObject.apkFile.file.getAbsolutePath();
                }
                // An app is kept when any field matches. For example, the term "com.ex" keeps
                // package "com.example.app" by package name, and a status word keeps an app only
                // when that status applies to it.
                if (!(name.contains(term)
                        || pkgname.contains(term)
                        || apkfile.contains(term)
                        || (appObject.running && running_string.contains(term))
                        || (appObject.system && system_string.contains(term))
                        || (!appObject.hasApkFile() && no_apk_string.contains(term))
                        || (!appObject.enabled && forsted_string.contains(term))
                        || (!appObject.receiverStates.isEmpty() && autostart_string.contains(term)))) {
                    filteredItems.remove(i);
                }
                i--;
            }
        }
        results.count = filteredItems.size();
        results.values = filteredItems;
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        this.adapter.items.clear();
        this.adapter.items.addAll((ArrayList)results.values);
        this.adapter.notifyDataSetChanged();
    }
}
