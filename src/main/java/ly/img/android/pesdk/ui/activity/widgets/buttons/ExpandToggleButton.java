/*
 * A toggle button whose arrow background rotates on every check change: to 0 degrees when checked
 * and to 180 degrees when unchecked, over 500 ms with a bounce. The button registers itself with
 * the base class as both click and check listener. Listeners set by callers are only stored in a
 * and b, and each event is passed on to them. On a check change the caller's listener runs first
 * and then the rotation is posted.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatToggleButton;

import com.renratro.android.obfuscated.ThemeDrawableIds;

public class ExpandToggleButton extends AppCompatToggleButton
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  /**
   * Caller's click listener, stored by setOnClickListener and called from onClick; null means
   * clicks are not passed on.
   */
  public OnClickListener a;
  /**
   * Caller's check listener, called from onCheckedChanged before the rotation is posted; null is
   * skipped.
   */
  public CompoundButton.OnCheckedChangeListener b;

  public ExpandToggleButton(Context context) {
    this(context, null, 0);
  }

  public ExpandToggleButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressWarnings("ConstantConditions")
  public ExpandToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setBackgroundResource(ThemeDrawableIds.imgly_icon_arrow_44dp);
    // Don't forget so set the click and check listeners
    super.setOnClickListener(this);
    // Both registrations go to super because this class's overrides only store the listener, so
    // calling them here would leave the view with no listener and no rotation.
    super.setOnCheckedChangeListener(this);
    // Empty on and off texts keep the toggle from drawing a label over the arrow background.
    setTextOn("");
    setTextOff("");

    // A button that starts unchecked is placed at the 180 degree end angle that createRotationAnimator(false) animates
    // to, so it needs no initial animation.
    if (!isChecked()) {
      setRotation(180);
    }
  }

  public static AnimatorSet rotationAnimatorFor(ExpandToggleButton target, boolean isExpand) {
    return target.createRotationAnimator(isExpand);
  }

  /**
   * The animation starts from the current rotation, so an interrupted turn continues from where it
   * stopped; for example at 90 degrees, expanding animates 90 to 0.
   */
  @NonNull
  public final AnimatorSet createRotationAnimator(boolean isExpand) {
    AnimatorSet animatorSet = new AnimatorSet();
    Animator anim = ObjectAnimator.ofFloat(ExpandToggleButton.this,
      "rotation",
      getRotation(),
      isExpand ? 0 : 180
    );
    animatorSet.play(anim);
    animatorSet.setDuration(500);
    BounceInterpolator bounce = new BounceInterpolator();
    animatorSet.setInterpolator(bounce);
    return animatorSet;
  }

  /**
   * Rotate the drawable
   */
  private void animateRotation() {
    // post defers creating the animator to the view's message queue, so getRotation() is read when
    // the runnable runs.
    post(new Runnable() {
      @Override
      public void run() {
        // isChecked() is read when the runnable runs, not taken from the value given to
        // onCheckedChanged.
        rotationAnimatorFor(ExpandToggleButton.this, isChecked())
          .start();
      }
    });
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////
  // Events
  // //////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Call the delegate first!
    if (b != null) {
      b.onCheckedChanged(buttonView, isChecked);
    }

    // Runs on every check change, including calls to setChecked from code, not only clicks.
    animateRotation();
  }

  public void onClick(View v) {
    // Only passes the click on; the toggle button itself flips the checked state.
    if (a != null) {
      a.onClick(v);
    }
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////
  // Description
  // //////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void setOnClickListener(OnClickListener l) {
    // Save the listener to call it later
    a = l;
  }

  @Override
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    // Save the listener to call it later
    b = listener;
  }
}
