package eu.lorvebex.sdm.tools.hybrid;

import java.util.List;

/**
 * The callback for run task.
 */
public interface FilesCallback {
    /**
     * Receives the HybridFile list once the task has run.
     */
    public void onFiles(List<HybridFile> files);
}
