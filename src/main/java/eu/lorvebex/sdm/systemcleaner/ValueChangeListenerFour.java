package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.ui.OnValueChangedListener;

/**
 * Forwards each changed position for field5 and adapter5 to the shared helper in
 * FilterEditorFragment.
 */
final class ValueChangeListenerFour implements OnValueChangedListener {
    final FilterEditorFragment owner;

    ValueChangeListenerFour(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int position) {
        FilterEditorFragment.access$100(this.owner.field5, this.owner.adapter5, position);
    }
}
