/*
 * A dialog that edits one CleanerFilter. It loads the filter from its arguments or from saved
 * state, and fills a label, a description, three checkbox pairs and five string lists from it.
 * Each list has an input field and an add button, and tapping a list row moves that entry back
 * into its input. The inputs are written back into the same filter object in e(), and e(Bundle)
 * saves the filter with the current tab, so a recreated dialog reopens on that tab.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.ui.LLListView;

import java.util.ArrayList;

public class FilterEditorFragment extends android.support.v4.app.DialogFragment {

    /**
     * Puts the filter in the arguments under the key "filter" and sets the target fragment with
     * request code 0. a(Bundle) reads the filter from that key when there is no saved state.
     */
    public static FilterEditorFragment newInstance(CleanerFilter filter, Fragment target) {
        FilterEditorFragment f = new FilterEditorFragment();
        f.setTargetFragment(target, 0);
        Bundle args = new Bundle();
        args.putSerializable("filter", filter);
        f.setArguments(args);
        return f;
    }

    EditText labelInput, basePathInput, pathContainsInput, nameStartsInput, nameEndsInput, excludesInput;
    private EditText descriptionInput;
    private LLListView basePathList, pathContainsList, nameStartsList, nameEndsList, excludesList;
    ArrayAdapter basePathAdapter, pathContainsAdapter, nameStartsAdapter, nameEndsAdapter, excludesAdapter;
    private ImageButton basePathAddButton, pathContainsAddButton, nameStartsAddButton, nameEndsAddButton, excludesAddButton;

    CheckBox isEmptyBox, isNotEmptyBox, isDirectoryBox, isFileBox, needsRootBox, doesntNeedRootBox;
    private TabHost tabHost;

    /**
     * Null until a(Bundle) runs; onCreateDialog and applyInputsToFilter dereference it, so both
     * rely on a(Bundle) having run first.
     */
    CleanerFilter filter = null;


    /**
     * Copies the adapter's items in order into a new list, so the filter gets its own list and not
     * the adapter's storage; an empty adapter gives an empty list.
     */
    private static ArrayList adapterToList(ArrayAdapter adapter) {
        ArrayList l = new ArrayList();
        for (int i = 0; i < adapter.getCount(); i++) {
            l.add(adapter.getItem(i));
        }
        return l;
    }

    // Puts the clicked entry back into the input field and removes it from the list
    static void moveItemToInput(EditText input, ArrayAdapter adapter, int position) {
        // The item is read before it is removed. Removal is by value, so if the list holds
        // duplicate strings the first equal one is removed, which has the same text.
        input.setText((CharSequence) adapter.getItem(position));
        adapter.remove(adapter.getItem(position));
        adapter.notifyDataSetChanged();
    }

    // Adds the typed text to the list, or shakes the input field if it is empty
    static void addInputToList(FilterEditorFragment fragment, EditText input, ArrayAdapter adapter) {
        // Only a fully empty string is rejected; whitespace-only text is added as typed, and the
        // same string can be added more than once.
        if (input.getText().toString().isEmpty()) {
            input.startAnimation(AnimationUtils.loadAnimation(fragment.mActivity, R.anim.shake_denied));
        } else {
            adapter.add(input.getText().toString());
            input.setText(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the inputs into the filter in place. Each checkbox pair becomes a TriState: one box
     * ticked alone gives TRUE or FALSE, while both or neither give UNDEFINED.
     */
    void applyInputsToFilter() {
        filter.label = labelInput.getText().toString();
        filter.description = descriptionInput.getText().toString();

        // For example, file ticked and directory not gives isDirectory FALSE; both ticked gives
        // UNDEFINED.
        if (isFileBox.isChecked() && !isDirectoryBox.isChecked()) {
            filter.isDirectory = TriState.FALSE;
        } else if (!isFileBox.isChecked() && isDirectoryBox.isChecked()) {
            filter.isDirectory = TriState.TRUE;
        } else {
            filter.isDirectory = TriState.UNDEFINED;
        }

        // Empty alone gives TRUE and not-empty alone gives FALSE, the opposite box order to the
        // directory pair above.
        if (isEmptyBox.isChecked() && !isNotEmptyBox.isChecked()) {
            filter.isEmpty = TriState.TRUE;
        } else if (!isEmptyBox.isChecked() && isNotEmptyBox.isChecked()) {
            filter.isEmpty = TriState.FALSE;
        } else {
            filter.isEmpty = TriState.UNDEFINED;
        }

        // Needs-root alone gives TRUE and doesn't-need-root alone gives FALSE.
        if (needsRootBox.isChecked() && !doesntNeedRootBox.isChecked()) {
            filter.needsRoot = TriState.TRUE;
        } else if (!needsRootBox.isChecked() && doesntNeedRootBox.isChecked()) {
            filter.needsRoot = TriState.FALSE;
        } else {
            filter.needsRoot = TriState.UNDEFINED;
        }

        // Each list is replaced by a copy of its adapter's current contents, so entries added or
        // moved out during editing are reflected.
        filter.mainPaths = adapterToList(basePathAdapter);
        filter.pathContains = adapterToList(pathContainsAdapter);
        filter.possibleNameInits = adapterToList(nameStartsAdapter);
        filter.possibleNameEndings = adapterToList(nameEndsAdapter);
        filter.excludes = adapterToList(excludesAdapter);
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // On a fresh start the filter comes from the arguments. After recreation it comes from the
        // copy that e(Bundle) stored.
        if (savedInstanceState == null) {
            filter = (CleanerFilter) mArguments.getSerializable("filter");
        } else {
            filter = (CleanerFilter) savedInstanceState.getSerializable("filter");
        }
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated with no parent because the view becomes the AlertDialog's content.
        View view = inflater.inflate(R.layout.fragment_filtereditor_layout, null, false);

        labelInput = (EditText) view.findViewById(R.id.label);
        descriptionInput = (EditText) view.findViewById(R.id.description);
        isEmptyBox = (CheckBox) view.findViewById(R.id.isEmpty);
        isNotEmptyBox = (CheckBox) view.findViewById(R.id.isNotEmpty);

        isDirectoryBox = (CheckBox) view.findViewById(R.id.isDirectory);
        isFileBox = (CheckBox) view.findViewById(R.id.isFile);

        needsRootBox = (CheckBox) view.findViewById(R.id.needsRoot);
        doesntNeedRootBox = (CheckBox) view.findViewById(R.id.doesntNeedRoot);

        basePathList = (LLListView) view.findViewById(R.id.lllv_basepath);
        pathContainsList = (LLListView) view.findViewById(R.id.lllv_path_contains);
        nameStartsList = (LLListView) view.findViewById(R.id.lllv_name_starts_with);
        nameEndsList = (LLListView) view.findViewById(R.id.lllv_name_ends_with);
        excludesList = (LLListView) view.findViewById(R.id.lllv_excludes);

        basePathInput = (EditText) view.findViewById(R.id.et_basepath_add);
        pathContainsInput = (EditText) view.findViewById(R.id.et_path_contains_add);
        nameStartsInput = (EditText) view.findViewById(R.id.et_name_starts_with_add);
        nameEndsInput = (EditText) view.findViewById(R.id.et_name_ends_with);
        excludesInput = (EditText) view.findViewById(R.id.et_excludes);

        basePathAddButton = (ImageButton) view.findViewById(R.id.ib_basepath_add);
        pathContainsAddButton = (ImageButton) view.findViewById(R.id.ib_path_contains_add);
        nameStartsAddButton = (ImageButton) view.findViewById(R.id.ib_name_starts_with_add);
        nameEndsAddButton = (ImageButton) view.findViewById(R.id.ib_name_ends_with_add);
        excludesAddButton = (ImageButton) view.findViewById(R.id.ib_excludes);

        // TabHost
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup must be called before addTab, because this TabHost is found in an inflated layout.
        tabHost.setup();

        TabHost.TabSpec spec;
        // Six tabs, tagged and labelled "0" to "5", each showing one content view from the layout.
        spec = tabHost.newTabSpec("0");
        spec.setIndicator("0");
        spec.setContent(R.id.tab0);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("1");
        spec.setIndicator("1");
        spec.setContent(R.id.tab1);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("2");
        spec.setIndicator("2");
        spec.setContent(R.id.tab2);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("3");
        spec.setIndicator("3");
        spec.setContent(R.id.tab3);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("4");
        spec.setIndicator("4");
        spec.setContent(R.id.tab4);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("5");
        spec.setIndicator("5");
        spec.setContent(R.id.tab5);
        tabHost.addTab(spec);
        // Restores the tab index saved by e(Bundle) and falls back to the first tab.
        if (savedInstanceState != null) {
            tabHost.setCurrentTab(savedInstanceState.getInt("currentTab", 0));
        } else {
            tabHost.setCurrentTab(0);
        }

        labelInput.setText(filter.label);
        descriptionInput.setText(filter.description);
        // The boxes are set from the TriState before any listener is attached, so these setChecked
        // calls trigger no listener. TRUE ticks the first box, FALSE ticks the second and
        // UNDEFINED clears both.
        if (filter.isEmpty == TriState.TRUE) {
            isEmptyBox.setChecked(true);
        } else if (filter.isEmpty == TriState.UNDEFINED) {
            isEmptyBox.setChecked(false);
            isNotEmptyBox.setChecked(false);
        } else if (filter.isEmpty == TriState.FALSE) {
            isNotEmptyBox.setChecked(true);
        }
        isEmptyBox.setOnCheckedChangeListener(new CheckBoxListenerOne(this));
        isNotEmptyBox.setOnCheckedChangeListener(new CheckBoxListenerTwo(this));

        if (filter.isDirectory == TriState.TRUE) {
            isDirectoryBox.setChecked(true);
        } else if (filter.isDirectory == TriState.UNDEFINED) {
            isDirectoryBox.setChecked(false);
            isFileBox.setChecked(false);
        } else if (filter.isDirectory == TriState.FALSE) {
            isFileBox.setChecked(true);
        }
        isDirectoryBox.setOnCheckedChangeListener(new CheckBoxListenerThree(this));
        isFileBox.setOnCheckedChangeListener(new CheckBoxListenerFour(this));


        if (filter.needsRoot == TriState.TRUE) {
            needsRootBox.setChecked(true);
        } else if (filter.needsRoot == TriState.UNDEFINED) {
            doesntNeedRootBox.setChecked(false);
            needsRootBox.setChecked(false);
        } else if (filter.needsRoot == TriState.FALSE) {
            doesntNeedRootBox.setChecked(true);
        }
        doesntNeedRootBox.setOnCheckedChangeListener(new CheckBoxListenerFive(this));
        needsRootBox.setOnCheckedChangeListener(new CheckBoxListenerSix(this));

        // Each list gets its own adapter seeded from the filter's list. The row listeners do not
        // follow list order: base paths use Five, path-contains One, name starts Two, name ends
        // Three and excludes Four.
        basePathAdapter = new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1);
        for (String s : filter.mainPaths) {
            basePathAdapter.add(s);
        }
        basePathList.setAdapter(basePathAdapter);
        basePathList.setOnItemClickListener(new ValueChangeListenerFive(this));


        pathContainsAdapter = new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1);
        for (String s : filter.pathContains) {
            pathContainsAdapter.add(s);
        }
        pathContainsList.setAdapter(pathContainsAdapter);
        pathContainsList.setOnItemClickListener(new ValueChangeListenerOne(this));

        nameStartsAdapter = new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1);
        for (String s : filter.possibleNameInits) {
            nameStartsAdapter.add(s);
        }
        nameStartsList.setAdapter(nameStartsAdapter);
        nameStartsList.setOnItemClickListener(new ValueChangeListenerTwo(this));

        nameEndsAdapter = new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1);
        for (String s : filter.possibleNameEndings) {
            nameEndsAdapter.add(s);
        }
        nameEndsList.setAdapter(nameEndsAdapter);
        nameEndsList.setOnItemClickListener(new ValueChangeListenerThree(this));

        excludesAdapter = new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1);
        for (String s : filter.excludes) {
            excludesAdapter.add(s);
        }
        excludesList.setAdapter(excludesAdapter);
        excludesList.setOnItemClickListener(new ValueChangeListenerFour(this));

        // The add buttons do follow list order, from One for base paths to Five for excludes.
        basePathAddButton.setOnClickListener(new ActionClickListenerOne(this));
        pathContainsAddButton.setOnClickListener(new ActionClickListenerTwo(this));
        nameStartsAddButton.setOnClickListener(new ActionClickListenerThree(this));
        nameEndsAddButton.setOnClickListener(new ActionClickListenerFour(this));
        excludesAddButton.setOnClickListener(new ActionClickListenerFive(this));

        // Only a positive save button is set. Its listener receives this fragment, and the show
        // listener receives both the fragment and the dialog.
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(view).setPositiveButton(R.string.save, new SaveFilterClickListener(this)).create();
        dialog.setOnShowListener(new InputDialogShowListener(this, dialog));
        return dialog;
    }

    @Override
    public final void e() {
        // The current inputs are written into the filter before the base class runs.
        applyInputsToFilter();
        super.e();
    }

    @Override
    public final void e(Bundle outState) {
        // Stored under the same "filter" key that a(Bundle) reads. tabHost is only set in
        // onCreateDialog, so this expects the dialog to have been created.
        outState.putSerializable("filter", filter);
        outState.putInt("currentTab", tabHost.getCurrentTab());
        super.e(outState);
    }

}
