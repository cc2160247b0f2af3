package eu.lorvebex.sdm.explorer;

/**
 * Checks names for new files and folders.
 */
final class NameValidator {

    /**
     * A name needs at least one character, no path separators, and must not be "." or contain
     * "..".
     */
    static boolean isValid(String name) {
        // name must not be null. Any "..", even inside a name like "a..b", is refused.
        return name.length() > 0 && !name.contains("/") && !name.contains("\\") && !name.equals(".") && !name.contains("..");
    }
}
