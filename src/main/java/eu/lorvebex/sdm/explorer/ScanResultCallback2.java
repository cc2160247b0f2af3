/*
 * Per-result callback: each result bumps the worker's progress once, and a code of 0 also adds one
 * to result.startTime on the shared OperationStats.
 */
package eu.lorvebex.sdm.explorer;

import java.util.List;

import eu.lorvebex.sdm.tools.OperationStats;
import eu.lorvebex.sdm.tools.shell.root.OperationCallback;

final class ScanResultCallback2 implements OperationCallback {

	final ExplorerWorker worker;
	final OperationStats result;

	ScanResultCallback2(ExplorerWorker worker, OperationStats result) {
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
