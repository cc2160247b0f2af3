/*
 * Operation callback that advances the worker's progress by one on each result. It also adds one
 * to the startTime field of the shared OperationStats, but only when the result code is 0.
 */
package eu.lorvebex.sdm.explorer;

import java.util.List;

import eu.lorvebex.sdm.tools.OperationStats;
import eu.lorvebex.sdm.tools.shell.root.OperationCallback;

final class ScanResultCallback implements OperationCallback {

	final ExplorerWorker worker;
	final OperationStats result;

	ScanResultCallback(ExplorerWorker worker, OperationStats result) {
		super();
		this.worker = worker;
		this.result = result;
	}

	@Override
	public void onResult(int code, List items) {
		worker.incrementProgress();
		if (code == 0) {
			result.startTime++;
		}
	}
}
