/*
 * Click handler that forwards every click to the browser bar's navigateUp method without any
 * further checks.
 */
package eu.lorvebex.sdm.ui;

import android.view.View;

final class NavigateUpClickListener implements View.OnClickListener {
    final BrowserBar bar;

    NavigateUpClickListener(BrowserBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        bar.navigateUp();
    }
}
