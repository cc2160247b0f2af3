/*
 * Forwards a click on a row's freeze button to the adapter's frostListener, together with the app
 * that row was drawn for.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;

final class FrostClickListener implements View.OnClickListener {
    final AppControlAdapter adapter;
    final AppControlObject item;

    FrostClickListener(AppControlAdapter adapter, AppControlObject item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.frostListener.onAction(this.item);
    }
}
