/*
 * Forwards a click on a row's remove-keep button to the adapter's removeKeepListener, together
 * with the app that row was drawn for.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;

final class RemoveKeepClickListener implements View.OnClickListener {
    final AppControlAdapter adapter;
    final AppControlObject item;

    RemoveKeepClickListener(AppControlAdapter adapter, AppControlObject item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.removeKeepListener.onAction(this.item);
    }
}
