package com.norveren.repack.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture ad into an ImageView.
 */
public class ImageLoaderUtil {

    private static final ImageLoaderUtil INSTANCE = new ImageLoaderUtil();

    public static ImageLoaderUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the bitmap off the main thread and sets it on the view on the main thread.
     *
     * @param show        makes the view visible once the picture is set
     * @param fitXY       stretches the picture over the whole view
     * @param placeholder shown while loading, when not null
     * @param done        run once the picture is set, when not null
     */
    public void downLoadImage(Context context, final ImageView imageView, final String url, final boolean show, final boolean fitXY, Bitmap placeholder, final Runnable done) {
        if (placeholder != null) imageView.setImageBitmap(placeholder);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (fitXY) imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(bitmap);
                            if (show) imageView.setVisibility(View.VISIBLE);
                            if (done != null) done.run();
                        }
                    });
                } catch (IOException e) {
                    Log.e(Constants.TAG, "image load failed: " + url, e);
                }
            }
        }).start();
    }
}
