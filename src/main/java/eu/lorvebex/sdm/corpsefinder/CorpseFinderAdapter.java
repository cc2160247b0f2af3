/*
 * Binds CorpseItem rows into a list layout that shows the name, parent folder, formatted size and
 * type tag, with a colored selector strip for each corpse type. Rows use the ViewHolder pattern. A
 * new row inflates the layout and caches its views in the row's tag, and a recycled row reuses
 * those cached views.
 */
package eu.lorvebex.sdm.corpsefinder;

import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.ui.ObjectListAdapter;

public final class CorpseFinderAdapter extends ObjectListAdapter {

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row and stored with setTag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_corpsefinder_line, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.location = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.size = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.tag = (TextView) convertView.findViewById(R.id.tv_tag);
            viewHolder.selector = convertView.findViewById(R.id.v_selector);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CorpseItem corpseItem = (CorpseItem) getItem(index);
        viewHolder.name.setText(corpseItem.mainFile.file.getName());
        viewHolder.location.setText(corpseItem.mainFile.file.getParent());
        // The byte count from getSize is rendered as a short size text in the context's locale.
        viewHolder.size.setText(Formatter.formatFileSize(parent.getContext(), corpseItem.getSize()));
        // Both branches set a color, so a recycled row never keeps the previous item's tag color.
        if (corpseItem.keeper) {
            // Keepers show a red tag, other items a white one.
            viewHolder.tag.setTextColor(Color.RED);
        } else {
            viewHolder.tag.setTextColor(Color.WHITE);
        }
        viewHolder.tag.setText(corpseItem.type.name());
        // DALVIK and APPLIB share green, and APPAPP and OBB share yellow. Any other type falls
        // back to primary_default, so every row sets a background and a recycled row keeps no
        // stale color.
        if (corpseItem.type == CorpseType.APPDATA) {
            viewHolder.selector.setBackgroundResource(R.color.red);
        } else if (corpseItem.type == CorpseType.DALVIK) {
            viewHolder.selector.setBackgroundResource(R.color.green);
        } else if (corpseItem.type == CorpseType.ASEC) {
            viewHolder.selector.setBackgroundResource(R.color.orange);
        } else if (corpseItem.type == CorpseType.APPAPP) {
            viewHolder.selector.setBackgroundResource(R.color.yellow);
        } else if (corpseItem.type == CorpseType.OBB) {
            viewHolder.selector.setBackgroundResource(R.color.yellow);
        } else if (corpseItem.type == CorpseType.APPLIB) {
            viewHolder.selector.setBackgroundResource(R.color.green);
        } else {
            viewHolder.selector.setBackgroundResource(R.color.primary_default);
        }
        return convertView;
    }
}
