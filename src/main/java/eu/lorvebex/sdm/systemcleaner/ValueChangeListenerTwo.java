package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.ui.OnValueChangedListener;

/**
 * Forwards each changed position for field3 and adapter3 to the shared helper in
 * FilterEditorFragment.
 */
final class ValueChangeListenerTwo implements OnValueChangedListener {
    final FilterEditorFragment owner;

    ValueChangeListenerTwo(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int position) {
        FilterEditorFragment.access$100(this.owner.field3, this.owner.adapter3, position);
    }
}
