/*
 * Callback that searches use to report numeric progress and status text.
 */
package eu.lorvebex.sdm.corpsefinder;

interface ProgressListener {
    public void onProgress(int progress, int size);

    public void onStatus(String string);
}
