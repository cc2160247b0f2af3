/*
 * Forwards a click on a row's run button to the adapter's runListener, together with the app that
 * row was drawn for.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;

final class RunClickListener implements View.OnClickListener {
    final AppControlAdapter adapter;
    final AppControlObject item;

    RunClickListener(AppControlAdapter adapter, AppControlObject item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.runListener.onAction(this.item);
    }
}
