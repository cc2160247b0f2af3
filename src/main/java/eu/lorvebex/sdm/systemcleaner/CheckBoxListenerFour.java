package eu.lorvebex.sdm.systemcleaner;

import android.widget.CompoundButton;

/**
 * Checking "file" clears "directory", and unchecking leaves the other boxes as they are.
 */
final class CheckBoxListenerFour implements CompoundButton.OnCheckedChangeListener {
    final FilterEditorFragment owner;

    CheckBoxListenerFour(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.owner.isDirectoryBox.setChecked(false);
        }
    }
}
