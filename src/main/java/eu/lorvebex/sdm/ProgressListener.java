package eu.lorvebex.sdm;

/**
 * Told about a worker's state and progress. onStarted is called when the worker becomes active,
 * onStop when it is idle again.
 */
public interface ProgressListener {
    void onStarted();

    void onStop();

    void setContentText(String text);

    void onMessage(String message);

    /**
     * Uses Progress.mode values: 0 none, 1 indeterminate, 2 counted through updateProgress.
     */
    void setProgress(int mode);

    void updateProgress(int current, int max);
}
