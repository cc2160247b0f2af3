/*
 * Receives the confirm action from the OK-button listener of AdvancedWarningDialog.
 */
package eu.lorvebex.sdm.dialogs;

public interface AdvancedWarningCallback {
    public void onConfirm();
}
