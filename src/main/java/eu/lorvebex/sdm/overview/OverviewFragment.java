/*
 * Fragment that shows overview lines produced by a bound worker and switches between three panels:
 * an init panel with a start button, a working panel with a coffee animation, and the result list.
 * A scan starts from either the start button or the check menu item, both of which submit a
 * ScanTask; when the working state changes the panels are swapped, and when work ends the worker's
 * results are loaded into the adapter. createContentView must run before the other methods, since
 * they use the views it looks up.
 */
package eu.lorvebex.sdm.overview;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.ui.BaseFragment;

public class OverviewFragment extends BaseFragment {

    /**
     * One adapter lives for the fragment's lifetime; new results are put into it with setData
     * instead of replacing it.
     */
    private OverviewAdapter adapter = new OverviewAdapter();
    private AbsListView listView;
    private LinearLayout workingLayout;
    private LinearLayout initLayout;
    private TextView goButton;
    AnimationDrawable workingAnimation;

    @Override
    public View createContentView(LayoutInflater inflater) {
        View ui = inflater.inflate(R.layout.fragment_overview_layout,
                null, false);
        this.listView = (AbsListView) ui.findViewById(android.R.id.list);
        this.workingLayout = (LinearLayout) ui
                .findViewById(R.id.ll_working_layout);
        this.initLayout = (LinearLayout) ui.findViewById(R.id.ll_init_layout);
        this.goButton = (TextView) ui.findViewById(R.id.tv_init_layout_go);
        this.goButton.setOnClickListener(new InitClickListener(this));
        ImageView workingIV = (ImageView) ui.findViewById(R.id.iv_working_animation);
        workingIV.setImageResource(R.drawable.coffee_animation);
        // The cast requires the coffee_animation resource to be an animation drawable; it is only
        // stored here, not started.
        workingAnimation = (AnimationDrawable)workingIV.getDrawable();

        return ui;
    }

    @Override
    protected void onRestoreListState() {

    }

    @Override
    public void onWorkingStateChanged(boolean working) {
        // While working only the working panel is visible; when work ends the working panel is
        // hidden and the list is shown for now, then the block below chooses between the list and
        // the init panel.
        if (!working) {
            this.listView.setVisibility(View.VISIBLE);
            this.workingLayout.setVisibility(View.GONE);
        }else{
            this.initLayout.setVisibility(View.GONE);
            this.workingLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }

        if (!working) {
            this.adapter.setData(((OverviewWorker) worker).getResults());
            this.adapter.notifyDataSetChanged();
            // No results means the init panel with its start button comes back instead of an empty
            // list.
            if (this.adapter.getCount() == 0) {
                this.initLayout.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            }else{
                this.initLayout.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public Worker getCurrentWorker() {
        return (OverviewWorker) this.worker;
    }

    @Override
    public Worker buildWorker(ServiceBinder serviceBinder) {
        // The service hands out the worker registered for OverviewWorker; getCurrentWorker and the
        // scan job later cast the stored worker back to OverviewWorker.
        return (AbstractListWorker) serviceBinder.service.getWorker(
                OverviewWorker.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The inflated layout may hold either a grid or a list, so the adapter is set through the
        // matching concrete type.
        if (listView instanceof GridView) {
            ((GridView) listView).setAdapter(this.adapter);
        } else {
            ((ListView) listView).setAdapter(this.adapter);
        }
        // Before Honeycomb the animation is started from a runnable posted to the root view, so it
        // runs on a later pass of the UI message queue instead of inside this callback; on newer
        // versions nothing here starts it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            rootView.post(new AnimationStarter(this));
        }
    }

    @Override
    public int getMenuResource() {
        return R.menu.overview_menu;
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // Hiding the check item while working keeps a second scan from being submitted from the
        // menu until the current one ends.
        if (this.isWorking()) {
            menu.findItem(R.id.menu_check).setVisible(false);
        } else {
            menu.findItem(R.id.menu_check).setVisible(true);
        }
        super.onPrepareMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_check) {
            submitJob(new ScanTask(this));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
