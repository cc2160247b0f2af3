/*
 * Shows a cancelable alert with no title or buttons that lists the strings passed in, one row per
 * line, through TextLineAdapter. It is shown with a state-loss-tolerant commit from
 * SafeDialogFragment, tagged with the canonical class name.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.ListView;

import java.util.ArrayList;

public class ListDialog extends SafeDialogFragment {
    public static ListDialog newInstance(final ArrayList text) {
        ListDialog c = new ListDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("text", text);
        c.setArguments(args);
        return c;
    }

    public void showDialog(FragmentActivity activity) {
        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        commitShow(ft, ListDialog.class.getCanonicalName(), true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ArrayList<String> lines = new ArrayList<>();
        // A missing text key yields an empty list rather than a null one. The list is a fresh
        // copy, so the adapter does not share the bundle's list.
        if (this.getArguments().containsKey("text")) {
            lines.addAll(this.getArguments().getStringArrayList("text"));
        }

        final ListView listView = new ListView(this.getActivity());
        listView.setCacheColorHint(Color.TRANSPARENT);

        final TextLineAdapter adapter = new TextLineAdapter(this, getActivity(), lines);
        listView.setAdapter(adapter);

        return new AlertDialog.Builder(this.getActivity()).setCancelable(true).setView(listView).create();
    }
}
