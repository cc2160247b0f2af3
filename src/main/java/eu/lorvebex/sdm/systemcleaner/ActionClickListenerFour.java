package eu.lorvebex.sdm.systemcleaner;

import android.view.View;

/**
 * Any click on the view passes field4 and adapter4 to the fragment's shared helper.
 */
final class ActionClickListenerFour implements View.OnClickListener {
    final FilterEditorFragment owner;

    ActionClickListenerFour(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        FilterEditorFragment.access$300(this.owner, this.owner.field4, this.owner.adapter4);
    }
}
