package eu.lorvebex.sdm.systemcleaner;

import android.view.View;

/**
 * Any click on the view passes basePathInput and its adapter to the fragment's shared helper.
 */
final class ActionClickListenerOne implements View.OnClickListener {
    final FilterEditorFragment owner;

    ActionClickListenerOne(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        FilterEditorFragment.addInputToList(this.owner, this.owner.basePathInput, this.owner.basePathAdapter);
    }
}
