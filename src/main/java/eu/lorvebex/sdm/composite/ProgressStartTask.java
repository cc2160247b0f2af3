/*
 * Posted by NavigationWorkerListener.onStarted. While the fragment is resumed, it marks the entry
 * working and redraws so the spinner shows; otherwise it does nothing.
 */
package eu.lorvebex.sdm.composite;

final class ProgressStartTask implements Runnable {
	final NavigationWorkerListener listener;
	ProgressStartTask(NavigationWorkerListener listener) {
		this.listener = listener;
	}
	@Override
	public final void run() {
		if (this.listener.fragment.mResumed) {
			this.listener.item.working = true;
			this.listener.fragment.model.notifyDataSetChanged();
		}
	}
}
