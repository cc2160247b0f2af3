package eu.lorvebex.sdm;

import java.util.ArrayList;
import java.util.List;

/**
 * A worker whose work builds a list of results.
 */
public abstract class AbstractListWorker<T> extends Worker {
    public List<T> results = new ArrayList<>();
    public long buildTime;

    public AbstractListWorker(SDMContext sdmContext) {
        super(sdmContext);
    }

    /**
     * Fills results; runs deployed, between runBuild's reset and its finish.
     */
    protected abstract void build();

    public final void runBuild() {
        // When deploy refuses, nothing is reset or built, and the results of the previous build
        // stay.
        if (!deploy()) return;
        resetData();
        build();
        // Stamped after build returns, so it marks when the results were complete, before finish
        // runs.
        buildTime = System.currentTimeMillis();
        finish();
    }

    /**
     * A copy, so callers may delete the returned items while the worker removes them from
     * results.
     */
    public List<T> getResults() {
        return new ArrayList<>(results);
    }

    public void resetData() {
        results.clear();
    }

    /**
     * True while there are no results.
     */
    @Override
    public boolean isIdle() {
        return results.isEmpty();
    }
}
