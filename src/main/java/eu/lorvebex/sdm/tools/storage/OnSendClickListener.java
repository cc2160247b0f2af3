/*
 * Handles the send button by starting a new thread that builds and posts the report. It then shows
 * a done toast immediately, without waiting for the result.
 */
package eu.lorvebex.sdm.tools.storage;

import android.content.DialogInterface;
import android.widget.Toast;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;

final class OnSendClickListener implements DialogInterface.OnClickListener {
    final ClutterReportDialog dialog;

    OnSendClickListener(ClutterReportDialog clutterReportDialog) {
        this.dialog = clutterReportDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final SDMContext app = SDMContext.getInstance(this.dialog.mActivity.getApplicationContext());
        final ClutterReportBuilder reportBuilder = new ClutterReportBuilder(app);

        // The worker thread reads the fragment's widgets and packageMap through this listener's
        // dialog field.
        Thread reportThread = new Thread(new ClutterReportSender(this, reportBuilder));
        reportThread.start();

        Toast.makeText(this.dialog.mActivity, R.string.done, Toast.LENGTH_SHORT).show();
    }

}
