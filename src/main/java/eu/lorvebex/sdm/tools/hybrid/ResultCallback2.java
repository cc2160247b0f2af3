package eu.lorvebex.sdm.tools.hybrid;

import java.util.List;

/**
 * The callback for run task.
 */
public interface ResultCallback2 {
    public void onFiles(List<HybridFile> files);
}
