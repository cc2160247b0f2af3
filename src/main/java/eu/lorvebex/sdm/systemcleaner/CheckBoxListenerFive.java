/*
 * Keeps the editor's two root-requirement boxes from both being checked, reacting only when this
 * box becomes checked.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.widget.CompoundButton;

/**
 * Checking "doesn't need root" clears "needs root"; unchecking changes nothing.
 */
final class CheckBoxListenerFive implements CompoundButton.OnCheckedChangeListener {
    final FilterEditorFragment owner;

    CheckBoxListenerFive(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // If needsRootBox is already unchecked, setChecked leaves it alone and fires no change
            // listener.
            this.owner.needsRootBox.setChecked(false);
        }
    }
}
