/*
 * Opens a dialog for the exclude at the long-pressed row, using the adapter and activity of the
 * fragment it was built with.
 */
package eu.lorvebex.sdm.excludes;

import android.view.View;
import android.widget.AdapterView;

import eu.lorvebex.sdm.dialogs.PoiDialogFragment;

final class ExcludeLongClickListener implements AdapterView.OnItemLongClickListener {
    final ExcludesManagerFragment fragment;

    ExcludeLongClickListener(ExcludesManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        PoiDialogFragment dialogFragment = PoiDialogFragment.newInstance(fragment.adapter.getExclude(position), fragment);
        dialogFragment.show(fragment.mActivity);
        // Returning true consumes the long press, so no other click handling runs for it.
        return true;
    }
}
