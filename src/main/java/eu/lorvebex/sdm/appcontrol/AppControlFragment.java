/*
 * Lists app entries from an AppControlWorker and turns taps and multi-selections into background
 * jobs passed to submitJob, sometimes after a confirmation or editor dialog. Checked rows open an
 * action mode whose menu items are shown or hidden by selection count and root state, and
 * onActionItemClicked gathers the checked entries into one list that it hands to the chosen task.
 * Single-row actions go through listener objects wired into the adapter in createAdapter. A search
 * field above the list filters the adapter and is hidden during loading and action mode. Its
 * watcher is built in inflateContent but attached only in onViewCreated, so inflateContent must
 * run first.
 */
package eu.lorvebex.sdm.appcontrol;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.dialogs.ConfirmDialog;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeEditorDialog;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.ui.BaseListFragment;
import eu.lorvebex.sdm.ui.DrawablePosition;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.SupportListView;

import java.util.LinkedList;

public class AppControlFragment extends BaseListFragment {
    /**
     * Set in createAdapter; SearchEditorActionListener reads it directly through the fragment.
     */
    AppControlAdapter appControlAdapter;
    /**
     * -1 means no scroll is pending; onResume scrolls to any other value once and then resets it
     * to -1.
     */
    int pendingPosition = -1;
    /**
     * Package-private so SearchClearTouchListener and SearchEditorActionListener can reach it.
     */
    EditText searchField;
    private View searchContainer;
    /**
     * Created in inflateContent and attached to the field only in onViewCreated.
     */
    private TextWatcher searchWatcher;

    /**
     * The stored worker must be an AppControlWorker, or the cast throws.
     */
    @Override
    public final AbstractListWorker getWorker() {
        return (AppControlWorker) this.worker;
    }

    @Override
    public final void onDestroyActionMode(android.support.v7.view.ActionMode actionMode) {
        // Undoes the hiding done in onCreateActionMode once the selection ends.
        this.searchField.setVisibility(View.VISIBLE);
        super.onDestroyActionMode(actionMode);
    }

    @Override
    public final boolean onActionItemClicked(final android.support.v7.view.ActionMode mode, final MenuItem item) {
        // Checked positions map to checked flags; entries whose flag is false belong to rows that
        // were unchecked and are skipped, so objects holds only rows still selected.
        final LinkedList<AppControlObject> objects = new LinkedList<AppControlObject>();
        for (int i = 0; i < this.listView.getCheckedItemPositions().size(); i++) {
            if (this.listView.getCheckedItemPositions().valueAt(i)) {
                objects.add((AppControlObject) this.appControlAdapter.getItem(
                        this.listView.getCheckedItemPositions().keyAt(i)));
            }
        }
        // Select-all keeps the action mode open and invalidates it so onPrepareActionMode
        // recomputes the visible items for the larger selection; export also leaves the mode open,
        // and every other case finishes it after acting.
        switch (item.getItemId()) {
        case R.id.cab_exclude:
            // Exclude and info act only on exactly one entry, matching onPrepareActionMode, which
            // shows them only when one row is checked; otherwise the mode just closes.
            if (objects.size() == 1) {
                // The exclude is keyed by the entry's package name and tagged for this screen
                // before the editor opens.
                Exclude exclude = new Exclude(objects.getFirst().packageName);
                exclude.addTag(ExcludeTag.APPCONTROL);
                ExcludeEditorDialog excludeEditorDialog = ExcludeEditorDialog.newInstance(exclude);
                excludeEditorDialog.show(this.fragmentManager);
            }
            mode.finish();
            break;
        case R.id.cab_selectall:
            this.listView.selectAll();
            // The title is rebuilt from the new checked count.
            mode.setTitle(getString(R.string.x_items, this.listView.getSupportCheckedItemCount()));
            mode.invalidate();
            break;
        case R.id.cab_kill:
            if (!objects.isEmpty()) {
                submitJob(new ForceStopTask(this, objects));
            }
            mode.finish();
            break;
        case R.id.cab_delete:
            if (!objects.isEmpty()) {
                ConfirmDialog deleteConfirmDialog;
                // With one entry its label becomes the dialog title; with two or more the generic
                // selection texts are used.
                if (objects.size() == 1) {
                    deleteConfirmDialog = ConfirmDialog.newInstanceWithTitle(objects.get(0).label,
                            getString(R.string.confirmation_delete_item));
                } else {
                    deleteConfirmDialog = ConfirmDialog
                            .newInstanceWithTitle(getString(R.string.context_delete_selection), getString(
                                    R.string.confirmation_delete_selection));

                }

                // Both callbacks get the same list, but only the positive one submits work, so
                // cancelling uninstalls nothing.
                deleteConfirmDialog.positiveCallback = new DeleteConfirmListener(this, objects);
                deleteConfirmDialog.negativeCallback = new DeleteCancelListener(this);
                deleteConfirmDialog.showDialog(activity);
            }
            mode.finish();
            break;
        case R.id.cab_info:
            if (objects.size() == 1) {
                // Runs SingleExportTask by calling execute on it directly instead of going through
                // submitJob.
                new SingleExportTask(this, objects.getFirst()).execute();
            }
            mode.finish();
            break;
        case R.id.cab_freeze:
            if (!objects.isEmpty()) {
                submitJob(new ToggleFreezeTask(this, objects));
            }
            mode.finish();
            break;
        case R.id.cab_reset:
            if (!objects.isEmpty()) {
                submitJob(new ClearDataTask(this, objects));
            }
            mode.finish();
            break;
        case R.id.cab_export:
            if (!objects.isEmpty()) {
                submitJob(new ExportTask(this, objects));
            }
            break;
        default:
            mode.finish();
            break;
        }
        // Returns true for every id, including unknown ones that reach the default case.
        return true;
    }

