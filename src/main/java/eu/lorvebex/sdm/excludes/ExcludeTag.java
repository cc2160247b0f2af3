/*
 * Scopes an exclude can carry; GLOBAL matches every module in lookups.
 */
package eu.lorvebex.sdm.excludes;

public enum ExcludeTag {
    GLOBAL,
    SEARCHER,
    APPCONTROL,
    CORPSEFINDER,
    SYSTEMCLEANER,
    APPCLEANER,
    DUPLICATES,
    DATABASES,
    LASTMODIFIED
}
