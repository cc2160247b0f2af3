/*
 * Frees files and directory trees through the ContentResolver rather than java.io and reports the
 * bytes freed. deleteRecursive walks a directory, removes each entry through deleteFile and then
 * removes the path itself. deleteFile counts a size only when exists() turns false afterwards.
 * Each deleteRecursive call resets the cancelled flag, and a true flag ends its loop.
 */
package eu.lorvebex.sdm.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import eu.lorvebex.sdm.tools.filesystem.FileSystem;
import eu.lorvebex.sdm.tools.filesystem.MountLocation;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Deletes files on non-writable secondary storage (KitKat and later) by removing their MediaStore entries.
 * Files unknown to the MediaStore are inserted first and then removed again.
 */
@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class MediaStoreDeleter {
   private final Uri filesUri;
   private final Uri imagesUri;
   private final ContentResolver contentResolver;
   private boolean cancelled = false;

   public MediaStoreDeleter(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
      this.filesUri = MediaStore.Files.getContentUri("external");
      this.imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
   }

   /**
    * Returns the length read before deletion, since it can't be read afterwards, or -1 if the file
    * was absent or still exists. For example, a 2048-byte file that vanishes yields 2048.
    */
   private long deleteFile(final File file) {
      Logger.verbose("SDM:KitKatHackyFileOps", "Deleting " + file.getAbsolutePath());
      long removedFileByteSize = -1;
      if (file.exists()) {
         long fileByteSize = file.length();
         final String[] selectionArgs = new String[]{file.getAbsolutePath()};
         // Removes the row whose _data equals the absolute path. If the file survives, it is
         // inserted through imagesUri and then deleted again by path through filesUri.
         this.contentResolver.delete(this.filesUri, "_data=?", selectionArgs);
         if (file.exists()) {
            Logger.verbose("SDM:KitKatHackyFileOps", "File still exists, maybe wasn't part of MediaStore? Adding and retrying...");
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            this.contentResolver.insert(this.imagesUri, values);
            this.contentResolver.delete(this.filesUri, "_data=?", selectionArgs);
         }
         if (!file.exists())
            Logger.verbose("SDM:KitKatHackyFileOps", "Sucess, deleted:" + file.getAbsolutePath());
         if (!file.exists())
            removedFileByteSize = fileByteSize;
      }
      return removedFileByteSize;
   }


   public static boolean isHackyDeletable(final FileSystem fileSystem) {
      // True only for a non-null file system on KitKat or later that is mounted as SECONDARY and
      // is not writable.
      boolean isSecondary = (fileSystem != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && fileSystem.location == MountLocation.SECONDARY && !fileSystem.isWritable());
      return isSecondary;
   }


   public final long deleteRecursive(final File processing, final boolean deleteNonEmptyDirectory) {
      this.cancelled = false;
      long removedByteSizes = 0;
      Logger.debug("SDM:KitKatHackyFileOps", "Processing " + processing.getAbsolutePath());
      // -1 marks a missing path, and a refused non-empty directory also returns -1, while 0 means
      // nothing was freed.
      if (!processing.exists())
         removedByteSizes = -1;
      else {
         if (processing.isDirectory()) {
            Logger.verbose("SDM:KitKatHackyFileOps", "It's a directory, traversing...");
            FileTraverser fileTraverser = new FileTraverser();
            List<File> toDelete = fileTraverser.traverse(processing);
            if (!toDelete.isEmpty() && !deleteNonEmptyDirectory)
               return -1;
            else {
               // Entries are deleted in Comparators.fileDepthOrder order. Entries that fail stay
               // in toDelete and add nothing to the total.
               Collections.sort(toDelete, Comparators.fileDepthOrder);
               for (Iterator<File> deleter = toDelete.iterator(); deleter.hasNext() && !this.cancelled; ) {
                  File todo = deleter.next();
                  long byteSize = deleteFile(todo);
                  if (byteSize != -1) {
                     removedByteSizes += byteSize;
                     deleter.remove();
                  }
               }
            }
         }
         // The path itself is tried even when some entries failed; if it survives, deleteFile
         // returns -1. Example: with entries of 100 and 50 bytes where only the first goes, the
         // total is 100.
         long byteSize = deleteFile(processing);
         if (byteSize != -1)
            removedByteSizes += byteSize;
      }
      return removedByteSizes;
   }
}
