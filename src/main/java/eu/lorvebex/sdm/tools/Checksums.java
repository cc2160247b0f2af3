/*
 * Computes the MD5 digest of a file by streaming it in 8 KiB chunks, then renders the 16 digest
 * bytes as 32 upper-case hex characters.
 */
package eu.lorvebex.sdm.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checksums as upper-case hex strings.
 */
public final class Checksums {

    public static String md5File(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // try-with-resources closes the stream even when a read throws.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) digest.update(buffer, 0, read);
        }
        return toHex(digest.digest());
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        // Negative bytes print unsigned: -1 gives FF and 10 gives 0A.
        for (byte b : bytes) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
