package eu.lorvebex.sdm.systemcleaner;

import android.widget.CompoundButton;

/**
 * Checking clears both checkBox3 and checkBox2, and unchecking changes nothing.
 */
final class CheckBoxListenerTwo implements CompoundButton.OnCheckedChangeListener {
    final FilterEditorFragment owner;

    CheckBoxListenerTwo(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.owner.checkBox3.setChecked(false);
            this.owner.checkBox2.setChecked(false);
        }
    }
}
