/*
 * Shows the content-filter text field while the contains box is checked and hides it otherwise,
 * with a long warning toast each time the box gets checked.
 */
package eu.lorvebex.sdm.searcher;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.sdclearmast.sm.R;

final class ContainsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SearcherFragment fragment;

    ContainsCheckListener(SearcherFragment searcherFragment) {
        this.fragment = searcherFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fragment.containsInput.setVisibility(View.VISIBLE);
            Toast.makeText(fragment.getHostActivity(),
                    fragment.getText(R.string.sdmsearcher_warning_long),
                    Toast.LENGTH_LONG).show();
        } else {
            // GONE rather than INVISIBLE, so the hidden field takes no space in the layout.
            fragment.containsInput.setVisibility(View.GONE);
        }
    }
}
