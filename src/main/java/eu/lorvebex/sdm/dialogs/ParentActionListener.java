package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

/**
 * Click listener that hands the click to SupportDialogFragment.sendSupportMail for its dialog.
 */
final class ParentActionListener implements DialogInterface.OnClickListener {
    final SupportDialogFragment parent;

    ParentActionListener(final SupportDialogFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SupportDialogFragment.sendSupportMail(parent);
    }
}
