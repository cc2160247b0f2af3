/*
 * Rewrites a path that starts with rdrFrom so that rdrFrom becomes rdrTo, but only when the
 * rewritten file exists on disk. Any other path is returned unchanged.
 */
package eu.lorvebex.sdm.tools.filesystem;

import eu.lorvebex.sdm.tools.Logger;

import java.io.File;

public final class Redirector {

	public Redirector(String rdrTo, String rdrFrom) {
		super();
		this.rdrTo = rdrTo;
		this.rdrFrom = rdrFrom;
	}
	final String rdrFrom;
	final String rdrTo;
	
	public final String redirectPath(String path) {
		String tag = "SDM:StorageManager";
		if(path.startsWith(this.rdrFrom)) {
			// String.replace swaps every occurrence of rdrFrom, not only the leading one.
			File redirected = new File(path.replace(this.rdrFrom, this.rdrTo));
			if(redirected.exists()) {
				Logger.verbose(tag, "RDR previously:" + path);
				path = path.replace(this.rdrFrom, this.rdrTo);
				Logger.verbose(tag, "RDR now:" + path);
			}
		}
		
		return path;
	}

}
