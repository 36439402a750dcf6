package com.renratro.android.mediabackup.vault;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part of starting the app: brings up the backup cloud's replacement (stubs/server) at the
 * address the app's URL strings name, then Robolectric boots the real Application from the manifest, this
 * launches the manifest's launcher activity, lets its background work finish on real threads, follows each
 * activity that gets started (keeping a task's back stack as the platform does), prints which activity is on
 * screen, writes a PNG of its window, and stops the replacement.
 * With -Dlaunch.sso=EMAIL a signed-in sibling app is on the phone (its tokens issued by the replacement's
 * sign-in service), photos are on the device, and a user goes the SSO way through sign-in: Continue, phone
 * number -Dlaunch.mdn (default 2015550123), the code the replacement "sent" by SMS, Allow on each permission
 * prompt, up to the screen a signed-in user sees.
 * Not in the default test run (the name does not end in Test):
 * <pre>mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.sso=user@example.com]
 *     [-Dlaunch.out=target/screen.png]</pre>
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {

    /** How long one screen may take before it starts the next one, or is taken as the screen on show. */
    static final long SCREEN_WAIT_MILLIS = 15_000L;

    @Test
    public void launch() throws Exception {
        // Robolectric's native graphics finds the java.nio buffer classes the first time pixels go through a
        // buffer; done first on this thread, a later decode on a background thread (Glide's) finds them ready
        // instead of aborting the JVM ("Class not found: java/nio/FloatBuffer").
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        try (Cloud cloud = new Cloud().start()) {
            Activity onScreen;
            String email = System.getProperty("launch.sso");
            if (email != null) {
                SiblingApp.install(cloud.signIn(email));
                long day = 24L * 3600 * 1000;
                HostMediaStore.putPhoto("IMG_0001.jpg", System.currentTimeMillis() - day, 640, 480);
                HostMediaStore.putPhoto("IMG_0002.jpg", System.currentTimeMillis() - 30 * day, 480, 640);
                HostMediaStore.putPhoto("IMG_0003.jpg", System.currentTimeMillis() - 366 * day, 800, 600);
                onScreen = follow(launchLauncherActivity(), SCREEN_WAIT_MILLIS, null,
                        new SsoUser(cloud, System.getProperty("launch.mdn", "2015550123")));
            } else {
                onScreen = follow(launchLauncherActivity(), SCREEN_WAIT_MILLIS, null);
            }
            System.out.println("On screen: " + onScreen.getClass().getName());
            File out = new File(System.getProperty("launch.out", "target/screen.png")).getAbsoluteFile();
            try {
                writePng(onScreen, out);
                System.out.println("Window drawn to " + out);
            } catch (Throwable t) {
                System.out.println("No PNG on this machine: " + t);
            }
        }
    }

    /** The intent the launcher sends for the activity that the manifest names as MAIN/LAUNCHER. */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("no launcher activity in the manifest");
        return intent;
    }

    /** Starts the launcher activity, as the launcher would. */
    public static Activity launchLauncherActivity() throws ClassNotFoundException {
        return start(launcherIntent()).get();
    }

    public static Activity follow(Activity current, long waitMillis, Class<? extends Activity> stopAt)
            throws Exception {
        return follow(current, waitMillis, stopAt, null);
    }

    /**
     * Runs the main looper while background work goes on; lets the user (if any) act on the screen on top;
     * whenever an activity (or the app) starts another activity, starts that one too, on top of the task or,
     * for CLEAR_TOP or a new cleared task, as the platform does; takes a finished activity off the task.
     * Returns the activity on screen once nothing new has been started for {@code waitMillis}, or as soon as
     * an activity of class {@code stopAt} is on screen (and not finishing).
     */
    public static Activity follow(Activity first, long waitMillis, Class<? extends Activity> stopAt,
            Consumer<Activity> user) throws Exception {
        Deque<ActivityController<? extends Activity>> task = new ArrayDeque<>();
        task.push(CONTROLLERS.get(first));
        long deadline = System.currentTimeMillis() + waitMillis;
        long clock = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline && (stopAt == null || !stopAt.isInstance(task.peek().get())
                || task.peek().get().isFinishing())) {
            // the main thread's clock goes on as the wall clock does, so the app's delayed work comes due
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - clock, TimeUnit.MILLISECONDS);
            clock = now;
            if (user != null) user.accept(task.peek().get());
            ShadowLooper.idleMainLooper();
            Intent next = nextStarted(task);
            if (next != null && next.getComponent() != null) {
                System.out.println("Started: " + next.getComponent().getClassName());
                open(task, next);
                deadline = System.currentTimeMillis() + waitMillis;
                continue;
            }
            if (next != null) {
                // another app's screen (a permission prompt, a picker, a browser) covers the task; the user
                // answers a permission prompt with Allow, and comes back to the app
                System.out.println("Left the app: " + next);
                task.peek().pause().stop();
                while (task.peek().get().isFinishing() && task.size() > 1) {
                    task.pop().destroy();
                }
                if (user != null && PERMISSION_PROMPT.equals(next.getAction())) {
                    for (ActivityController<? extends Activity> controller : task) {
                        allowPermissions(controller.get());
                    }
                }
                task.peek().restart().resume();
                continue;
            }
            if (task.peek().get().isFinishing() && task.size() > 1) {
                ActivityController<? extends Activity> finished = task.pop();
                finished.pause();
                task.peek().restart().resume();
                finished.stop().destroy();
                continue;
            }
            Thread.sleep(50);
        }
        return task.peek().get();
    }

    /** The user presses Back on the activity on top: once it finishes, the one below it comes back on screen. */
    static void back(Activity top, Activity below) {
        top.onBackPressed();
        ShadowLooper.idleMainLooper();
        if (!top.isFinishing()) return;
        ActivityController<? extends Activity> finished = CONTROLLERS.get(top);
        finished.pause();
        CONTROLLERS.get(below).restart().resume();
        finished.stop().destroy();
    }

    private static Intent nextStarted(Deque<ActivityController<? extends Activity>> task) {
        for (ActivityController<? extends Activity> controller : task) {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null) return next;
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void open(Deque<ActivityController<? extends Activity>> task, Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!task.isEmpty()) {
                close(task.pop());
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> existing : task) {
                if (existing.get().getClass().getName().equals(name)) {
                    while (task.peek() != existing) {
                        close(task.pop());
                    }
                    existing.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        ActivityController<? extends Activity> below = task.peek();
        if (below != null && NOT_STARTED.containsKey(below.get())) {
            close(task.pop());
            below = task.peek();
        }
        if (below != null) below.pause();
        task.push(start(intent));
        if (below != null) below.stop();
    }

    /**
     * The phone's configuration changes (it is turned, or its language or theme changes): as the platform
     * does, the activity on screen is recreated.
     */
    static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity);
        controller.recreate();
        ShadowLooper.idleMainLooper();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Takes an activity off the task: one that was never started is only destroyed. */
    private static void close(ActivityController<? extends Activity> controller) {
        if (NOT_STARTED.remove(controller.get()) == null) controller.pause().stop();
        controller.destroy();
    }

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new IdentityHashMap<>();
    private static final Map<Activity, Boolean> NOT_STARTED = new IdentityHashMap<>();

    static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // as on a phone, an activity that finished in onCreate is not started or shown, only destroyed
        // (close) when the next one comes up
        if (controller.get().isFinishing()) {
            NOT_STARTED.put(controller.get(), true);
        } else {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        ShadowLooper.idleMainLooper();
        CONTROLLERS.put(controller.get(), controller);
        return controller;
    }

    private static final String PERMISSION_PROMPT = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final Map<Object, Boolean> ANSWERED = new IdentityHashMap<>();

    /**
     * Answers the activity's permission prompt as a user who taps Allow on each, once; as on a phone, a
     * permission the manifest does not declare is denied without being asked.
     */
    static void allowPermissions(Activity activity) throws PackageManager.NameNotFoundException {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || ANSWERED.put(request, true) != null) return;
        Context app = RuntimeEnvironment.getApplication();
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean allowed = declared.contains(request.requestedPermissions[i]);
            if (allowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            results[i] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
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
