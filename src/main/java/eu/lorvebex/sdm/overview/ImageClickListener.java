/*
 * Click handler that opens a list dialog built from the linked row formatter's details, shown in
 * the stored activity.
 */
package eu.lorvebex.sdm.overview;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

import eu.lorvebex.sdm.dialogs.ListDialog;

final class ImageClickListener implements View.OnClickListener {
    final LinkRowFormatter formatter;
    final ActionBarActivity activity;

    ImageClickListener(LinkRowFormatter formatter, ActionBarActivity activity) {
        this.formatter = formatter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The formatter's details field is read when the click happens, not when the listener is
        // built.
        ListDialog lw = ListDialog.newInstance(formatter.details);
        lw.showDialog(this.activity);
    }
}