    @Override
    public final void onWorkerReady(Worker worker) {
        // A ComponentDialogFragment already registered under its canonical class-name tag is
        // handed the new worker before the base class handles readiness.
        android.support.v4.app.DialogFragment existingDialog = (android.support.v4.app.DialogFragment)
                this.fragmentManager.findFragmentByTag(ComponentDialogFragment.class.getCanonicalName());
        if (existingDialog != null && existingDialog instanceof ComponentDialogFragment) {
            ((ComponentDialogFragment) existingDialog)
                    .setWorker((AppControlWorker) worker);
        }
        super.onWorkerReady(worker);
    }

    @Override
    public final AbstractListWorker createWorker(ServiceBinder serviceBinder) {
        // Asks the bound service for its worker of the AppControlWorker class.
        return (AbstractListWorker) serviceBinder.service.getWorker(AppControlWorker.class);
    }

    @Override
    public final Worker buildWorker(ServiceBinder serviceBinder) {
        // Delegates so both worker hooks return the same lookup.
        return createWorker(serviceBinder);
    }

    @Override
    public final ObjectListAdapter createAdapter() {
        // Each row action gets a listener holding this fragment, so the adapter's row buttons call
        // back into submitJob, dialogs or startActivity here.
        this.appControlAdapter = new AppControlAdapter(this.sdmContext, this.context);
        this.appControlAdapter.runListener = new LaunchItemListener(this);
        this.appControlAdapter.killListener = new KillItemListener(this);
        this.appControlAdapter.exportListener = new ExportItemListener(this);
        this.appControlAdapter.frostListener = new ApplyFreezeListener(this);
        this.appControlAdapter.removeListener = new ConfirmDeleteAction(this);
        this.appControlAdapter.removeKeepListener = new ConfirmUninstallKeepDialogAction(this);
        this.appControlAdapter.resetListener = new ConfirmResetDialogAction(this);
        this.appControlAdapter.autostartListener = new ClearCacheAction(this);
        return this.appControlAdapter;
    }

    @Override
    public final int getMenuResource() {
        return R.menu.appcontrol_menu;
    }

    @Override
    public final View inflateContent(LayoutInflater layoutInflater) {
        // Inflated with no parent view and not attached.
        View v = layoutInflater.inflate(R.layout.fragment_appcontrol_layout, null, false);
        this.searchContainer = v.findViewById(R.id.ll_topcontainer);
        this.searchField = (EditText) v.findViewById(R.id.et_search);
        // text without suggestions
        this.searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Only stored here; onViewCreated attaches it.
        this.searchWatcher = new SearchTextWatcher(this);
        this.searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
        // Touches on the right-hand drawable are routed to SearchClearTouchListener.clearSearch,
        // which empties the field.
        this.searchField.setOnTouchListener(
                new SearchClearTouchListener(this, this.searchField, DrawablePosition.RIGHT));
        return v;
    }

    @Override
    public final boolean onCreateActionMode(android.support.v7.view.ActionMode actionMode, Menu menu) {
        // INVISIBLE rather than GONE keeps the field's layout space, so the list below does not
        // shift while selecting.
        this.searchField.setVisibility(View.INVISIBLE);
        actionMode.getMenuInflater().inflate(R.menu.appcontrol_cab_menu, menu);
        return super.onCreateActionMode(actionMode, menu);
    }

