/*
 * Shows a dialog for reporting a path as leftover data. It displays the path and offers a comment
 * field, a keeper checkbox, and a spinner of installed apps sorted by label, with an "unknown"
 * entry at position 0. Arguments stored by newInstance carry the path and the false-positive flag.
 * The listeners attached here toggle the send button and, on send, build and post the report in
 * the background, reading the fields and packageMap filled in here.
 */
package eu.lorvebex.sdm.tools.storage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ClutterReportDialog extends DialogFragment {
    /**
     * Maps each label shown in the spinner to its package name; apps with equal labels overwrite
     * each other, keeping the last one seen.
     */
    HashMap packageMap = new HashMap();
    /**
     * Read by the send-button listeners to decide whether an "unknown" suspect may still be sent.
     */
    boolean hasEmail = false;
    String path;
    boolean isFalsePositive;
    EditText commentField;
    CheckBox keeperBox;
    Spinner suspectSpinner;
    private TextView pathView;

    public static ClutterReportDialog newInstance(String path, boolean isFalsePositive) {
        ClutterReportDialog fragment = new ClutterReportDialog();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putBoolean("isFalsePositive", isFalsePositive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SDMContext context = SDMContext.getInstance(this.mActivity);
        SharedPreferences globalPrefs = this.mActivity.getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
        String mail = globalPrefs.getString("acra.user.email", "");
        if (mail.contains("@") && mail.length() > 5) {
            this.hasEmail = true;
        }
        this.path = this.mArguments.getString("path");
        this.isFalsePositive = this.mArguments.getBoolean("isFalsePositive");
        View layout = LayoutInflater.from(this.mActivity).inflate(R.layout.dialog_clutterreport_layout, null, false);
        this.pathView = (TextView) layout.findViewById(R.id.tv_reported_path);
        this.pathView.setText(this.path);
        this.commentField = (EditText) layout.findViewById(R.id.et_comment);
        this.keeperBox = (CheckBox) layout.findViewById(R.id.cb_keeper);
        this.suspectSpinner = (Spinner) layout.findViewById(R.id.sp_suspect);
        final List<PackageInfo> packages = context.getBinaryManager().getInstalledPackages(0);
        for (PackageInfo p : packages) {
            String label = p.packageName;
            String trueLabel = context.getBinaryManager().getAppLabel(p.packageName);
            // Falls back to the package name when the label is null or empty.
            if (!(trueLabel == null || trueLabel.length() == 0)) label = trueLabel;
            this.packageMap.put(label.toString(), p.packageName);
        }
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this.mActivity, android.R.layout.simple_spinner_item);
        // Added first so that position 0 means no suspect; the sender and the spinner listener
        // both rely on this.
        spinnerAdapter.add(this.mActivity.getString(R.string.unknown));
        final ArrayList<String> labels = new ArrayList(this.packageMap.keySet());
        Collections.sort(labels, String.CASE_INSENSITIVE_ORDER);
        for (String pLabel : labels) {
            spinnerAdapter.add(pLabel);
        }
        spinnerAdapter.notifyDataSetChanged();
        this.suspectSpinner.setAdapter(spinnerAdapter);
        this.suspectSpinner.setSelection(0, true);
        AlertDialog dialog = new AlertDialog.Builder(this.mActivity)
                .setTitle(R.string.menu_report)
                .setView(layout)
                .setPositiveButton(R.string.button_send, new OnSendClickListener(this))
                .create();
        // These listeners receive the AlertDialog itself because they switch its positive button.
        this.suspectSpinner.setOnItemSelectedListener(new OnSpinnerSelectedListener(this, dialog));
        this.commentField.addTextChangedListener(new ButtonEnableWatcher(this, dialog));
        // Registered for show time, when AlertDialog has created its buttons.
        dialog.setOnShowListener(new DisableButtonOnShowListener(this, dialog));
        return dialog;
    }
}
