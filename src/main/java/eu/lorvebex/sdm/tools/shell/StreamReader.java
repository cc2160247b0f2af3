package eu.lorvebex.sdm.tools.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Thread that reads a stream line by line into a list and a listener, either of which may be null.
 */
public final class StreamReader extends Thread {
    private final InputStream stream;
    private final List<String> lines;
    private final LineListener listener;

    public StreamReader(InputStream stream, String name, List<String> lines, LineListener listener) {
        super(name);
        this.stream = stream;
        this.lines = lines;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // No charset is given, so the platform default is used.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                // The list is filled from this thread. Read it only after the thread has ended, or
                // under synchronization.
                if (lines != null) lines.add(line);
                if (listener != null) listener.onLine(line);
            }
        } catch (IOException e) {
            // The stream closed under us; the process is gone.
        }
    }
}
