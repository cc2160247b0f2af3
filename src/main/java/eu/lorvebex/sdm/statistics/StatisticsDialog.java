/*
 * Shows a dialog with the total space freed. The value is read as a byte count from
 * "statistics.total.cleaned" in the global preferences that StatisticsTracker updates, and it is
 * formatted as a readable file size.
 */
package eu.lorvebex.sdm.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;

import com.sdclearmast.sm.R;

public class StatisticsDialog extends DialogFragment {
    private SharedPreferences prefs;

    public static StatisticsDialog newInstance() {
        StatisticsDialog dialog = new StatisticsDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void a(Activity activity) {
        super.a(activity);

        // Preferences are loaded here and read by onCreateDialog, so this must run before the
        // dialog is built.
        prefs = mActivity.getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing total shows as zero; the OK listener has an empty body, so pressing it only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.menu_statistics))
                .setCancelable(true)
                .setMessage(getText(R.string.statistics_total_space_freed) + "\n" + Formatter.formatFileSize(mActivity, prefs.getLong("statistics.total.cleaned", 0)))
                .setPositiveButton(getString(R.string.button_ok), new StatisticsDialogClickListener(this));
        return builder.create();
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }
}
