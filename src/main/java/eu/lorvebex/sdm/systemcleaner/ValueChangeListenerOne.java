package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.ui.OnValueChangedListener;

/**
 * Forwards each changed position for field2 and adapter2 to the shared helper in
 * FilterEditorFragment.
 */
final class ValueChangeListenerOne implements OnValueChangedListener {
    final FilterEditorFragment owner;

    ValueChangeListenerOne(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int position) {
        FilterEditorFragment.access$100(this.owner.field2, this.owner.adapter2, position);
    }
}
