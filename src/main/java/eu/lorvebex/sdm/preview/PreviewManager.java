/*
 * Single entry point for file and app previews. It picks a result by file extension: a bundled
 * bitmap returned at once for video, audio and unknown files, and an asynchronous loader for apks,
 * images and packages. It also builds the requests, using an MD5 tag for files and a package-based
 * tag for apps and a 42dp pixel size. All three loaders are created on first use and share one
 * BitmapCache. As a result, the file and package tags share one key space in memory and on disk.
 */
package eu.lorvebex.sdm.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.Checksums;
import eu.lorvebex.sdm.tools.Logger;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class PreviewManager {
    /**
     * Created by the first getInstance call and kept for the life of the process; later calls
     * ignore their context argument.
     */
    private static PreviewManager instance = null;
    private static final String[] videoExtensions = {
            ".avi", ".mkv", ".mpg", ".mpeg", ".3pg", ".flv", ".m4v", ".wmv", ".mp4"};
    private static final String[] audioExtensions = {
            ".wav", ".mp3", ".wma", ".raw", ".aac", ".flac", ".m4a"
    };
    /**
     * ".raw" is in both this list and the audio list.
     */
    private static final String[] imageExtensions  = {
            ".jpg", ".jpeg", ".gif", ".bmp", ".png", ".raw"
    };
    private static final String[] apkExtensions = {
            ".apk"
    };

    public final BitmapCache cache;
    private Context context;
    private FileDecoderLoader imageLoader;
    private ApkPreviewLoader apkLoader;
    private AppIconLoader appLoader;

    private PreviewManager(Context context) {
        this.context = context;
        cache = new BitmapCache(context);
    }

    public static PreviewManager getInstance(Context context) {
        if(instance == null)
            instance = new PreviewManager(context);
        return instance;
    }

    /**
     * Only image and apk extensions count as previewable; video and audio files get a fixed icon
     * instead. A name with no dot, such as "README", is never previewable.
     */
    public static boolean isPreviewable(File file) {
        boolean previewable = false;
        int dotIndex = file.getName().lastIndexOf(".");
        if(dotIndex != -1) {
            String extension = file.getName().substring(dotIndex);
            String[] extensions = imageExtensions;
            int count = extensions.length;
            for(int k = 0; k < count; k++) {
                String candidate = extensions[k];
                // Both sides are lowercased with the default locale, so ".JPG" matches ".jpg".
                if(extension.toLowerCase(Locale.getDefault()).equals(candidate.toLowerCase(Locale.getDefault()))) {
                    previewable = true;
                    break;
                }
            }

            if(previewable)
                return previewable;
            extensions = apkExtensions;
            count = extensions.length;
            for(int k = 0; k < count; k++) {
                String candidate = extensions[k];
                if(extension.toLowerCase(Locale.getDefault()).equals(candidate.toLowerCase(Locale.getDefault()))) {
                    previewable = true;
                    break;
                }
            }

        }
        return previewable;
    }

    /**
     * Extensions are tested in the order video, audio, apk, image. Because audio comes before
     * image, a ".raw" file gets the music icon here even though isPreviewable reports it as
     * previewable.
     */
    public final Bitmap getPreview(PreviewRequest previewrequest) {
        if(previewrequest instanceof FileRequest) {
            FileRequest filerequest = (FileRequest)previewrequest;
            int dotIndex = filerequest.file.getName().lastIndexOf(".");
            if(dotIndex != -1) {
                String extension = filerequest.file.getName().substring(dotIndex);
                String[] extensions = videoExtensions;
                int count = extensions.length;
                String candidate;
                for (int k = 0; k < count; k++) {
                    candidate = extensions[k];
                    if (extension.toLowerCase(Locale.getDefault()).equals(candidate.toLowerCase(Locale.getDefault()))) {
                        // Decoded from resources on the calling thread each time; this is not
                        // cached and the listener is not called.
                        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_movie);
                    }
                }
                extensions = audioExtensions;
                count = extensions.length;
                for (int k = 0; k < count; k++) {
                    candidate = extensions[k];
                    if (extension.toLowerCase(Locale.getDefault()).equals(candidate.toLowerCase(Locale.getDefault()))) {
                        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_music);
                    }
                }
                extensions = apkExtensions;
                count = extensions.length;
                for (int k = 0; k < count; k++) {
                    candidate = extensions[k];
                    if (extension.toLowerCase(Locale.getDefault()).equals(candidate.toLowerCase(Locale.getDefault()))) {
                        if (apkLoader == null) {
                            apkLoader = new ApkPreviewLoader(context, cache);
                        }
                        // Returns the cached icon, or null while the icon loads in the background
                        // and the request's listener is called later.
                        return apkLoader.loadBitmap(filerequest);
                    }
                }
                extensions = imageExtensions;
                count = extensions.length;
                for (int k = 0; k < count; k++) {
                    candidate = extensions[k];
                    if (extension.toLowerCase(Locale.getDefault()).equals(candidate.toLowerCase(Locale.getDefault()))) {
                        if (imageLoader == null) {
                            imageLoader = new FileDecoderLoader(context, cache);
                        }
                        // Same contract as the apk case, on a separate loader with its own two
                        // worker threads.
                        return imageLoader.loadBitmap(filerequest);
                    }
                }

            }
        }

        else if(previewrequest instanceof PackageRequest) {
            if(appLoader == null) {
                // Package requests skip the extension checks; the same null-now, listener-later
                // contract applies.
                appLoader = new AppIconLoader(context, cache);
            }
            Bitmap bitmap = appLoader.loadBitmap(previewrequest);
            return bitmap;
        }

        // Reached for a file whose name has no dot, for an extension in no list, and for any other
        // request type.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_file);
    }

    /**
     * Files with the same absolute path always get the same tag, so repeated requests share one
     * task and one cache entry.
     */
    public final PreviewRequest requestForFile(File file, PreviewListener previewlistener) {
        String cachekey = null;
        // The cache key is the MD5 of the path, or the path itself without MD5
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset; the 16-byte digest becomes the hex tag
            // that also serves as the disk cache file name.
            byte digest[] = md.digest(file.getAbsolutePath().getBytes());
            cachekey = Checksums.toHex(digest);
        }
        catch (NoSuchAlgorithmException signatureException) {
            signatureException.printStackTrace();
            // Without MD5 the raw path is the tag, so the disk cache file name would contain path
            // separators.
            cachekey = file.getAbsolutePath();
            return buildFileRequest(file, cachekey, previewlistener);
        }

        return buildFileRequest(file, cachekey, previewlistener);
    }

    public final PreviewRequest buildFileRequest(File file, String cachekey, PreviewListener previewlistener) {
        PreviewRequest filerequest;
        if(!isPreviewable(file)) {
            int dotIndex = file.getName().lastIndexOf(".");
            if(dotIndex != -1) {
                String extension = file.getName().substring(dotIndex);
                filerequest = new FileRequest(file, (new StringBuilder()).append("EXTENSION_").append(extension).toString());
            }
            filerequest = new FileRequest(file, "EXTENSION_NONE");
        }

        // The request returned carries cachekey as its tag, and its size and listener are set
        // below.
        filerequest = new FileRequest(file, cachekey);
        // 42dp becomes pixels for the display, for example 126 px at density 3.0.
        filerequest.size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42F, context.getResources().getDisplayMetrics());
        filerequest.listener = previewlistener;
        return filerequest;
    }

    public final PreviewRequest requestForPackage(String packageName,PreviewListener previewlistener)
    {
        // The tag is the package name plus ":1", for example "com.example.app:1", which keeps app
        // icons apart from the hex file tags in the shared cache.
        String callerTag = (new StringBuilder()).append(packageName).append(":").append(1).toString();
        PreviewRequest packagerequest = new PackageRequest(packageName, callerTag);
        packagerequest.listener = previewlistener;
        // The same 42dp conversion as file requests, which replaces PreviewRequest's default of
        // 64.
        packagerequest.size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42F, context.getResources().getDisplayMetrics());
        return packagerequest;
    }

    /**
     * Only the image loader is consulted; apk and app icon loading do not count here.
     */
    public final boolean isLoading() {
        boolean loading = false;
        if(imageLoader != null && imageLoader.hasPendingWork())
            loading = true;
        return loading;
    }

    /**
     * Each loader created so far drops its queued and waiting requests; loaders never created are
     * skipped.
     */
    public final void stopLoaders() {
        Logger.debug("SDM:Preview", "Stopping loaders...");
        if(imageLoader != null)
            imageLoader.stopLoading();
        if(apkLoader != null)
            apkLoader.stopLoading();
        if(appLoader != null)
            appLoader.stopLoading();
    }
}
