package eu.lorvebex.sdm.systemcleaner;

import android.view.View;

/**
 * Any click on the view passes nameEndsInput and its adapter to the fragment's shared helper.
 */
final class ActionClickListenerFour implements View.OnClickListener {
    final FilterEditorFragment owner;

    ActionClickListenerFour(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        FilterEditorFragment.addInputToList(this.owner, this.owner.nameEndsInput, this.owner.nameEndsAdapter);
    }
}
