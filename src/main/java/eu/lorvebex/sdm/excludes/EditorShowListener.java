/*
 * Fills the editor when its dialog appears and sets up the save button's text-driven state. onShow
 * reads the Exclude stored under "excludeObject" in the fragment's arguments, writes its pattern
 * into the input and checks one box per tag. Each setChecked runs that box's listener, which
 * builds up selectedTags. It then sets save from the text length and attaches an
 * ExcludeTextWatcher that calls updateSaveButton on every edit.
 */
package eu.lorvebex.sdm.excludes;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

final class EditorShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final ExcludeEditorDialog fragment;

    EditorShowListener(ExcludeEditorDialog fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * Looks only at the text length, not at the tags: empty input disables save, and any text
     * enables it.
     */
    final void updateSaveButton() {
        if (this.fragment.excludeInput.length() == 0) {
            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        if (this.fragment.mArguments != null) {
            // originalExclude is kept so the save callback can report which exclude was edited.
            this.fragment.originalExclude = (Exclude) this.fragment.mArguments.getParcelable("excludeObject");
            // With no exclude in the arguments, global starts checked, so selectedTags becomes
            // [GLOBAL].
            if (this.fragment.originalExclude == null) {
                this.fragment.globalCheckBox.setChecked(true);
            } else {
                this.fragment.excludeInput.setText(this.fragment.originalExclude.pattern);
                for (ExcludeTag tag : (List<ExcludeTag>) this.fragment.originalExclude.tags) {
                    if (tag == ExcludeTag.GLOBAL) {
                        this.fragment.globalCheckBox.setChecked(true);
                    } else if (tag == ExcludeTag.SEARCHER) {
                        this.fragment.searcherCheckBox.setChecked(true);
                    } else if (tag == ExcludeTag.APPCONTROL) {
                        this.fragment.appControlCheckBox.setChecked(true);
                    } else if (tag == ExcludeTag.CORPSEFINDER) {
                        this.fragment.corpseFinderCheckBox.setChecked(true);
                    } else if (tag == ExcludeTag.SYSTEMCLEANER) {
                        this.fragment.systemCleanerCheckBox.setChecked(true);
                    } else if (tag == ExcludeTag.APPCLEANER) {
                        this.fragment.appCleanerCheckBox.setChecked(true);
                    } else if (tag == ExcludeTag.DUPLICATES) {
                        this.fragment.duplicatesCheckBox.setChecked(true);
                    } else if (tag == ExcludeTag.DATABASES) {
                        this.fragment.databasesCheckBox.setChecked(true);
                    } else if (tag == ExcludeTag.LASTMODIFIED) {
                        this.fragment.lastModifiedCheckBox.setChecked(true);
                    }
                }
                // Stored excludes without tags are shown as global.
                if (this.fragment.originalExclude.tags.isEmpty()) {
                    this.fragment.globalCheckBox.setChecked(true);
                }
            }
        } else {
            this.fragment.globalCheckBox.setChecked(true);
        }
        // Runs after the boxes are set, so its text-based result is the final state; e.g. a new
        // exclude with empty text opens with save disabled.
        updateSaveButton();
        this.fragment.excludeInput.addTextChangedListener(new ExcludeTextWatcher(this));
    }
}
