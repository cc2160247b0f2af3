/*
 * Holds the cache rules of one package, with a rule list for each storage area that has at least
 * one rule.
 */
package eu.lorvebex.sdm.tools.hiddencache;

import java.util.HashMap;
import java.util.List;

public final class PackageCaches {
    public final HashMap<CacheLocation, List<CacheRule>> caches;
    final String packageName;

    public PackageCaches(final String packagename) {
        this.caches = new HashMap<CacheLocation, List<CacheRule>>();
        this.packageName = packagename;
    }
}
