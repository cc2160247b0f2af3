/*
 * Receives the entered name and a NewItemType code when the new-item dialog is confirmed.
 */
package eu.lorvebex.sdm.explorer;

public interface NewItemListener {
    void onNewItemConfirmed(String name, int type);
}
