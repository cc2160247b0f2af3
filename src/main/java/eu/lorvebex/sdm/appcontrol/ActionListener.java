/*
 * Callback through which the app list reports the app a row button acted on.
 */
package eu.lorvebex.sdm.appcontrol;

interface ActionListener {
    void onAction(AppControlObject item);
}
