/*
 * Int codes for the kind of item to create, sent through NewItemListener.
 */
package eu.lorvebex.sdm.explorer;

public final class NewItemType {
    public static final int FOLDER = 1;
    public static final int FILE = 2;
}
