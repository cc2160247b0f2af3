/*
 * Decides whether a file found under a storage location should be skipped, by testing its path
 * with the location prefix removed. Two fixed segment checks come first: whether the text after
 * the first slash is the app's own cache directory name, and whether the next two segments are
 * app_webview/Cache. Only when both fail are the owning package's rules from HiddenCacheDatabase
 * tried, matching each rule against the relative path and then each of its parents. Both
 * shouldSkip overloads return true on the first hit.
 */
package eu.lorvebex.sdm.tools.filter;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.FileUtils;
import eu.lorvebex.sdm.tools.hiddencache.CacheLocation;
import eu.lorvebex.sdm.tools.hiddencache.CacheRule;
import eu.lorvebex.sdm.tools.hiddencache.HiddenCacheDatabase;
import eu.lorvebex.sdm.tools.hiddencache.PackageCaches;
import eu.lorvebex.sdm.tools.ownerresearch.LocationType;
import eu.lorvebex.sdm.tools.ownerresearch.Owner;
import eu.lorvebex.sdm.tools.ownerresearch.OwnerInfo;

import java.util.ArrayList;
import java.util.List;

public final class WebViewCacheFilter {
    private final String WEBVIEW_CACHE_PATH = "app_webview/Cache";
    private final String cacheDirName;
    private final SDMContext app;
    private final HiddenCacheDatabase ownerResearch;

    public WebViewCacheFilter(SDMContext context) {
        this.app = context;
        this.ownerResearch = HiddenCacheDatabase.getInstance(context);
        // Only the directory's name is kept, not its full path, because it is compared against a
        // single path segment.
        this.cacheDirName = this.app.context.getCacheDir().getName();
    }

    /**
     * True when the text between the first and second '/' equals the cache directory name; e.g.
     * "com.foo/cache/a" gives cutA 7 and cutB 13, then compares "cache". A path with fewer than
     * two slashes returns false.
     */
    private boolean isInCacheDir(String filePath) {
        int cutA = filePath.indexOf("/");
        if (cutA != -1 && cutA < filePath.length()) {
            int cutB = filePath.indexOf("/", cutA + 1);
            if (cutB != -1 && (cutA + 1) <= cutB) {
                return this.cacheDirName.equals(filePath.substring(cutA + 1, cutB));
            }
        }
        return false;
    }

    /**
     * Like isInCacheDir, but spans two segments, from after the first '/' up to the third; e.g.
     * "com.foo/app_webview/Cache/x" compares "app_webview/Cache". A path with fewer than three
     * slashes returns false.
     */
    private static boolean isInWebViewCache(String filePath) {
        int cutA = filePath.indexOf("/");
        if (cutA != -1 && cutA < filePath.length()) {
            int cutB = filePath.indexOf("/", cutA + 1);
            if (cutB != -1) {
                cutB = filePath.indexOf("/", cutB + 1);
                if (cutB != -1 && (cutA + 1) <= cutB) {
                    return "app_webview/Cache".equals(filePath.substring(cutA + 1, cutB));
                }
            }
        }
        return false;
    }

    /**
     * Looks up the package's rules for the storage kind mapped from type; any other type leaves
     * location null. Each rule is matched against the path below parentPath and then against each
     * shorter parent until FileUtils.parentPath yields null or empty, so a rule matching any
     * ancestor directory counts as a hit.
     */
    private boolean isClutterMatch(String packageName, String filePath, String parentPath, LocationType type) {
        PackageCaches cache = ownerResearch.caches.get(packageName);
        if (cache != null) {
            CacheLocation location = null;
            if (type == LocationType.PRIVATEDATA) {
                location = CacheLocation.PRIVATE_DATA;
            } else if (type == LocationType.PUBLICDATA) {
                location = CacheLocation.PUBLIC_DATA;
            } else if (type == LocationType.SDCARD) {
                location = CacheLocation.SDCARD;
            }
            List<CacheRule> caches = cache.caches.get(location);
            if (caches == null) caches = new ArrayList<CacheRule>();
            if (caches != null) for (CacheRule rule : caches) {
                // String.replace removes every occurrence of parentPath, not only the leading one.
                String childPath = filePath.replace(parentPath, "");
                while (childPath != null && !childPath.isEmpty()) {
                    if (rule.getPattern().matcher(childPath).matches()) return true;
                    childPath = FileUtils.parentPath(childPath);
                }
            }
        }
        return false;
    }

    public boolean shouldSkip(OwnerInfo ownerInfo) {
        // The segment checks run on the path with the location prefix removed, while
        // isClutterMatch receives the full path and the prefix separately.
        String relativePath = ownerInfo.file.getAbsolutePath().replace(ownerInfo.location.path, "");
        boolean cacheDirMatch = isInCacheDir(relativePath);
        if (cacheDirMatch) return true;

        boolean webviewMatch = isInWebViewCache(relativePath);
        if (webviewMatch) return true;

        // Each owner of the file gets its own rule lookup, and the first matching package ends the
        // loop.
        for (Owner owner : ownerInfo.owners) {
            boolean isMatch = isClutterMatch(owner.packageName, ownerInfo.file.getAbsolutePath(), ownerInfo.location.path, ownerInfo.location.type);
            if (isMatch) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same checks for callers that have only strings. Unlike the other overload, it
     * evaluates both fixed checks before deciding, and it skips the rule lookup once either of
     * them matched.
     */
    public boolean shouldSkip(String pkg, String child, String parent, LocationType type) {
        boolean ret = false;
        String relativePath = child.replace(parent, "");

        boolean cacheDirMatch = isInCacheDir(relativePath);
        if (cacheDirMatch) ret = true;

        boolean webviewMatch = isInWebViewCache(relativePath);
        if (webviewMatch) ret = true;

        boolean isClutterMatch = !ret && isClutterMatch(pkg, child, parent, type);
        if (isClutterMatch) {
            ret = true;
        }
        return ret;
    }
}
