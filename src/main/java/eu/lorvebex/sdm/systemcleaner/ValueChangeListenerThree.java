package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.ui.OnValueChangedListener;

/**
 * Forwards each changed position for nameEndsInput and its adapter to the shared helper in
 * FilterEditorFragment.
 */
final class ValueChangeListenerThree implements OnValueChangedListener {
    final FilterEditorFragment owner;

    ValueChangeListenerThree(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int position) {
        FilterEditorFragment.moveItemToInput(this.owner.nameEndsInput, this.owner.nameEndsAdapter, position);
    }
}
