/*
 * Two-level bitmap cache shared by all preview loaders. It holds a byte-bounded MemoryLruCache
 * sized from the device memory class and a JPEG file store under the app's external cache
 * directory. getBitmap checks memory first and, when asked, disk, copying disk hits into memory.
 * putBitmap stores only keys not already cached at either level and optionally writes the file.
 */
package eu.lorvebex.sdm.preview;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapCache {
    private Context context;
    /**
     * Public so other code can reach the LRU directly; keys are the request tags and values are
     * Bitmap objects.
     */
    public android.support.v4.util.LruCache memoryCache;

    public BitmapCache(Context context) {
        this.context = context;
        ActivityManager activitymanager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activitymanager.getMemoryClass();
        // A memory class of 0 is replaced by 16 so the cache never gets a zero capacity.
        if(memoryClass == 0)
            memoryClass = 16;
        // Use a 32nd of the app's memory class (in MB) for the in-memory cache
        int cacheSize = 0x100000 * memoryClass/32;
        memoryCache = new MemoryLruCache(this, cacheSize);
    }

    private File cacheFile(String key) {
        // The directory is external storage plus /Android/data/<package>/cache/bitmapcache/,
        // created on first use; the key becomes the file name inside it.
        File file = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append("/Android/data/").append(context.getPackageName()).append("/cache/bitmapcache/").toString());
        if(!file.exists())
            file.mkdirs();
        file = new File((new StringBuilder()).append(file.getAbsolutePath()).append(File.separator).append(key).toString());
        return file;
    }

    public final Bitmap getBitmap(String key, boolean checkDisk) {
        Bitmap bitmap = (Bitmap)memoryCache.get(key);
        Bitmap diskBitmap=null;
        if(bitmap == null && checkDisk) {
            File file = cacheFile(key);
            if(file.exists()) {
                // A file that exists but cannot be decoded gives null, which is returned without
                // being put into memory.
                diskBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if(diskBitmap != null)
                    memoryCache.put(key, diskBitmap);
                return diskBitmap;
            } else {
                return (Bitmap)memoryCache.get(key);
            }
        } else {
            return (Bitmap)memoryCache.get(key);
        }
    }

    public final synchronized void putBitmap(String key, Bitmap bitmap, boolean writeToDisk) {
        // This lookup also checks disk, so a key already stored at either level is never
        // overwritten by putBitmap.
        Bitmap cached = getBitmap(key, true);
        if(cached != null || key == null || bitmap == null)
            return;

        memoryCache.put(key, bitmap);
        if (writeToDisk)
        {
            File file = cacheFile(key);
            if (file.exists())
                file.delete();
            if (!file.exists())
            {
                try
                {
                    FileOutputStream fileoutputstream = new FileOutputStream(file);
                    // JPEG at quality 85, so any transparency in the bitmap is not kept in the
                    // disk copy; a later disk hit decodes this lossy version.
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, fileoutputstream);
                    fileoutputstream.flush();
                    fileoutputstream.close();
                }
                catch (FileNotFoundException filenotfoundexception)
                {
                    filenotfoundexception.printStackTrace();
                }
                catch (IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            }
        }
    }
}
