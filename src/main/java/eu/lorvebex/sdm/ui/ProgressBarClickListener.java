/*
 * Click handler that hides the bar's cancel button and then runs the given ClickAction on a newly
 * started thread.
 */
package eu.lorvebex.sdm.ui;

import android.view.View;

final class ProgressBarClickListener implements View.OnClickListener {
    final ActionProgressBar bar;
    final ClickAction action;

    ProgressBarClickListener(ActionProgressBar bar, ClickAction action) {
        this.bar = bar;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        // INVISIBLE keeps the button's space in the layout, and nothing here shows the button
        // again.
        bar.cancelButton.setVisibility(View.INVISIBLE);
        // The action runs off the UI thread, so it must not touch views directly.
        Thread processThread = new Thread(new ClickActionThread(this));
        processThread.start();
    }
}
