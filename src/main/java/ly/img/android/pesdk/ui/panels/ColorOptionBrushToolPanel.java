/*
 * Ties the shared color panel to the brush: the current color comes from brushSettings.D0(), a
 * chosen color is written back through J0, and the selectable colors come from uiConfig.h0().
 * BrushToolPanel shows that same D0 value on its color option.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.ImageOption;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;

/**
 * Internal panel for the brush menu to select the brush color
 */
public class ColorOptionBrushToolPanel extends ColorOptionToolPanel {
  public UiConfigBrush uiConfig;
  public BrushSettings brushSettings;

  @Keep
  public ColorOptionBrushToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    brushSettings = stateHandler.C(BrushSettings.class);
    uiConfig = stateHandler.C(UiConfigBrush.class);
  }

  @Override
  public int getHistoryLevel() {
    return -1;
  }

  @Override
  public int getColor() {
    return brushSettings.D0();
  }

  @Override
  public void setColor(int color) {
    brushSettings.J0(color);
  }

  @Override
  public ArrayList<ImageOption> getColorList() {
    return uiConfig.h0();
  }

}
