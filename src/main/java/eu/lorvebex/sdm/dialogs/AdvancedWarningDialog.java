/*
 * Builds a confirmation alert that warns about advanced preferences. Its OK and Cancel buttons
 * each get a listener that is given this fragment.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.sdclearmast.sm.R;

public final class AdvancedWarningDialog extends SafeDialogFragment {
    /**
     * The caller must set this before the user taps OK, because the OK listener calls onConfirm on
     * it directly. It is not stored in the arguments bundle.
     */
    public AdvancedWarningCallback callback;

    public static AdvancedWarningDialog newInstance() {
        AdvancedWarningDialog c = new AdvancedWarningDialog();
        Bundle args = new Bundle();
        c.setArguments(args);
        return c;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(this.getActivity())
                .setTitle(R.string.title_confirmation)
                .setIcon(R.drawable.ic_warning)
                .setMessage(R.string.preferences_advanced_warning)
                .setPositiveButton(R.string.button_ok, new AdvancedWarningOkListener(this))
                .setNegativeButton(R.string.button_cancel, new AdvancedWarningCancelListener(this))
                .create();
    }
}
