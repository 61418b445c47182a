/*
 * Shows a photo from a URL in an ImageView. The view gets the logo at once, and a PhotoLoader task
 * fetches the file into the cache folder, names it by the URL's hash code and decodes it from
 * there. DisplayImage and the tasks share a map from each view to its latest URL. A task whose
 * view has been given another URL since it started drops its bitmap. Tasks run on the thread pool,
 * so several can run at once.
 */
package com.bravenex.apps.mustanadaty.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bravenex.apps.mustanadaty.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Shows photos from the network, kept in the app's cache folder; a placeholder until one arrives. */
public class ImageLoader {

    private File cacheDir;
    /**
     * Weak keys let a view that is gone drop out of the map on its own.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        cacheDir = context.getCacheDir();
    }

    public void DisplayImage(String url, ImageView imageView) {
        imageViews.put(imageView, url);
        imageView.setImageResource(R.drawable.logo);
        new PhotoLoader(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class PhotoLoader extends AsyncTask<Void, Void, Bitmap> {

        String url;
        ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // A cached file is decoded with no network use, so each photo is downloaded once until
            // its file is removed from the cache folder.
            File file = new File(cacheDir, String.valueOf(url.hashCode()));
            try {
                if (!file.exists()) {
                    InputStream is = new URL(url).openStream();
                    OutputStream os = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int count;
                    while ((count = is.read(buf)) != -1)
                        os.write(buf, 0, count);
                    os.close();
                    is.close();
                }
                return BitmapFactory.decodeFile(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // the view may show another photo by now
            if (bitmap != null && url.equals(imageViews.get(imageView)))
                imageView.setImageBitmap(bitmap);
        }
    }
}
