package eu.lorvebex.sdm.actions;

import eu.lorvebex.sdm.tools.SimpleJob;

/**
 * Job whose execute calls the line's scan.
 */
final class ScanTask extends SimpleJob {
    final OneClickLine line;

    ScanTask(OneClickLine line) {
        this.line = line;
    }

    @Override
    public final void execute() {
        line.scan();
    }
}
