package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.config.AbstractConfig;

/**
 * A text style of the asset config: the font a text is drawn in (a font of res/font, named by
 * fontName) and, for a text design, the text and background colours that come with it. The fonts
 * of the font list resolve to the style of the same id; the text designs are styles with colours
 * (TextStyleRegistrar registers both).
 */
public class TextStyleConfig extends AbstractConfig {

    /**
     * The style of the text layer the font panel was last opened for; null before.
     */
    @Nullable
    public static TextStyleConfig currentStyle = null;

    @NonNull
    private final String fontName;
    private final boolean hasColors;
    @ColorInt
    private final int textColor;
    @ColorInt
    private final int backgroundColor;

    /**
     * A font style without colours of its own.
     */
    public TextStyleConfig(@NonNull String id, @NonNull String fontName) {
        super(id);
        this.fontName = fontName;
        this.hasColors = false;
        this.textColor = 0;
        this.backgroundColor = 0;
    }

    /**
     * A text design: the font and the colours a text takes when the design is picked.
     */
    public TextStyleConfig(@NonNull String id, @NonNull String fontName, @ColorInt int textColor, @ColorInt int backgroundColor) {
        super(id);
        this.fontName = fontName;
        this.hasColors = true;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    @NonNull
    public String getFontName() {
        return fontName;
    }

    /**
     * Whether the style brings its own text and background colours (a text design).
     */
    public boolean hasColors() {
        return hasColors;
    }

    @ColorInt
    public int getTextColor() {
        return textColor;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The typeface of the style's font; may read the font file, so better not on the main thread
     * the first time.
     */
    @NonNull
    public Typeface getTypeface() {
        return loadTypeface(fontName);
    }

    /**
     * The typeface of the font of res/font with the given name, loaded once (FontCache). A name
     * that is not a font of the app, or a font that can't be read, gives the default typeface.
     */
    @NonNull
    public static Typeface loadTypeface(@NonNull String fontName) {
        Context context = PesdkUtils.getContext();
        if (context == null) {
            return Typeface.DEFAULT;
        }
        int resId = context.getResources().getIdentifier(fontName, "font", context.getPackageName());
        Typeface typeface = resId != 0 ? FontCache.loadFont(resId, context) : null;
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    @NonNull
    @Override
    public Class<? extends AbstractConfig> getConfigType() {
        return TextStyleConfig.class;
    }

    /**
     * The font name and colours follow the base fields; the Parcel constructor reads them in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fontName);
        dest.writeByte((byte) (hasColors ? 1 : 0));
        dest.writeInt(textColor);
        dest.writeInt(backgroundColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected TextStyleConfig(Parcel in) {
        super(in);
        fontName = in.readString();
        hasColors = in.readByte() != 0;
        textColor = in.readInt();
        backgroundColor = in.readInt();
    }

    public static final Parcelable.Creator<TextStyleConfig> CREATOR = new Parcelable.Creator<TextStyleConfig>() {
        @Override
        public TextStyleConfig createFromParcel(Parcel in) {
            return new TextStyleConfig(in);
        }

        @Override
        public TextStyleConfig[] newArray(int size) {
            return new TextStyleConfig[size];
        }
    };
}
