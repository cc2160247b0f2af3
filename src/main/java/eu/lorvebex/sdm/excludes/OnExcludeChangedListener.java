/*
 * Receives the exclude before editing, possibly null, and the one just saved.
 */
package eu.lorvebex.sdm.excludes;

interface OnExcludeChangedListener {
    void onExcludeChanged(Exclude exclude, Exclude exclude2);
}
