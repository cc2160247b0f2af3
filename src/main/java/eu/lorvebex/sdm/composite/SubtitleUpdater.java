/*
 * Posted by NavigationWorkerListener.setContentText. While the fragment is resumed, it sets the
 * entry's subtitle to text and redraws. Otherwise the text is dropped, and bindWorkers later
 * reseeds the subtitle from the worker's progress title.
 */
package eu.lorvebex.sdm.composite;

final class SubtitleUpdater implements Runnable {
	final NavigationWorkerListener listener;
	final String text;
	SubtitleUpdater(NavigationWorkerListener listener, String text) {
		this.listener = listener;
		this.text = text;
	}
	@Override
	public final void run() {
		if (this.listener.fragment.mResumed) {
			this.listener.item.subtitle = this.text;
			this.listener.fragment.model.notifyDataSetChanged();
		}
	}
}
