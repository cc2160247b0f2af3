package eu.lorvebex.sdm.appcontrol;

/**
 * Clears the worker's results before logging each reported package name, so only the latest name's
 * results remain.
 */
final class WorkerLogListener implements PackageCallback {

	final AppControlWorker worker;

	WorkerLogListener(AppControlWorker appControlWorker) {
		worker = appControlWorker;
	}

	@Override
	public final void onPackageName(String packageName) {
		worker.clearResults();
		worker.addLog(packageName);
	}
}
