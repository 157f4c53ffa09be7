/*
 * Loads an image into an ImageView. The default drawable is shown at once; then a drawable named
 * by the value, or a bitmap downloaded on one of two background threads, replaces it. saveBitmap
 * inserts a bitmap into the device's image gallery.
 */
package com.lorlenix.wygamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: 先显示默认图, http(s) 地址在后台线程下载后显示, 其他值按 drawable 资源名显示
 */
public class ImageLoader {

    /**
     * Two threads, so at most two downloads run at once and further ones wait in the queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    public static void load(final String url, final ImageView imageView) {
        // Shown first, so an empty value, an unknown resource name or a failed download leaves the
        // default in place.
        imageView.setImageResource(ResUtils.getResId("wy_default_image", "drawable"));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            int resId = ResUtils.getResId(url, "drawable");
            // A result of 0 means no drawable of that name, so the default stays.
            if (resId != 0) {
                imageView.setImageResource(resId);
            }
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap != null) {
                    // Set through post because views may only be changed on the UI thread.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 8 seconds, which leads to the IOException
            // path that logs and returns null.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, in which case nothing
                // replaces the default.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtils.error("load image failed: " + url);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 保存图片到相册, 成功返回 true
     */
    public static boolean saveBitmap(Bitmap bitmap) {
        String uri = MediaStore.Images.Media.insertImage(ResUtils.getContext().getContentResolver(), bitmap,
                "wy_account_" + System.currentTimeMillis(), "");
        return uri != null;
    }
}
