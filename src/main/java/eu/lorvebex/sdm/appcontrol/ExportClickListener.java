/*
 * Forwards a click on a row's export button to the adapter's exportListener, together with the app
 * that row was drawn for.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;

final class ExportClickListener implements View.OnClickListener {
    final AppControlAdapter adapter;
    final AppControlObject item;

    ExportClickListener(AppControlAdapter adapter, AppControlObject item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.exportListener.onAction(this.item);
    }
}
