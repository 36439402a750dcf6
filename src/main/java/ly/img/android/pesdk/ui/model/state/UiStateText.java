package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The global text tool state.
 * Values left null fall back to the defaults of {@link UiConfigText}.
 */
public class UiStateText extends ImglyState {

  /**
   * The string value returned by {@link #Q()}.
   */
  public String g = null;

  /**
   * The text alignment.
   */
  public Paint.Align o = null;

  /**
   * The value returned by {@link #R()}.
   */
  public Integer n = null;

  /**
   * The current config
   */
  public UiConfigText i = null;

  /**
   * The value returned by {@link #S()}.
   */
  public Integer m = null;

  /**
   * Reads the text config from the state handler.
   *
   * @param stateHandler the state handler that provides the config.
   */
  @Override
  public void J(@NonNull StateHandler stateHandler) {
    // This must run before any getter whose field is still null. Otherwise i is null and the
    // getter throws NullPointerException.
    i = stateHandler.u(UiConfigText.class);
  }

  /**
   * Returns the text alignment, taken from the config if not set.
   *
   * @return The text alignment.
   */
  public Paint.Align P() {
    // The config value is copied once. Later config changes do not reach a field that has already
    // been filled.
    if (o == null) {
      o = i.l0();
    }

    return o;
  }

  /**
   * Returns the string value, taken from the config if not set.
   *
   * @return The string value.
   */
  @NonNull
  public String Q() {
    // As with the alignment, the config value is copied into g on first read.
    if (g == null) {
      g = i.j0();
    }

    return g;
  }

  /**
   * Returns the value, taken from the config if not set.
   *
   * @return the value
   */
  public int R() {
    if (n == null) {
      n = i.n0();
    }
    return n;
  }

  /**
   * Returns the value, taken from the config if not set.
   *
   * @return the value
   */
  public int S() {
    if (m == null) {
      m = i.p0();
    }
    return m;
  }

  /**
   * Sets the string value.
   *
   * @param text The new value.
   * @return The instance.
   */
  public UiStateText T(@NonNull String text) {
    this.g = text;
    return this;
  }

  /**
   * Sets the text alignment.
   *
   * @param alignment The new alignment.
   * @return The instance.
   */
  public UiStateText U(Paint.Align alignment) {
    this.o = alignment;
    return this;
  }

  /**
   * Sets the value returned by {@link #R()}.
   *
   * @param value the value
   * @return The instance.
   */
  public UiStateText V(Integer value) {
    // Passing null makes the next R call take the value from the config again.
    this.n = value;

    return this;
  }

  /**
   * Sets the value returned by {@link #S()}.
   *
   * @param value the value
   * @return The instance.
   */
  public UiStateText W(Integer value) {
    // Passing null makes the next S call take the value from the config again.
    this.m = value;

    return this;
  }
}
