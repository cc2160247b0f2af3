/*
 * Close-button listener for RootNotDetectedDialog. Its handler is empty, so the tap just lets the
 * alert dismiss itself.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

final class RootNoopListener implements DialogInterface.OnClickListener {

    final RootNotDetectedDialog fragment;

    RootNoopListener(final RootNotDetectedDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
