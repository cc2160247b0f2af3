/*
 * Preview request for a file on disk, carrying the file that the file-based loaders decode.
 */
package eu.lorvebex.sdm.preview;

import java.io.File;

public final class FileRequest extends PreviewRequest {
    final File file;

    public FileRequest(File file, String callerTag) {
        super(callerTag);
        this.file = file;
    }
}
