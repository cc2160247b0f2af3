/*
 * Forwards a click on a row's reset button to the adapter's resetListener, together with the app
 * that row was drawn for.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    final AppControlAdapter adapter;
    final AppControlObject item;

    ResetClickListener(AppControlAdapter adapter, AppControlObject item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.resetListener.onAction(this.item);
    }
}
