/*
 * Receives the edited mode string from the permission dialog's two set buttons.
 */
package eu.lorvebex.sdm.explorer;

public interface PermissionCallback {
    void setPermissionsRecursive(String paramString);

    void setPermissions(String paramString);
}
