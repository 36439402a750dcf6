package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.TitleData;

/**
 * Base of the configs list items resolve to (crop aspects, colours, blend modes, titled configs).
 * Its config type is always a config of this kind.
 */
public abstract class AbstractConfig extends BaseAsset implements TitleData {

  public AbstractConfig(@NonNull String id) {
    super(id);
  }

  public AbstractConfig(Parcel in) {
    super(in);
  }

  @NonNull
  @Override
  public abstract Class<? extends AbstractConfig> getConfigType();
}
