/*
 * Holds a directory, a size and a copy of its file list. The constructor copies into a new
 * ArrayList, so later changes to the caller's list are not seen here; files must not be null.
 */
package eu.lorvebex.sdm.explorer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FolderContents {
	final long size;
	final File directory;
	final List files;

	FolderContents(long size, File folder, List files) {
		super();
		this.size = size;
		this.directory = folder;
		this.files = new ArrayList();
		this.files.addAll(files);
	}
}
