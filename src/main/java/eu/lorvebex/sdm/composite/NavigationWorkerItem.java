/*
 * Fragment entry tied to a worker class. working drives the row spinner, and NavigationFragment
 * sets and clears workerListener.
 */
package eu.lorvebex.sdm.composite;

import eu.lorvebex.sdm.ProgressListener;

public final class NavigationWorkerItem extends NavigationFragmentItem {
	public Class workerClass;
	public ProgressListener workerListener;
	boolean working = false;
	public NavigationWorkerItem(String key) {
		super(key);
	}
}
