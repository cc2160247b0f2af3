package eu.lorvebex.sdm.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made on first use and kept in the app's files.
 */
public final class InstallationId {

    /**
     * Returns null when the id file can't be written or read.
     */
    public static synchronized String getId(Context context) {
        // Kept in internal files, so clearing app data loses the id and a new one is made.
        // synchronized, so two first calls cannot both write it.
        File file = new File(context.getFilesDir(), "INSTALLATION");
        try {
            if (!file.exists()) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(UUID.randomUUID().toString().getBytes());
                }
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                // Reads the whole file; a fresh id is a 36-character UUID string.
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                return new String(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
