/*
 * Always clears the dialog's busy flag. If a worker is attached, it also reloads appObject from
 * the worker by package name, redraws the rows and re-enables the list.
 */
package eu.lorvebex.sdm.appcontrol;

final class RefreshObjectRunnable implements Runnable {
	final ComponentDialogFragment fragment;

	RefreshObjectRunnable(ComponentDialogFragment componentDialogFragment) {
		fragment = componentDialogFragment;
	}

	public final void run() {
		fragment.busy = false;
		if (fragment.worker != null) {
			fragment.appObject = fragment.worker.getObjectByName(fragment.appObject.packageName);
			fragment.adapter.notifyDataSetChanged();
			fragment.listView.setEnabled(true);
		}
	}
}
