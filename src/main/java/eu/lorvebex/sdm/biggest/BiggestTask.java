/*
 * Job that calls runBuild on the fragment's worker. The worker is looked up when the job executes,
 * not when it is created.
 */
package eu.lorvebex.sdm.biggest;

import eu.lorvebex.sdm.tools.BaseJob;

final class BiggestTask extends BaseJob {

	final BiggestFragment fragment;

	BiggestTask(BiggestFragment biggestFragment) {
		this.fragment = biggestFragment;
	}

	@Override
	public final void execute() {
		fragment.getBiggestWorker().runBuild();
	}
}
