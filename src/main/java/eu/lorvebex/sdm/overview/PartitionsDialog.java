/*
 * Dialog fragment that shows a list of partitions through a PartitionAdapter inside a cancelable
 * alert dialog.
 */
package eu.lorvebex.sdm.overview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import eu.lorvebex.sdm.dialogs.SafeDialogFragment;

public class PartitionsDialog extends SafeDialogFragment {

    public static PartitionsDialog newInstance(ArrayList partitions) {
        PartitionsDialog dialog = new PartitionsDialog();
        Bundle args = new Bundle();
        // Keeping the list in the fragment arguments lets onCreateDialog read it back, also when
        // the dialog is recreated; entries must be Parcelable.
        args.putParcelableArrayList("partitions", partitions);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView partitionsView = new ListView(getActivity());
        PartitionAdapter adapter = new PartitionAdapter();
        // A missing list leaves the adapter empty instead of failing.
        ArrayList themAfs = getArguments().getParcelableArrayList("partitions");
        adapter.items.clear();
        if (themAfs != null) {
            adapter.items.addAll(themAfs);
        }
        partitionsView.setAdapter(adapter);
        // A zero cache color hint, which is fully transparent, avoids a solid fill behind rows
        // while the list scrolls over the dialog background.
        partitionsView.setCacheColorHint(0);
        return new AlertDialog.Builder(getActivity()).setCancelable(true).setView(partitionsView).create();
    }
}
