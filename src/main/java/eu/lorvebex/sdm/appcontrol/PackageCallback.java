/*
 * Declares a single callback that hands a package name to its implementer.
 */
package eu.lorvebex.sdm.appcontrol;

interface PackageCallback {
    void onPackageName(String str);
}
