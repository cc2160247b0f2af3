/*
 * canNavigate decides whether BrowserBar.navigateTo moves to a directory.
 */
package eu.lorvebex.sdm.ui;

import java.io.File;

public interface BrowserBarListener {

	public void onNavigate(File destination);
	
	public boolean canNavigate(File destination);
}
