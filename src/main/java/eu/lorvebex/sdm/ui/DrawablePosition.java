package eu.lorvebex.sdm.ui;

/**
 * Indexes of a TextView's compound drawables, as getCompoundDrawables returns them.
 */
public final class DrawablePosition {
    /**
     * Must match getCompoundDrawables order: left, top, right, bottom.
     */
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;
}
