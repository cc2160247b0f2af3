/*
 * Click handler for one breadcrumb button: passes its fixed directory to BrowserBar.navigateTo,
 * which applies the listener's navigation check.
 */
package eu.lorvebex.sdm.ui;

import android.view.View;

import java.io.File;

final class DirectoryClickListener implements View.OnClickListener {
	
	final BrowserBar owner;
	final File directory;
	
	DirectoryClickListener(BrowserBar owner, File directory) {
		this.owner = owner;
		this.directory = directory;
	}

	@Override
	public final void onClick(View view) {
		owner.navigateTo(directory);
	}

}
