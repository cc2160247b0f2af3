/*
 * Base list screen that shows a worker's results in a list view and switches between working,
 * empty, initial and populated layouts as the worker's loading state changes. createContentView
 * looks up the views, d attaches the adapter and modal multi-choice mode, and
 * onWorkingStateChanged swaps the adapter data. e(Bundle) writes the selection, action-mode flag
 * and scroll position into the bundle together with the worker's build time. onRestoreListState
 * reapplies them only when the current worker's buildTime still matches that saved time.
 * Subclasses supply the adapter, the worker and the inflated layout, and the small helper classes
 * in this package reach back into the fragment's package-visible fields.
 */
package eu.lorvebex.sdm.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.StatusCheck;
import eu.lorvebex.sdm.Worker;

import java.util.ArrayList;

public abstract class BaseListFragment extends BaseFragment implements android.support.v4.widget.DrawerLayout.DrawerListener,
        StatusCheck, SupportMultiChoiceModeListener {
    /**
     * Bundle kept by a() and read later by onRestoreListState; null when none was passed in.
     */
    private Bundle savedState;
    /**
     * Non-null exactly while an action mode is open: set in onCreateActionMode and cleared in
     * onDestroyActionMode. Several methods use its nullness as the in-action-mode flag.
     */
    public ActionMode actionMode;
    public ObjectListAdapter adapter;
    AnimationDrawable workingAnimation;
    private LinearLayout emptyLayout;
    public SupportListView listView;
    /**
     * buildTime of the worker whose results the adapter currently shows; it is saved so that a
     * later restore can tell whether the data was regenerated in between.
     */
    private long generationTime = 0;
    /**
     * True after d runs with no saved bundle, until loading starts. It selects the init layout
     * instead of the empty layout when the results come back empty.
     */
    public boolean initPending = false;
    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    private LinearLayout initLayout;
    private TextView initLabel;
    private TextView initExplanation;
    private TextView initGoView;
    LinearLayout workingLayout;
    /**
     * Taps on the working layout, counted by EasterEggClickListener; reset to 0 each time loading
     * finishes.
     */
    int easterEggCount = 0;

    @Override
    public final void onDrawerStateChanged(int state) {
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        // The adapter is created before delegating so it already exists when d later sets it on
        // the list.
        this.adapter = createAdapter();
        this.savedState = savedInstanceState;
        super.a(savedInstanceState);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.actionMode = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The title always reflects the total checked count, not just the row that changed.
        int selectCount = this.listView.getSupportCheckedItemCount();
        mode.setTitle(getString(R.string.x_items, selectCount));
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
    }

    public void onItemClick(SupportListView adapter, View view, int row, long id) {
    }

    @Override
    public boolean isReady() {
        // When an action mode is open it is finished and true is returned; true is returned only
        // in that case.
        if (this.actionMode != null) {
            hideActionMode();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The mode is stored so other methods can finish, invalidate or query it.
        this.actionMode = mode;
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    protected final void onRestoreListState() {
        // Selection and scroll position are only restored if the data was not regenerated since saving
        if (this.savedState != null && this.listView != null
                && !(this.adapter.isEmpty())) {
            // If the bundle lacks the key, the fragment's own generationTime is used as the
            // default, so the check then compares the worker's buildTime against that field.
            if (getWorker().buildTime == this.savedState.getLong(
                    "generationTime", this.generationTime)) {

                if (this.savedState.getBoolean("isInActionMode", false)) {
                    // startSupportActionMode leads to onCreateActionMode, which sets actionMode;
                    // the null check confirms a mode was actually started before rows are checked.
                    context.startSupportActionMode(this);
                    if (this.actionMode != null) {
                        // The saved list is copied into a fresh list before its positions are
                        // checked one by one.
                        ArrayList<Integer> allItems = new ArrayList<Integer>();
                        allItems.addAll(this.savedState
                                .getIntegerArrayList("selectedItems"));
                        for (Integer listItem : allItems) {
                            this.listView.setItemChecked(listItem, true);
                        }
                    }
                }

                // These are the first visible position and that row's pixel top, as written by
                // e(Bundle); missing keys read as 0.
                int lastIndex = this.savedState.getInt("previousIndex");
                int lastTop = this.savedState.getInt("previousTop");
                restoreScrollPosition(lastIndex, lastTop);
            }
        }
    }

    @Override
    protected final void onWorkingStateChanged(boolean loading_status) {
        // Loading started: end any action mode, show only the working layout, drop initPending and
        // clear the adapter so stale rows disappear.
        if (loading_status) {
            hideActionMode();
            workingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            initLayout.setVisibility(View.GONE);
            initPending = false;
            this.adapter.setData(null);
            this.adapter.notifyDataSetChanged();
        } else {
            // Loading finished. The adapter is filled from the worker and its buildTime recorded.
            // With 0 rows and initPending set, the init layout is shown; with 0 rows otherwise,
            // the empty layout is shown; with any rows, neither is shown.
            easterEggCount = 0;
            this.generationTime = getWorker().buildTime;
            this.adapter.setData(getWorker().getResults());
            this.adapter.notifyDataSetChanged();
            if (this.adapter.getCount() == 0) {
                if (initPending) {
                    initLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    initLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                initLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
            workingLayout.setVisibility(View.GONE);
        }
        // The menu is refreshed in both branches, and the subclass hook runs last, so it sees the
        // final layout state.
        context.supportInvalidateOptionsMenu();
        onLoadingChanged(loading_status);
    }

    @Override
    protected final View createContentView(LayoutInflater inflater) {
        // The subclass layout must contain the list id and all the ll_, tv_ and iv_ ids looked up
        // here; the results are cast and used without null checks.
        View baselistview = inflateContent(inflater);
        this.listView = (SupportListView) baselistview
                .findViewById(android.R.id.list);
        this.workingLayout = (LinearLayout) baselistview
                .findViewById(R.id.ll_working_layout);
        this.workingLayout.setOnClickListener(new EasterEggClickListener(this));
        this.emptyLayout = (LinearLayout) baselistview
                .findViewById(R.id.ll_empty_layout);
        this.initLayout = (LinearLayout) baselistview
                .findViewById(R.id.ll_init_layout);
        this.initLabel = (TextView) baselistview
                .findViewById(R.id.tv_init_layout_label);
        this.initExplanation = (TextView) baselistview
                .findViewById(R.id.tv_init_layout_explanation);
        this.initGoView = (TextView) baselistview
                .findViewById(R.id.tv_init_layout_go);
        this.initGoView.setOnClickListener(new GoClickListener(this));
        ImageView workingAnimationView = (ImageView) baselistview
                .findViewById(R.id.iv_working_animation);
        // The resource is set in code and then read back as an AnimationDrawable;
        // StartAnimationTask starts it later.
        workingAnimationView.setImageResource(R.drawable.coffee_animation);
        this.workingAnimation = (AnimationDrawable) workingAnimationView
                .getDrawable();

        return baselistview;
    }

    public abstract AbstractListWorker createWorker(ServiceBinder binder);

    public abstract View inflateContent(LayoutInflater inflater);

    /**
     * Both arguments are resource ids; the icon is drawn to the left of the label.
     */
    public final void setInitText(int icon, int text) {
        this.initLabel.setText(getString(text));
        this.initLabel.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(icon), null, null, null);
    }

    public void onLoadingChanged(boolean loading_status) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void handleArguments(Bundle args) {
    }

    @Override
    public Worker buildWorker(ServiceBinder serviceBinder) {
        return createWorker(serviceBinder);
    }

    public abstract ObjectListAdapter createAdapter();

    @Override
    public void d(Bundle savedInstanceState) {
        // After super, the adapter is attached and modal multi-choice mode is enabled, so a long
        // press opens an action mode with this fragment as the listener.
        super.d(savedInstanceState);
        this.listView.setAdapter(this.adapter);
        setHasOptionsMenu(true);
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        this.listView.setMultiChoiceModeListener(this);
        this.listView.setOnItemClickListener(this.itemClickListener);
        // Below KitKat, starting the animation is posted to the content view, so it runs later on
        // the UI thread rather than inside this method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.contentView.post(new StartAnimationTask(this));
        }
        // Only a start without a saved bundle marks the initial layout as pending.
        if (savedInstanceState == null) {
            this.initPending = true;
        }
    }

    @Override
    public final void e() {
        // The action mode is finished before listView is nulled. The posted scroll tasks and the
        // two scroll methods check listView for null and do nothing afterwards.
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        this.listView = null;
        super.e();
    }

    public final void scrollToPosition(final int position) {
        // -1 means no position. The offset is half the list height in pixels: for example, an 800
        // px list places the row 400 px below the top. Posting defers the scroll to the list's
        // message queue.
        if (position == -1 || this.listView == null)
            return;
        int numVisibleItems = this.listView.getHeight() / 2;

        this.listView.post(new RestoreScrollTask(this, position, numVisibleItems));
    }

    @SuppressLint("NewApi")
    @Override
    public void e(Bundle outState) {
        // generationTime is always written; selection and scroll state are written only while
        // stateSaved is false.
        outState.putLong("generationTime", this.generationTime);
        if (!this.stateSaved) {
            outState.putBoolean("isInActionMode", this.actionMode != null);

            if (this.actionMode != null) {
                ArrayList<Integer> selectedItems = new ArrayList<Integer>();
                // The checked-positions array can also hold positions whose value is false, so
                // only entries whose value is true are collected.
                for (int i = 0; i < this.listView.getCheckedItemPositions()
                        .size(); i++) {
                    if (this.listView.getCheckedItemPositions().valueAt(i)) {
                        selectedItems.add(this.listView
                                .getCheckedItemPositions().keyAt(i));
                    }
                }
                outState.putIntegerArrayList("selectedItems", selectedItems);
            }
            outState.putInt("previousIndex",
                    this.listView.getFirstVisiblePosition());
            // Child 0 is the first visible row. Its top can be negative when the row is partly
            // scrolled off, and 0 is stored when the list has no children.
            View v = this.listView.getChildAt(0);
            outState.putInt("previousTop", (v == null) ? 0 : v.getTop());
        }
        super.e(outState);
    }

    @Override
    public void onContentHidden() {
        hideActionMode();
    }

    public final void restoreScrollPosition(final int previousIndex, final int previousTop) {
        // -1 or a null list skips the restore; otherwise the exact index and pixel top are posted
        // for ScrollToPositionTask.
        if (previousIndex == -1 || this.listView == null)
            return;

        this.listView.post(new ScrollToPositionTask(this, previousIndex, previousTop));
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        hideActionMode();
    }

    public void onGoClicked() {
    }

    public AbstractListWorker getWorker() {
        // Casts the base class's worker; this relies on buildWorker having supplied an
        // AbstractListWorker.
        return (AbstractListWorker) super.getCurrentWorker();
    }

    @Override
    public Worker getCurrentWorker() {
        return getWorker();
    }

    /**
     * Calls invalidate, which keeps the mode open and asks it to prepare its menu again; it does
     * not end the mode.
     */
    public final void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.invalidate();
        }
    }

    public final void hideActionMode() {
        // Ending the mode leads to onDestroyActionMode, which clears actionMode.
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    public final boolean isInActionMode() {
        return this.actionMode != null;
    }

    public final void setGoButton(int icon, int text) {
        // Passing 0 for both ids hides the go view. Otherwise both must be valid resources, and
        // the icon is drawn to the right of the text.
        if (icon == 0 && text == 0) {
            this.initGoView.setVisibility(View.GONE);
        } else {
            this.initGoView.setVisibility(View.VISIBLE);
            this.initGoView.setText(getString(text));
            this.initGoView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(icon), null);
        }
    }

    public final void setExplanationText(int explanation) {
        this.initExplanation.setText(getString(explanation));
    }
}
