/*
 * Shows the corpses found by CorpseFinderWorker in a list and lets the user scan again or delete
 * them. Scans and deletions never run in this class. The options menu, the go button and item
 * clicks wrap them in ScanTask or DeleteTask jobs and pass those to submitJob, and the jobs call
 * the worker the fragment got from the service binder. Every deletion goes through
 * confirmAndDelete, which either shows a checkbox dialog or skips it, depending on a stored
 * preference. A contextual action mode acts on the checked rows, and onLoadingChanged shows the
 * result count once work stops.
 */
package eu.lorvebex.sdm.corpsefinder;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.dialogs.CheckboxDialog;
import eu.lorvebex.sdm.dialogs.ShareListDialog;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeEditorDialog;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.tools.storage.ClutterReportDialog;
import eu.lorvebex.sdm.ui.BaseListFragment;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.SupportListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CorpseFinderFragment extends BaseListFragment {

    private TextView resultView;
    private CorpseFinderAdapter corpseFinderAdapter;

    /**
     * Both getters cast the inherited worker field, so it must hold a CorpseFinderWorker;
     * createWorker supplies one.
     */
    @Override
    public final AbstractListWorker getWorker() {
        return (CorpseFinderWorker) this.worker;
    }

    @Override
    public final Worker getCurrentWorker() {
        return (CorpseFinderWorker) this.worker;
    }

    @Override
    public final ObjectListAdapter createAdapter() {
        // Keeps a typed reference to the adapter it returns. The menu, action-mode and dialog code
        // read rows through this reference.
        this.corpseFinderAdapter = new CorpseFinderAdapter();
        return this.corpseFinderAdapter;
    }

    @Override
    public final View inflateContent(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.fragment_corpsefinder_layout, null, false);
        // resultView is only assigned here, so onLoadingChanged depends on inflateContent having
        // run first.
        this.resultView = (TextView) view.findViewById(R.id.tv_result);
        return view;
    }

    @Override
    public final void onDestroyActionMode(android.support.v7.view.ActionMode actionMode) {
        super.onDestroyActionMode(actionMode);
    }

    @Override
    public final void onItemCheckedStateChanged(android.support.v7.view.ActionMode actionMode, int position, long id, boolean checked) {
        // Invalidating on every check change makes onPrepareActionMode recompute which actions are
        // visible for the new selection.
        actionMode.invalidate();
        super.onItemCheckedStateChanged(actionMode, position, id, checked);
    }

    @Override
    public final int getMenuResource() {
        return R.menu.corpsefinder_menu;
    }

    /**
     * Clean-all collects every adapter row in order and sends the list through confirmation, and
     * check submits a new scan. Any other item goes to super.a, and that result is returned.
     */
    @Override
    public final boolean a(MenuItem menuItem) {
        boolean found = false;
        if (menuItem.getItemId() == R.id.menu_clean_all) {
            found = true;
            List list = new ArrayList();
            for (int i = 0; i < this.corpseFinderAdapter.getCount(); i++) {
                list.add(this.corpseFinderAdapter.getItem(i));
            }
            this.confirmAndDelete(list);
        } else if (menuItem.getItemId() == R.id.menu_check) {
            found = true;
            this.submitJob(new ScanTask(this));
        }
        if (!found) {
            found = super.a(menuItem);
        }
        return found;
    }

    @Override
    public final void a(Menu menu) {
        // While a job runs, both actions are hidden. Otherwise check is always shown, and
        // clean-all is shown only when the adapter has at least one row.
        if (this.isWorking()) {
            menu.findItem(R.id.menu_clean_all).setVisible(false);
            menu.findItem(R.id.menu_check).setVisible(false);
        } else {
            menu.findItem(R.id.menu_clean_all).setVisible(this.adapter.getCount() != 0);
            menu.findItem(R.id.menu_check).setVisible(true);
        }
        super.a(menu);
    }

    @Override
    public final boolean onCreateActionMode(android.support.v7.view.ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.corpsefinder_cab_menu, menu);
        return super.onCreateActionMode(actionMode, menu);
    }

    @Override
    @TargetApi(value = 11)
    public final boolean onActionItemClicked(android.support.v7.view.ActionMode actionMode, MenuItem menuItem) {
        // The checked-position map pairs adapter positions (keyAt) with checked flags (valueAt),
        // so unchecked entries are skipped. For example, {2:true, 5:false, 7:true} yields the
        // items at positions 2 and 7.
        LinkedList list = new LinkedList();
        for (int i = 0; i < this.listView.getCheckedItemPositions().size(); i++) {
            if (!this.listView.getCheckedItemPositions().valueAt(i)) {
                continue;
            }
            list.add(this.corpseFinderAdapter.getItem(this.listView.getCheckedItemPositions().keyAt(i)));
        }
        switch (menuItem.getItemId()) {
            case R.id.cab_delete: {
                // With nothing checked, delete does nothing except close the mode.
                if (!list.isEmpty()) {
                    this.confirmAndDelete((List) list);
                }
                actionMode.finish();
                break;
            }
            case R.id.cab_info: {
                // Info, exclude and report each need exactly one checked row. With more or fewer
                // rows, the mode simply closes.
                if (list.size() == 1) {
                    CorpseItem item = (CorpseItem) list.getFirst();
                    ArrayList<String> arrayList = new ArrayList<String>();
                    // The dialog lists the absolute paths of the item's files, and its title names
                    // mainFile's path.
                    for (HybridFile hybridFile : (List<HybridFile>) item.files) {
                        arrayList.add(hybridFile.file.getAbsolutePath());
                    }
                    ShareListDialog.newInstance(this.getString(R.string.details_for_item, new Object[]{item.mainFile.file.getAbsolutePath()}), arrayList, false, true).showDialog(this.activity);
                }
                actionMode.finish();
                break;
            }
            case R.id.cab_exclude: {
                if (list.size() == 1) {
                    // The exclude is keyed on mainFile's absolute path and tagged for CorpseFinder
                    // before the editor opens.
                    Exclude exclude = new Exclude(((CorpseItem) list.getFirst()).mainFile.file.getAbsolutePath());
                    exclude.addTag(ExcludeTag.CORPSEFINDER);
                    ExcludeEditorDialog.newInstance(exclude).show(this.mFragmentManager);
                }
                actionMode.finish();
                break;
            }
            case R.id.cab_report: {
                if (list.size() == 1) {
                    ClutterReportDialog.newInstance(((CorpseItem) list.getFirst()).mainFile.file.getAbsolutePath(), true).show(this.mFragmentManager, ClutterReportDialog.class.getName());
                }
                actionMode.finish();
                break;
            }
            // Every branch finishes the action mode, and the method always reports the click as
            // handled.
            default: {
                actionMode.finish();
            }
        }
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(android.support.v7.view.ActionMode actionMode, Menu menu) {
        // Builds the same checked-item list as onActionItemClicked. It then hides all four actions
        // before turning back on the ones the selection allows.
        LinkedList list = new LinkedList();
        for (int i = 0; i < this.listView.getCheckedItemPositions().size(); i++) {
            if (!this.listView.getCheckedItemPositions().valueAt(i)) {
                continue;
            }
            list.add(this.corpseFinderAdapter.getItem(this.listView.getCheckedItemPositions().keyAt(i)));
        }
        menu.findItem(R.id.cab_delete).setVisible(false);
        menu.findItem(R.id.cab_info).setVisible(false);
        menu.findItem(R.id.cab_exclude).setVisible(false);
        menu.findItem(R.id.cab_report).setVisible(false);
        // Delete is shown for any selection. It uses the selection icon for two or more rows and
        // the single-item icon for exactly one.
        if (this.listView.getSupportCheckedItemCount() > 0) {
            menu.findItem(R.id.cab_delete).setVisible(true);
            if (this.listView.getSupportCheckedItemCount() > 1) {
                menu.findItem(R.id.cab_delete).setIcon(R.drawable.ic_action_clean_selection);
            } else {
                menu.findItem(R.id.cab_delete).setIcon(R.drawable.ic_action_garbage);
            }
        }
        // Info and report apply only to a single APPDATA corpse, while exclude applies to any
        // single corpse. list.getFirst needs an entry, which the list has when exactly one
        // position is checked.
        if (this.listView.getSupportCheckedItemCount() == 1) {
            if (((CorpseItem) list.getFirst()).type == CorpseType.APPDATA) {
                menu.findItem(R.id.cab_info).setVisible(true);
                menu.findItem(R.id.cab_report).setVisible(true);
            }
            menu.findItem(R.id.cab_exclude).setVisible(true);
        }
        return true;
    }

    @Override
    public final void onLoadingChanged(boolean working) {
        if (working) {
            // The result line stays hidden during work and after a scan that found nothing.
            this.resultView.setVisibility(View.GONE);
        } else {
            this.resultView.setVisibility(this.corpseFinderAdapter.getCount() != 0 ? 0 : 8);
            // The count text is refreshed on every stop, even when the line stays hidden.
            this.resultView.setText(this.getString(R.string.corpsefinder_result_txt, new Object[]{this.corpseFinderAdapter.getCount()}));
        }
    }

    @Override
    public final void onGoClicked() {
        // The scan job is submitted before the superclass handles the click.
        this.submitJob(new ScanTask(this));
        super.onGoClicked();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.setInitText(R.drawable.ic_nav_corpsefinder, R.string.navigation_label_corpsefinder);
        this.setExplanationText(R.string.corpsefinder_explanation);
        this.setGoButton(R.drawable.ic_action_refresh, R.string.to_start_press);
        super.onViewCreated(view, bundle);
    }

    @Override
    public final void onItemClick(SupportListView supportListView, View view, int position, long id) {
        List list = new ArrayList();
        // A plain tap on a row asks to delete just that row.
        list.add(this.corpseFinderAdapter.getItem(position));
        this.confirmAndDelete(list);
    }

    private void confirmAndDelete(List list) {
        CheckboxDialog checkboxDialog;
        // When the preference is true, no dialog is shown and the DeleteTask is submitted at once.
        // The dialogs below receive the same key string as their checkbox key.
        if (this.sdmContext.getPreferences().getBoolean("corpsefinder.confirmation.deletion", false)) {
            this.submitJob(new DeleteTask(this, list));
            return;
        }
        // The single-item check comes first. If the adapter has one row and one item is passed,
        // the single-item message naming the file is used rather than the clean-all text.
        if (list.size() == 1) {
            checkboxDialog = CheckboxDialog.newInstance(this.getString(R.string.title_confirmation), this.getString(R.string.confirmation_clean_one, new Object[]{((CorpseItem) list.get(0)).mainFile.file.getName()}), this.getString(R.string.dont_show_again), "corpsefinder.confirmation.deletion");
        } else if (list.size() == this.corpseFinderAdapter.getCount()) {
            checkboxDialog = CheckboxDialog.newInstance(this.getString(R.string.title_confirmation), this.getString(R.string.confirmation_clean_all), this.getString(R.string.dont_show_again), "corpsefinder.confirmation.deletion");
        } else {
            checkboxDialog = CheckboxDialog.newInstance(this.getString(R.string.title_confirmation), this.getString(R.string.confirmation_delete_selection), this.getString(R.string.dont_show_again), "corpsefinder.confirmation.deletion");
        }
        // Only the positive callback starts deletion, and it carries the same list that was shown.
        checkboxDialog.positiveCallback = new ConfirmDeleteListener(this, list);
        checkboxDialog.negativeCallback = new ConfirmCancelListener(this);
        checkboxDialog.showDialog(this.activity);
    }

    @Override
    public final Worker buildWorker(ServiceBinder serviceBinder) {
        // Delegates to createWorker, which asks the bound service for the worker registered under
        // CorpseFinderWorker.class.
        return this.createWorker(serviceBinder);
    }

    @Override
    public final AbstractListWorker createWorker(ServiceBinder serviceBinder) {
        return (AbstractListWorker) serviceBinder.service.getWorker(CorpseFinderWorker.class);
    }

}
