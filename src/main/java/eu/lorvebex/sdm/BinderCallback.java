/*
 * Single-method callback that receives a ServiceBinder through onServiceBound.
 */
package eu.lorvebex.sdm;

public interface BinderCallback {
	public abstract void onServiceBound(ServiceBinder svcBind);
}
