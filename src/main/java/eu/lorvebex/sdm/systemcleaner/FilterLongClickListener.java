/*
 * Opens the action dialog for a long-pressed custom filter, passing its row position along.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import eu.lorvebex.sdm.dialogs.PoiDialogFragment;

final class FilterLongClickListener implements AdapterView.OnItemLongClickListener {
    final FilterManagerFragment fragment;

    FilterLongClickListener(FilterManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Default entries get no dialog, and returning false leaves the long press unconsumed.
        if (this.fragment.adapter.getFilterAt(i).isDefaultEntry) {
            return false;
        }
        Bundle bundle = new Bundle();
        // FilterManagerFragment.onEdit and onRemove read this "position" key back to find the
        // filter.
        bundle.putInt("position", i);
        PoiDialogFragment.newInstance(bundle, this.fragment).show(this.fragment.mActivity);
        return true;
    }
}
