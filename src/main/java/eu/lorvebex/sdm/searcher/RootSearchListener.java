/*
 * Guards the root-search box: on any change without a license it forces the box unchecked and
 * opens the upgrade dialog, while licensed users toggle it freely.
 */
package eu.lorvebex.sdm.searcher;

import android.widget.CompoundButton;

import eu.lorvebex.sdm.dialogs.ProUpgradeDialog;

final class RootSearchListener implements CompoundButton.OnCheckedChangeListener {
    final SearcherFragment fragment;

    RootSearchListener(SearcherFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!fragment.sdmContext.isLicensed(false)) {
            fragment.rootSearchBox.setChecked(false);
            ProUpgradeDialog.newInstance().showDialog(fragment.getHostActivity());
        }
    }
}
