/*
 * Local Binder handing clients a direct reference to the SDMService.
 */
package eu.lorvebex.sdm;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    public final SDMService service;

    public ServiceBinder(SDMService service) {
        this.service = service;
    }
}
