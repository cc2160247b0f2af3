/*
 * Opens a ComponentDialogFragment for the chosen app. It then sets the adapter's filterText to
 * null and calls notifyDataSetChanged, so the list redraws with that field cleared.
 */
package eu.lorvebex.sdm.appcontrol;

final class ClearCacheAction implements ActionListener {
    final AppControlFragment fragment;

    ClearCacheAction(AppControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(AppControlObject obj) {
        ComponentDialogFragment.newInstance(obj, this.fragment).show(this.fragment.mActivity.getSupportFragmentManager(), ComponentDialogFragment.class.getCanonicalName());
        this.fragment.appControlAdapter.filterText = null;
        this.fragment.appControlAdapter.notifyDataSetChanged();
    }
}
