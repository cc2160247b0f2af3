/*
 * Dialog for choosing the duplicates autoselection mode from a radio group and optionally
 * remembering it. onCreateDialog checks a button taken from saved state or from the stored
 * "duplicates.autoselection.mode"; the set button hands off to ConfirmClickListener, which reads
 * autoselectionGroup and reports the mode to the target DuplicatesFragment.
 */
package eu.lorvebex.sdm.duplicates;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sdclearmast.sm.R;

public class AutoselectionDialog extends android.support.v4.app.DialogFragment {
    RadioGroup autoselectionGroup;

    public AutoselectionDialog() {
    }

    /**
     * ConfirmClickListener reaches the DuplicatesFragment through this target, so a dialog made
     * without it has no fragment to report to.
     */
    static AutoselectionDialog newInstance(DuplicatesFragment duplicatesFragment) {
        AutoselectionDialog autoselectionDialog = new AutoselectionDialog();
        autoselectionDialog.setTargetFragment(duplicatesFragment, 0);
        return autoselectionDialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        SharedPreferences sharedPreferences = this.mActivity.getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
        View inflate = LayoutInflater.from(this.mActivity).inflate(R.layout.dialog_duplicates_autoselection, null);
        this.autoselectionGroup = (RadioGroup) inflate.findViewById(R.id.autoselection_group);
        this.autoselectionGroup.getCheckedRadioButtonId();
        CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.cb_default);
        // A saved bundle restores the checked button id written by e; otherwise the stored mode
        // picks child index mode minus 1, so the default 2 checks the second button, and the
        // children must stay in mode order.
        if (bundle != null) {
            this.autoselectionGroup.check(bundle.getInt("selection"));
        } else {
            ((RadioButton) this.autoselectionGroup.getChildAt(sharedPreferences.getInt("duplicates.autoselection.mode", 2) - 1)).setChecked(true);
        }
        return new AlertDialog.Builder(this.mActivity).setTitle(R.string.selection_procedure).setView(inflate).setNegativeButton(this.mActivity.getText(R.string.button_cancel), new CancelClickListener(this)
        ).setPositiveButton(this.mActivity.getText(R.string.button_set), new ConfirmClickListener(this, checkBox, sharedPreferences)
        ).create();
    }

    @Override
    public final void e(Bundle bundle) {
        // Stores the checked button id under "selection", the key onCreateDialog reads back.
        bundle.putInt("selection", this.autoselectionGroup.getCheckedRadioButtonId());
        super.e(bundle);
    }
}
