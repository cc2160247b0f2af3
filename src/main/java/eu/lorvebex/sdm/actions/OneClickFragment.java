/*
 * Screen that shows one line per enabled cleaning tool and drives them all from a single go
 * button. initUI needs both the inflated view and a ServiceBinder. onServiceBound checks isAdded
 * and d checks for a binder, so the lines are built whichever arrives first. initUI reads the
 * preferences, binds each line to its worker taken from the service, and adds it to the container.
 * The button's label and its click action follow the same priority over the lines. Drawer and
 * visibility callbacks switch the action bar between transparent and the primary colour.
 */
package eu.lorvebex.sdm.actions;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.BinderCallback;
import eu.lorvebex.sdm.ProgressListener;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.SDMMainActivity;
import eu.lorvebex.sdm.SDMService;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.appcleaner.AppCleanerWorker;
import eu.lorvebex.sdm.composite.NavigationFragmentCallbacks;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderWorker;
import eu.lorvebex.sdm.databases.DatabasesWorker;
import eu.lorvebex.sdm.dialogs.CheckboxDialog;
import eu.lorvebex.sdm.duplicates.DuplicatesWorker;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerWorker;
import eu.lorvebex.sdm.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class OneClickFragment extends Fragment implements android.support.v4.widget.DrawerLayout.DrawerListener, NavigationFragmentCallbacks, BinderCallback {
    /**
     * Null until onServiceBound and again after m. initUI and the go button both read
     * binder.service, so they must run in between.
     */
    ServiceBinder binder;
    private LinearLayout lineContainer;
    private Button goButton;
    private TextView titleView;
    private SharedPreferences preferences;
    /**
     * initUI rebuilds this list in a fixed tool order, and the go button walks it in that order
     * when it queues jobs.
     */
    List<OneClickLine> lines = new ArrayList<>();
    /**
     * One listener is shared by every line's bind. Each line registers it on its worker when
     * attached, so any worker start or stop refreshes the go button.
     */
    private final ProgressListener workerListener = new OneClickWorkerListener(this);
    /**
     * Keeps initUI from running twice for one view. It is cleared in e, so the next d or
     * onServiceBound builds the lines again.
     */
    private boolean initialized = false;
    /**
     * Cleared by onContentHidden and set by onArgumentsSet. The drawer callbacks do nothing while
     * it is false, so a hidden fragment leaves the action bar as it is.
     */
    private boolean visible = true;

    /**
     * True if any line's worker is active. The loop stops at the first match, and an empty list
     * yields false.
     */
    boolean hasRunningTool() {
        for (Object line : lines) {
            if (((OneClickLine) line).isWorkerRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any line's isIdle is true. Single pass makes isIdle always true, so with it on any
     * non-empty list yields true.
     */
    final boolean hasCleanableTool() {
        for (Object line : lines) {
            if (((OneClickLine) line).isIdle()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any line's worker has its canceled flag set while it is still active.
     */
    final boolean hasLockedTool() {
        for (Object line : lines) {
            if (((OneClickLine) line).isLocked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in the order locked, running, cleanable, else scan, matching
     * GoButtonClickListener. Example: with one line locked and another running, the button is
     * disabled and reads the canceling text plus "...", and its background stays as it was.
     */
    final void updateGoButton() {
        if (hasLockedTool()) {
            goButton.setEnabled(false);
            goButton.setText(getString(com.sdclearmast.sm.R.string.progress_canceling) + "...");
        } else {
            goButton.setEnabled(true);
            if (hasRunningTool()) {
                goButton.setText(com.sdclearmast.sm.R.string.button_cancel);
                goButton.setBackgroundResource(com.sdclearmast.sm.R.drawable.one_click_go_button_bg_gray);
            } else if (hasCleanableTool()) {
                goButton.setText(com.sdclearmast.sm.R.string.button_clean);
                goButton.setBackgroundResource(com.sdclearmast.sm.R.drawable.one_click_go_button_bg_red);
            } else {
                goButton.setText(com.sdclearmast.sm.R.string.button_scan);
                goButton.setBackgroundResource(com.sdclearmast.sm.R.drawable.one_click_go_button_bg_green);
            }
        }
    }

    private void initUI() {
        this.initialized = true;
        Logger.debug("SDM:OneClickFragment", "initUI");
        // Clearing first drops lines left from an earlier build.
        this.lines.clear();
        SDMService service = this.binder.service;
        this.preferences = SDMContext.getInstance(this.mActivity).getPreferences();
        // With single pass on, every line's isIdle is true and startTask returns a job that cleans
        // and then scans.
        boolean singlePass = this.preferences.getBoolean("oneclick.singlepass", false);
        OneClickLine line;
        // Each tool is added only when its preference is on. Every one defaults to true except
        // duplicates, which defaults to false. The worker is looked up in the service by class and
        // cast to AbstractListWorker.
        if (this.preferences.getBoolean("oneclick.tool.corpsefinder", true)) {
            line = new CorpseFinderLine(this.mActivity);
            line.bind((AbstractListWorker) service.getWorker(CorpseFinderWorker.class), this.workerListener);
            line.setIcon(com.sdclearmast.sm.R.drawable.ic_nav_corpsefinder);
            line.setSinglePass(singlePass);
            this.lines.add(line);
        }
        if (this.preferences.getBoolean("oneclick.tool.systemcleaner", true)) {
            line = new SystemCleanerLine(this.mActivity);
            line.bind((AbstractListWorker) service.getWorker(SystemCleanerWorker.class), this.workerListener);
            line.setIcon(com.sdclearmast.sm.R.drawable.ic_nav_systemcleaner);
            line.setSinglePass(singlePass);
            this.lines.add(line);
        }
        if (this.preferences.getBoolean("oneclick.tool.appcleaner", true)) {
            line = new AppCleanerLine(this.mActivity);
            line.bind((AbstractListWorker) service.getWorker(AppCleanerWorker.class), this.workerListener);
            line.setIcon(com.sdclearmast.sm.R.drawable.ic_nav_appcleaner);
            line.setSinglePass(singlePass);
            this.lines.add(line);
        }
        if (this.preferences.getBoolean("oneclick.tool.duplicates", false)) {
            line = new DuplicatesLine(this.mActivity);
            line.bind((AbstractListWorker) service.getWorker(DuplicatesWorker.class), this.workerListener);
            line.setIcon(com.sdclearmast.sm.R.drawable.ic_nav_duplicates);
            line.setSinglePass(singlePass);
            this.lines.add(line);
        }
        if (this.preferences.getBoolean("oneclick.tool.databases", true)) {
            line = new DatabasesLine(this.mActivity);
            line.bind((AbstractListWorker) service.getWorker(DatabasesWorker.class), this.workerListener);
            line.setIcon(com.sdclearmast.sm.R.drawable.ic_nav_databases);
            line.setSinglePass(singlePass);
            this.lines.add(line);
        }
        
        // Attaching a line to the window is what registers it and workerListener on its worker
        // (see OneClickLine.onAttachedToWindow), and click listeners route taps to that line.
        for (Object line_ : this.lines) {
            OneClickLine currentLine = (OneClickLine) line_;
            currentLine.setOnClickListener(new ItemClickListener(this, currentLine));
            currentLine.setOnLongClickListener(new ItemLongClickListener(this, currentLine));
            this.lineContainer.addView(currentLine);
        }
        // a leaves the go button invisible, and it is shown only when at least one tool is
        // enabled.
        if (!this.lines.isEmpty()) {
            this.goButton.setVisibility(View.VISIBLE);
        }
    }

    private android.support.v7.app.ActionBar getActionBarCompat() {
        // Assumes the host activity is an ActionBarActivity; any other host throws
        // ClassCastException.
        return ((android.support.v7.app.ActionBarActivity) this.mActivity).mDelegate.getSupportActionBar();
    }

    @SuppressLint("InflateParams")
    @Override
    public final View a(LayoutInflater layoutInflater, ViewGroup container) {
        Logger.debug("SDM:OneClickFragment", "onCreateView");
        View fragmentView = layoutInflater.inflate(com.sdclearmast.sm.R.layout.fragment_oneclick_layout, container, false);
        titleView = (TextView) fragmentView.findViewById(com.sdclearmast.sm.R.id.tv_title);
        lineContainer = (LinearLayout) fragmentView.findViewById(com.sdclearmast.sm.R.id.ll_container);
        lineContainer.removeAllViews();
        goButton = (Button) fragmentView.findViewById(com.sdclearmast.sm.R.id.bt_go);
        goButton.setOnClickListener(new GoButtonClickListener(this));
        goButton.setVisibility(View.INVISIBLE);
        return fragmentView;
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        // While hidden, drawer events leave the action bar as onContentHidden set it.
        if (!this.visible) return;
        // In state 0 (DrawerLayout's idle state) with no slide in progress, the bar turns
        // transparent only if the drawer is closed. In any other state, or while sliding, it gets
        // the primary colour.
        if (newState == 0 && !((SDMMainActivity) this.mActivity).isDrawerSliding()) {
            if (newState == 0 && !((SDMMainActivity) this.mActivity).isDrawerOpen()) {
                getActionBarCompat().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            }
        } else {
            getActionBarCompat().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.sdclearmast.sm.R.color.primary_default)));
        }
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public final void onServiceBound(ServiceBinder binder) {
        Logger.debug("SDM:OneClickFragment", "onBinderAvailable");
        this.binder = binder;
        // If the fragment is not added yet, d calls initUI later, once this binder is set.
        if (isAdded() && !this.initialized) {
            initUI();
        }
    }

    /**
     * The preference key is handed to the dialog along with the don't-show-again text. While that
     * preference reads false, the dialog is shown and the action goes through ResultCallback;
     * otherwise it runs at once.
     */
    final void confirmAndRun(BaseActionTask action) {
        if (!this.preferences.getBoolean("oneclick.confirmation", false)) {
            CheckboxDialog confirmationDialog = CheckboxDialog.newInstance(getString(com.sdclearmast.sm.R.string.confirmation_clean_all), null, getString(com.sdclearmast.sm.R.string.dont_show_again), "oneclick.confirmation");
            confirmationDialog.setTargetFragment(this, 0);
            confirmationDialog.positiveCallback = new ResultCallback(this, action, confirmationDialog);
            confirmationDialog.negativeCallback = new EmptyCallback(this);
            confirmationDialog.showDialog(this.mActivity);
        } else {
            action.run();
        }
    }

    /**
     * Asks the main activity to show the line's own fragment class. It returns true in every case.
     */
    public final boolean openTool(OneClickLine line) {
        ((SDMMainActivity) this.mActivity).switchFragment(line.getFullUIClass(), null);
        return true;
    }

    @Override
    public final void onArgumentsSet(Bundle arguments) {
        // Marks the fragment visible again, so the drawer callbacks resume updating the action
        // bar.
        this.visible = true;
    }

    @Override
    public final void onContentHidden() {
        // Restores the primary colour before hiding, since the drawer callbacks stop touching the
        // bar while visible is false.
        this.visible = false;
        getActionBarCompat().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.sdclearmast.sm.R.color.primary_default)));
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        Logger.debug("SDM:OneClickFragment", "onActivityCreated");
        if (this.binder != null && !this.initialized) {
            this.initUI();
        }
        super.d(savedInstanceState);

    }

    @Override
    public final void e() {
        Logger.debug("SDM:OneClickFragment", "onDestroyView");
        this.initialized = false;
        super.e();

    }

    @Override
    public final void k() {
        Logger.debug("SDM:OneClickFragment", "onResume");
        if (!((SDMMainActivity) this.mActivity).isDrawerOpen()) {
            getActionBarCompat().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
        SDMContext.getInstance(this.mActivity).isLicensed(true);
        if (SDMContext.getInstance(this.mActivity).isLicensed(false)) {
            String mTitle = this.getString(com.sdclearmast.sm.R.string.sd_maid_pro);
            String[] split = mTitle.split(" ");
            // The accent is used only when the title splits on spaces into exactly three words.
            // Example: "A B C" becomes "A B <font color=…>C</font>"; any other word count shows
            // the plain string.
            if (split.length == 3) {
                StringBuilder builder = new StringBuilder();
                builder.append(split[0]).append(" ").append(split[1]).append(" ");
                // A colour string in #ffrrggbb form loses its alpha prefix and becomes #rrggbb for
                // the font tag.
                String accentColor = getResources().getString(com.sdclearmast.sm.R.color.accent_default).replace("#ff", "#");
                builder.append("<font color=").append(accentColor).append(">").append(split[2]).append("</font>");
                // One manufacturer and release pair gets the plain string resource instead of the
                // HTML.
                boolean isBuggedLG = Build.MANUFACTURER.equals("LGE") && Build.VERSION.RELEASE.equals("4.1.2");
                if (!isBuggedLG) {
                    //noinspection deprecation
                    this.titleView.setText(Html.fromHtml(builder.toString()));
                } else {
                    this.titleView.setText(com.sdclearmast.sm.R.string.sd_maid_pro);
                }
            } else {
                this.titleView.setText(com.sdclearmast.sm.R.string.sd_maid_pro);
            }
        } else {
            this.titleView.setText(com.sdclearmast.sm.R.string.app_name);
        }
        this.updateGoButton();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getView().postDelayed(new WiggleAnimationRunnable(this), 500L);
        }
        super.k();

    }

    @Override
    public final void l() {
        Logger.debug("SDM:OneClickFragment", "onPause");
        super.l();

    }

    @Override
    public final void m() {
        Logger.debug("SDM:OneClickFragment", "onDestroy");
        // Dropping the binder means a later d skips initUI until onServiceBound supplies a new
        // one.
        this.binder = null;
        super.m();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (!this.visible) return;
        // When the drawer closes, a visible fragment's bar goes back to transparent.
        getActionBarCompat().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (!this.visible) return;
        // When the drawer opens, a visible fragment's bar takes the primary colour.
        getActionBarCompat().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.sdclearmast.sm.R.color.primary_default)));
    }
}
