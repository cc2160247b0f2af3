/*
 * Posted by NavigationWorkerListener.onStop. While the fragment is resumed, it clears the working
 * flag and redraws, which hides the spinner; otherwise it does nothing.
 */
package eu.lorvebex.sdm.composite;

final class ProgressStopTask implements Runnable {
	final NavigationWorkerListener listener;
	ProgressStopTask(NavigationWorkerListener listener) {
		this.listener = listener;
	}
	@Override
	public final void run() {
		if (this.listener.fragment.mResumed) {
			this.listener.item.working = false;
			this.listener.fragment.model.notifyDataSetChanged();
		}
	}
}
