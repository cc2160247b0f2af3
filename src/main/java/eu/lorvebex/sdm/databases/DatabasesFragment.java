/*
 * Shows the database list screen and turns user actions into background jobs for the databases
 * worker. The go button and the check menu entry submit a scan. A row tap, the vacuum menu entry
 * and the contextual vacuum action submit a vacuum of one row, all rows or the checked rows. The
 * options menu and the contextual bar show or hide entries based on worker state and the number of
 * checked rows. The worker comes from the bound service, and its results list backs what is shown
 * here.
 */
package eu.lorvebex.sdm.databases;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.composite.NavigationFragmentCallbacks;
import eu.lorvebex.sdm.dialogs.ListDialog;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeEditorDialog;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.ui.BaseListFragment;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.SupportListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DatabasesFragment extends BaseListFragment implements NavigationFragmentCallbacks {

    private DatabasesAdapter adapter;

    @Override
    public final View inflateContent(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_databases_layout, null, false);
    }

    @Override
    public final void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
        super.onDestroyActionMode(mode);
    }

    @Override
    public final void onItemCheckedStateChanged(android.support.v7.view.ActionMode mode, int position, long id, boolean checked) {
        // Invalidates the contextual menu on each check change, so onPrepareActionMode recounts
        // the selection.
        mode.invalidate();
        super.onItemCheckedStateChanged(mode, position, id, checked);
    }

    @Override
    public final void a(Menu menu) {
        // All actions are hidden while isWorking() holds.
        if (isWorking()) {
            menu.findItem(R.id.menu_vacuum).setVisible(false);
            menu.findItem(R.id.menu_check).setVisible(false);
        } else {
            // Vacuum is offered only when the list has rows and at least one result has not been
            // vacuumed yet.
            if (adapter.getCount() > 0) {
                final boolean cont1 = (((DatabasesWorker) worker) != null);
                final boolean cont2 = (((DatabasesWorker) worker).hasUnchecked());
                if (cont1 & cont2) {
                    menu.findItem(R.id.menu_vacuum).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_vacuum).setVisible(false);
                }
            } else {
                menu.findItem(R.id.menu_vacuum).setVisible(false);
            }
            menu.findItem(R.id.menu_check).setVisible(true);
        }
        super.a(menu);
    }

    @Override
    public final void a(View v, Bundle b) {
        // Sets the empty-state icon and label, the explanation text and the refresh go button
        // before the base setup runs.
        super.setInitText(R.drawable.ic_nav_databases, R.string.navigation_label_databases);
        super.setExplanationText(R.string.vacuum_explanation);
        super.setGoButton(R.drawable.ic_action_refresh, R.string.to_start_press);
        super.a(v, b);
    }

    @Override
    public final void onItemClick(SupportListView l, View v, int position, long id) {
        final DatabaseItem item = (DatabaseItem) adapter.getItem(position);
        // A tap vacuums just that row, and only if it has no measured result yet; vacuumed rows
        // are not queued again.
        if (!item.isChecked()) submitJob(new VacuumTask(this, item));
        super.onItemClick(l, v, position, id);
    }

    @Override
    public final boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.vacuum_cab_menu, menu);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public final boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem menuitem) {
        // The sparse array holds both checked and unchecked entries. Only true values are kept,
        // and their keys are adapter positions.
        LinkedList<DatabaseItem> items = new LinkedList<DatabaseItem>();
        for (int i = 0; i < listView.getCheckedItemPositions().size(); i++) {
            if (listView.getCheckedItemPositions().valueAt(i)) {
                items.add(((DatabaseItem) adapter.getItem(listView.getCheckedItemPositions().keyAt(i))));
            }
        }
        switch (menuitem.getItemId()) {
            case R.id.cab_info:
                // Info lists the owner label, package, path, size and, once vacuumed, the freed
                // space. With more than one row checked, nothing opens.
                if (items.size() == 1) {
                    ArrayList<String> strings = new ArrayList<String>();
                    final DatabaseItem item = items.getFirst();
                    strings.add(item.ownerLabel);
                    strings.add(item.ownerPackage);
                    strings.add(item.file.file.getAbsolutePath());
                    strings.add(getString(R.string.size) + ": " + Formatter.formatFileSize(activity, item.file.size));
                    if (item.freed != null)
                        strings.add(getString(R.string.x_have_been_freed, new Object[]{Formatter.formatFileSize(activity, item.freed)}));
                    ListDialog dialog = ListDialog.newInstance(strings);
                    dialog.showDialog(activity);
                }
                mode.finish();
                break;
            case R.id.cab_exclude:
                if (items.size() == 1) {
                    // The exclude is prefilled with the file's absolute path and tagged for the
                    // databases tool, and the editor dialog shows it to the user.
                    Exclude exclude = new Exclude(items.getFirst().file.file.getAbsolutePath());
                    exclude.addTag(ExcludeTag.DATABASES);
                    ExcludeEditorDialog dialog = ExcludeEditorDialog.newInstance(exclude);
                    dialog.show(mFragmentManager);
                }
                mode.finish();
                break;
            case R.id.cab_vacuum:
                // There is no break here. The case falls through to default, so the action mode
                // closes after the job is submitted.
                submitJob(new VacuumTask(this, items));
            default:
                mode.finish();
                break;
        }
        return true;
    }

    @Override
    public final boolean a(MenuItem item) {
        boolean consumed = false;
        if (item.getItemId() == R.id.menu_check) {
            submitJob(new ScanTask(this));
            consumed = true;
        } else if (item.getItemId() == R.id.menu_vacuum) {
            // Queues every row. The worker skips rows that already carry a result, so only
            // unvacuumed databases are processed.
            List items = new ArrayList();
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add(((DatabaseItem) adapter.getItem(i)));
            }
            submitJob(new VacuumTask(this, items));
            consumed = true;
        } else consumed = super.a(item);
        return consumed;
    }

    @Override
    public final AbstractListWorker createWorker(ServiceBinder s) {
        // Uses the service's worker for the databases tool, cast to the list worker type the base
        // fragment expects.
        return (AbstractListWorker) s.service.getWorker(DatabasesWorker.class);
    }

    @Override
    public final boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        LinkedList<DatabaseItem> items = new LinkedList<DatabaseItem>();
        int uncheckedItems = 0;
        for (int i = 0; i < listView.getCheckedItemPositions().size(); i++) {
            if (listView.getCheckedItemPositions().valueAt(i)) {
                final DatabaseItem item = ((DatabaseItem) adapter.getItem(listView.getCheckedItemPositions().keyAt(i)));
                items.add(item);
                if (!item.isChecked()) uncheckedItems++;
            }
        }
        // All three actions are hidden first and re-enabled below, so the menu matches the current
        // selection on each prepare.
        menu.findItem(R.id.cab_exclude).setVisible(false);
        menu.findItem(R.id.cab_info).setVisible(false);
        menu.findItem(R.id.cab_vacuum).setVisible(false);
        // Vacuum is shown while at least one checked row still lacks a result. Info and exclude
        // need exactly one checked row.
        if (listView.getSupportCheckedItemCount() > 0 & uncheckedItems > 0) {
            menu.findItem(R.id.cab_vacuum).setVisible(true);
            if (listView.getSupportCheckedItemCount() > 1) {
                menu.findItem(R.id.cab_vacuum).setIcon(R.drawable.ic_action_optimize);
            } else {
                menu.findItem(R.id.cab_vacuum).setIcon(R.drawable.ic_action_optimize);
            }
        }
        if (listView.getSupportCheckedItemCount() == 1) {
            menu.findItem(R.id.cab_exclude).setVisible(true);
            menu.findItem(R.id.cab_info).setVisible(true);
        }
        return true;
    }

    @Override
    public final Worker buildWorker(ServiceBinder s) {
        // Building a worker and creating one return the same service-held instance.
        return createWorker(s);
    }

    @Override
    public final ObjectListAdapter createAdapter() {
        adapter = new DatabasesAdapter(mActivity);
        return adapter;
    }

    @Override
    public final int getMenuResource() {
        return R.menu.vacuum_menu;
    }

    @Override
    public final void onGoClicked() {
        // The go button starts a fresh scan before the base handling runs.
        submitJob(new ScanTask(this));
        super.onGoClicked();
    }

    @Override
    public final AbstractListWorker getWorker() {
        // Both getters return the same worker field, cast to the databases worker type.
        return (DatabasesWorker) worker;
    }

    @Override
    public final Worker getCurrentWorker() {
        return (DatabasesWorker) worker;
    }
}
