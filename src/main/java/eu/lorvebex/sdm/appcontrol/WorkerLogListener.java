package eu.lorvebex.sdm.appcontrol;

/**
 * Advances the worker's progress by one for each reported line and shows the line as the
 * progress detail.
 */
final class WorkerLogListener implements PackageCallback {

	final AppControlWorker worker;

	WorkerLogListener(AppControlWorker appControlWorker) {
		worker = appControlWorker;
	}

	@Override
	public final void onPackageName(String packageName) {
		worker.incrementProgress();
		worker.setProgressDetail(packageName);
	}
}
