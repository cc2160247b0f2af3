/*
 * Switches the worker's current directory, rebuilds the listing, and then restores a fitting
 * scroll position. onStart records the list's first visible row and hides the browser bar. execute
 * swaps currentDir and rebuilds. onFinish shows the bar with the new path and saves that path to
 * preferences. It then scrolls back to the recorded row, to the directory just left, or to a
 * requested target file.
 */
package eu.lorvebex.sdm.explorer;

import android.view.View;

import java.io.File;

import eu.lorvebex.sdm.tools.BaseJob;
import eu.lorvebex.sdm.tools.Logger;

final class ChangeDirectoryTask extends BaseJob {

	final ExplorerFragment fragment;
	/**
	 * Captured at construction, so it holds the directory shown before this task replaces
	 * currentDir.
	 */
	private final File originalDirectory;
	private File directory;
	/**
	 * Optional entry to scroll to after the change; it is null when the two-argument constructor
	 * is used.
	 */
	private File targetFile;
	private int firstVisiblePosition;
	private int firstVisibleOffset;

	public ChangeDirectoryTask(ExplorerFragment explorerFragment, File file) {
		this.fragment = explorerFragment;
		this.directory = file;
		this.originalDirectory = ((ExplorerWorker) explorerFragment.worker).currentDir;
	}

	public ChangeDirectoryTask(ExplorerFragment explorerFragment, File file, File file2) {
		this.fragment = explorerFragment;
		this.directory = file;
		this.targetFile = file2;
		this.originalDirectory = ((ExplorerWorker) explorerFragment.worker).currentDir;
	}

	@Override
	public void execute() {
		((ExplorerWorker) this.fragment.worker).currentDir = this.directory;
		((ExplorerWorker) this.fragment.worker).runBuild();
	}

	@Override
	public void onStart() {
		this.firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
		// getChildAt(0) returns null when no rows are on screen, and then the offset stays 0.
		View localView = this.fragment.listView.getChildAt(0);
		int i = 0;
		if (localView != null) {
			i = localView.getTop();
	    }
	    this.firstVisibleOffset = i;
	    this.fragment.browserBar.setVisibility(View.INVISIBLE);
	    Logger.info("SDM:Explorer:Fragment", "Entering " + this.directory.getAbsolutePath());
	}

	@Override
	public void onFinish() {
		this.fragment.browserBar.setVisibility(View.VISIBLE);
		this.fragment.browserBar.setCurrentDirectory(((ExplorerWorker) this.fragment.worker).currentDir);

		// A trailing slash is appended to the saved path, e.g. /sdcard/Download is stored as
		// /sdcard/Download/. commit writes synchronously.
		this.fragment.sdmContext.getPreferences().edit()
   		  .putString("explorer.savedPath", ((ExplorerWorker)this.fragment.worker).currentDir.getAbsolutePath() + "/").commit();

		// Scrolling is attempted only while the fragment is active.
		if (this.fragment.active) {
			if (this.targetFile == null) {
				// In the same directory as before (a reload), the list returns to the recorded
				// first visible row. Otherwise it scrolls to wherever findPosition places the
				// directory just left in the new listing.
				if (this.originalDirectory.getAbsolutePath().equals(((ExplorerWorker)this.fragment.worker).currentDir.getAbsolutePath())) {
					this.fragment.restoreScrollPosition(this.firstVisiblePosition, 0);
				} else {
					int i = this.fragment.explorerAdapter.findPosition(this.originalDirectory);
					this.fragment.scrollToPosition(i);
				}
			} else {
				int i = this.fragment.explorerAdapter.findPosition(this.targetFile);
				this.fragment.scrollToPosition(i);
			}
		}
	}
}
