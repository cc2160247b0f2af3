/*
 * Forwards a click on a row's autostart button to the adapter's autostartListener, together with
 * the app that row was drawn for.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;

final class AutostartClickListener implements View.OnClickListener {
    final AppControlAdapter adapter;
    final AppControlObject item;

    AutostartClickListener(AppControlAdapter adapter, AppControlObject item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.autostartListener.onAction(this.item);
    }
}
