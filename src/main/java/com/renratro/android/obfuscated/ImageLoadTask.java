/*
 * Loads a bitmap from a path string and reports the result to a listener. load looks at the
 * current state and either queues a LoadTask or answers at once from a bitmap already held.
 * decodeSource chooses a decoder by the path prefix. LoadTask runs it on a pool thread and posts
 * callbacks through mainHandler.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.fullstory.FS;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoadTask extends LoadableImage{

    /**
     * Static, so every instance shares the same four worker threads, and extra tasks wait in the
     * pool's queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper so that LoadTask can deliver listener callbacks on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public Context context;

    public ImageLoadTask(final Context context, String url, final int loadMode) {
        super(url, loadMode);
        this.context = context.getApplicationContext();
    }

    @Override
    public void load(int loadMode, LoadableImage.Listener listener) {
        // Stored before dispatch because LoadTask reads loadMode after decoding to choose the
        // final state and callbacks.
        this.loadMode = loadMode;
        switch (state) {
            // States -1 and 0 decode in the background through LoadTask, which keeps the bitmap,
            // sets the state and tells the listener.
            case -1:
            case 0:
                executor.submit(new LoadTask(this, listener));
                break;
            // In state 2, mode 4 decodes again in the background and mode 2 gets onDecoded at once
            // on the calling thread. Any other mode does nothing.
            case 2:
                if (loadMode == 4) {
                    executor.submit(new LoadTask(this, listener));
                } else if (loadMode == 2 && listener != null) {
                    listener.onDecoded(this);
                }
                break;
            // State 4 answers from what is held: onDecoded for mode 2, or onLoaded with
            // getBitmap() for mode 4. Other states, such as 3 while a decode runs, trigger no
            // callback.
            case 4:
                if (loadMode == 2 && listener != null) {
                    listener.onDecoded(this);
                } else if (loadMode == 4) {
                    if (listener != null) {
                        listener.onLoaded(this, getBitmap());
                    }
                }
                break;
        }
    }

    //_url may start with "drawable://", "file://" or "http", otherwise it is a plain file path
    public final Bitmap decodeSource(String _url) {
        Bitmap bitmap = null;
        if (_url.startsWith("drawable://")) {
            String subString = _url.substring("drawable://".length());
            int resId = Integer.parseInt(subString);
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        } else if (_url.startsWith("file://")) {
            String subString = _url.substring("file://".length());
            bitmap = BitmapFactory.decodeFile(subString);
        } else if (_url.startsWith("http")) {
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                URL url = new URL(_url);
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(FS.urlconnection_wrapInstance(url.openConnection()));
                in = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (in != null) {
                    try {
                        in.close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            bitmap = BitmapFactory.decodeFile(_url);
        }
        return bitmap;
    }
}
