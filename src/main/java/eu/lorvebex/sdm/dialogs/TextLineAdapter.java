/*
 * Supplies the rows of ListDialog: each position maps to one string in the line list. Rows are
 * shown in recycled views whose text view is cached in a TextLineViewHolder tag.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import java.util.ArrayList;

final class TextLineAdapter extends BaseAdapter {
    final ListDialog parent;

    private LayoutInflater inflater;

    ArrayList lines;

    public TextLineAdapter(final ListDialog parent, final Context context, final ArrayList lines) {
        this.parent = parent;
        this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.lines = lines;
    }

    private String getLine(int position) {
        // Each element is cast to String, so any non-string element throws ClassCastException when
        // its row is shown.
        return (String) this.lines.get(position);
    }

    @Override
    public int getCount() {
        return this.lines.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getLine(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextLineViewHolder holder;
        // A null view means there is no recycled row, so one is inflated and its text view is
        // cached in the tag. Otherwise the cached holder is reused.
        if (view == null) {
            view = this.inflater.inflate(R.layout.adapter_detailsbox_line, null);
            holder = new TextLineViewHolder();
            holder.textView = ((TextView) view.findViewById(R.id.tv_line));

            view.setTag(holder);
        } else {
            holder = (TextLineViewHolder) view.getTag();
        }
        holder.textView.setText(this.getLine(position));
        return view;
    }
}
