package eu.lorvebex.sdm.overview;

import android.support.v7.a.f;
import android.view.View;

import eu.lorvebex.sdm.dialogs.RootNotDetectedDialog;

/**
 * Shows RootNotDetectedDialog when a LinkRowFormatter subtitle is tapped.
 */
final class TextClickListener implements View.OnClickListener {
    final LinkRowFormatter formatter;
    final f activity;

    TextClickListener(LinkRowFormatter formatter, f activity) {
        this.formatter = formatter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The class simple name is the tag, so the dialog can be found by it later.
        RootNotDetectedDialog.newInstance().show(this.activity.b_3, RootNotDetectedDialog.class.getSimpleName());
    }
}
