/*
 * Dialog fragment for creating or editing one exclude. onCreateDialog inflates a text field and
 * nine checkboxes and gives every box a listener that edits the shared selectedTags. It attaches
 * EditorShowListener to fill values on show and SaveClickListener to save. buildExclude turns the
 * current text and selectedTags into an Exclude. The arguments key "excludeObject" carries the
 * exclude in and, through e(), carries the edited state back.
 */
package eu.lorvebex.sdm.excludes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sdclearmast.sm.R;

import java.util.ArrayList;
import java.util.List;

public class ExcludeEditorDialog extends android.support.v4.app.DialogFragment {
    EditText excludeInput;
    CheckBox globalCheckBox;
    CheckBox searcherCheckBox;
    CheckBox appControlCheckBox;
    CheckBox corpseFinderCheckBox;
    CheckBox systemCleanerCheckBox;
    CheckBox appCleanerCheckBox;
    CheckBox duplicatesCheckBox;
    CheckBox databasesCheckBox;
    CheckBox lastModifiedCheckBox;
    /**
     * Live tag list written by the checkbox listeners; buildExclude hands this same list to the
     * new Exclude rather than a copy.
     */
    List selectedTags = new ArrayList();
    /**
     * Set from the arguments when the dialog is shown; null if none was stored there.
     */
    Exclude originalExclude;

    /**
     * Puts the exclude into the arguments under the key that EditorShowListener reads back.
     */
    public static ExcludeEditorDialog newInstance(Exclude object) {
        ExcludeEditorDialog dialog = new ExcludeEditorDialog();
        Bundle args = new Bundle();
        args.putParcelable("excludeObject", object);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * An empty pattern with no tags opens with empty text, global checked and save disabled.
     */
    public static ExcludeEditorDialog createEmpty() {
        return newInstance(new Exclude(""));
    }

    final Exclude buildExclude() {
        Exclude exclude = new Exclude(this.excludeInput.getText().toString());
        exclude.tags = this.selectedTags;
        return exclude;
    }

    public final void show(FragmentManager manager) {
        show(manager, ExcludeEditorDialog.class.getName());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.fragment_exclude_editor_layout, null, false);
        this.excludeInput = (EditText) layout.findViewById(R.id.et_exclude);
        // Plain text without suggestions, so typed paths are not autocorrected.
        this.excludeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.globalCheckBox = (CheckBox) layout.findViewById(R.id.cb_global);
        // Listeners are attached here, before the show listener checks boxes, so those
        // programmatic checks also fill selectedTags.
        this.globalCheckBox.setOnCheckedChangeListener(new GlobalCheckedListener(this));
        this.searcherCheckBox = (CheckBox) layout.findViewById(R.id.cb_searcher);
        this.searcherCheckBox.setOnCheckedChangeListener(new SearcherCheckedListener(this));
        this.appControlCheckBox = (CheckBox) layout.findViewById(R.id.cb_appcontrol);
        this.appControlCheckBox.setOnCheckedChangeListener(new AppControlCheckedListener(this));
        this.corpseFinderCheckBox = (CheckBox) layout.findViewById(R.id.cb_corpsefinder);
        this.corpseFinderCheckBox.setOnCheckedChangeListener(new CorpseFinderCheckedListener(this));
        this.systemCleanerCheckBox = (CheckBox) layout.findViewById(R.id.cb_systemcleaner);
        this.systemCleanerCheckBox.setOnCheckedChangeListener(new SystemCleanerCheckedListener(this));
        this.appCleanerCheckBox = (CheckBox) layout.findViewById(R.id.cb_appcleaner);
        this.appCleanerCheckBox.setOnCheckedChangeListener(new AppCleanerCheckedListener(this));
        this.duplicatesCheckBox = (CheckBox) layout.findViewById(R.id.cb_duplicates);
        this.duplicatesCheckBox.setOnCheckedChangeListener(new DuplicatesCheckedListener(this));
        this.databasesCheckBox = (CheckBox) layout.findViewById(R.id.cb_databases);
        this.databasesCheckBox.setOnCheckedChangeListener(new DatabasesCheckedListener(this));
        this.lastModifiedCheckBox = (CheckBox) layout.findViewById(R.id.cb_lastmodified);
        this.lastModifiedCheckBox.setOnCheckedChangeListener(new LastModifiedCheckedListener(this));
        // The positive button is wired to SaveClickListener, and no negative button is added.
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.excludes_add_exclude).setView(layout).setPositiveButton(R.string.save, new SaveClickListener(this)).create();
        // EditorShowListener gets the dialog itself so it can toggle the positive button directly.
        dialog.setOnShowListener(new EditorShowListener(this, dialog));
        return dialog;
    }

    @Override
    public final void e() {
        // Writes the current text and tags over the arguments before delegating, so a later onShow
        // restores the edited state rather than the one first passed in.
        mArguments.putParcelable("excludeObject", buildExclude());
        super.e();
    }
}
