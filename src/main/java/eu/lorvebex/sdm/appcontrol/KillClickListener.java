/*
 * Forwards a click on a row's kill button to the adapter's killListener, together with the app
 * that row was drawn for.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;

final class KillClickListener implements View.OnClickListener {
    final AppControlAdapter adapter;
    final AppControlObject item;

    KillClickListener(AppControlAdapter adapter, AppControlObject item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.killListener.onAction(this.item);
    }
}
