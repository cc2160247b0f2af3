package eu.lorvebex.sdm.explorer;

/**
 * Provides to notify the underlying adapter on UI Thread after preview loading
 *
 */
final class NotifyAdapterRunnable implements Runnable {
    final ExplorerAdapter adapter;

    NotifyAdapterRunnable(ExplorerAdapter adapter) {
        super();

        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Runs on the UI thread, where the adapter has to be notified; it redraws every visible
        // row.
        this.adapter.notifyDataSetChanged();
    }
}
