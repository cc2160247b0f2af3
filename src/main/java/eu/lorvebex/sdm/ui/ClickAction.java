/*
 * Single-method callback that ProgressBarClickListener runs on a background thread.
 */
package eu.lorvebex.sdm.ui;

public interface ClickAction {
	void run();
}
