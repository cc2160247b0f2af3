/*
 * Positive-button handler of the delete dialog. It puts the remembered app into a one-element list
 * and submits an UninstallTask with keep set to false.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

final class ConfirmDeleteClick implements DialogInterface.OnClickListener {
    final ConfirmDeleteAction action;
    final AppControlObject object;

    ConfirmDeleteClick(ConfirmDeleteAction action, AppControlObject object) {
        this.action = action;
        this.object = object;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List objects = new ArrayList();
        objects.add(this.object);
        this.action.fragment.submitJob(new UninstallTask(this.action.fragment, objects, false));
    }
}
