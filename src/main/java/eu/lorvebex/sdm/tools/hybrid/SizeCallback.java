/*
 * Takes the output of a delete job's command batch from the shell, extracts the byte total printed
 * by the size command and forwards it with the exit code to the job's DeleteCallback, which
 * Deleter sets to a ResultCallback. If no line matches SIZE_OUTPUT_PATTERN, the total passed on is
 * 0.
 */
package eu.lorvebex.sdm.tools.hybrid;

import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.tools.shell.root.OperationCallback;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

final class SizeCallback implements OperationCallback {
    final Deleter deleter;
    final DeleteJob job;

    SizeCallback(Deleter deleter, DeleteJob job) {
        this.deleter = deleter;
        this.job = job;
    }

    public final void onResult(int exitCode, List lines) {
        long totalSize = 0L;
        Iterator lineIt = lines.iterator();
        // Only the first total line is evaluated
        while (lineIt.hasNext()) {
            String line = (String) lineIt.next();
            Matcher sizeMatcher = Deleter.SIZE_OUTPUT_PATTERN.matcher(line);
            if (!sizeMatcher.matches()) {
                continue;
            }
            try {
                long size = Long.parseLong(sizeMatcher.group(1));
                totalSize += size;
            } catch (Exception ex) {
                Logger.warn("SDM:Hybrid:DeleterStreamer", "Failed to parse size:" + line);
                // The digits-only pattern leaves a value too large for long as the only parse
                // failure here; the total then falls back to 0.
                totalSize = 0L;
            }
            break;
        }
        this.job.callback.onFinished(exitCode, totalSize);
    }
}
