package com.aldavio.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that decodes local image files (pictures and thumbnails) off the main thread, scaled
 * down to the size of their ImageView, caches them by path and sets them on the main thread.
 */
public class ImageLoader {

    private static ImageLoader instance = null;

    private LruCache<String, Bitmap> mLruCache;
    private ExecutorService mThreadPool;
    private Handler mUIHandler;
    /** The last path asked for each view; read and written on the main thread only. */
    private final Map<ImageView, String> mRequests = new WeakHashMap<>();

    private ImageLoader() {
        // The cache holds up to one eighth of the heap, counted in bytes.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        mLruCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        mThreadPool = Executors.newFixedThreadPool(3);
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the image file at path in imageView. The last path asked for each view is kept (the
     * view's tag is left to the callers), so a recycled view ignores results for an earlier path. A file that is missing or cannot be
     * decoded leaves the view empty, and is tried again on the next call.
     */
    public void loadImage(final String path, final ImageView imageView) {
        mRequests.put(imageView, path);
        Bitmap bitmap = path == null ? null : mLruCache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (path == null) {
            imageView.setImageBitmap(null);
            return;
        }
        final int[] size = getImageSize(imageView);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = decodeSampledBitmap(path, size[0], size[1]);
                if (bm != null) {
                    mLruCache.put(path, bm);
                }
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(mRequests.get(imageView))) {
                            imageView.setImageBitmap(bm);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops every cached bitmap, for example after the thumbnail files were deleted.
     */
    public void clearCache() {
        mLruCache.evictAll();
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight; null when the file is missing or not an image.
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The view's size, else its layout size, else the screen size.
     */
    private int[] getImageSize(ImageView imageView) {
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int width = imageView.getWidth();
        if (width <= 0 && lp != null)
            width = lp.width;
        if (width <= 0)
            width = displayMetrics.widthPixels;
        int height = imageView.getHeight();
        if (height <= 0 && lp != null)
            height = lp.height;
        if (height <= 0)
            height = displayMetrics.heightPixels;
        return new int[]{width, height};
    }
}
