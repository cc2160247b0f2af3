/*
 * Receives the exit code and byte total of one delete, stores them in the DeleteResult that
 * runDelete returns, and releases runDelete's wait. The counter is lowered under callbackLock, and
 * waiters are woken only when it reaches zero, which is the condition runDelete's loop checks.
 */
package eu.lorvebex.sdm.tools.hybrid;

import eu.lorvebex.sdm.tools.Logger;

final class ResultCallback implements DeleteCallback {
    final Deleter deleter;
    final DeleteResult result;

    ResultCallback(Deleter deleter, DeleteResult result) {
        this.deleter = deleter;
        this.result = result;
    }

    public final void onFinished(int exitCode, long freedBytes) {
        Logger.verbose("SDM:Hybrid:DeleterStreamer", "Exitcode: " + exitCode + " freeed:" + freedBytes);
        // freedBytes keeps its -1 default on any nonzero exit code.
        if (exitCode == 0)
            this.result.freedBytes = freedBytes;
        this.result.exitCode = exitCode;
        synchronized (this.deleter.callbackLock) {
            this.deleter.pendingCallbacks = (-1 + this.deleter.pendingCallbacks);
            Logger.verbose("SDM:Hybrid:DeleterStreamer", "Callbacks is now " + this.deleter.pendingCallbacks);
            if (this.deleter.pendingCallbacks == 0) {
                this.deleter.callbackLock.notifyAll();
                Logger.verbose("SDM:Hybrid:DeleterStreamer", "Notified runTask waiters");
            }
        }
    }
}
