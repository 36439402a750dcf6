/*
 * A button with an animated shutter background that replays the animation on each click after
 * calling the caller's click listener. setOnClickListener registers the button with itself as the
 * listener and keeps the caller's listener in b.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.renratro.android.obfuscated.ThemeDrawableIds;

public class ShutterButton extends AppCompatButton implements View.OnClickListener {
  public OnClickListener b;
  @NonNull
  public final AnimationDrawable a;

  public ShutterButton(Context context) {
    this(context, null, 0);
  }

  public ShutterButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ShutterButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setBackgroundResource(ThemeDrawableIds.imgly_camera_shutter_button_anim);
    // The background resource must be an AnimationDrawable, or this cast throws.
    a = (AnimationDrawable) getBackground();

  }

  private void restartAnimation() {
    // Restart the background animation
    post(new Runnable() {
      @Override
      public void run() {
        // Stopping first makes start() replay from the first frame, because
        // AnimationDrawable.start does nothing while the animation is already running.
        if (a.isRunning()) {
          a.stop();
        }
        a.start();
      }
    });
  }

  @Override
  public void onClick(View v) {
    if (b != null) {
      b.onClick(v);
    }
    restartAnimation();
  }


  // //////////////////////////////////////////////////////////////////////////////////////////////
  // Description
  // //////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void setOnClickListener(OnClickListener l) {
    // The button becomes its own listener only here, so onClick and the restart run only after
    // this setter has been called, even with null.
    super.setOnClickListener(this);
    // Save the listener to call it later
    b = l;
  }
}
