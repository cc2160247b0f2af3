/*
 * Forwards worker progress to one navigation entry. Start, stop and new content text are posted as
 * tasks onto the fragment's view, so the item fields and the list change on that view's thread.
 * Progress numbers and messages are ignored, and events that arrive while the fragment has no view
 * are dropped.
 */
package eu.lorvebex.sdm.composite;

import eu.lorvebex.sdm.ProgressListener;

final class NavigationWorkerListener implements ProgressListener {
	final NavigationFragment fragment;
	final NavigationWorkerItem item;
	NavigationWorkerListener(NavigationFragment fragment, NavigationWorkerItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public final void updateProgress(int current, int max) {
	}

	@Override
	public final void setContentText(String msg) {
		if (this.fragment.getView() != null) {
			this.fragment.getView().post(new SubtitleUpdater(this, msg));
		}
	}

	@Override
	public final void setProgress(int progress) {
	}

	@Override
	public final void onMessage(String message) {
	}

	@Override
	public final void onStop() {
		if (this.fragment.getView() != null) {
			this.fragment.getView().post(new ProgressStopTask(this));
		}
	}

	@Override
	public final void onStarted() {
		// Starting sets working to true through the start task.
		if (this.fragment.getView() != null) {
			this.fragment.getView().post(new ProgressStartTask(this));
		}
	}
}
