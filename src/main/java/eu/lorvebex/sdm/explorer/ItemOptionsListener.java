/*
 * Actions the target fragment receives from the item-options buttons, each with the item's path.
 */
package eu.lorvebex.sdm.explorer;

interface ItemOptionsListener {

    public void copyPath(String path);

    public void openAsText(String path);

    public void open(String path);
}
