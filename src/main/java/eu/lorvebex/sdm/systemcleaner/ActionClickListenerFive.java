package eu.lorvebex.sdm.systemcleaner;

import android.view.View;

/**
 * Any click on the view passes field5 and adapter5 to the fragment's shared helper.
 */
final class ActionClickListenerFive implements View.OnClickListener {
    final FilterEditorFragment owner;

    ActionClickListenerFive(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        FilterEditorFragment.access$300(this.owner, this.owner.field5, this.owner.adapter5);
    }
}
