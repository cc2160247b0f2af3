/*
 * OK-button listener for CheckboxDialog. It writes the checkbox state to the global_preferences
 * file only when the box is shown and its state differs from the initial one. It then calls the
 * positive callback.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

final class CheckboxOkListener implements DialogInterface.OnClickListener {
    final CheckboxDialog fragment;
    final String checkboxText;
    final String checkboxKey;
    final boolean checkboxChecked;
    final CheckBox checkBox;
    final SharedPreferences preferences;

    CheckboxOkListener(final CheckboxDialog fragment, String checkboxText, String checkboxKey, boolean checkboxChecked, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkboxText = checkboxText;
        this.checkboxKey = checkboxKey;
        this.checkboxChecked = checkboxChecked;
        this.checkBox = checkBox;
        // The preferences are fetched at construction, so the fragment must be attached to an
        // activity when the dialog is built.
        this.preferences = fragment.getActivity().getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // Example: the initial state is false and the box is now checked, so true is stored under
        // the key. An unchanged box writes nothing.
        if (this.checkboxText != null && this.checkboxKey != null && this.checkboxChecked != this.checkBox.isChecked()) {
            this.preferences.edit().putBoolean(this.checkboxKey, this.checkBox.isChecked()).apply();
        }
        this.fragment.positiveCallback.onConfirm();
    }
}
