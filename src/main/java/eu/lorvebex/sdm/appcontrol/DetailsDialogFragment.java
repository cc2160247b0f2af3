/*
 * Builds a dialog with everything known about one installed app: status badges, name and version,
 * install and update times, user ID, code and data paths, size, and the features, permissions,
 * services, activities, group IDs, libraries, providers and receivers read from the package
 * manager. The app arrives through the fragment arguments set by newInstance. While the dialog is
 * built, each displayed section is also appended as text to details, which ShareClickListener
 * later sends out as the share content. If the package can no longer be found, only the badges and
 * the title are shown.
 */
package eu.lorvebex.sdm.appcontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;

import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;

public class DetailsDialogFragment extends DialogFragment {
    /**
     * Plain-text copy of every shown section, in display order, filled by onCreateDialog and read
     * by ShareClickListener.
     */
    ArrayList details = new ArrayList();
    AppControlObject appObject;

    /**
     * The app is stored as a Parcelable in the arguments, so the fragment can rebuild its dialog
     * when it is recreated.
     */
    public static DetailsDialogFragment newInstance(AppControlObject appObject) {
        DetailsDialogFragment frag = new DetailsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("app", appObject);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view is handed to the AlertDialog below.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_appcontrol_details, null, false);
        LinearLayout content = (LinearLayout)view.findViewById(R.id.content);
        this.appObject = (AppControlObject)this.mArguments.getParcelable("app");
        PackageInfo packageInfo = null;
        try {
            // activities, receivers, services, providers, meta-data, gids, shared libraries and permissions
            packageInfo = SDMContext.getInstance(mActivity).getBinaryManager().getPackageInfo(this.appObject.packageName, 5519);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves packageInfo null, which skips every detail section below.
            e.printStackTrace();
        }
        TextView frosted = (TextView)view.findViewById(R.id.tv_frosted);
        if (this.appObject.enabled) {
            // Hidden badges use INVISIBLE, so they keep their place in the layout; each badge that
            // is shown also adds its label to details.
            frosted.setVisibility(View.INVISIBLE);
        } else {
            this.details.add(getString(R.string.frozen));
            frosted.setVisibility(View.VISIBLE);
        }
        TextView systemPackage = (TextView)view.findViewById(R.id.tv_systempackage);
        if (this.appObject.system) {
            systemPackage.setVisibility(View.VISIBLE);
            this.details.add(getString(R.string.system));
        } else {
            systemPackage.setVisibility(View.INVISIBLE);
        }
        TextView no_apk = (TextView)view.findViewById(R.id.tv_no_apk);
        if (this.appObject.hasApkFile()) {
            no_apk.setVisibility(View.INVISIBLE);
        } else {
            this.details.add(getString(R.string.no_apk));
            no_apk.setVisibility(View.VISIBLE);
        }
        TextView running = (TextView)view.findViewById(R.id.tv_running);
        if (!this.appObject.running) {
            running.setVisibility(View.INVISIBLE);
        } else {
            this.details.add(getString(R.string.running));
            running.setVisibility(View.VISIBLE);
        }
        TextView onBoot = (TextView)view.findViewById(R.id.tv_on_boot);
        // True as soon as any receiver state is true; an empty map or all-false states leave the
        // boot badge hidden.
        boolean autostartenabled = false;
        for (Object state : this.appObject.receiverStates.values()) {
            if ((Boolean) state) {
                autostartenabled = true;
                break;
            }
        }
        if (!autostartenabled) {
            onBoot.setVisibility(View.INVISIBLE);
        } else {
            this.details.add(getString(R.string.autostart));
            onBoot.setVisibility(View.VISIBLE);
        }
        if (packageInfo != null) {
            TextView tv_name = new TextView(mActivity);
            // The version is written as name(code), for example "1.2(12)".
            tv_name.setText(String.valueOf("Name: " + this.appObject.label + "\nPackagename:" + this.appObject.packageName + "\nVersion: " + packageInfo.versionName + "(" + packageInfo.versionCode + ")"));
            content.addView(tv_name);
            // Appending "" turns the TextView's CharSequence into a String for the details list.
            this.details.add(tv_name.getText() + "");
            TextView tv_cache = new TextView(mActivity);
            // The app's stored timestamps are wrapped as dates and formatted in the device's
            // default date-time style.
            tv_cache.setText(String.valueOf("\n" + getString(R.string.installdate) + ": " + DateFormat.getDateTimeInstance().format(new Date(this.appObject.firstInstallTime)) + "\n" + getString(R.string.lastupdate) + ": " + DateFormat.getDateTimeInstance().format(new Date(this.appObject.lastUpdateTime))));
            content.addView(tv_cache);
            this.details.add(tv_cache.getText() + "");
            TextView tv_uid = new TextView(mActivity);
            tv_uid.setText(String.valueOf("\nUser ID: " + packageInfo.applicationInfo.uid + "\nProcess name: " + packageInfo.applicationInfo.processName));
            content.addView(tv_uid);
            this.details.add(tv_uid.getText() + "");
            // Source dir is listed only when the app has an APK file, and the base code path only
            // when one was recorded.
            if (this.appObject.hasApkFile()) {
                TextView tv_source = new TextView(mActivity);
                tv_source.setText(String.valueOf("\nSource dir:\n\"" + this.appObject.apkFile.file.getAbsolutePath() + "\""));
                content.addView(tv_source);
                this.details.add(tv_source.getText() + "");
            }
            if (this.appObject.baseCodeFile != null) {
                TextView tv_base_code = new TextView(mActivity);
                tv_base_code.setText(String.valueOf("\nBase code path:\n\"" + this.appObject.baseCodeFile.file.getAbsolutePath() + "\""));
                content.addView(tv_base_code);
                this.details.add(tv_base_code.getText() + "");
            }
            TextView tv_data = new TextView(mActivity);
            tv_data.setText("\nPublic data dir(s):\n");
            // Public, private and OBB paths go into a single text view in that order; paths
            // flagged recursive are marked " [KEEPER]".
            for (DataPath dataPath : (ArrayList<DataPath>) this.appObject.publicDataPaths) {
                if (dataPath.recursive) {
                    tv_data.append("\"" + dataPath.file.getAbsolutePath() + "\" [KEEPER]\n");
                } else {
                    tv_data.append("\"" + dataPath.file.getAbsolutePath() + "\"\n");
                }
            }
            tv_data.append("\nPrivate data dir(s):\n");
            for (DataPath dataPath2 : (ArrayList<DataPath>) this.appObject.dataPaths) {
                if (dataPath2.recursive) {
                    tv_data.append("\"" + dataPath2.file.getAbsolutePath() + "\" [KEEPER]\n");
                } else {
                    tv_data.append("\"" + dataPath2.file.getAbsolutePath() + "\"\n");
                }
            }
            tv_data.append("\nObb dir(s):\n");
            for (DataPath obbPath : (Iterable<DataPath>) this.appObject.obbPaths) {
                tv_data.append("\"" + obbPath.file.getAbsolutePath() + "\"\n");
            }
            content.addView(tv_data);
            this.details.add(tv_data.getText() + "");
            TextView tv_size = new TextView(mActivity);
            tv_size.setText(R.string.size);
            // The size is the app's total from getSize, formatted in readable units after a "~".
            tv_size.append("~" + Formatter.formatFileSize(mActivity, this.appObject.getSize()) + "\n");
            content.addView(tv_size);
            this.details.add(tv_size.getText() + "");
            // Each package section is added only when the package manager returned a non-null
            // array for it.
            if (packageInfo.reqFeatures != null) {
                TextView tv_features = new TextView(mActivity);
                tv_features.setText("Features:\n");
                for (FeatureInfo feature2 : packageInfo.reqFeatures) {
                    tv_features.append(String.valueOf(feature2.name + "\n"));
                }
                content.addView(tv_features);
                this.details.add(tv_features.getText() + "");
            }
            if (packageInfo.requestedPermissions != null) {
                TextView tv_permissions = new TextView(mActivity);
                tv_permissions.setText("Permissions:\n");
                for (String p : packageInfo.requestedPermissions) {
                    tv_permissions.append(String.valueOf(p + "\n"));
                }
                content.addView(tv_permissions);
                this.details.add(tv_permissions.getText() + "");
            }
            if (packageInfo.services != null) {
                TextView tv_services = new TextView(mActivity);
                tv_services.setText("Services:\n");
                for (ServiceInfo service : packageInfo.services) {
                    tv_services.append(String.valueOf(service.name + "\n"));
                }
                content.addView(tv_services);
                this.details.add(tv_services.getText() + "");
            }
            if (packageInfo.activities != null) {
                TextView tv_activity = new TextView(mActivity);
                tv_activity.setText("Activities:\n");
                for (ActivityInfo activity2 : packageInfo.activities) {
                    tv_activity.append(String.valueOf(activity2.name + "\n"));
                }
                content.addView(tv_activity);
                this.details.add(tv_activity.getText() + "");
            }
            if (packageInfo.gids != null) {
                TextView tv_gids = new TextView(mActivity);
                tv_gids.setText("Kernel user ids:\n");
                // Group IDs are joined with ", ", including after the last one; for example,
                // [3003, 1015] prints "3003, 1015, ".
                for (int id : packageInfo.gids) {
                    tv_gids.append(Integer.valueOf(id) + ", ");
                }
                tv_gids.append("\n");
                content.addView(tv_gids);
                this.details.add(tv_gids.getText() + "");
            }
            if (packageInfo.applicationInfo.sharedLibraryFiles != null) {
                TextView tv_libs = new TextView(mActivity);
                tv_libs.setText("Shared libraries:\n");
                for (String library3 : packageInfo.applicationInfo.sharedLibraryFiles) {
                    tv_libs.append(String.valueOf(library3 + "\n"));
                }
                content.addView(tv_libs);
                this.details.add(tv_libs.getText() + "");
            }
            if (packageInfo.providers != null) {
                TextView tv_libs = new TextView(mActivity);
                tv_libs.setText("Providers:\n");
                for (ProviderInfo provider : packageInfo.providers) {
                    tv_libs.append(String.valueOf(provider.name + "\n"));
                }
                content.addView(tv_libs);
                this.details.add(tv_libs.getText() + "");
            }
            if (packageInfo.receivers != null) {
                TextView tv_libs = new TextView(mActivity);
                tv_libs.setText("Receivers:\n");
                for (ActivityInfo rec : packageInfo.receivers) {
                    tv_libs.append(String.valueOf(rec.name + "\n"));
                }
                content.addView(tv_libs);
                this.details.add(tv_libs.getText() + "");
            }
        }
        // Share sends details and then closes the dialog; Close only dismisses it.
        return new AlertDialog.Builder(mActivity).setTitle(this.appObject.label).setView(view).setPositiveButton(getString(R.string.share), new ShareClickListener(this)).setNegativeButton(getString(R.string.button_close), new DismissClickListener(this)).create();
    }
}
