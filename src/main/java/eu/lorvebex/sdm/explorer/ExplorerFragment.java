/*
 * A file browser screen that lists a directory through ExplorerAdapter, navigates with a
 * BrowserBar and offers actions through an options menu and a contextual action mode. Most actions
 * don't touch files here: they build tasks (ChangeDirectoryTask, CreateFolderTask, RenameTask,
 * PasteTask, DeleteSelectionTask and others) and pass them to submitJob, and the screen updates in
 * onLoadingChanged. The ExplorerWorker field, set in onWorkerReady, is the shared state: current
 * directory, clipboard, file system and space figures. Menu visibility is recomputed from that
 * state each time a menu is prepared, so a busy or missing worker hides the file-changing actions.
 */
package eu.lorvebex.sdm.explorer;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.dialogs.ConfirmDialog;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeEditorDialog;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.preview.PreviewManager;
import eu.lorvebex.sdm.systemcleaner.CleanerFilter;
import eu.lorvebex.sdm.systemcleaner.FilterEditorFragment;
import eu.lorvebex.sdm.systemcleaner.TriState;
import eu.lorvebex.sdm.tools.ClipboardHelper;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.MediaStoreDeleter;
import eu.lorvebex.sdm.ui.BaseListFragment;
import eu.lorvebex.sdm.ui.BrowserBar;
import eu.lorvebex.sdm.ui.BrowserBarListener;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.SupportListView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class ExplorerFragment extends BaseListFragment implements NewItemListener, ItemOptionsListener, RenameListener, BrowserBarListener {

    private static final String TAG = "SDM:Explorer:Fragment";
    /**
     * Path bar set up in inflateContent; its current directory is what onGoClicked reopens and
     * onSaveInstanceState stores.
     */
    BrowserBar browserBar;
    /**
     * Shows used and total space and the file system type; hidden while loading and until the
     * first load completes.
     */
    private RelativeLayout infoBar;
    private TextView sizesText;
    private TextView typeText;
    /**
     * Typed reference kept by createAdapter, used for every position-to-entry lookup.
     */
    ExplorerAdapter explorerAdapter;
    /** The base class's worker under its own type, set in onWorkerReady. */
    ExplorerWorker worker;

    // Scrolls to the first entry whose name matches the given file
    void scrollToFile(File file) {
        // Only getName is compared, and the linear scan stops at the first hit; if nothing
        // matches, nothing happens.
        for (int i = 0; i < explorerAdapter.getCount(); i++) {
            if (explorerAdapter.getItem(i).file.getName().equals(file.getName())) {
                scrollToPosition(i);
                break;
            }
        }
    }

    // Checks every entry that matches one of the given items; matched items are removed from the list
    void selectItems(List<ExplorerObject> items) {
        // Makes the view scroll to the first matching row only, not jump to each later one.
        boolean scrolled = false;
        for (int i = 0; i < explorerAdapter.getCount(); i++) {
            // A fresh iterator for each row; the break after a match means each row is checked at
            // most once.
            Iterator<ExplorerObject> iterator = items.iterator();
            while (iterator.hasNext()) {
                ExplorerObject item = iterator.next();
                if (!explorerAdapter.getItem(i).file.getName().equals(item.file.getName())) continue;
                if (!scrolled) {
                    scrollToPosition(i);
                    scrolled = true;
                }
                // Checked without a callback per row; the single notifySelectionChanged after the
                // loop reports every change together.
                listView.setItemCheckedNoCallback(i);
                // The caller's list shrinks here, so afterwards it holds only items that had no
                // row. The break right after the removal keeps the iterator from being advanced
                // again. Example: targets [a, b], rows [x, a, b]: row 1 removes a, row 2 removes
                // b, the list ends empty.
                items.remove(item);
                break;
            }
        }
        listView.notifySelectionChanged();
    }

    /**
     * Returns true when a ChangeDirectoryTask was submitted; none of the callers in this class use
     * the result.
     */
    private boolean openPath(File file, File selection) {
        boolean opened = false;
        // One-time warning: the flag is committed right after the dialog is shown, so it never
        // appears again, even if OK is never tapped.
        if (!sdmContext.getPreferences().getBoolean("explorer.hidewarning", false)) {
            new AlertDialog.Builder(mActivity).setMessage(mActivity.getText(R.string.all_files_warning))
                    .setPositiveButton(mActivity.getText(R.string.button_ok), new DismissDialogListener(this)).create().show();
            sdmContext.getPreferences().edit().putBoolean("explorer.hidewarning", true).commit();
        }
        // Goes ahead if the path is readable, if no root info is known, or if the device is
        // rooted; only an unreadable path, with root info present and no root, is refused, and
        // that refusal is silent.
        if (file.canRead() || sdmContext.getRootInfo() == null || sdmContext.isRooted()) {
            // The selection comes from the "item" argument read in handleArguments.
            if (selection != null) {
                submitJob(new ChangeDirectoryTask(this, file, selection));
            } else {
                submitJob(new ChangeDirectoryTask(this, file));
            }
            opened = true;
        }
        return opened;
    }

    @Override
    public final View inflateContent(LayoutInflater inflater) {
        // Inflated without a parent; the base class decides where the view goes.
        View v = inflater.inflate(R.layout.fragment_explorer_layout, null, false);

        browserBar = (BrowserBar) v.findViewById(R.id.browserbar);
        browserBar.setBrowserBarListener(this);
        browserBar.setBackButtonDrawable(R.drawable.ic_action_back2);

        infoBar = (RelativeLayout) v.findViewById(R.id.rl_infobar);
        sizesText = (TextView) v.findViewById(R.id.tv_sizes);
        typeText = (TextView) v.findViewById(R.id.tv_type);
        return v;
    }

    @Override
    public final void onDestroyActionMode(android.support.v7.view.ActionMode actionmode) {
        // Clears the MV/CP clipboard subtitle set while the mode was open.
        actionmode.setSubtitle(null);
        super.onDestroyActionMode(actionmode);
    }

    @Override
    public final void onItemCheckedStateChanged(android.support.v7.view.ActionMode actionmode, int position, long id, boolean checked) {
        // Invalidating reruns onPrepareActionMode, so the visible actions follow the checked
        // count, for instance rename and share only with exactly one.
        actionmode.invalidate();
        super.onItemCheckedStateChanged(actionmode, position, id, checked);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Writable only when the worker exists and is idle, its file system is known, and that
        // file system is writable or root is available.
        boolean writable = false;
        if (!(worker == null || worker.isActive())) {
            if (worker.currentFileSystem != null) if (worker.currentFileSystem.isWritable() || (sdmContext.getRootInfo() != null && sdmContext.isRooted())) {
                writable = true;
            }
        }

        // The && short-circuits, so worker.clipboard is read only when writable is true, which
        // requires a non-null worker; the findItem null checks let menus lacking these items pass.
        if (menu.findItem(R.id.menu_paste) != null) menu.findItem(R.id.menu_paste).setVisible(writable && !worker.clipboard.items.isEmpty());
        if (menu.findItem(R.id.menu_newfolder) != null) menu.findItem(R.id.menu_newfolder).setVisible(writable);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No pressed highlight and no cache colour hint behind rows while scrolling.
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(0);

        setInitText(R.drawable.ic_folder_tabs, R.string.navigation_label_explorer);
        setExplanationText(R.string.explorer_explanation);
        // The refresh-style go button leads to onGoClicked, which reloads the bar's directory.
        setGoButton(R.drawable.ic_action_refresh, R.string.to_start_press);
    }

    @Override
    public final void onItemClick(final SupportListView list, View view, final int singling, long id) {
        ExplorerObject item = explorerAdapter.getExplorerObject(singling);
        // isDirectory is tested first, so only entries that aren't directories reach the symlink
        // branch, which opens linkTarget instead of the link itself; anything else gets the
        // options dialog.
        if (item.isDirectory())
            openPath(item.getFile(), null);
        else if (item.isSymbolicLink()) {
            final File linkedPath = item.linkTarget;
            openPath(linkedPath, null);
        } else {
            ItemOptionsDialogFragment dialog = ItemOptionsDialogFragment.newInstance(this, item.file.getAbsolutePath());
            // The dialog is shown only while the fragment is added, not hidden, and its view is
            // visible with a window token; otherwise the click does nothing.
            if (isAdded() && !mHidden && mView != null && mView.getWindowToken() != null && mView.getVisibility() == View.VISIBLE)
                dialog.show(activity.mFragments, ItemOptionsDialogFragment.class.getCanonicalName());
        }
    }

    @Override
    public final void onNavigate(File file) {
        openPath(file, null);
    }

    @Override
    public final void onNewItemConfirmed(String name, int type) {
        // Folder names go through NameValidator, file names through the inline rule below.
        if (type == NewItemType.FOLDER) {
            Logger.debug("SDM:Explorer:Fragment", "new folder name is " + name);
            if (!NameValidator.isValid(name)) {
                Toast.makeText(activity, activity.getText(R.string.invalid_name), Toast.LENGTH_SHORT).show();
                return;
            }
            // The new path joins currentDir, "/" and the name; the task receives the full File.
            CreateFolderTask task = new CreateFolderTask(this, new File(worker.currentDir + "/" + name));
            submitJob(task);
        } else {
            Logger.debug("SDM:Explorer:Fragment", "new file name is " + name);
            // Rejects empty names, any slash or backslash, exactly ".", and any "..", so "a..b"
            // fails too, while "notes.txt" passes.
            boolean ok = (name.length() > 0 && !name.contains("/") && !name.contains("\\") && !name.equals(new String(".")) && !name.contains(".."));
            if (!ok) {
                Toast.makeText(activity, activity.getText(R.string.invalid_name), Toast.LENGTH_SHORT).show();
                return;
            }
            CreateFileTask task = new CreateFileTask(this, new File(worker.currentDir + "/" + name));
            submitJob(task);
        }
    }

    @Override
    public final void onRename(String newname, String path) {
        Logger.debug("SDM:Explorer:Fragment", "newname is " + newname);
        // Same name rule as for new files.
        boolean ok = (newname.length() > 0 && !newname.contains("/") && !newname.contains("\\") && !newname.equals(new String(".")) && !newname.contains(".."));
        if (!ok) {
            Toast.makeText(activity, activity.getText(R.string.invalid_name), Toast.LENGTH_SHORT).show();
            return;
        }
        // The entry is looked up by its full path in the adapter, and the task gets that object
        // plus the new name.
        RenameTask task = new RenameTask(this, explorerAdapter.getExplorerObject(explorerAdapter.findPosition(new File(path))), newname);
        submitJob(task);
    }

    @Override
    public final boolean isReady() {
        // True means this fragment dealt with the event: it closed the action mode, moved up a
        // level, or was busy or not set up; false only when the worker is set and idle and
        // currentDir has no parent, e.g. at "/".
        boolean ready = true;
        if (actionMode != null) {
            hideActionMode();
        } else {
            if (!isWorking() && browserBar != null) {
                if (worker != null && worker.currentDir.getParentFile() != null) {
                    browserBar.navigateUp();
                    ready = true;
                } else if (worker != null) ready = false;
            }
        }
        return ready;
    }

    @Override
    public final boolean onCreateActionMode(android.support.v7.view.ActionMode actionmode, Menu menu) {
        // Every item is inflated here; which ones show is decided in onPrepareActionMode.
        actionmode.getMenuInflater().inflate(R.menu.explorer_cab_menu, menu);
        return super.onCreateActionMode(actionmode, menu);
    }

    @Override
    public final boolean onActionItemClicked(android.support.v7.view.ActionMode actionmode, MenuItem menu) {
        LinkedList<ExplorerObject> selecteditems = new LinkedList<ExplorerObject>();
        // The checked-positions array can hold positions whose value is false, so those are
        // skipped; keyAt gives the adapter position.
        for (int i = 0; i < listView.getCheckedItemPositions().size(); i++) {
            if (!listView.getCheckedItemPositions().valueAt(i)) continue;
            selecteditems.add(explorerAdapter.getItem(listView.getCheckedItemPositions().keyAt(i)));
        }
        // Cases that break fall to actionmode.finish() at the end; cases that return true keep the
        // mode open unless they finish it themselves, as rename and delete do.
        switch (menu.getItemId()) {
            case R.id.cab_cut:
                // The flag passed is true for cut and false for copy; invalidating the options
                // menu lets paste appear.
                worker.setClipboard(selecteditems, true);
                actionmode.setSubtitle("MV: " + selecteditems.size() + " files");
                activity.supportInvalidateOptionsMenu();
                break;
            case R.id.cab_copy:
                worker.setClipboard(selecteditems, false);
                actionmode.setSubtitle("CP: " + selecteditems.size() + " files");
                activity.supportInvalidateOptionsMenu();
                break;
            case R.id.cab_rename:
                // Rename needs exactly one entry, but the mode closes either way.
                if (selecteditems.size() == 1) {
                    ExplorerObject explorerObject = selecteditems.get(0);
                    RenameDialogFragment.newInstance(this, explorerObject.file.getAbsolutePath()).show(activity.mFragments, RenameDialogFragment.class.getCanonicalName());
                }
                actionmode.finish();
                return true;
            case R.id.cab_delete:
                if (selecteditems.size() > 0) {
                    // A separate list, so the confirm listener keeps its own items after the
                    // selection is cleared.
                    final ArrayList<ExplorerObject> todelete = new ArrayList<ExplorerObject>();
                    todelete.addAll(selecteditems);
                    ConfirmDialog confirmationDialog;
                    // One item shows its name as the message; several show generic text.
                    if (todelete.size() == 1) {
                        confirmationDialog = ConfirmDialog.newInstanceWithTitle(getString(R.string.confirmation_delete_item), todelete.get(0).file.getName());
                    } else {
                        confirmationDialog = ConfirmDialog.newInstanceWithTitle(getString(R.string.context_delete_selection), getString(R.string.confirmation_delete_selection));
                    }
                    // Confirming submits a DeleteSelectionTask; the negative listener does
                    // nothing.
                    confirmationDialog.positiveCallback = new DeleteConfirmListener(this, todelete);
                    confirmationDialog.negativeCallback = new DeleteCancelListener(this);
                    confirmationDialog.showDialog(activity);
                }
                actionmode.finish();
                return true;
            case R.id.cab_selectall:
                listView.selectAll();
                // Title shows the new checked count, and invalidate refreshes the actions for it.
                actionmode.setTitle(getString(R.string.x_items, listView.getSupportCheckedItemCount()));
                actionmode.invalidate();
                return true;
            case R.id.cab_share:
                if (selecteditems.size() == 1) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/png");
                    ExplorerObject toshare = selecteditems.getFirst();
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + toshare.file.getAbsolutePath()));
                    startActivity(Intent.createChooser(shareIntent, "Send file"));
                    break;
                }
                return true;
            case R.id.cab_mediascan:
                // Media scan and size calculation take the whole selection as tasks and leave the
                // mode open.
                MediaScanTask mediaScanTask = new MediaScanTask(this, selecteditems);
                submitJob(mediaScanTask);
                return true;
            case R.id.cab_size:
                CalculateSizeTask calculateSizeTask = new CalculateSizeTask(this, selecteditems);
                submitJob(calculateSizeTask);
                return true;
            case R.id.cab_permissions:
                if (selecteditems.size() > 0) {
                    // The dialog gets a copy, while the callback keeps the original selection
                    // list.
                    ArrayList<ExplorerObject> oldItems = new ArrayList<ExplorerObject>(selecteditems);
                    ChmodDialogFragment dialog2 = ChmodDialogFragment.newInstance(oldItems);
                    dialog2.callback = new PermissionChangeCallback(this, selecteditems);
                    dialog2.show(activity.mFragments, ChmodDialogFragment.class.getSimpleName());
                }
                return true;
            case R.id.cab_filter:
                CleanerFilter customfile = new CleanerFilter();
                // A random UUID gives each new custom filter its own preference key.
                customfile.prefName = "systemcleaner.filter.custom." + UUID.randomUUID();
                TriState root = TriState.UNDEFINED;
                // null means no entry seen yet; the first file sets FALSE, the first directory
                // TRUE; a later entry of the other kind sets UNDEFINED, which then sticks.
                // Example: [file, file] gives FALSE, [dir, file] gives UNDEFINED.
                TriState dir = null;

                // Symbolic links add no path and don't affect either tri-state.
                for (ExplorerObject oitem : selecteditems) if (!oitem.isSymbolicLink()) {
                    customfile.mainPaths.add(oitem.file.getAbsolutePath());
                    if (dir != TriState.UNDEFINED) {
                        if ((oitem.isFile() && dir == TriState.TRUE) || (oitem.isDirectory() && dir == TriState.FALSE))
                            dir = TriState.UNDEFINED; else if (oitem.isFile()) dir = TriState.FALSE; else if (oitem.isDirectory())
                            dir = TriState.TRUE;
                    }
                    // Once any entry is unreadable, root becomes TRUE and stays there.
                    root = (root != TriState.TRUE && !oitem.isReadable()) ? TriState.TRUE : root;
                }

                // UNDEFINED left over means every entry was readable, so it becomes FALSE;
                // example: [readable, unreadable] gives TRUE, all readable gives FALSE.
                root = (root == TriState.UNDEFINED) ? TriState.FALSE : root;
                customfile.isDirectory = dir;
                customfile.needsRoot = root;

                FilterEditorFragment fragment = FilterEditorFragment.newInstance(customfile, null);
                fragment.show(this.mFragmentManager, FilterEditorFragment.class.getName());
                break;
            case R.id.cab_exclude:
                if (selecteditems.size() == 1) {
                    // One entry only; the exclude is built for its path and tagged GLOBAL before
                    // the editor opens.
                    Exclude exclude = new Exclude(selecteditems.getFirst().file.getAbsolutePath());
                    exclude.addTag(ExcludeTag.GLOBAL);
                    ExcludeEditorDialog fragment4 = ExcludeEditorDialog.newInstance(exclude);
                    fragment4.show(this.mFragmentManager);
                    break;
                }
                return true;
        }
        actionmode.finish();
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menu) {
        boolean eventOver = true;
        if (menu.getItemId() == R.id.menu_paste) {
            // Pastes into the directory shown now; the contents come from the worker's clipboard.
            PasteTask task = new PasteTask(this, worker.currentDir);
            submitJob(task);
        } else if (menu.getItemId() == R.id.menu_newfolder) {
            NewItemDialogFragment fragment = NewItemDialogFragment.newInstance(this, true);
            fragment.show(activity);
        } else eventOver = super.onOptionsItemSelected(menu);
        return eventOver;
    }

    @Override
    public final AbstractListWorker<ExplorerObject> createWorker(ServiceBinder binder) {
        // The service hands back its ExplorerWorker, and the raw cast fits it to the generic
        // return type.
        return (AbstractListWorker) binder.service.getWorker(ExplorerWorker.class);
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        // While loading, both bars are hidden so stale figures aren't shown.
        if (isLoading) {
            browserBar.setVisibility(View.INVISIBLE);
            infoBar.setVisibility(View.GONE);
        } else {
            infoBar.setVisibility(View.VISIBLE);
            if (worker != null) {
                browserBar.setCurrentDirectory(worker.currentDir);
            }
            // Before the first load completes (initPending), the info bar is hidden again below
            // even though it was just made visible.
            if (!initPending) {
                browserBar.setVisibility(View.VISIBLE);
                String used = Formatter.formatFileSize(activity, worker.usedSpace);
                String total = Formatter.formatFileSize(activity, worker.totalSpace);
                // Percent free is (total - used) / total in float, truncated; e.g. 3 GB used of 4
                // GB gives 25. Float division means a zero total doesn't throw.
                int availablePercent = (int) (100.0f * (worker.totalSpace - worker.usedSpace) / worker.totalSpace);
                sizesText.setText(used + "/" + total + " (" + availablePercent + "% " + getString(R.string.available) + ")");
                // The file system type is shown by its enum name, or the "unknown" string when it
                // isn't known.
                String fstype = worker.currentFileSystem == null
                        ? worker.sdmContext.context.getString(R.string.unknown)
                        : worker.currentFileSystem.fileSystemType.name();
                typeText.setText(fstype);
            } else {
                infoBar.setVisibility(View.GONE);
            }
        }
        super.onLoadingChanged(isLoading);
    }

    @Override
    public final boolean onPrepareActionMode(android.support.v7.view.ActionMode actionmode, Menu menu) {
        boolean showAdvanced = false;
        // Lets delete appear even without showAdvanced, for file systems MediaStoreDeleter
        // accepts.
        boolean deleteHack = MediaStoreDeleter.isHackyDeletable(worker.currentFileSystem);
        if (!(worker == null || worker.isActive())) {
            if ((worker.currentFileSystem != null && worker.currentFileSystem.isWritable())
                    || (sdmContext.getRootInfo() != null && sdmContext.isRooted())) {
                showAdvanced = true;
            }
        }

        // Everything is hidden first, then re-enabled below; with a missing or busy worker all
        // stay hidden.
        menu.findItem(R.id.cab_selectall).setVisible(false);
        menu.findItem(R.id.cab_copy).setVisible(false);
        menu.findItem(R.id.cab_cut).setVisible(false);
        menu.findItem(R.id.cab_delete).setVisible(false);
        menu.findItem(R.id.cab_exclude).setVisible(false);
        menu.findItem(R.id.cab_permissions).setVisible(false);
        menu.findItem(R.id.cab_rename).setVisible(false);
        menu.findItem(R.id.cab_share).setVisible(false);
        menu.findItem(R.id.cab_size).setVisible(false);
        menu.findItem(R.id.cab_filter).setVisible(false);
        menu.findItem(R.id.cab_mediascan).setVisible(false);

        if ((worker != null) && (!worker.isActive())) {
            // Subtitle mirrors the clipboard, e.g. "MV:3" for three cut entries, "CP:3" for three
            // copied ones.
            if (worker.clipboard.items.isEmpty()) {
                actionmode.setSubtitle(null);
            } else {
                if (worker.clipboard.cutMode) {
                    actionmode.setSubtitle("MV:" + worker.clipboard.items.size());
                } else {
                    actionmode.setSubtitle("CP:" + worker.clipboard.items.size());
                }
            }
            // Any selection allows copy, select all, size and media scan; cut and permissions need
            // showAdvanced, delete needs showAdvanced or deleteHack, and filter needs its
            // preference on.
            if (listView.getSupportCheckedItemCount() > 0) {
                menu.findItem(R.id.cab_copy).setVisible(true);
                menu.findItem(R.id.cab_selectall).setVisible(true);
                menu.findItem(R.id.cab_size).setVisible(true);
                menu.findItem(R.id.cab_mediascan).setVisible(true);
                if (showAdvanced) {
                    menu.findItem(R.id.cab_permissions).setVisible(true);
                    menu.findItem(R.id.cab_cut).setVisible(true);
                }
                if (showAdvanced || deleteHack) {
                    menu.findItem(R.id.cab_delete).setVisible(true);
                }
                if (sdmContext.getPreferences().getBoolean("systemcleaner.filter.custom", false)) {
                    menu.findItem(R.id.cab_filter).setVisible(true);
                }
            }
            // Exactly one checked entry adds exclude and share, plus rename when showAdvanced.
            if (listView.getSupportCheckedItemCount() == 1) {
                menu.findItem(R.id.cab_exclude).setVisible(true);
                if (showAdvanced) {
                    menu.findItem(R.id.cab_rename).setVisible(true);
                }
                menu.findItem(R.id.cab_share).setVisible(true);
                // Finds the single checked entry and hides share if it isn't shareable.
                for (int i = 0; i < listView.getCheckedItemPositions().size(); i++) {
                    if (!listView.getCheckedItemPositions().valueAt(i)) continue;
                    ExplorerObject item = explorerAdapter.getItem(listView.getCheckedItemPositions().keyAt(i));
                    if (!item.isShareable()) {
                        menu.findItem(R.id.cab_share).setVisible(false);
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final boolean canNavigate(File location) {
        // Opens the location here, then returns false whatever openPath did.
        openPath(location, null);
        return false;
    }

    @Override
    public final AbstractListWorker getWorker() {
        // Null until onWorkerReady runs.
        return worker;
    }

    @Override
    public final Worker getCurrentWorker() {
        return worker;
    }

    @Override
    public final void onWorkerReady(Worker worker) {
        // The cast relies on the worker being the ExplorerWorker that createWorker asked the
        // service for.
        this.worker = (ExplorerWorker) worker;
    }

    @Override
    public final void handleArguments(final Bundle arguments) {
        super.handleArguments(arguments);
        // "paths" wins over "path": paths fill the clipboard, otherwise path opens a directory
        // with an optional item to select. Each key is removed once read, so the same bundle
        // doesn't repeat the action.
        if (arguments != null) {
            final ArrayList<String> paths = arguments.getStringArrayList("paths");
            final String path = arguments.getString("path");
            if (paths != null) {
                arguments.remove("paths");
                // "copy" resets the clipboard for copying and "cut" for moving; with neither flag
                // set, the paths are added to what is already there, in its current mode.
                if (arguments.getBoolean("copy")) {
                    worker.clipboard.reset(false);
                } else if (arguments.getBoolean("cut")) {
                    worker.clipboard.reset(true);
                }
                for (final String filePath : paths) {
                    worker.clipboard.add(new File(filePath));
                }
                // Rebuilding the options menu lets paste appear for the new clipboard contents.
                mActivity.supportInvalidateOptionsMenu();
            } else if (path != null) {
                arguments.remove("path");
                final String itemPath = arguments.getString("item");
                File selection = (itemPath != null) ? new File(itemPath) : null;
                arguments.remove("item");
                openPath(new File(path), selection);
            }
        }
    }

    @Override
    public final Worker buildWorker(ServiceBinder binder) {
        return this.createWorker(binder);
    }

    @Override
    public final void open(final String selectedSystemPath) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is guessed from the file name; if the start fails, the exception is
            // logged and a toast says no app was found.
            String fileType = URLConnection.guessContentTypeFromName(selectedSystemPath);
            intent.setDataAndType(Uri.fromFile(new File(selectedSystemPath)), fileType);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(TAG, "During open function " + e.toString());
            Toast.makeText(activity, getText(R.string.sdmexplorer_no_app_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void openAsText(final String selectedSystemPath) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Forces text/plain so text viewers are offered whatever the extension.
            intent.setDataAndType(Uri.fromFile(new File(selectedSystemPath)), "text/plain");
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(TAG, "During open function " + e.toString());
            Toast.makeText(activity, getText(R.string.sdmexplorer_no_app_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the bar's directory under "current_path".
        if (browserBar != null) outState.putString("current_path", browserBar.getCurrentDirectory().getAbsolutePath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void copyPath(final String item) {
        ClipboardHelper.copyToClipboard(activity, item);
        // The toast echoes the copied path as confirmation.
        Toast.makeText(activity, item, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onPause() {
        // Stops preview loaders that are still running before the fragment pauses.
        if (PreviewManager.getInstance(activity).isLoading()) PreviewManager.getInstance(activity).stopLoaders();
        super.onPause();
    }

    @Override
    public final ObjectListAdapter createAdapter() {
        explorerAdapter = new ExplorerAdapter(sdmContext, mActivity);
        return explorerAdapter;
    }

    @Override
    public final int getMenuResource() {
        return R.menu.explorer_menu;
    }

    @Override
    public final void onGoClicked() {
        // Reloads the directory the bar shows, then lets the base class handle the click.
        final File value = browserBar.getCurrentDirectory();
        openPath(value, null);
        super.onGoClicked();
    }
}
