// GL renderer stand-in (no GL under Robolectric): the GL render thread. None is ever started
// (ThreadUtils.getGlThreadIfRunning() returns null), and work handed to it with C() is dropped.
package ly.img.android.opengl.egl;

import androidx.annotation.NonNull;

import javax.microedition.khronos.egl.EGLConfig;

public class GlThread extends Thread {

    /**
     * Queue a task on the GL thread: dropped, there is no GL context to run it in.
     */
    public void C(@NonNull Runnable task) {
    }

    /**
     * The EGL config of the thread's context: none, there is no context.
     */
    public EGLConfig getEglConfig() {
        return null;
    }
}
