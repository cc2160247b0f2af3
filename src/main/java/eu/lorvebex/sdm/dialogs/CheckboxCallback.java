/*
 * Called by the OK or Cancel listener of CheckboxDialog when that button is pressed.
 */
package eu.lorvebex.sdm.dialogs;

public interface CheckboxCallback {
    public void onConfirm();
}
