package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.ui.OnValueChangedListener;

/**
 * Forwards each changed position for nameStartsInput and its adapter to the shared helper in
 * FilterEditorFragment.
 */
final class ValueChangeListenerTwo implements OnValueChangedListener {
    final FilterEditorFragment owner;

    ValueChangeListenerTwo(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int position) {
        FilterEditorFragment.moveItemToInput(this.owner.nameStartsInput, this.owner.nameStartsAdapter, position);
    }
}
