/*
 * Decline-button listener for ProUpgradeDialog. Its handler is empty, so the tap only closes the
 * alert through the standard button behaviour.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

final class ProUpgradeNoopListener implements DialogInterface.OnClickListener {
    final ProUpgradeDialog fragment;

    ProUpgradeNoopListener(final ProUpgradeDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
