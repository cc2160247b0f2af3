/*
 * Opens a ClutterReportDialog for the clicked row's file when the saved e-mail preference passes a
 * rough format check. It passes along whether the owner list is non-empty.
 */
package eu.lorvebex.sdm.explorer;

import android.view.View;

import eu.lorvebex.sdm.tools.ownerresearch.OwnerInfo;
import eu.lorvebex.sdm.tools.storage.ClutterReportDialog;

/**
 * This listener will launch the ClutterReportDialog for the selected file if a user e-mail is set.
 *
 */
final class OwnerInfoClickListener implements View.OnClickListener {
    final ExplorerAdapter adapter;
    final OwnerInfo info;
    final ExplorerObject object;
    final android.support.v7.app.ActionBarActivity activity;

    OwnerInfoClickListener(ExplorerAdapter adapter, OwnerInfo info, ExplorerObject object, android.support.v7.app.ActionBarActivity activity) {
        super();

        this.adapter = adapter;
        this.info = info;
        this.object = object;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String email = this.adapter.environment.getPreferences().getString("acra.user.email", "");
        // Requires an "@" and more than five characters, so the empty default never passes;
        // otherwise the click does nothing.
        if (email.contains("@") && email.length() > 5) {
            boolean report = !this.info.owners.isEmpty();
            ClutterReportDialog ignoreDialog = ClutterReportDialog.newInstance(this.object.file.getAbsolutePath(), report);

            // Shown through the activity's fragment manager and tagged with the dialog class name.
            ignoreDialog.show(this.activity.mFragments, ClutterReportDialog.class.getName());
        }
    }
}
