/*
 * Screen of the file searcher: the user types a name query, can limit matches to files, filter by
 * content and search as root, and gets a selectable list of matches. confirmSearch shows a warning
 * dialog unless the searcher.hidewarning preference is set; startSearch turns the checkbox and
 * text field state into SearchParams and submits an ApplyFilterTask. The small listener classes of
 * this package reach back into the package-private fields here. Results render through
 * SearcherAdapter, and the action mode opens an entry in the explorer, hands paths to it for cut
 * or copy, or creates a searcher exclude.
 */
package eu.lorvebex.sdm.searcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMMainActivity;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.composite.NavigationFragmentCallbacks;
import eu.lorvebex.sdm.dialogs.ConfirmDialog;
import eu.lorvebex.sdm.dialogs.ProUpgradeDialog;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeEditorDialog;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.explorer.ExplorerFragment;
import eu.lorvebex.sdm.preview.PreviewManager;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.ui.BaseListFragment;
import eu.lorvebex.sdm.ui.DrawablePosition;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.SupportListView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedList;

public class SearcherFragment extends BaseListFragment implements NavigationFragmentCallbacks {
    /**
     * Package-private views are read and changed by the listener classes, for example
     * containsInput by ContainsCheckListener.
     */
    EditText searchInput;
    CheckBox rootSearchBox;
    CheckBox containsBox;
    private TextView resultView;
    private LinearLayout headerLayout;
    private SearcherAdapter searcherAdapter;
    private View rootView;
    private CheckBox filesOnlyBox;
    EditText containsInput;

    /**
     * Both accessors cast the inherited worker, which createWorker obtains from the service as a
     * SearcherWorker.
     */
    @Override
    public final AbstractListWorker getWorker() {
        return (SearcherWorker) worker;
    }

    @Override
    public final Worker getCurrentWorker() {
        return (SearcherWorker) worker;
    }

    // Lets the listeners of this package reach the inherited activity
    final android.support.v7.app.ActionBarActivity getHostActivity() {
        return activity;
    }

    /**
     * Must run after inflateContent, since it reads all three checkboxes and both text fields.
     */
    final void startSearch() {
        // Hiding the keyboard
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Building Params
        SearchParams params = new SearchParams();
        params.filesOnly = this.filesOnlyBox.isChecked();
        params.query = this.searchInput.getText().toString();
        params.rootSearch = this.rootSearchBox.isChecked();
        // With the box unchecked, contains stays empty and the worker skips its grep pass; for
        // example query abc alone lists every name containing abc, in any case.
        if (this.containsBox.isChecked()) {
            params.contains = this.containsInput.getText().toString();
        }
        Logger.debug("SDM:Searcher:Fragment", "Search starting with parameters "
                + params.query + " " + params.contains + " " + params.label
                + " " + params.minSize + " " + params.rootSearch);
        submitJob(new ApplyFilterTask(this, params));
    }

