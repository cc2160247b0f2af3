package eu.lorvebex.sdm.tools;

/**
 * A unit of work for SDMService; finish() asks it not to run.
 */
public interface Job extends Runnable {
    /**
     * Each implementation decides how run() honours a finish() request.
     */
    void finish();
}
