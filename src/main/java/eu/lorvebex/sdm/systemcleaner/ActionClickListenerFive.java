package eu.lorvebex.sdm.systemcleaner;

import android.view.View;

/**
 * Any click on the view passes excludesInput and its adapter to the fragment's shared helper.
 */
final class ActionClickListenerFive implements View.OnClickListener {
    final FilterEditorFragment owner;

    ActionClickListenerFive(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        FilterEditorFragment.addInputToList(this.owner, this.owner.excludesInput, this.owner.excludesAdapter);
    }
}
