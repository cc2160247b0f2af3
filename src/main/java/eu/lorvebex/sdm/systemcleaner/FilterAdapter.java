/*
 * Shows system cleaner filters as list rows and totals the sizes of the files they matched. Each
 * item in the inherited items list is a CleanerFilter. getSize adds up every file in each filter's
 * public and private lists. getView binds one filter per row and reuses recycled rows through a
 * ViewHolder kept in the view's tag.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.ui.ObjectListAdapter;

import java.util.Iterator;

public final class FilterAdapter extends ObjectListAdapter {

    /**
     * Sums HybridFile.size over both file lists of every item; an empty item list gives 0.
     */
    public final long getSize(){
        long total = 0;
        for(int i = 0; i < this.items.size(); ++i) {
            Iterator iterator = ((CleanerFilter)this.items.get(i)).publicFiles.iterator();
            while(iterator.hasNext()) {
                HybridFile next = (HybridFile)iterator.next();
                total = total + next.size;
            }

            Iterator iterator2 = ((CleanerFilter)this.items.get(i)).privateFiles.iterator();
            while(iterator2.hasNext()) {
                HybridFile next2 = (HybridFile)iterator2.next();
                total = total + next2.size;
            }
        }
        return total;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its four child views are looked up once; storing the holder as
        // the tag lets recycled rows skip findViewById.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_systemcleaner_line, parent, false);
            viewHolder = new ViewHolder((byte)0);
            viewHolder.bar = convertView.findViewById(R.id.bar);
            viewHolder.label = (TextView)convertView.findViewById(R.id.tv_label);
            viewHolder.size = (TextView)convertView.findViewById(R.id.tv_size);
            viewHolder.count = (TextView)convertView.findViewById(R.id.tv_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        CleanerFilter filter = (CleanerFilter)this.items.get(position);
        long totalSize = filter.getSize();
        long fileCount = filter.publicFiles.size() + filter.privateFiles.size();
        // filter.color must be a string Color.parseColor accepts, or this call throws.
        viewHolder.bar.setBackgroundColor(Color.parseColor(filter.color));
        viewHolder.label.setText(((CleanerFilter)this.items.get(position)).label);

        // Size reads as unknown only when there are neither files nor bytes; e.g. two files
        // totalling 0 bytes still show a formatted zero size.
        if (totalSize > 0 || fileCount > 0) {
            viewHolder.size.setText(parent.getResources().getString(R.string.size) + " " + Formatter.formatFileSize(parent.getContext(), totalSize));
        } else {
            viewHolder.size.setText(parent.getResources().getString(R.string.size) + " " + parent.getResources().getString(R.string.unknown));
        }

        viewHolder.count.setText(String.valueOf(fileCount) + " " + parent.getResources().getString(R.string.files));
        return convertView;
    }

}
