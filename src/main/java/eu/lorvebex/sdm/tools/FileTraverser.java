/*
 * Walks a directory tree recursively and returns every entry in pre-order, with each child placed
 * before its own descendants.
 */
package eu.lorvebex.sdm.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists everything below a directory, at any depth.
 */
public final class FileTraverser {

    public final List<File> traverse(File dir) {
        List<File> found = new ArrayList<File>();
        File[] children = dir.listFiles();
        // listFiles gives null for a non-directory or an unreadable folder, which yields an empty
        // list.
        if (children != null) {
            for (File child : children) {
                found.add(child);
                if (child.isDirectory()) found.addAll(traverse(child));
            }
        }
        return found;
    }
}
