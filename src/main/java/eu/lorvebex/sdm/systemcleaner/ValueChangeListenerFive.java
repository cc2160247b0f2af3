package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.ui.OnValueChangedListener;

/**
 * Forwards each changed position for basePathInput and basePathAdapter to the shared helper in
 * FilterEditorFragment.
 */
final class ValueChangeListenerFive implements OnValueChangedListener {
    final FilterEditorFragment owner;

    ValueChangeListenerFive(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int position) {
        FilterEditorFragment.moveItemToInput(this.owner.basePathInput, this.owner.basePathAdapter, position);
    }
}
