/*
 * Base holder keeping an item view and its position, -1 until assigned.
 */
package eu.lorvebex.sdm.ui;

import android.view.View;

public abstract class ViewHolder {

    public int position = -1;

    public final View itemView;


    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }

}
