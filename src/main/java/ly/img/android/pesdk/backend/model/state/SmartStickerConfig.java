package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;

/**
 * Configuration of smart stickers, whose content (time, date, weather) comes from providers that
 * run only while the editor is in the foreground: EditorActivity starts them in onResume and
 * stops them in onPause. Its provider is an empty placeholder: no smart sticker exists here.
 */
public class SmartStickerConfig extends ImglySettings {

    /**
     * Rebuilds the settings through the Parcel constructor.
     */
    public static final Parcelable.Creator<SmartStickerConfig> CREATOR = new Parcelable.Creator<SmartStickerConfig>() {
        @Override
        public SmartStickerConfig createFromParcel(Parcel source) {
            return new SmartStickerConfig(source);
        }

        @Override
        public SmartStickerConfig[] newArray(int size) {
            return new SmartStickerConfig[size];
        }
    };

    public SmartStickerConfig() {
    }

    public SmartStickerConfig(Parcel parcel) {
        super(parcel);
    }

    @Override
    public boolean S() {
        return false;
    }

    /**
     * Starts the content providers. The editor has no smart sticker yet (stickers come with the
     * sticker tool), so no provider is registered and there is nothing to start.
     */
    public void startProvider() {
    }

    /**
     * Stops the content providers; see startProvider.
     */
    public void stopProvider() {
    }
}
