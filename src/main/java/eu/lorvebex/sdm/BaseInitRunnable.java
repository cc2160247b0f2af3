/*
 * Performs the service's start-up set-up by calling SDMContext's lazy getters, which cache their
 * results for the whole app. isRooted runs the root check. getBusyboxPath and getSqlitePath then
 * install their binaries against that root state, so later workers find them ready.
 */
package eu.lorvebex.sdm;

import android.content.Intent;

import eu.lorvebex.sdm.tools.Logger;

/**
 * The service's first job: root check and busybox/sqlite set-up. Without busybox the error screen
 * is shown.
 */
final class BaseInitRunnable implements Runnable {
    final SDMService service;

    BaseInitRunnable(SDMService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Logger.info("SDM:Service", "Running base init");
        SDMContext sdmContext = service.getSdmContext();
        Logger.info("SDM:Service", "Rooted:" + sdmContext.isRooted());
        // The first call runs the busybox installer and caches its result, so a null here stays
        // null for the rest of the process.
        if (sdmContext.getBusyboxPath() == null) {
            Intent intent = new Intent(service, BusyBoxErrorActivity.class);
            // A service has no task of its own, so starting an activity from it needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
        // The returned path is ignored; the call only makes SDMContext install sqlite now and
        // cache it.
        sdmContext.getSqlitePath();
    }
}
