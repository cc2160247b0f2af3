/*
 * Done-button listener for ShareListDialog. Its handler is empty, so the alert simply closes
 * itself on the tap.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

final class ShareDoneListener implements DialogInterface.OnClickListener {
    final ShareListDialog fragment;

    ShareDoneListener(final ShareListDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
