package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.ui.OnValueChangedListener;

/**
 * Forwards each changed position for pathContainsInput and its adapter to the shared helper in
 * FilterEditorFragment.
 */
final class ValueChangeListenerOne implements OnValueChangedListener {
    final FilterEditorFragment owner;

    ValueChangeListenerOne(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int position) {
        FilterEditorFragment.moveItemToInput(this.owner.pathContainsInput, this.owner.pathContainsAdapter, position);
    }
}
