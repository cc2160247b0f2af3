package eu.lorvebex.sdm.actions;

import eu.lorvebex.sdm.tools.SimpleJob;

/**
 * Job whose execute calls the line's clean.
 */
final class CleanTask extends SimpleJob {
    final OneClickLine line;

    CleanTask(OneClickLine line) {
        this.line = line;
    }

    @Override
    public final void execute() {
        line.clean();
    }
}
