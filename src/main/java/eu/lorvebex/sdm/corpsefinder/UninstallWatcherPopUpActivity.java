/*
 * Shows the corpses found for an uninstalled package and lets the user delete them. onCreate binds
 * SDMService with a connection created for this activity. showResultDialog reads the
 * CorpseFinderWorker's results through sdmManager, so sdmManager must be set before it runs. With
 * no worker or no results, the activity finishes without showing a dialog.
 */
package eu.lorvebex.sdm.corpsefinder;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMService;
import eu.lorvebex.sdm.ServiceBinder;

import java.util.List;

public class UninstallWatcherPopUpActivity extends android.support.v7.app.ActionBarActivity {
    /**
     * Null until assigned after binding; onDestroy uses it to decide whether to unbind.
     */
    ServiceBinder sdmManager;
    private Intent serviceIntent;

    // Lists the found corpses and asks whether to delete them
    static void showResultDialog(UninstallWatcherPopUpActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_dialog_corpsefinderwatcher_popup, null);
        view.findViewById(R.id.tv_message);
        TextView resultView = (TextView) view.findViewById(R.id.tv_result);
        // getWorker may return null, in which case the list stays empty and the dialog is never
        // shown.
        CorpseFinderWorker worker = (CorpseFinderWorker) activity.sdmManager.service.getWorker(CorpseFinderWorker.class);
        if (worker != null) {
            StringBuilder resultText = new StringBuilder();
            for (CorpseItem item : (List<CorpseItem>) worker.getResults()) {
                // Each line reads name(short size), for example cache(1.2 MB).
                resultText.append(item.mainFile.file.getName() + "(" + Formatter.formatShortFileSize(activity, item.getSize()) + ")\n");
            }
            resultView.setText(resultText.toString());
        }
        // The positive button hands the worker to the clean listener; the negative button uses the
        // cancel listener.
        builder.setView(view).setPositiveButton(R.string.context_delete, new UninstallWatcherCleanListener(activity, worker))
                .setNegativeButton(R.string.button_cancel, new UninstallWatcherCancelListener(activity));
        if (worker != null && !worker.getResults().isEmpty()) {
            builder.create().show();
        } else {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceIntent = new Intent(this, SDMService.class);
        // Flag 1 is BIND_AUTO_CREATE, which creates the service if it is not already running.
        bindService(serviceIntent, serviceConnection, 1);
    }

    @Override
    protected void onDestroy() {
        if (sdmManager != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * Field initializers run in the constructor, so the connection exists before onCreate binds
     * with it, despite being declared here.
     */
    private final ServiceConnection serviceConnection = new UninstallWatcherConnection(this);

}
