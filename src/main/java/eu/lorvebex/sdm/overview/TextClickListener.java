/*
 * Click handler that shows the root-not-detected dialog through the activity's mFragments, tagged
 * with the dialog's simple class name.
 */
package eu.lorvebex.sdm.overview;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

import eu.lorvebex.sdm.dialogs.RootNotDetectedDialog;

final class TextClickListener implements View.OnClickListener {
    final LinkRowFormatter formatter;
    final ActionBarActivity activity;

    TextClickListener(LinkRowFormatter formatter, ActionBarActivity activity) {
        this.formatter = formatter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click creates a new dialog instance under the same tag.
        RootNotDetectedDialog.newInstance().show(this.activity.mFragments, RootNotDetectedDialog.class.getSimpleName());
    }
}
