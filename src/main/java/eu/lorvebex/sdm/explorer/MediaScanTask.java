/*
 * Asks the Android media scanner to index every readable file under each selected item. For each
 * item it builds a list of absolute paths, walking directories through a pending queue. It hands
 * that array to MediaScannerConnection.scanFile with a MediaScanCompletedListener and adds the
 * count to a running total. The total is shown once all items are done. Cancellation between items
 * returns at once, without finish.
 */
package eu.lorvebex.sdm.explorer;

import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.sdclearmast.sm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.Logger;

final class MediaScanTask extends BaseJob {

	final ExplorerFragment fragment;
	private List selection;

	public MediaScanTask(ExplorerFragment paramExplorerFragment, List selection) {
		this.fragment = paramExplorerFragment;
		this.selection = selection;
	}

	@Override
	public void execute() {
		ExplorerWorker worker = (ExplorerWorker) this.fragment.worker;
		List selection = this.selection;

		// The && short-circuits, so a failed deploy skips the cancellation check.
		if (worker.deploy() && !worker.cancelIfRequested()) {
			MediaScanEnforcer enforcer = new MediaScanEnforcer(worker.sdmContext.context);
			int total = 0;
			for (ExplorerObject eObj : (List<ExplorerObject>) selection) {
				worker.setProgressTitle(R.string.working_on_item, new Object[]{eObj.file.getAbsolutePath()});
				File file = eObj.getFile();
				Logger.debug("SDM:MediaScanEnforcer", "Beginning scan...");
				List paths = new ArrayList<>();
				List pending = new ArrayList<>();
				// A plain file is scanned as it is. A directory seeds the queue with its direct
				// children, and a directory that cannot be listed adds nothing.
				if (file.isFile()) {
					paths.add(file.getAbsolutePath());
				} else {
					File[] files = file.listFiles();
					if (files != null) {
						pending.addAll(Arrays.asList(files));
					}
				}
				// Walk the directory tree and collect every readable file
				while (!pending.isEmpty()) {
					// The entry is removed from index 0 only after it is processed, which makes
					// the queue first-in first-out: the children of A are appended and visited
					// after A's siblings.
					File current = (File) pending.get(0);
					if (current.canRead()) {
						File[] files = current.listFiles();
						if (files != null) {
							for (File child : files) {
								if (child.canRead()) {
									if (child.isFile()) {
										paths.add(child.getAbsolutePath());
									} else if (child.isDirectory()) {
										pending.add(child);
									}
								}
							}
						} else if (current.isFile()) {
							paths.add(current.getAbsolutePath());
						}
					}
					pending.remove(0);
				}
				String[] pathArray = (String[]) paths.toArray(new String[paths.size()]);
				// scanFile returns immediately, so the logged count is the number of paths
				// submitted, not the number already scanned.
				MediaScannerConnection.scanFile(enforcer.context, pathArray, null, new MediaScanCompletedListener(enforcer));
				Logger.debug("SDM:MediaScanEnforcer", "done, processed " + pathArray.length + " items");
				total = pathArray.length + total;
				if (!worker.cancelIfRequested()) {
					continue;
				}
				// Returning here on cancellation skips the total title and finish.
				return;
			}
			worker.setProgressTitle(R.string.x_items, new Object[]{Integer.valueOf(total)});
			worker.finish();
		}
	}

	@Override
	public void onFinish() {
		Toast.makeText(fragment.activity, R.string.done, Toast.LENGTH_SHORT).show();
		fragment.selectItems(selection);
	}
}
