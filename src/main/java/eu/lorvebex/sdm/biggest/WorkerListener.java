/*
 * Connects the searcher to the worker. Each reported file first raises the worker's count and is
 * then passed to addFile, so the progress rate includes the current file.
 */
package eu.lorvebex.sdm.biggest;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.hybrid.HybridFileListener;

final class WorkerListener implements HybridFileListener {

	final BiggestWorker worker;

	WorkerListener(BiggestWorker biggestWorker) {
		worker = biggestWorker;
	}

	@Override
	public final void onFile(HybridFile file) {
		worker.count += 1;
		worker.addFile(file.getFile());
	}
}
