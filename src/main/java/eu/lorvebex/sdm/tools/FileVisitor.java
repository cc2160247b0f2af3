/*
 * Callback that is handed files one at a time through visit.
 */
package eu.lorvebex.sdm.tools;

import java.io.File;

public interface FileVisitor {
    void visit(File file);
}
