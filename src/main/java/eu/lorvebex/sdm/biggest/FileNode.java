package eu.lorvebex.sdm.biggest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// A file tree node whose size includes the sizes of its children.
public final class FileNode {
	/**
	 * size is this file's own length plus the sizes of all children.
	 */
	final File file;
	final List children;
	long size;

	public FileNode(File file) {
		this.children = new ArrayList();
		this.size = 0;
		this.file = file;
		this.size = file.length();
	}

	public final void addChild(FileNode node) {
		this.children.add(node);
		// Uses the child's size at add time; later growth needs updateSize.
		this.size += node.size;
	}

	/**
	 * Sums only the children's cached sizes, so deeper nodes must be refreshed first.
	 */
	public final void updateSize() {
		this.size = this.file.length();
		for (FileNode node : (List<FileNode>) this.children) {
			this.size += node.size;
		}
	}
}
