package eu.lorvebex.sdm.systemcleaner;

import android.widget.CompoundButton;

/**
 * Checking forces checkBox4 on and checkBox5 off, and those calls can fire the boxes' own
 * listeners.
 */
final class CheckBoxListenerThree implements CompoundButton.OnCheckedChangeListener {
    final FilterEditorFragment owner;

    CheckBoxListenerThree(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.owner.checkBox4.setChecked(true);
            this.owner.checkBox5.setChecked(false);
        }
    }
}
