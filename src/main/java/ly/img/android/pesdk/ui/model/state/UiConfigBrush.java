package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import com.renratro.android.obfuscated.ColorConfig;
import com.renratro.android.obfuscated.ColorOption;
import com.renratro.android.obfuscated.ImageOption;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.TextColorIds;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.panels.item.BitmapOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.SpacerOption;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * State object to configure the brush tool: its options (size 1, colour 4, hardness 5), its quick
 * options (to front 6, undo 3, redo 2, remove all strokes 7, the ids BrushToolPanel acts on), the
 * colours offered, the default colour and the ranges of the size and hardness sliders. Sizes are
 * relative to the image's shorter side.
 */
public class UiConfigBrush extends Settings<UiConfigBrush.Event> implements Parcelable {
  /**
   * Meta event to check if the config is dirty
   */
  public enum Event {CONFIG_DIRTY}

  /**
   * The brush options.
   */
  public DataSourceArrayList<BitmapOption> optionList;
  /**
   * The quick options above the option list.
   */
  public DataSourceArrayList<OptionItem> quickOptionList;
  /**
   * The colours of the colour panel; the first entry opens the colour picker.
   */
  public DataSourceArrayList<ImageOption> colorList;
  @ColorInt
  public int defaultBrushColor = 0xFFFFFFFF;
  public float minSize = 0.001f;
  public float maxSize = 0.25f;
  public float minHardness = 0.01f;
  public float maxHardness = 1f;

  @Override
  public boolean S() {
    return false;
  }

  /**
   * Creates and initializes the default brush config.
   */
  public UiConfigBrush() {
    super(Event.class);
    optionList = new DataSourceArrayList<>();
    optionList.add(new ly.img.android.pesdk.ui.panels.item.ColorOption(4, defaultBrushColor));
    optionList.add(new BitmapOption(1, R.string.imgly_brush_option_size,
      ImageSource.create(R.drawable.imgly_icon_brush_size)));
    optionList.add(new BitmapOption(5, R.string.imgly_brush_option_hardness,
      ImageSource.create(R.drawable.imgly_icon_brush_hardness)));

    // The to-front toggle, then undo/redo between spacers, then remove all strokes.
    quickOptionList = new DataSourceArrayList<>();
    quickOptionList.add(new ToggleOption(6, R.string.imgly_brush_option_to_front,
      ImageSource.create(R.drawable.imgly_to_front_icon)));
    quickOptionList.add(new SpacerOption(0));
    quickOptionList.add(new ToggleOption(3, R.string.imgly_brush_option_undo,
      ImageSource.create(R.drawable.imgly_icon_undo), false));
    quickOptionList.add(new ToggleOption(2, R.string.imgly_brush_option_redo,
      ImageSource.create(R.drawable.imgly_icon_redo), false));
    quickOptionList.add(new SpacerOption(0));
    quickOptionList.add(new ToggleOption(7, R.string.imgly_brush_option_delete,
      ImageSource.create(R.drawable.imgly_icon_brush_delete)));

    colorList = new DataSourceArrayList<>();
    colorList.add(new ColorOption(TextColorIds.colorOption));
    colorList.add(new ImageOption(TextColorIds.white, new ColorConfig(0xFFFFFFFF)));
    colorList.add(new ImageOption(TextColorIds.gray, new ColorConfig(0xFF7D7D7D)));
    colorList.add(new ImageOption(TextColorIds.black, new ColorConfig(0xFF000000)));
    colorList.add(new ImageOption(TextColorIds.lightBlue, new ColorConfig(0xFF66CCFF)));
    colorList.add(new ImageOption(TextColorIds.blue, new ColorConfig(0xFF6686FF)));
    colorList.add(new ImageOption(TextColorIds.purple, new ColorConfig(0xFF8666FF)));
    colorList.add(new ImageOption(TextColorIds.violet, new ColorConfig(0xFFBD67E3)));
    colorList.add(new ImageOption(TextColorIds.pink, new ColorConfig(0xFFFF65CB)));
    colorList.add(new ImageOption(TextColorIds.red, new ColorConfig(0xFFE75050)));
    colorList.add(new ImageOption(TextColorIds.orange, new ColorConfig(0xFFF28855)));
    colorList.add(new ImageOption(TextColorIds.gold, new ColorConfig(0xFFFECC66)));
    colorList.add(new ImageOption(TextColorIds.yellow, new ColorConfig(0xFFFFF763)));
    colorList.add(new ImageOption(TextColorIds.lime, new ColorConfig(0xFFCBFF65)));
    colorList.add(new ImageOption(TextColorIds.green, new ColorConfig(0xFF9CEF96)));
    colorList.add(new ImageOption(TextColorIds.turquoise, new ColorConfig(0xFF54FFEA)));
  }

  /**
   * The colours of the colour panel.
   */
  public DataSourceArrayList<ImageOption> h0() {
    return colorList;
  }

  /**
   * The brush colour used while none was picked.
   */
  @ColorInt
  public int j0() {
    return defaultBrushColor;
  }

  /**
   * Highest hardness of the hardness slider.
   */
  public float l0() {
    return maxHardness;
  }

  /**
   * Largest relative brush size of the size slider.
   */
  public float m0() {
    return maxSize;
  }

  /**
   * Lowest hardness of the hardness slider.
   */
  public float n0() {
    return minHardness;
  }

  /**
   * Smallest relative brush size of the size slider.
   */
  public float o0() {
    return minSize;
  }

  /**
   * The live option list.
   */
  public DataSourceArrayList<BitmapOption> p0() {
    return optionList;
  }

  /**
   * The live quick option list.
   */
  public DataSourceArrayList<OptionItem> q0() {
    return quickOptionList;
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////
  // Parcelable
  // //////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The lists, then the colour and the ranges, in the order the Parcel constructor reads them.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    super.writeToParcel(parcel, flags);
    parcel.writeList(optionList);
    parcel.writeList(quickOptionList);
    parcel.writeList(colorList);
    parcel.writeInt(defaultBrushColor);
    parcel.writeFloat(minSize);
    parcel.writeFloat(maxSize);
    parcel.writeFloat(minHardness);
    parcel.writeFloat(maxHardness);
  }

  public static final Creator<UiConfigBrush> CREATOR = new Creator<UiConfigBrush>() {
    public UiConfigBrush createFromParcel(Parcel in) {
      return new UiConfigBrush(in);
    }

    public UiConfigBrush[] newArray(int size) {
      return new UiConfigBrush[size];
    }
  };

  public UiConfigBrush(Parcel parcel) {
    super(parcel);
    optionList = DataSourceArrayList.createTypedDataSourceArrayList(parcel, BitmapOption.class.getClassLoader());
    quickOptionList = DataSourceArrayList.createTypedDataSourceArrayList(parcel, OptionItem.class.getClassLoader());
    colorList = DataSourceArrayList.createTypedDataSourceArrayList(parcel, ImageOption.class.getClassLoader());
    defaultBrushColor = parcel.readInt();
    minSize = parcel.readFloat();
    maxSize = parcel.readFloat();
    minHardness = parcel.readFloat();
    maxHardness = parcel.readFloat();
  }
}
