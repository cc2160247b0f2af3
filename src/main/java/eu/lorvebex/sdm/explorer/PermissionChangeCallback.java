/*
 * Receives the permission string the user chose and submits a ChangePermissionsTask for the stored
 * selection. The grant flag is true for the recursive variant and false for the plain one, and
 * both methods log the new value first.
 */
package eu.lorvebex.sdm.explorer;

import java.util.List;

import eu.lorvebex.sdm.tools.Logger;

final class PermissionChangeCallback implements PermissionCallback {

	final ExplorerFragment fragment;
	final List selection;

	PermissionChangeCallback(ExplorerFragment explorerFragment, List selection) {
		super();
		this.fragment = explorerFragment;
		this.selection = selection;
	}

	@Override
	public final void setPermissionsRecursive(String permissions) {
		Logger.debug("SDM:Explorer:Fragment", "New permissions are " + permissions);
		this.fragment.submitJob(new ChangePermissionsTask(this.fragment, this.selection, permissions, true));
	}

	@Override
	public final void setPermissions(String permissions) {
		Logger.debug("SDM:Explorer:Fragment", "New permissions are " + permissions);
		this.fragment.submitJob(new ChangePermissionsTask(this.fragment, this.selection, permissions, false));
	}
}
