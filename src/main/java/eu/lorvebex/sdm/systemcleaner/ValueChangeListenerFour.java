package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.ui.OnValueChangedListener;

/**
 * Forwards each changed position for excludesInput and its adapter to the shared helper in
 * FilterEditorFragment.
 */
final class ValueChangeListenerFour implements OnValueChangedListener {
    final FilterEditorFragment owner;

    ValueChangeListenerFour(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int position) {
        FilterEditorFragment.moveItemToInput(this.owner.excludesInput, this.owner.excludesAdapter, position);
    }
}
