package eu.lorvebex.sdm.systemcleaner;

import android.widget.CompoundButton;

/**
 * Checking clears checkBox1 and unchecking clears checkBox2, so one of the two always ends
 * unchecked.
 */
final class CheckBoxListenerOne implements CompoundButton.OnCheckedChangeListener {
    final FilterEditorFragment owner;

    CheckBoxListenerOne(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.owner.checkBox1.setChecked(false);
        } else {
            this.owner.checkBox2.setChecked(false);
        }
    }
}
