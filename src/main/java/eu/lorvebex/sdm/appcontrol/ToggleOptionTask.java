/*
 * Job that flips the enabled state of one named component of an app through ComponentDisabler,
 * then updates the cached state on success. The current state is read from receiverStates, and its
 * negation is both requested and, if the call returns true, stored back. onFinish scrolls the list
 * to that app.
 */
package eu.lorvebex.sdm.appcontrol;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.BaseJob;

final class ToggleOptionTask extends BaseJob {
    final AppControlFragment fragment;
    private String component;
    private AppControlObject object;

    public ToggleOptionTask(AppControlFragment fragment, AppControlObject object, String component) {
        this.fragment = fragment;
        this.object = object;
        this.component = component;
    }

    @Override
    public final void execute() {
        boolean result = false;
        AppControlWorker worker = (AppControlWorker) this.fragment.worker;
        AppControlObject object = this.object;
        String component = this.component;
        if (worker.deploy()) {
            worker.setProgressText(R.string.working);
            worker.setProgressDetail(object.label);
            // receiverStates must hold an entry for component for the unboxing to work; a stored
            // true requests false, and a stored false requests true.
            result = new ComponentDisabler(worker.sdmContext).setComponentEnabled(object, component, !((Boolean) object.receiverStates.get(component)).booleanValue());
            if (result) {
                // The cache changes only after the disabler reports success, so after a failed
                // call it still holds the previous state.
                object.receiverStates.put(component, Boolean.valueOf(!((Boolean) object.receiverStates.get(component)).booleanValue()));
                worker.setProgressText(R.string.success);
            } else {
                worker.setProgressText(R.string.error);
            }
            worker.finish();
        }
        Boolean.valueOf(result);
    }

    @Override
    public final void onFinish() {
        String packagename = this.object.packageName;
        for (int i = 0; i < this.fragment.appControlAdapter.getCount(); i++) {
            if (((AppControlObject) this.fragment.appControlAdapter.getItem(i)).packageName.equals(packagename)) {
                this.fragment.scrollToPosition(i);
                return;
            }
        }
    }
}
