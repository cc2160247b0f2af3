/*
 * Click handler that builds a partitions dialog from the formatter's partitions list and shows it
 * through a new fragment transaction, tagged with the dialog's canonical class name.
 */
package eu.lorvebex.sdm.overview;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

import eu.lorvebex.sdm.dialogs.SafeDialogFragment;

final class ShowDialogClickListener implements View.OnClickListener {
    final DialogLinkFormatter formatter;
    final ActionBarActivity activity;

    ShowDialogClickListener(DialogLinkFormatter formatter, ActionBarActivity activity) {
        this.formatter = formatter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The partitions field is read when the click happens, not when the listener is built.
        SafeDialogFragment dialog = PartitionsDialog.newInstance(this.formatter.partitions);
        dialog.commitShow(this.activity.mFragments.beginTransaction(), PartitionsDialog.class.getCanonicalName(), true);
    }
}
