package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.ui.OnValueChangedListener;

/**
 * Forwards each changed position for field4 and adapter4 to the shared helper in
 * FilterEditorFragment.
 */
final class ValueChangeListenerThree implements OnValueChangedListener {
    final FilterEditorFragment owner;

    ValueChangeListenerThree(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int position) {
        FilterEditorFragment.access$100(this.owner.field4, this.owner.adapter4, position);
    }
}
