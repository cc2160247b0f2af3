/*
 * Click handler that passes the bar's current directory to its browser listener, and does nothing
 * when no listener is set.
 */
package eu.lorvebex.sdm.ui;

import android.view.View;

final class BrowserOpenClickListener implements View.OnClickListener {
    final BrowserBar bar;

    BrowserOpenClickListener(BrowserBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View view) {
        if (bar.browserListener != null) {
            bar.browserListener.onNavigate(bar.currentDirectory);
        }
    }
}
