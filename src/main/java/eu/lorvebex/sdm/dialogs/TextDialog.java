/*
 * Shows a cancelable alert, with no title or buttons, holding a scrollable, padded text view.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sdclearmast.sm.R;

public class TextDialog extends SafeDialogFragment {
    public static TextDialog newInstance(String text) {
        TextDialog c = new TextDialog();
        Bundle args = new Bundle();
        args.putString("text", text);
        c.setArguments(args);
        return c;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ScrollView scrollView = new ScrollView(this.getActivity());

        TextView textView;
        textView = new TextView(this.getActivity(), null, R.style.TextStyleBody1);
        // A textResource integer argument takes precedence over the text string, but newInstance
        // sets only text. With neither key present, the view stays empty.
        if (this.getArguments().containsKey("textResource")) {
            textView.setText(this.getArguments().getInt("textResource"));
        } else if (this.getArguments().containsKey("text")) {
            textView.setText(this.getArguments().getString("text"));
        }

        // Converts 16 dp to pixels for the current screen, for example 32 px at a density of 2.0,
        // and applies it to all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);

        scrollView.addView(textView);

        return new AlertDialog.Builder(this.getActivity()).setCancelable(true).setView(scrollView).create();
    }
}
