/*
 * Stand-in for the image loader library's ImageLoader (bodosoft.libs.imageloader); a stand-in
 * with the members the app calls, not the library. It does the work for real: decodes a file path
 * or an http URL into the ImageView on its own threads, scaled to the thumbnail size.
 */
package bodosoft.libs.imageloader.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import bodosoft.libs.imageloader.common.ViewLoadListener;
import bodosoft.libs.imageloader.config.LoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageLoader {

    private final LoaderConfiguration config;
    /**
     * Shared by all loaders; at most three images load at once.
     */
    private static final ExecutorService exec = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending load of each view, touched on the main thread only (load and cancelForce are
     * called there); a result is shown only while its load is still the view's pending one.
     */
    private final Map<ImageView, Future<?>> pending = new WeakHashMap<ImageView, Future<?>>();

    private ImageLoader(LoaderConfiguration config) {
        this.config = config;
    }

    public static ImageLoader init(Context context, LoaderConfiguration config) {
        return new ImageLoader(config);
    }

    /**
     * Shows the loading image, then the decoded image or the error image; listener may be null.
     * A newer load into the same view replaces this one.
     */
    public void load(final String path, final ImageView view, final ViewLoadListener listener) {
        cancelForce(view);
        if (config.loadingImageResource > 0) {
            view.setImageResource(config.loadingImageResource);
        }
        final Future<?>[] self = new Future<?>[1];
        self[0] = exec.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                int errorCode = -1;
                String errMsg = null;
                try {
                    byte[] data = read(path);
                    bitmap = decode(data);
                    if (bitmap == null) {
                        errMsg = "could not decode " + path;
                    }
                } catch (HttpStatusException e) {
                    errorCode = e.status;
                    errMsg = e.getMessage();
                } catch (IOException e) {
                    errMsg = e.toString();
                }
                final Bitmap result = bitmap;
                final int code = errorCode;
                final String msg = errMsg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.get(view) != self[0]) {
                            return;
                        }
                        pending.remove(view);
                        show(view, result, code, msg, listener);
                    }
                });
            }
        });
        pending.put(view, self[0]);
    }

    /**
     * Stops the view's pending load, if any; its result is never shown.
     */
    public void cancelForce(ImageView view) {
        Future<?> future = pending.remove(view);
        if (future != null) {
            future.cancel(true);
        }
    }

    private void show(ImageView view, Bitmap bitmap, int errorCode, String errMsg, ViewLoadListener listener) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            if (config.useTransition) {
                view.setAlpha(0f);
                view.animate().alpha(1f);
            }
            if (listener != null) {
                listener.onLoadSuccess();
            }
        } else {
            if (config.couldNotLoadImageResource > 0) {
                view.setImageResource(config.couldNotLoadImageResource);
            }
            if (listener != null) {
                listener.onLoadError(errorCode, errMsg);
            }
        }
    }

    private static byte[] read(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no path");
        }
        InputStream in;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new HttpStatusException(status, "response code is: " + status);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Reads the bounds first, then decodes with the largest power-of-two sample size that keeps
     * the image at least the thumbnail size.
     */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (fits(options.outWidth / (sample * 2), config.thumbnailWidth)
                && fits(options.outHeight / (sample * 2), config.thumbnailHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static boolean fits(int size, int wanted) {
        return wanted > 0 && size >= wanted;
    }

    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
