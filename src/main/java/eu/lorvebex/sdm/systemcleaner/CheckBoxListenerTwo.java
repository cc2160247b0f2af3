/*
 * Keeps the editor's "empty" and "not empty" boxes from both being checked, reacting only when
 * this box becomes checked.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.widget.CompoundButton;

/**
 * Checking "not empty" clears "empty", and unchecking changes nothing.
 */
final class CheckBoxListenerTwo implements CompoundButton.OnCheckedChangeListener {
    final FilterEditorFragment owner;

    CheckBoxListenerTwo(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // If isEmptyBox is already unchecked, setChecked leaves it alone and fires no change
            // listener.
            this.owner.isEmptyBox.setChecked(false);
        }
    }
}
