/*
 * Called by the OK or Cancel listener of ConfirmDialog when that button is tapped.
 */
package eu.lorvebex.sdm.dialogs;

public interface ConfirmCallback {
    public void onConfirm();
}
