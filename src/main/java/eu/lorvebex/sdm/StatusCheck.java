package eu.lorvebex.sdm;

/**
 * Asked by the host activity on a back press; true means the press was consumed.
 */
public interface StatusCheck {
    /**
     * False lets the activity handle back as usual.
     */
    boolean isReady();
}
