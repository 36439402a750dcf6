// Stand-in for the session-recording SDK's static entry point (com.fullstory.FS) and the hooks its
// build plugin writes into app code. Nothing is recorded: privacy and recording calls do nothing,
// and each hook does the plain Android call it wraps.
package com.fullstory;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.net.URLConnection;

/**
 * Privacy calls here leave recording untouched: mask and unmask change nothing, while the SDK
 * keeps a masked view's content out of recordings, and anonymize keeps the current user, while the
 * SDK switches to an anonymous session.
 */
public final class FS {

    private FS() {
    }

    public static void init(Application application, Context base) {
    }

    public static void anonymize() {
    }

    public static void mask(View view) {
    }

    public static void unmask(View view) {
    }

    public static void trackWebView(WebView webView) {
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public static URLConnection urlconnection_wrapInstance(URLConnection connection) {
        return connection;
    }

    public static void Resources_setImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static Drawable Resources_getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static Drawable Resources_getDrawable(Resources resources, int resId) {
        return resources.getDrawable(resId, null);
    }

    public static void bitmap_recycle(Bitmap bitmap) {
        bitmap.recycle();
    }

    public static boolean bitmap_isRecycled(Bitmap bitmap) {
        return bitmap.isRecycled();
    }

    public static Typeface typefaceCreateFromAsset(AssetManager assets, String path) {
        return Typeface.createFromAsset(assets, path);
    }

    public static Typeface typefaceCreateDerived(Typeface family, int style) {
        return Typeface.create(family, style);
    }

    // Drawing hooks: nothing records, so the view always draws itself.
    public static boolean isRecordingDraw(View view, Canvas canvas) {
        return false;
    }

    public static boolean isRecordingDispatchDraw(ViewGroup view, Canvas canvas) {
        return false;
    }

    public static boolean isRecordingDrawChild(ViewGroup view, Canvas canvas, View child, long drawingTime) {
        return false;
    }

    public static int log_v(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int log_d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int log_i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int log_w(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int log_e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int log_e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }
}