    /**
     * Either shows the warning dialog, whose positive action is HideWarningCallback and whose
     * negative action does nothing, or calls startSearch directly when searcher.hidewarning is
     * true.
     */
    final void confirmSearch() {
        if (!((SearcherWorker) worker).preferences.getBoolean("searcher.hidewarning", false)) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(com.sdclearmast.sm.R.string.all_files_warning));
            confirmDialog.positiveCallback = new HideWarningCallback(this);
            confirmDialog.negativeCallback = new CancelWarningListener(this);
            confirmDialog.showDialog(activity);
        } else {
            startSearch();
        }
    }

    // Initial creation
    @Override
    public final View inflateContent(LayoutInflater inflater) {
        // Every view is wired to its listener here; the content field starts GONE and appears only
        // when ContainsCheckListener sees the contains box checked.
        rootView = inflater.inflate(com.sdclearmast.sm.R.layout.fragment_searcher_layout, null, false);
        resultView = (TextView) rootView.findViewById(com.sdclearmast.sm.R.id.tv_result);
        searchInput = (EditText) rootView.findViewById(com.sdclearmast.sm.R.id.et_input);
        // Suggestions are turned off for both text fields, and the IME search action on either one
        // goes to confirmSearch.
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchInput.setOnEditorActionListener(new SearchEditorListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        rootSearchBox = (CheckBox) rootView.findViewById(com.sdclearmast.sm.R.id.cb_rootSearch);
        rootSearchBox.setOnCheckedChangeListener(new RootSearchListener(this));
        containsBox = (CheckBox) rootView.findViewById(com.sdclearmast.sm.R.id.cb_contains);
        containsInput = (EditText) rootView.findViewById(com.sdclearmast.sm.R.id.et_contains);
        containsInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        containsInput.setVisibility(View.GONE);
        containsInput.setOnEditorActionListener(new ContainsEditorListener(this));
        containsBox.setOnCheckedChangeListener(new ContainsCheckListener(this));
        headerLayout = (LinearLayout) rootView.findViewById(com.sdclearmast.sm.R.id.ll_header);
        this.filesOnlyBox = (CheckBox) rootView.findViewById(com.sdclearmast.sm.R.id.cb_files_only);
        this.filesOnlyBox.setOnCheckedChangeListener(new FilesOnlyListener(this));
        // ClearSearchTextAction gets the RIGHT drawable position, matching the cancel icon
        // SearchTextWatcher places on the right.
        this.searchInput.setOnTouchListener(new ClearSearchTextAction(this, searchInput,
                DrawablePosition.RIGHT));
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Initial text, explanation and go button are set before super.onViewCreated runs.
        setInitText(com.sdclearmast.sm.R.drawable.ic_action_search, com.sdclearmast.sm.R.string.navigation_label_searcher);
        setExplanationText(com.sdclearmast.sm.R.string.searcher_explanation);
        setGoButton(0, 0);
        super.onViewCreated(view, savedInstanceState);
        // Without root info yet, StartScanRunnable is posted after 500 ms; once root info exists,
        // the root box is hidden on unrooted devices and left visible on rooted ones.
        if (sdmContext.getRootInfo() == null) {
            mView.postDelayed(new StartScanRunnable(this), 500L);
        } else if (!this.sdmContext.isRooted()) {
            this.rootSearchBox.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onItemClick(SupportListView supportListView, View v,
            int position, long id) {
        super.onItemClick(supportListView, v, position, id);
        // Opens the tapped entry with ACTION_VIEW and a MIME type guessed from the file name, for
        // example photo.jpg gives image/jpeg; any exception, such as no app handling the type,
        // ends in the no-app toast.
        try {
            Toast.makeText(this.activity,
                    getText(com.sdclearmast.sm.R.string.progress_opening) + ": "
                            + ((HybridFile) searcherAdapter.getItem(position)).file.getName(), Toast.LENGTH_SHORT)
                    .show();
            Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);
            String url = ((HybridFile) searcherAdapter.getItem(position)).file.getAbsolutePath();
            viewIntent.setDataAndType(Uri.fromFile(new File(url)),
                    URLConnection.guessContentTypeFromName(url));
            startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("SDM:Searcher:Fragment", "During opening function " + e.toString());
            Toast.makeText(this.activity, getText(com.sdclearmast.sm.R.string.sdmexplorer_no_app_found), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    // CAB //
    @Override
    public final void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
        super.onDestroyActionMode(mode);
    }

    @Override
    public final void onItemCheckedStateChanged(android.support.v7.view.ActionMode mode, int position, long id,
            boolean checked) {
        // Invalidating makes onPrepareActionMode run again with the new checked count.
        mode.invalidate();
        super.onItemCheckedStateChanged(mode, position, id, checked);
    }

    @Override
    public final boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        MenuInflater menuinflater = mode.getMenuInflater();
        menuinflater.inflate(com.sdclearmast.sm.R.menu.searcher_cab_menu, menu);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public final boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        // These actions only work on a single item
        if (listView.getSupportCheckedItemCount() > 1) {
            menu.findItem(com.sdclearmast.sm.R.id.cab_open_in_explorer).setVisible(false);
            menu.findItem(com.sdclearmast.sm.R.id.cab_exclude).setVisible(false);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        // Builds the selection from the checked-positions array, keeping only entries whose value
        // is true, since unchecked positions can remain in it with false.
        LinkedList<HybridFile> selected = new LinkedList<HybridFile>();
        for (int i = 0; i < listView.getCheckedItemPositions().size(); i++) {
            if (listView.getCheckedItemPositions().valueAt(i)) {
                selected.add((HybridFile) searcherAdapter.getItem(listView.getCheckedItemPositions()
                        .keyAt(i)));
            }
        }
        switch (id) {
            case com.sdclearmast.sm.R.id.cab_open_in_explorer:
                Bundle bundle = new Bundle();
                // A file opens the explorer at its parent directory with the file passed as item;
                // a directory opens at its own path. For example /sdcard/a.txt gives path /sdcard
                // and item /sdcard/a.txt.
                if (selected.getFirst().isFile()) {

                    File opentarget = selected.getFirst().getFile();
                    Logger.debug("SDM:Searcher:Fragment", "Opening file in explorer"
                            + opentarget.getAbsolutePath());
                    bundle.putString("path", opentarget.getAbsoluteFile().getParent());
                    bundle.putString("item", opentarget.getAbsolutePath());
                } else {
                    File opentarget = selected.getFirst().getFile();
                    Logger.debug("SDM:Searcher:Fragment", "Opening file in explorer"
                            + opentarget.getAbsolutePath());
                    bundle.putString("path", opentarget.getAbsolutePath());
                }
                ((SDMMainActivity) this.activity).switchFragment(ExplorerFragment.class,
                        bundle);
                break;
            case com.sdclearmast.sm.R.id.cab_cut:
                // Cut and copy are licensed-only: the toast names just the first selected path,
                // but the bundle carries every selected path plus the cut or copy flag for
                // ExplorerFragment.
                if (sdmContext.isLicensed(false)) {
                    Logger.debug("SDM:Searcher:Fragment",
                            "Cross cuting " + selected.getFirst().getFile().getAbsolutePath());
                    Toast.makeText(
                            this.activity,
                            getText(com.sdclearmast.sm.R.string.context_cut_selected) + " "
                                    + selected.getFirst().getFile().getAbsolutePath(),
                            Toast.LENGTH_SHORT).show();
                    Bundle cut = new Bundle();
                    cut.putBoolean("cut", true);

                    ArrayList<String> paths = new ArrayList<String>();
                    for (HybridFile given : selected) {
                        paths.add(given.file.getAbsolutePath());
                    }
                    cut.putStringArrayList("paths", paths);
                    ((SDMMainActivity) this.activity).switchFragment(
                            ExplorerFragment.class, cut);
                } else {
                    ProUpgradeDialog.newInstance().showDialog(this.activity);
                }
                break;
            case com.sdclearmast.sm.R.id.cab_copy:
                if (sdmContext.isLicensed(false)) {
                    Logger.debug("SDM:Searcher:Fragment",
                            "Cross copying " + selected.getFirst().getFile().getAbsolutePath());
                    Toast.makeText(
                            this.activity,
                            getText(com.sdclearmast.sm.R.string.context_copy_selected) + " "
                                    + selected.getFirst().getFile().getAbsolutePath(),
                            Toast.LENGTH_SHORT).show();
                    Bundle copy = new Bundle();
                    copy.putBoolean("copy", true);

                    ArrayList<String> paths = new ArrayList<String>();
                    for (HybridFile given : selected) {
                        paths.add(given.file.getAbsolutePath());
                    }
                    copy.putStringArrayList("paths", paths);
                    ((SDMMainActivity) this.activity).switchFragment(
                            ExplorerFragment.class, copy);
                } else {
                    ProUpgradeDialog.newInstance().showDialog(this.activity);
                }
                break;
            case com.sdclearmast.sm.R.id.cab_exclude:
                // The exclude takes only the first selected path; this action is hidden by
                // onPrepareActionMode once more than one item is checked.
                Exclude exclude = new Exclude(
                        selected.getFirst().getFile().getAbsolutePath());
                exclude.addTag(ExcludeTag.SEARCHER);
                ExcludeEditorDialog.newInstance(exclude).show(mFragmentManager);
                break;
        }
        // The action mode ends after every action, including unlicensed ones that only showed the
        // upgrade dialog.
        mode.finish();
        return true;
    }

    // OPTIONSMENU //
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The menu search action goes through the same warning check as the keyboard search key.
        if (item.getItemId() == com.sdclearmast.sm.R.id.menu_search) {
            confirmSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // The search action is hidden while working or the query is shorter than 2 characters,
        // for example "a".
        if (isWorking() || searchInput.getText().toString()
                .length() < 2) {
            menu.findItem(com.sdclearmast.sm.R.id.menu_search).setVisible(false);
        } else {
            menu.findItem(com.sdclearmast.sm.R.id.menu_search).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final AbstractListWorker createWorker(ServiceBinder workerService) {
        // Fetches the service's SearcherWorker; buildWorker delegates here.
        return (AbstractListWorker) workerService.service
                .getWorker(SearcherWorker.class);
    }

    @Override
    public final Worker buildWorker(ServiceBinder workerService) {
        return createWorker(workerService);
    }

    @Override
    public final int getMenuResource() {
        return com.sdclearmast.sm.R.menu.searcher_menu;
    }

    @Override
    public final void onLoadingChanged(boolean isResultVisible) {
        // True hides the header with the count; false shows it, with the count text visible only
        // when the adapter holds at least one item, so zero results leaves the header without a
        // count line.
        if (isResultVisible) {
            headerLayout.setVisibility(View.GONE);
        } else {
            resultView.setVisibility(((adapter.getCount() > 0) ? View.VISIBLE : View.GONE));
            resultView.setText(getString(com.sdclearmast.sm.R.string.files_found, adapter.getCount()));
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroyView() {
        // Thumbnail loading is stopped before the views that would receive the thumbnails go away.
        if (PreviewManager.getInstance(activity).isLoading())
            PreviewManager.getInstance(activity).stopLoaders();
        super.onDestroyView();
    }

    @Override
    public final ObjectListAdapter createAdapter() {
        // Kept as a field because item clicks and action items read entries through it.
        searcherAdapter = new SearcherAdapter(sdmContext, mActivity);
        return searcherAdapter;
    }
}
