/*
 * Positive-button listener for ProUpgradeDialog that hands the fragment's current activity to
 * MarketLauncher.launch. That activity is null if the fragment has detached.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

import eu.lorvebex.sdm.tools.MarketLauncher;

final class ProUpgradeMarketListener implements DialogInterface.OnClickListener {
    final ProUpgradeDialog fragment;

    ProUpgradeMarketListener(final ProUpgradeDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MarketLauncher.launch(this.fragment.getActivity());
    }
}
