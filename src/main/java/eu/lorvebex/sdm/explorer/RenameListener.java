package eu.lorvebex.sdm.explorer;

/**
 * Listener interface for rename callback
 *
 */
interface RenameListener {

    /**
     * callback with the new name entered by the user
     *
     * @param newName the new name
     * @param path    the path of the object to rename
     */
    void onRename(String newName, String path);
}
