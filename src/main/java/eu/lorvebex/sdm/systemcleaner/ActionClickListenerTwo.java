package eu.lorvebex.sdm.systemcleaner;

import android.view.View;

/**
 * Any click on the view passes field2 and adapter2 to the fragment's shared helper.
 */
final class ActionClickListenerTwo implements View.OnClickListener {
    final FilterEditorFragment owner;

    ActionClickListenerTwo(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        FilterEditorFragment.access$300(this.owner, this.owner.field2, this.owner.adapter2);
    }
}