    @Override
    public final boolean onPrepareActionMode(android.support.v7.view.ActionMode actionMode, Menu menu) {
        // Every item is hidden first and then re-shown by selection state. Example: one row
        // checked on an unrooted device shows export, delete, kill, info and exclude; root adds
        // freeze and reset; with two rows, info and exclude stay hidden.
        menu.findItem(R.id.cab_freeze).setVisible(false);
        menu.findItem(R.id.cab_delete).setVisible(false);
        menu.findItem(R.id.cab_info).setVisible(false);
        menu.findItem(R.id.cab_kill).setVisible(false);
        menu.findItem(R.id.cab_exclude).setVisible(false);
        menu.findItem(R.id.cab_export).setVisible(false);
        menu.findItem(R.id.cab_reset).setVisible(false);
        if (this.listView.getSupportCheckedItemCount() > 0) {
            if (this.sdmContext.isRooted()) {
                menu.findItem(R.id.cab_freeze).setVisible(true);
                menu.findItem(R.id.cab_reset).setVisible(true);
            }

            menu.findItem(R.id.cab_export).setVisible(true);
            menu.findItem(R.id.cab_delete).setVisible(true);
            menu.findItem(R.id.cab_kill).setVisible(true);
            // The delete icon switches to the selection icon when more than one row is checked.
            if (this.listView.getSupportCheckedItemCount() > 1) {
                menu.findItem(R.id.cab_delete).setIcon(R.drawable.ic_action_clean_selection);
            } else {
                menu.findItem(R.id.cab_delete).setIcon(R.drawable.ic_action_garbage);
            }
        }
        if (this.listView.getSupportCheckedItemCount() == 1) {
            menu.findItem(R.id.cab_info).setVisible(true);
            menu.findItem(R.id.cab_exclude).setVisible(true);
        }
        return true;
    }

    @Override
    public final void onItemCheckedStateChanged(android.support.v7.view.ActionMode actionMode, int i, long l, boolean b) {
        // Invalidating makes onPrepareActionMode run again, so menu visibility follows each check
        // or uncheck.
        actionMode.invalidate();
        super.onItemCheckedStateChanged(actionMode, i, l, b);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Manual reload; onPrepareOptionsMenu hides this item while initPending is set.
        if (menuItem.getItemId() == R.id.menu_check) {
            submitJob(new ReloadTask(this));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        if (initPending) {
            menu.findItem(R.id.menu_check).setVisible(false);
        } else {
            menu.findItem(R.id.menu_check).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.pendingPosition != -1) {
            scrollToPosition(this.pendingPosition);
            this.pendingPosition = -1;
        }
    }

    @Override
    public final void onLoadingChanged(boolean visible) {
        // The bar is hidden while loading; afterwards it returns only
        // outside action mode, and any leftover query is applied again.
        if (visible) {
            this.searchContainer.setVisibility(View.GONE);
            return;
        }
        if (!isInActionMode()) {
            this.searchContainer.setVisibility(View.VISIBLE);
        }
        // An empty query is not filtered; a leftover one is reapplied so freshly loaded rows match
        // what the field shows.
        if (this.searchField.getText().length() > 0) {
            this.appControlAdapter.getFilter().filter(this.searchField.getText());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // Attached here, after inflateContent has built both the field and the watcher.
        this.searchField.addTextChangedListener(this.searchWatcher);
        setInitText(R.drawable.ic_nav_appcontrol, R.string.navigation_label_appcontrol);
        setExplanationText(R.string.appcontrol_explanation);
        setGoButton(R.drawable.ic_action_refresh, R.string.to_start_press);
        super.onViewCreated(view, bundle);
    }

    @Override
    public final Worker getCurrentWorker() {
        return (AppControlWorker) this.worker;
    }

    @Override
    public final void onGoClicked() {
        // Starts the same ReloadTask as the reload menu item before the base class handles the
        // click.
        submitJob(new ReloadTask(this));
        super.onGoClicked();
    }

    @Override
    public final void onItemClick(SupportListView supportListView, View view, int i, long l) {
        super.onItemClick(supportListView, view, i, l);
        // clicking the selected item again clears the selection
        if (((AppControlObject) this.appControlAdapter.getItem(i)).equals(this.appControlAdapter.selectedItem)) {
            this.appControlAdapter.selectedItem = null;
        } else {
            this.appControlAdapter.selectedItem = (AppControlObject) this.appControlAdapter.getItem(i);
        }
        // Redraws every row so both the old and the new selection state show.
        this.appControlAdapter.notifyDataSetChanged();
    }
}
