/*
 * Shares the text lines that the details dialog collected, under the subject "AppControl: " plus
 * the package name, through ShareHelper, and then dismisses the dialog. It shares what
 * onCreateDialog put into details when the dialog was built.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.DialogInterface;

import eu.lorvebex.sdm.tools.ShareHelper;

final class ShareClickListener implements DialogInterface.OnClickListener {
    final DetailsDialogFragment dialog;

    ShareClickListener(DetailsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new ShareHelper(this.dialog.mActivity).share("AppControl: " + this.dialog.appObject.packageName, this.dialog.details);
        dialog.dismiss();
    }
}
