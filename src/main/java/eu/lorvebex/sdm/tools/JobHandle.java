package eu.lorvebex.sdm.tools;

/**
 * A job whose work is in execute(), which its run() calls.
 */
public interface JobHandle extends Job {
    void execute();
}
