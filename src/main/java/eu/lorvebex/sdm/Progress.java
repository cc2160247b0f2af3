package eu.lorvebex.sdm;

/**
 * A worker's current progress. Mode 0 shows no progress, 1 an indeterminate one and 2 current of
 * max.
 */
public class Progress {
    public String title;
    public String detail;
    public int mode;
    /**
     * Read only in mode 2, together with max.
     */
    public int current;
    public int max;
    public boolean canceled;
}
