package com.renratro.android.mediabackup.vault;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part of starting the app: Robolectric boots the real Application from the manifest, this
 * launches the manifest's launcher activity, lets its background work finish on real threads, follows each
 * activity that gets started, prints which activity is on screen and writes a PNG of its window.
 * Not in the default test run (the name does not end in Test):
 * <pre>mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.out=target/screen.png]</pre>
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {

    /** How long one screen may take before it starts the next one, or is taken as the screen on show. */
    static final long SCREEN_WAIT_MILLIS = 15_000L;

    @Test
    public void launch() throws Exception {
        Activity onScreen = follow(launchLauncherActivity(), SCREEN_WAIT_MILLIS, null);
        System.out.println("On screen: " + onScreen.getClass().getName());
        File out = new File(System.getProperty("launch.out", "target/screen.png")).getAbsoluteFile();
        try {
            writePng(onScreen, out);
            System.out.println("Window drawn to " + out);
        } catch (Throwable t) {
            System.out.println("No PNG on this machine: " + t);
        }
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, as the launcher would. */
    public static Activity launchLauncherActivity() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("no launcher activity in the manifest");
        return start(intent);
    }

    /**
     * Runs the main looper while background work goes on, and whenever the current activity (or the app)
     * starts another activity, starts that one too. Returns the activity on screen once nothing new has
     * been started for {@code waitMillis}, or as soon as an activity of class {@code stopAt} is on screen.
     */
    public static Activity follow(Activity current, long waitMillis, Class<? extends Activity> stopAt)
            throws Exception {
        long deadline = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < deadline && (stopAt == null || !stopAt.isInstance(current))) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("Started: " + next.getComponent().getClassName());
                current = start(next);
                deadline = System.currentTimeMillis() + waitMillis;
                continue;
            }
            if (next != null) System.out.println("Left the app: " + next);
            Thread.sleep(50);
        }
        return current;
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    static void writePng(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, os)) throw new AssertionError("PNG encode failed");
        }
    }
}
