/*
 * Posted to the UI thread by onDataChanged. It passes the worker's current results to setData,
 * which recomputes the size total, then redraws the list.
 */
package eu.lorvebex.sdm.biggest;

final class RefreshRunnable implements Runnable {
	final BiggestFragment fragment;

	RefreshRunnable(BiggestFragment biggestFragment) {
		this.fragment = biggestFragment;
	}

	@Override
	public final void run() {
		fragment.adapter.setData(fragment.getBiggestWorker().getResults());
		fragment.adapter.notifyDataSetChanged();
	}
}
