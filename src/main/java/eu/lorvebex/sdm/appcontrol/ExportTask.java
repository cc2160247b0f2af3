/*
 * Background job that exports APKs for a list of apps through ApkExporter and reports how many
 * copies worked. execute gives the exporter a WorkerLogListener before calling export, so shell
 * output is forwarded to the worker. onFinish shows the export directory path in a toast and
 * scrolls back to the first app.
 */
package eu.lorvebex.sdm.appcontrol;

import android.widget.Toast;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.BaseJob;

import java.util.ArrayList;
import java.util.List;

final class ExportTask extends BaseJob {
    final AppControlFragment fragment;
    private List objects;

    public ExportTask(AppControlFragment fragment, List objects) {
        this.fragment = fragment;
        this.objects = objects;
    }

    @Override
    public final void execute() {
        AppControlWorker worker = (AppControlWorker) this.fragment.worker;
        List objects = this.objects;
        List exportedObjects = new ArrayList();
        if (worker.deploy()) {
            worker.setProgressText(R.string.exporting);
            worker.setProgressCount(0, objects.size());
            ApkExporter exporter = new ApkExporter(worker.sdmContext);
            exporter.listener = new WorkerLogListener(worker);
            exportedObjects.addAll(exporter.export(objects));
            // The title arguments are the exported count and the remainder; for example, 5 apps
            // with 3 successful copies give 3 and 2, and skipped apps fall into the remainder.
            worker.setProgressTitle(R.string.operation_result, new Object[]{Integer.valueOf(exportedObjects.size()), Integer.valueOf(objects.size() - exportedObjects.size())});
            worker.finish();
        }
    }

    @Override
    public final void onFinish() {
        Toast.makeText(this.fragment.getActivity(), ApkExporter.getExportDir(this.fragment.sdmContext.getPreferences()).getAbsolutePath(), Toast.LENGTH_LONG).show();
        // Requires a non-empty list; only the first app's package is looked up for scrolling.
        String packagename = ((AppControlObject) this.objects.get(0)).packageName;
        for (int i = 0; i < this.fragment.appControlAdapter.getCount(); i++) {
            if (((AppControlObject) this.fragment.appControlAdapter.getItem(i)).packageName.equals(packagename)) {
                this.fragment.scrollToPosition(i);
                return;
            }
        }
    }
}
