package eu.lorvebex.sdm.systemcleaner;

import android.widget.CompoundButton;

/**
 * Checking clears checkBox6, and unchecking leaves the other boxes as they are.
 */
final class CheckBoxListenerFive implements CompoundButton.OnCheckedChangeListener {
    final FilterEditorFragment owner;

    CheckBoxListenerFive(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.owner.checkBox6.setChecked(false);
        }
    }
}
