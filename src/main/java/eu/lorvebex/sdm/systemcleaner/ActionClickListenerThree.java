package eu.lorvebex.sdm.systemcleaner;

import android.view.View;

/**
 * Any click on the view passes nameStartsInput and its adapter to the fragment's shared helper.
 */
final class ActionClickListenerThree implements View.OnClickListener {
    final FilterEditorFragment owner;

    ActionClickListenerThree(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        FilterEditorFragment.addInputToList(this.owner, this.owner.nameStartsInput, this.owner.nameStartsAdapter);
    }
}
