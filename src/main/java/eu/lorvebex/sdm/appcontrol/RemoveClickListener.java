/*
 * Forwards a click on a row's remove button to the adapter's removeListener, together with the app
 * that row was drawn for.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;

final class RemoveClickListener implements View.OnClickListener {
    final AppControlAdapter adapter;
    final AppControlObject item;

    RemoveClickListener(AppControlAdapter adapter, AppControlObject item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.removeListener.onAction(this.item);
    }
}
