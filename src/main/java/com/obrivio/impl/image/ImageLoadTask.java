/*
 * Fetches one image by URL, either into an ImageView or for a callback, and keeps a PNG copy in
 * the app cache directory named from the URL's hashCode. The view constructor holds the view
 * softly and sets no listener. The callback constructor sets a listener and no view.
 * loadInBackground runs downloadBitmap, which returns the cached file's decode, or else fetches,
 * decodes and caches the network image, or null on any failure. onResult puts that bitmap,
 * possibly null, into the view if it still exists, then reports success or failure to the
 * listener.
 */
package com.obrivio.impl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.net.AdLoadCallback;
import com.obrivio.impl.store.AsyncLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageLoadTask extends AsyncLoader {
    /**
     * Null when the task is built from the ImageView constructor, so onResult then only updates
     * the view.
     */
    private AdLoadCallback listener;
    private String url;
    private SoftReference<ImageView> viewRef;
    /**
     * Always an application context, never the view's Activity, so a pending task does not hold a
     * screen; downloadBitmap uses it for the cache directory.
     */
    private Context context;

    public ImageLoadTask(ImageView imageView, String url) {
        if (imageView != null) {
            this.context = imageView.getContext().getApplicationContext();
            // Held only softly, so a pending load does not keep the view alive; a collected view
            // is skipped in onResult.
            this.viewRef = new SoftReference<ImageView>(imageView);
        }
        this.url = url;
    }

    public ImageLoadTask(Context context, String url, AdLoadCallback adLoadCallback) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.viewRef = null;
        this.url = url;
        this.listener = adLoadCallback;
    }

    /**
     * Returns the cached bitmap when the cache file decodes, so a URL goes to the network only
     * while it has no decodable cache file. Otherwise only an HTTP 200 response is decoded; any
     * other code, or an Exception anywhere, gives null. The stream is closed on every path, and a
     * Throwable that is not an Exception is rethrown after closing.
     */
    private Bitmap downloadBitmap() {
        Bitmap bitmap;
        // cached copy first, network only when nothing is cached
        File file = new File(this.context.getCacheDir(), String.format(AdConstants.IMAGE_CACHE_NAME, Integer.valueOf(this.url.hashCode())));
        if ((bitmap = BitmapFactory.decodeFile(file.getAbsolutePath())) != null) {
            return bitmap;
        }
        InputStream inputStream = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
            httpURLConnection.setRequestMethod(AdConstants.IMAGE_REQUEST_METHOD);
            httpURLConnection.setConnectTimeout(8000);
            httpURLConnection.setReadTimeout(8000);
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                File cacheFile = new File(this.context.getCacheDir(), String.format(AdConstants.IMAGE_CACHE_NAME, Integer.valueOf(this.url.hashCode())));
                // A failed cache write is swallowed, so the decoded bitmap is still returned when
                // the file cannot be written. A body that decodes to no image is not cached.
                if (bitmap != null) {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                        // PNG is lossless, so the quality argument of 100 does not change the
                        // stored file.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e) {
                    }
                }
            } else {
                bitmap = null;
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        } catch (Throwable throwable) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            throw throwable;
        }
        return bitmap;
    }

    @Override
    public final Object loadInBackground() {
        return downloadBitmap();
    }

    @Override
    protected final void onResult(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        if (this.viewRef != null) {
            ImageView imageView = this.viewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        if (this.listener == null) {
            return;
        }
        if (bitmap != null) {
            this.listener.onSuccess(null);
        } else {
            this.listener.onFailure();
        }
    }
}
