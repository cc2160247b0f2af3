/*
 * Keeps the editor's two root-requirement boxes from both being checked, reacting only when this
 * box becomes checked.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.widget.CompoundButton;

/**
 * Checking "needs root" clears "doesn't need root"; unchecking changes nothing.
 */
final class CheckBoxListenerSix implements CompoundButton.OnCheckedChangeListener {
    final FilterEditorFragment owner;

    CheckBoxListenerSix(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // If doesntNeedRootBox is already unchecked, setChecked leaves it alone and fires no
            // change listener.
            this.owner.doesntNeedRootBox.setChecked(false);
        }
    }
}
