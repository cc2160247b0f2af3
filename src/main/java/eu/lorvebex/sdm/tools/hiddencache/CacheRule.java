/*
 * Pairs a regular expression with the storage area it applies to. getPattern compiles the
 * expression on its first call and returns the stored Pattern after that.
 */
package eu.lorvebex.sdm.tools.hiddencache;

import java.util.regex.Pattern;

public final class CacheRule {
    private Pattern pattern;
    private final String regex;
    CacheLocation location;

    public CacheRule(final String regex, final CacheLocation location) {
        this.regex = regex;
        this.location = location;
    }

    public final Pattern getPattern() {
        if (this.pattern == null) {
            this.pattern = Pattern.compile(this.regex);
        }
        return this.pattern;
    }
}
