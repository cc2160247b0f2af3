/*
 * Turns a tap on a component row into a ToggleOptionTask and submits it to the dialog's target
 * fragment, which must be an AppControlFragment. The task gets the dialog's app object and the
 * tapped row's component name.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.View;
import android.widget.AdapterView;

final class ComponentClickListener implements AdapterView.OnItemClickListener {
	final ComponentDialogFragment fragment;

	ComponentClickListener(ComponentDialogFragment componentDialogFragment) {
		fragment = componentDialogFragment;
	}

	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		((AppControlFragment)fragment.mTarget).submitJob(new ToggleOptionTask((AppControlFragment) fragment.mTarget, fragment.appObject, fragment.adapter.getComponentName(position)));
	}
}
