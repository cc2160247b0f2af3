/*
 * Outcome of one delete; the default values stay unless a callback overwrites them.
 */
package eu.lorvebex.sdm.tools.hybrid;

public final class DeleteResult {
	public long freedBytes = -1L;
	int exitCode = 99;

	public DeleteResult() {
	}
}
