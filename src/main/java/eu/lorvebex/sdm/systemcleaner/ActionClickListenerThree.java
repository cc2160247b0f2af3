package eu.lorvebex.sdm.systemcleaner;

import android.view.View;

/**
 * Any click on the view passes field3 and adapter3 to the fragment's shared helper.
 */
final class ActionClickListenerThree implements View.OnClickListener {
    final FilterEditorFragment owner;

    ActionClickListenerThree(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        FilterEditorFragment.access$300(this.owner, this.owner.field3, this.owner.adapter3);
    }
}
