/*
 * Forwards clicks on the init layout's go view to the fragment's onGoClicked hook.
 */
package eu.lorvebex.sdm.ui;

import android.view.View;

final class GoClickListener implements View.OnClickListener {
    final BaseListFragment owner;

    GoClickListener(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.onGoClicked();
    }
}
