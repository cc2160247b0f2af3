package eu.lorvebex.sdm.systemcleaner;

import android.view.View;

/**
 * Any click on the view passes pathContainsInput and its adapter to the fragment's shared helper.
 */
final class ActionClickListenerTwo implements View.OnClickListener {
    final FilterEditorFragment owner;

    ActionClickListenerTwo(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        FilterEditorFragment.addInputToList(this.owner, this.owner.pathContainsInput, this.owner.pathContainsAdapter);
    }
}
