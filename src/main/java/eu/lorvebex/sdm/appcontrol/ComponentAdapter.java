/*
 * ListView adapter that shows one row for each key of the app object's receiverStates. Each row
 * has a label, a toggle and a progress bar. The keys are copied once, in the constructor, in the
 * map's iteration order, and rows are looked up by position. Whether a row shows its toggle or its
 * spinner depends on the owning ComponentDialogFragment's busy flag and worker.
 */
package eu.lorvebex.sdm.appcontrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sdclearmast.sm.R;

import java.util.ArrayList;
import java.util.List;

final class ComponentAdapter extends BaseAdapter {

	/**
	 * Read on every getView call to choose between the toggle and the spinner.
	 */
	final ComponentDialogFragment fragment;
	private final AppControlObject appObject;
	/**
	 * A new list holding a snapshot of the keys, so later key changes in receiverStates do not add
	 * or remove rows.
	 */
	private final List<String> components = new ArrayList<>();

	public ComponentAdapter(ComponentDialogFragment fh, AppControlObject object) {
		fragment = fh;
		appObject = object;
		components.addAll(appObject.receiverStates.keySet());
	}

	public final String getComponentName(int position) {
		return components.get(position);
	}

	@Override
	public final int getCount() {
		return components.size();
	}

	@Override
	public final Object getItem(int position) {
		return getComponentName(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ComponentViewHolder holder;
		View v = convertView;
		// A row is inflated only when no view is passed in for reuse. Its three views are cached
		// in a ComponentViewHolder tag, so recycled rows skip findViewById.
		if (convertView == null) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_component_toggler_line, null);
			holder = new ComponentViewHolder();

			holder.labelView = (TextView) view.findViewById(R.id.tv_component);
			holder.toggleButton = (ToggleButton) view.findViewById(R.id.tb_toggle);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ComponentViewHolder) v.getTag();
		}

		holder.labelView.setText(components.get(position));
		// While the dialog is busy or has no worker, the toggle is hidden and the spinner is
		// shown. Otherwise the toggle is set from the component's Boolean in receiverStates.
		if (fragment.busy || fragment.worker == null) {
			holder.toggleButton.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.toggleButton.setVisibility(View.VISIBLE);
			holder.toggleButton.setChecked(appObject.receiverStates.get(components.get(position)));
		}
		return convertView;
	}
}
