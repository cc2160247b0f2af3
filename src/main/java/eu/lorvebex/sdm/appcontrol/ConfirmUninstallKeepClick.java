/*
 * Positive-button handler of the keep-uninstall dialog. It wraps the remembered app in a
 * one-element list and submits an UninstallTask with keep set to true.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

final class ConfirmUninstallKeepClick implements DialogInterface.OnClickListener {
    final ConfirmUninstallKeepDialogAction action;
    final AppControlObject object;

    ConfirmUninstallKeepClick(ConfirmUninstallKeepDialogAction action, AppControlObject object) {
        this.action = action;
        this.object = object;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List objects = new ArrayList();
        objects.add(this.object);
        this.action.fragment.submitJob(new UninstallTask(this.action.fragment, objects, true));
    }
}
