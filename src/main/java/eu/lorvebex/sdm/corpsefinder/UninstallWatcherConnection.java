/*
 * Service connection for UninstallWatcherPopUpActivity. On connect it stores the binder on the
 * activity and then asks for the result dialog. On disconnect it clears that reference.
 */
package eu.lorvebex.sdm.corpsefinder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.tools.Logger;

final class UninstallWatcherConnection implements ServiceConnection {
    final UninstallWatcherPopUpActivity activity;

    UninstallWatcherConnection(UninstallWatcherPopUpActivity uninstallWatcherPopUpActivity) {
        this.activity = uninstallWatcherPopUpActivity;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.info("SDM:CorpseWatcherPopUpActivity", "Connected to SDMService without bind");
        // The binder is cast to ServiceBinder, so the connected service must return one. The field
        // is set before showResultDialog is called, so the activity already holds it when the
        // dialog is requested.
        this.activity.sdmManager = (ServiceBinder) iBinder;
        UninstallWatcherPopUpActivity.showResultDialog(this.activity);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        Logger.info("SDM:CorpseWatcherPopUpActivity", "Disconnected from SDMService");
        // After a disconnect sdmManager is null until the next connect, so code that uses it must
        // allow for that.
        this.activity.sdmManager = null;
    }
}
