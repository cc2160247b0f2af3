/*
 * Click handler on a row's app icon that opens the system app details settings screen for that
 * entry's package.
 */
package eu.lorvebex.sdm.appcleaner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

final class AppDetailsClickListener implements View.OnClickListener {
    final AppCleanerAdapter adapter;
    final ViewGroup group;
    final AppJunk item;

    AppDetailsClickListener(AppCleanerAdapter adapter, ViewGroup group, AppJunk item) {
        this.adapter = adapter;
        this.group = group;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // The context comes from the list's parent view, and the package is passed as a "package:"
        // URI, which the details settings action expects.
        final Context c = this.group.getContext();
        final String packageName = this.item.packageName;
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.parse("package:" + packageName));
        c.startActivity(i);
    }
}
