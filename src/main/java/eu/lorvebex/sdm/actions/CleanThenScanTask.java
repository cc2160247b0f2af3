package eu.lorvebex.sdm.actions;

import eu.lorvebex.sdm.tools.SimpleJob;

/**
 * Job that calls clean then scan on its line, in that order; the work runs from execute.
 */
final class CleanThenScanTask extends SimpleJob {
    final OneClickLine line;

    CleanThenScanTask(OneClickLine line) {
        this.line = line;
    }

    @Override
    public final void execute() {
        line.clean();
        line.scan();
    }
}
