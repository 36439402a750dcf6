// Stand-in for the session-recording SDK's interface (com.fullstory.instrumentation.FSDispatchDraw)
// that its build plugin adds to view groups whose dispatchDraw()/drawChild() it hooks.
package com.fullstory.instrumentation;

import android.graphics.Canvas;
import android.view.View;

public interface FSDispatchDraw {

    void fsSuperDispatchDraw_45dfd65dcea6c09d8fc5cda93886b6e4(Canvas canvas);

    boolean fsSuperDrawChild_45dfd65dcea6c09d8fc5cda93886b6e4(Canvas canvas, View child, long drawingTime);
}
