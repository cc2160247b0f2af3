/*
 * Holds one delete request (the files, the recursive flag and the completion callback) while it
 * waits in Deleter's pending queue.
 */
package eu.lorvebex.sdm.tools.hybrid;

import java.util.List;

final class DeleteJob {
    final List files;
    final boolean recursive;
    final DeleteCallback callback;

    public DeleteJob(List hybridFiles, boolean recursive, DeleteCallback callback) {
        files = hybridFiles;
        this.recursive = recursive;
        this.callback = callback;
    }
}
