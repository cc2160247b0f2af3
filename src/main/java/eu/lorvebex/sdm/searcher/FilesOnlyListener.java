/*
 * Shows the contains box only while files-only is checked.
 */
package eu.lorvebex.sdm.searcher;

import android.view.View;
import android.widget.CompoundButton;

final class FilesOnlyListener implements CompoundButton.OnCheckedChangeListener {
    final SearcherFragment fragment;
    FilesOnlyListener(SearcherFragment f) {
        this.fragment = f;
    }
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.containsBox.setVisibility((isChecked) ? View.VISIBLE : View.INVISIBLE);
        // Unchecking also clears the now hidden contains box, since startSearch reads the contains
        // text whenever that box is checked.
        if(!isChecked) this.fragment.containsBox.setChecked(false);
    }

}
