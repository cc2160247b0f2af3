/*
 * Reports the exit code and freed bytes when a delete batch finishes.
 */
package eu.lorvebex.sdm.tools.hybrid;

public abstract interface DeleteCallback {
    abstract void onFinished(int exitCode, long deletedBytes);
}
