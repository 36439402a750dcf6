/*
 * Sets up edge-to-edge layout and system bar insets for activities. Each setup path turns on
 * edge-to-edge through EdgeToEdge, sets whether the decor fits system windows, and registers an
 * insets listener on the root view. That listener either copies system-bar insets into the view's
 * margins or zeroes them. setupEdgeToEdge also places a translucent scrim, as tall as the status
 * bar, over the decor; it is added once and found again by tag. The listeners return the insets
 * unchanged, so child views still receive them.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.mediabackup.vault.att.R;

public final class WindowInsetsHelper {

    /**
     * Used to find an existing scrim, so repeated inset passes don't stack several.
     */
    private static final String STATUS_BAR_SCRIM_TAG = "WindowInsetsHelper.statusBarScrim";

    public static void setupEdgeToEdge(ComponentActivity activity, int rootViewId) {
        // Does nothing unless PermissionCheck.targetsAtLeast35 returns true.
        if (PermissionCheck.targetsAtLeast35(activity)) {
            EdgeToEdge.enable(activity);
            // Once the decor no longer fits system windows, the listener below has to supply the
            // spacing for the bars.
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(
                    activity.findViewById(rootViewId),
                    (v, windowInsets) -> applyTopInsets(activity, v, windowInsets));
        }
    }

    public static void apply(ComponentActivity activity, int rootViewId) {
        setupEdgeToEdge(activity, rootViewId);
    }

    /**
     * Reads the platform "status_bar_height" dimension. getIdentifier returns 0 when no such
     * resource exists, and the height then stays 0.
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        int resourceId =
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Copies all four system-bar insets into the view's margins, then adds the scrim if it isn't
     * there yet. The view's layout params must be MarginLayoutParams, or the cast throws
     * ClassCastException. Example: a 24 px top bar and a 48 px bottom bar give topMargin 24 and
     * bottomMargin 48.
     */
    public static WindowInsetsCompat applyTopInsets(
            ComponentActivity activity, View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.leftMargin = insets.left;
        mlp.bottomMargin = insets.bottom;
        mlp.rightMargin = insets.right;
        mlp.topMargin = insets.top;
        // setLayoutParams requests a new layout, so the changed margins take effect.
        v.setLayoutParams(mlp);

        // The listener fires on every insets change, and this check keeps the scrim count at one.
        if (activity.getWindow().getDecorView().findViewWithTag(STATUS_BAR_SCRIM_TAG) == null) {
            addStatusBarScrim(activity);
        }
        return windowInsets;
    }

    public static WindowInsetsCompat applyInsetsMargins(
            View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.leftMargin = insets.left;
        mlp.bottomMargin = insets.bottom;
        mlp.rightMargin = insets.right;
        mlp.topMargin = insets.top;
        v.setLayoutParams(mlp);
        return windowInsets;
    }

    /**
     * Sets all margins to 0 for the decor-fitting case.
     */
    public static WindowInsetsCompat clearInsetsMargins(
            View v, WindowInsetsCompat windowInsets) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
        v.setLayoutParams(mlp);
        return windowInsets;
    }

    /**
     * Both bars get a dark style with the same black color. With isWrapDecorView true, the decor
     * fits system windows and the root's margins are cleared. With false, content draws behind the
     * bars and the insets become margins.
     */
    public static void setupSystemBars(
            boolean isWrapDecorView, int rootViewId, ComponentActivity activity) {
        EdgeToEdge.enable(
                activity,
                SystemBarStyle.dark(activity.getColor(R.color.black_color)),
                SystemBarStyle.dark(activity.getColor(R.color.black_color)));
        if (!isWrapDecorView) {
            WindowCompat.setDecorFitsSystemWindows(
                    activity.getWindow(), false);
            // The navigation bar color is set directly in both branches, on top of the EdgeToEdge
            // style.
            activity.getWindow()
                    .setNavigationBarColor(
                            ContextCompat.getColor(activity, R.color.black_color));
            ViewCompat.setOnApplyWindowInsetsListener(
                    activity.findViewById(rootViewId),
                    (v, windowInsets) -> applyInsetsMargins(v, windowInsets));
        } else {
            WindowCompat.setDecorFitsSystemWindows(
                    activity.getWindow(), true);
            activity.getWindow()
                    .setNavigationBarColor(
                            ContextCompat.getColor(activity, R.color.black_color));
            ViewCompat.setOnApplyWindowInsetsListener(
                    activity.findViewById(rootViewId),
                    (v, windowInsets) -> clearInsetsMargins(v, windowInsets));
        }
    }

    /**
     * Calls setupSystemBars with the same arguments, as setImmersive below does too.
     */
    public static void applyInsets(
            boolean isWrapDecorView, int rootViewId, ComponentActivity activity) {
        setupSystemBars(isWrapDecorView, rootViewId, activity);
    }

    public static void setImmersive(
            boolean isWrapDecorView, int rootViewId, ComponentActivity activity) {
        setupSystemBars(isWrapDecorView, rootViewId, activity);
    }

    public static void addStatusBarScrim(Activity activity) {
        Window window = activity.getWindow();
        // Passing FLAG_TRANSLUCENT_STATUS as both the flags and the mask leaves all other window
        // flags as they were.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBarHeight = getStatusBarHeight(activity);
        View statusBarView = new View(activity);
        statusBarView.setTag(STATUS_BAR_SCRIM_TAG);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        statusBarView.setLayoutParams(params);
        // Replaces WRAP_CONTENT with the looked-up status bar height, which is 0 if none was
        // found.
        statusBarView.getLayoutParams().height = statusBarHeight;
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // Added as the decor's last child, so it draws over the children added before it.
        decorView.addView(statusBarView);
        statusBarView.setBackgroundColor(activity.getResources().getColor(R.color.transparent_gray_background));
    }
}
