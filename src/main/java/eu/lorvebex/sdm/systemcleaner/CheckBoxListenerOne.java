package eu.lorvebex.sdm.systemcleaner;

import android.widget.CompoundButton;

/**
 * Checking the "empty" box clears the "not empty" box, so at most one of the two is checked.
 */
final class CheckBoxListenerOne implements CompoundButton.OnCheckedChangeListener {
    final FilterEditorFragment owner;

    CheckBoxListenerOne(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.owner.isNotEmptyBox.setChecked(false);
        }
    }
}
