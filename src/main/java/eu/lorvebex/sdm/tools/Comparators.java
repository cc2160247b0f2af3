package eu.lorvebex.sdm.tools;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import java.io.File;
import java.util.Comparator;

public final class Comparators {

    /**
     * Deepest path first, so the contents of a directory come before the directory itself.
     */
    public static final Comparator<File> fileDepthOrder = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            // A deeper a gives a negative result and sorts first; equal depths compare as equal.
            return depth(b) - depth(a);
        }
    };

    /**
     * Orders by the depth of the wrapped file.
     */
    public static final Comparator<HybridFile> hybridDepthOrder = new Comparator<HybridFile>() {
        @Override
        public int compare(HybridFile a, HybridFile b) {
            return fileDepthOrder.compare(a.file, b.file);
        }
    };

    /**
     * Longest path first, so a mount point nested in another one is met before its parent.
     */
    public static final Comparator<File> pathLengthOrder = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            // Equal lengths compare as equal and keep their order in a stable sort.
            return b.getAbsolutePath().length() - a.getAbsolutePath().length();
        }
    };

    private static int depth(File file) {
        // Counts path segments: "/a/b" splits into "", "a" and "b", so its depth is 3.
        return file.getAbsolutePath().split("/").length;
    }
}
