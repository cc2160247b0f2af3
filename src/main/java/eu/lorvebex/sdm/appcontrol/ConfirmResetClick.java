/*
 * Positive-button handler of the reset dialog. It submits a ClearDataTask for the remembered app
 * alone, so confirming clears that app's data on the fragment's worker.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

final class ConfirmResetClick implements DialogInterface.OnClickListener {
    final ConfirmResetDialogAction action;
    final AppControlObject object;

    ConfirmResetClick(ConfirmResetDialogAction action, AppControlObject object) {
        this.action = action;
        this.object = object;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List objects = new ArrayList();
        objects.add(this.object);
        this.action.fragment.submitJob(new ClearDataTask(this.action.fragment, objects));
    }
}
