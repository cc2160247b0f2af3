/*
 * Scans a start directory recursively and builds an in-memory tree of FileNode entries keyed by
 * absolute path. The list then browses this tree one directory at a time. Each reported file comes
 * through WorkerListener into addFile, which links it to its parent, refreshes ancestor sizes and
 * limits the progress text to at most one update per second. When the scan ends, build opens the
 * root so the results hold its children, largest first. openDirectory later swaps in another known
 * directory and notifies the registered listener. A canceled scan drops the whole tree.
 */
package eu.lorvebex.sdm.biggest;

import android.os.Environment;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.hybrid.HybridSearcher;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class BiggestWorker extends AbstractListWorker {
	/**
	 * Shared comparator used to sort each opened directory's children.
	 */
	public static final Comparator SIZE_COMPARATOR = new SizeComparator();
	/**
	 * Every known node by absolute path. The root is entered first; parents not yet seen are added
	 * on demand.
	 */
	protected Map<String, FileNode> nodes = new HashMap<String, FileNode>();
	BiggestListener biggestCallback;
	FileNode root;
	FileNode currentNode;
	private long startTime;
	private long lastUpdate;
	/**
	 * Raised by WorkerListener for each reported file. It feeds the rate and the final item count.
	 */
	long count = 0;
	private HybridSearcher scanner;

	public BiggestWorker(SDMContext context) {
		super(context);
		setNotificationId(9, R.string.navigation_label_biggest);
	}

	public final void addFile(File file) {
		// The root is already in the map, so a report of the start directory itself is ignored.
		if (file.equals(root.file)) {
			return;
		}
		FileNode fileNode = new FileNode(file);
		FileNode parentNode = (FileNode) nodes.get(file.getParent());
		// A parent not seen before gets its own node, stored by path so later siblings attach to
		// the same node.
		if (parentNode == null) {
			parentNode = new FileNode(file.getParentFile());
			parentNode.addChild(fileNode);
			nodes.put(parentNode.file.getAbsolutePath(), parentNode);
		} else {
			((FileNode) nodes.get(file.getParent())).addChild(fileNode);
		}
		nodes.put(file.getAbsolutePath(), fileNode);
		if (parentNode.equals(currentNode)) {
			// Files landing in the directory currently shown join the results at once, unsorted.
			results.add(fileNode);
		}
		// Refresh the cached sizes of all known ancestors below the root
		FileNode ancestor = (FileNode) nodes.get(fileNode.file.getParent());
		// Walks upward and stops at the root, whose size is recomputed once in build. Example:
		// adding /r/a/b/f refreshes /r/a/b, then /r/a.
		while ((ancestor != null) && (!root.file.equals(ancestor.file))) {
			ancestor.updateSize();
			ancestor = (FileNode) nodes.get(ancestor.file.getParent());
		}
		if (System.currentTimeMillis() - this.lastUpdate > 1000L) {
			// Rate since the scan began. Example: 4500 files after 3000 ms gives 1500 op/s.
			int i = (int) (1000L * this.count / (System.currentTimeMillis() - this.startTime));
			this.setProgressDetail("(" + this.getItemsString(this.count) + " | " + i + " op/s)");
			this.lastUpdate = System.currentTimeMillis();
		}
	}

	public final boolean openNode(FileNode node) {
		return openDirectory(node.file);
	}

	public final boolean openDirectory(File dir) {
		// Paths never seen in the scan return false and leave the results untouched.
		FileNode node = nodes.get(dir.getAbsolutePath());
		if (node == null)
			return false;

		this.currentNode = node;
		// The results are replaced with the node's direct children and sorted before the listener
		// is told.
		this.results.clear();
		this.results.addAll(this.currentNode.children);
		Collections.sort(this.results, SIZE_COMPARATOR);
		if (this.biggestCallback != null) {
			this.biggestCallback.onDataChanged();
		}
		return true;
	}

	@Override
	protected final void build() {
		isDeployed();
		setProgressText(R.string.working);
		this.startTime = System.currentTimeMillis();
		this.lastUpdate = System.currentTimeMillis();
		this.count = 0L;

		// The start path comes from the biggest.searchpath preference and defaults to the external
		// storage directory.
		String startPath = preferences.getString(
				"biggest.searchpath",
				Environment.getExternalStorageDirectory().getAbsolutePath()
		);

		File startDir = new File(startPath);
		this.root = new FileNode(startDir);
		// Clearing and reseeding the map with the root keeps addFile from attaching to a tree from
		// an earlier run.
		this.nodes.clear();
		this.nodes.put(this.root.file.getAbsolutePath(), this.root);
		this.scanner = new HybridSearcher(this.sdmContext, new WorkerListener(this));
		this.scanner.addPath(startPath);

		try {
			this.scanner.listRecursive(true);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The searcher reference is dropped whether or not listing fails, so onCancel only
			// reaches a searcher during listing.
			this.scanner = null;
		}
		// A canceled scan leaves no partial tree: results, nodes, root and current node are all
		// cleared.
		if (this.canceled) {
			this.results.clear();
			this.nodes.clear();
			this.root = null;
			this.currentNode = null;
			return;
		}
		// The root's size is computed only here, from its children's cached sizes.
		this.root.updateSize();
		this.openNode(this.root);
		// Checked again because cancellation may arrive while the root is being opened.
		if (this.canceled) {
			this.results.clear();
			this.nodes.clear();
			this.root = null;
			this.currentNode = null;
			return;
		}
		setProgressTitle(R.string.x_items, this.count);
	}

	@Override
	public final void onCancel() {
		if (this.scanner != null && this.scanner.running) {
			this.scanner.cancel();
		}
		super.onCancel();
	}
}
