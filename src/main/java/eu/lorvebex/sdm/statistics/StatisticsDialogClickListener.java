/*
 * Handles the statistics dialog's OK button with an empty body, so a press runs no code beyond the
 * dialog's own dismissal.
 */
package eu.lorvebex.sdm.statistics;

import android.content.DialogInterface;

final class StatisticsDialogClickListener implements DialogInterface.OnClickListener {
    final StatisticsDialog dialog;
    StatisticsDialogClickListener(StatisticsDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
