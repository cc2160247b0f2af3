package eu.lorvebex.sdm.ui;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose CHOICE_MODE_MULTIPLE_MODAL uses the support action mode of its host activity: a
 * long press checks the row and starts the mode, clicks then toggle rows, and unchecking the last
 * row ends the mode. Without a mode a click is a plain item click.
 */
public class SupportListView extends ListView implements AdapterView.OnItemLongClickListener {
    /**
     * True while CHOICE_MODE_MULTIPLE_MODAL was asked for. The superclass itself then stays in
     * CHOICE_MODE_MULTIPLE.
     */
    private boolean modal;
    SupportMultiChoiceModeListener listener;
    ActionMode actionMode;

    public SupportListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChoiceMode(int choiceMode) {
        // The framework's modal mode would start a framework action mode, so plain multiple
        // choice is used and the mode is handled here.
        modal = choiceMode == CHOICE_MODE_MULTIPLE_MODAL;
        super.setChoiceMode(modal ? CHOICE_MODE_MULTIPLE : choiceMode);
    }

    /**
     * Also makes this view the long-click listener, replacing any listener set before.
     */
    public void setMultiChoiceModeListener(SupportMultiChoiceModeListener listener) {
        this.listener = listener;
        setOnItemLongClickListener(this);
    }

    /**
     * Only the first long press checks a row, which starts the mode through setItemChecked.
     * Returning true consumes the press even inside the mode, so no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null) {
            setItemChecked(position, true);
        }
        return true;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (!modal) {
            return super.performItemClick(view, position, id);
        }
        // Inside the mode a click only toggles the row. Unchecking the last row ends the mode
        // through setItemChecked.
        if (actionMode != null) {
            setItemChecked(position, !isItemChecked(position));
            return true;
        }
        // Without a mode this acts as a plain click, returning false when no click listener is
        // set.
        if (getOnItemClickListener() == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        getOnItemClickListener().onItemClick(this, view, position, id);
        return true;
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(position, value);
        // Only rows checked through here reach the listener. selectAll and
        // setItemCheckedNoCallback call super to skip this.
        if (modal && listener != null) {
            notifySelectionChanged(position, value);
        }
    }

    /**
     * Tells the listener once about rows checked through setItemCheckedNoCallback, starting the
     * action mode if rows are checked.
     */
    public void notifySelectionChanged() {
        notifySelectionChanged(-1, true);
    }

    /**
     * A position of -1 stands for no single row. The host context must be an ActionBarActivity or
     * the cast throws. The listener is told only if the new mode's callback has set actionMode by
     * the time startSupportActionMode returns.
     */
    private void notifySelectionChanged(int position, boolean value) {
        if (actionMode == null && getSupportCheckedItemCount() > 0) {
            ((ActionBarActivity) getContext()).startSupportActionMode(new ModalChoiceCallback(this));
        }
        if (actionMode != null) {
            listener.onItemCheckedStateChanged(actionMode, position, getItemIdAtPosition(position), value);
            // The listener hears of the unchecked row before the mode is finished.
            if (getSupportCheckedItemCount() == 0) {
                actionMode.finish();
            }
        }
    }

    public int getSupportCheckedItemCount() {
        return getCheckedItemCount();
    }

    /**
     * Checks every row without telling the listener.
     */
    public void selectAll() {
        // Starts no mode. Call notifySelectionChanged() afterwards to start it.
        for (int i = 0; i < getCount(); i++) {
            super.setItemChecked(i, true);
        }
    }

    /**
     * Checks the row without telling the listener.
     */
    public void setItemCheckedNoCallback(int position) {
        super.setItemChecked(position, true);
    }
}
