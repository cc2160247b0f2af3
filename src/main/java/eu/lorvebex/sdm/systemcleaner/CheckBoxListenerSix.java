package eu.lorvebex.sdm.systemcleaner;

import android.widget.CompoundButton;

/**
 * Checking clears checkBox4, and unchecking leaves the other boxes as they are.
 */
final class CheckBoxListenerSix implements CompoundButton.OnCheckedChangeListener {
    final FilterEditorFragment owner;

    CheckBoxListenerSix(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.owner.checkBox4.setChecked(false);
        }
    }
}
