/*
 * Shows a titled, cancelable list of strings through DetailsAdapter, with Share and Done buttons.
 * A long-press context menu is attached only when the arguments allow excludes or explorer
 * opening; its items then read lines from the same adapter. The Share listener gets the title and
 * the line list. The dialog is added with a state-loss-tolerant commit, tagged with the canonical
 * class name.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.ListView;

import com.sdclearmast.sm.R;

import java.util.ArrayList;

public class ShareListDialog extends SafeDialogFragment {
    /**
     * The two boolean flags are stored under separate keys. onCreateDialog reads them back to
     * decide which context-menu items exist.
     */
    public static ShareListDialog newInstance(final String title, final ArrayList text, boolean allowExcludes, boolean allowExplorer) {
        ShareListDialog c = new ShareListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArrayList("text", text);
        args.putBoolean("allow_excludes", allowExcludes);
        args.putBoolean("allow_explorer", allowExplorer);
        c.setArguments(args);
        return c;
    }

    public void showDialog(FragmentActivity activity) {
        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        commitShow(ft, ShareListDialog.class.getCanonicalName(), true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ArrayList<String> lines = new ArrayList<>();
        String title = this.getArguments().getString("title");
        final boolean allowExcludes = this.getArguments().getBoolean("allow_excludes");
        final boolean allowExplorer = this.getArguments().getBoolean("allow_explorer");

        // A missing text key gives an empty list. The same list instance goes to both the adapter
        // and the share listener.
        if (this.getArguments().containsKey("text")) {
            lines.addAll(this.getArguments().getStringArrayList("text"));
        }

        final ListView listView = new ListView(this.getActivity());
        listView.setCacheColorHint(Color.TRANSPARENT);

        final DetailsAdapter adapter = new DetailsAdapter(this, getActivity(), lines);
        listView.setAdapter(adapter);

        // When both flags are false, no menu listener is set, so a long press shows no menu.
        if (allowExcludes || allowExplorer) {
            listView.setOnCreateContextMenuListener(new ListContextMenuListener(this, allowExplorer, adapter, allowExcludes));
        }

        return new AlertDialog.Builder(this.getActivity())
                .setTitle(title)
                .setCancelable(true)
                .setView(listView)
                .setPositiveButton(this.getText(R.string.share), new ItemsClickListener(this, title, lines))
                .setNegativeButton(this.getText(R.string.done), new ShareDoneListener(this))
                .create();
    }
}
