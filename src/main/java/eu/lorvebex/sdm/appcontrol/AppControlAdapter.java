/*
 * Fills a list of installed-app rows from AppControlObject items: icon, label, package name, size,
 * status badges and a bar of action buttons. setData replaces the full list kept in allItems, and
 * AppControlFilter rebuilds the shown list items from a copy of allItems. getView reads only
 * items, so positions always refer to the filtered list. Each action button gets a small click
 * listener that calls back into the matching ActionListener field, which the owning screen must
 * assign. Whether the device is rooted, as reported by SDMContext, decides which of the reset,
 * freeze, autostart, export, remove and remove-keep actions are offered.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.preview.PreviewManager;
import eu.lorvebex.sdm.ui.CheckableLinearLayout;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.ThumbnailLoadCallback;

import java.util.ArrayList;
import java.util.List;

public final class AppControlAdapter extends ObjectListAdapter implements Filterable {
    /**
     * Unfiltered copy of the last data set; the filter always starts from this, so clearing the
     * search term brings every app back.
     */
    ArrayList allItems = new ArrayList();
    SDMContext settings;
    /**
     * Each listener field below must be set before its button can be clicked, because the click
     * listeners call onAction on it with no null check.
     */
    ActionListener runListener;
    ActionListener removeListener;
    ActionListener exportListener;
    ActionListener autostartListener;
    ActionListener resetListener;
    ActionListener removeKeepListener;
    ActionListener frostListener;
    ActionListener killListener;
    private Filter filter;
    private ArrayList pendingItems = new ArrayList();
    private Context context;
    /**
     * The row whose app equals this object shows its action bar; null leaves every action bar
     * hidden.
     */
    AppControlObject selectedItem = null;
    Integer selectedIndex = -1;
    String filterText;

    public AppControlAdapter(SDMContext settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    /**
     * Pending icon loads are stopped before the lists are swapped, since the rows they were
     * loading for are being replaced. A null list leaves allItems empty but is still passed to the
     * base class.
     */
    @Override
    public final void setData(List items) {
        PreviewManager.getInstance(this.context).stopLoaders();
        this.allItems.clear();
        if (items != null) {
            this.allItems.addAll(items);
        }
        super.setData(items);
    }

    @Override
    public final Filter getFilter() {
        if (this.filter == null) {
            this.filter = new AppControlFilter(this);
        }
        return this.filter;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // The row views are looked up only when a new row is inflated; the holder is kept as the
        // view's tag and reused when the list recycles the row. Because rows are recycled, each
        // branch below sets the visibility, listener and enabled state for both cases, or the row
        // would keep the previous app's buttons.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_appcontrol_line, parent, false);
            holder = new ViewHolder(view);
            holder.icon = (ImageView)view.findViewById(R.id.iv_icon);
            holder.iconProgress = (ProgressBar)view.findViewById(R.id.pb_icon);
            holder.appName = (TextView)view.findViewById(R.id.tv_appname);
            holder.packageName = (TextView)view.findViewById(R.id.tv_packagename);
            holder.sizeText = (TextView)view.findViewById(R.id.tv_size);
            holder.systemBadge = (TextView)view.findViewById(R.id.tv_systempackage);
            holder.frostedBadge = (TextView)view.findViewById(R.id.tv_frosted);
            holder.noApkBadge = (TextView)view.findViewById(R.id.tv_no_apk);
            holder.runningBadge = (TextView)view.findViewById(R.id.tv_running);
            holder.bootBadge = (TextView)view.findViewById(R.id.tv_on_boot);
            holder.rowLayout = (CheckableLinearLayout)view.findViewById(R.id.rowlayout);
            holder.actionsLayout = (LinearLayout)view.findViewById(R.id.ll_actions);
            holder.runButton = (TextView)view.findViewById(R.id.tv_action_run);
            holder.killButton = (TextView)view.findViewById(R.id.tv_action_kill);
            holder.exportButton = (TextView)view.findViewById(R.id.tv_action_export);
            holder.removeButton = (TextView)view.findViewById(R.id.tv_action_remove);
            holder.autostartButton = (TextView)view.findViewById(R.id.tv_action_autostart);
            holder.frostButton = (TextView)view.findViewById(R.id.tv_action_froster);
            holder.resetButton = (TextView)view.findViewById(R.id.tv_action_reset);
            holder.removeKeepButton = (TextView)view.findViewById(R.id.tv_action_remove_keep);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        holder.position = position;
        AppControlObject app = (AppControlObject)this.items.get(position);
        PreviewManager previewmanger = PreviewManager.getInstance(parent.getContext());
        // The preview request carries a callback holding this row's icon and spinner. If a bitmap
        // is already available it is shown at once; otherwise the spinner stays visible and the
        // icon is cleared until the callback delivers the image.
        Bitmap preview = previewmanger.getPreview(previewmanger.requestForPackage(app.packageName, new ThumbnailLoadCallback(holder, holder.icon, holder.iconProgress)));
        if (preview != null) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.iconProgress.setVisibility(View.GONE);
            holder.icon.setImageBitmap(preview);
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.iconProgress.setVisibility(View.VISIBLE);
            holder.icon.setImageBitmap(null);
        }
        holder.appName.setText(app.label);
        holder.packageName.setText(app.packageName);
        holder.sizeText.setText(Formatter.formatFileSize(view.getContext(), app.getSize()));
        if (app.system) {
            holder.systemBadge.setVisibility(View.VISIBLE);
        } else {
            holder.systemBadge.setVisibility(View.GONE);
        }
        // A disabled app is shown with the frozen badge.
        if (app.enabled) {
            holder.frostedBadge.setVisibility(View.GONE);
        } else {
            holder.frostedBadge.setVisibility(View.VISIBLE);
        }
        if (!app.hasApkFile()) {
            holder.noApkBadge.setVisibility(View.VISIBLE);
        } else {
            holder.noApkBadge.setVisibility(View.GONE);
        }
        // Only running apps get the running badge and an active kill button.
        if (app.running) {
            holder.runningBadge.setVisibility(View.VISIBLE);
            holder.killButton.setVisibility(View.VISIBLE);
            holder.killButton.setOnClickListener(new KillClickListener(this, app));
            holder.killButton.setEnabled(true);
        } else {
            holder.runningBadge.setVisibility(View.GONE);
            holder.killButton.setVisibility(View.GONE);
            holder.killButton.setOnClickListener(null);
            holder.killButton.setEnabled(false);
        }
        // Boot badge colour: yellow when at least one receiver is enabled, primary_light when
        // receivers exist but all are disabled, hidden when none are known. For example, states
        // {A=false, B=true} give yellow and {A=false} gives primary_light.
        if (!app.receiverStates.isEmpty() && app.receiverStates.containsValue(true)) {
            holder.bootBadge.setVisibility(View.VISIBLE);
            holder.bootBadge.setTextColor(parent.getContext().getResources().getColor(R.color.yellow));
        } else if (!app.receiverStates.isEmpty()) {
            holder.bootBadge.setVisibility(View.VISIBLE);
            holder.bootBadge.setTextColor(parent.getContext().getResources().getColor(R.color.primary_light));
        } else {
            holder.bootBadge.setVisibility(View.GONE);
        }
        // The action bar opens only under the selected app; equals(null) is false, so nothing
        // opens when selectedItem is null.
        if (app.equals(this.selectedItem)) {
            holder.actionsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.actionsLayout.setVisibility(View.GONE);
        }
        // Run is offered only when the package manager returns a launch intent for the package.
        if (parent.getContext().getPackageManager().getLaunchIntentForPackage(app.packageName) == null) {
            holder.runButton.setEnabled(false);
            holder.runButton.setOnClickListener(null);
            holder.runButton.setVisibility(View.GONE);
        } else {
            holder.runButton.setVisibility(View.VISIBLE);
            holder.runButton.setText(R.string.run_now);
            holder.runButton.setEnabled(true);
            holder.runButton.setOnClickListener(new RunClickListener(this, app));
        }
        // Export needs an APK file that is either readable by this app or reachable through root.
        if (app.hasApkFile() && (app.apkFile.isReadable() || this.settings.isRooted())) {
            holder.exportButton.setVisibility(View.VISIBLE);
            holder.exportButton.setOnClickListener(new ExportClickListener(this, app));
        } else {
            holder.exportButton.setVisibility(View.GONE);
        }
        // Removal is allowed for any app with an APK file unless it is a system app, the device is
        // not rooted and the APK path contains "/system/". For example, an unrooted system app at
        // /system/app/x.apk shows "not possible", while one updated into /data/app/x.apk can still
        // be removed.
        if (app.apkFile != null && (!app.system || this.settings.isRooted() || !app.apkFile.file.getAbsolutePath().contains("/system/"))) {
            holder.removeButton.setText(R.string.delete_app_hint);
            holder.removeButton.setEnabled(true);
            holder.removeButton.setOnClickListener(new RemoveClickListener(this, app));
        } else {
            holder.removeButton.setEnabled(false);
            holder.removeButton.setOnClickListener(null);
            holder.removeButton.setText(R.string.not_possible);
        }
        // Removing while keeping data needs both root and support reported by SDMContext.
        if (!this.settings.isRooted() || !this.settings.supportsKeepData()) {
            holder.removeKeepButton.setOnClickListener(null);
            holder.removeKeepButton.setVisibility(View.GONE);
        } else if (this.settings.isRooted() && this.settings.supportsKeepData()) {
            holder.removeKeepButton.setVisibility(View.VISIBLE);
            holder.removeKeepButton.setOnClickListener(new RemoveKeepClickListener(this, app));
        }

        // Without root, autostart, reset and freeze are hidden and their listeners cleared.
        if (!this.settings.isRooted()) {
            holder.autostartButton.setOnClickListener(null);
            holder.resetButton.setOnClickListener(null);
            holder.frostButton.setOnClickListener(null);
            holder.autostartButton.setVisibility(View.GONE);
            holder.resetButton.setVisibility(View.GONE);
            holder.frostButton.setVisibility(View.GONE);
        } else {
            holder.resetButton.setVisibility(View.VISIBLE);
            holder.frostButton.setVisibility(View.VISIBLE);
            // The autostart button appears only for apps with at least one known receiver.
            if (!app.receiverStates.isEmpty()) {
                holder.autostartButton.setVisibility(View.VISIBLE);
                holder.autostartButton.setEnabled(true);
                holder.autostartButton.setOnClickListener(new AutostartClickListener(this, app));
            } else {
                holder.autostartButton.setVisibility(View.GONE);
                holder.autostartButton.setEnabled(false);
            }
            holder.resetButton.setOnClickListener(new ResetClickListener(this, app));
            // The freeze button's label follows the current state: "frost" for enabled apps,
            // "defrost" for disabled ones.
            if (app.enabled) {
                holder.frostButton.setText(R.string.frost_app);
            } else {
                holder.frostButton.setText(R.string.defrost_app);
            }
            holder.frostButton.setOnClickListener(new FrostClickListener(this, app));
        }
        return view;
    }
}
