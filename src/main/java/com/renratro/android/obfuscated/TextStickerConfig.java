package com.renratro.android.obfuscated;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * The content of a text layer (TextLayerSettings.stickerConfig): the text, its alignment, the
 * font, the text design it was made with (if any) and the text and background colours. The panels
 * change it in place and then tell the layer; the layer's history keeps copies (clone).
 */
public class TextStickerConfig implements TextConfig, Parcelable, Cloneable {

    /**
     * The config of a text layer made without one: no text, centred, default font, white on
     * transparent.
     */
    public static final TextStickerConfig NO_CONFIG =
            new TextStickerConfig("", Paint.Align.CENTER, null, 0xFFFFFFFF, 0x00000000);

    @NonNull
    private String text;
    @NonNull
    private Paint.Align align;
    @Nullable
    private TextStyleConfig font;
    @Nullable
    private TextStyleConfig style;
    @ColorInt
    private int foregroundColor;
    @ColorInt
    private int backgroundColor;

    public TextStickerConfig(@NonNull String text, @NonNull Paint.Align align, @Nullable TextStyleConfig font,
                             @ColorInt int foregroundColor, @ColorInt int backgroundColor) {
        this.text = text;
        this.align = align;
        this.font = font;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    @NonNull
    @Override
    public String getText() {
        return text;
    }

    public void setText(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    @Override
    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(@NonNull Paint.Align align) {
        this.align = align;
    }

    @ColorInt
    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(@ColorInt int color) {
        this.foregroundColor = color;
    }

    @ColorInt
    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(@ColorInt int color) {
        this.backgroundColor = color;
    }

    /**
     * The text is drawn in the foreground colour.
     */
    @ColorInt
    @Override
    public int getTextColor() {
        return foregroundColor;
    }

    /**
     * The font (null: the default typeface).
     */
    @Nullable
    public TextStyleConfig getFont() {
        return font;
    }

    /**
     * The text design the text was made with, null for none.
     */
    @Nullable
    public TextStyleConfig getStyle() {
        return style;
    }

    /**
     * Sets the font; the design and the colours stay.
     */
    public void setFont(@Nullable TextStyleConfig font) {
        this.font = font;
    }

    /**
     * Applies a text design: its font, and its colours when it has them.
     */
    public void setStyle(@NonNull TextStyleConfig style) {
        this.style = style;
        this.font = style;
        if (style.hasColors()) {
            this.foregroundColor = style.getTextColor();
            this.backgroundColor = style.getBackgroundColor();
        }
    }

    @NonNull
    @Override
    public Typeface getTypeface() {
        TextStyleConfig font = this.font;
        return font != null ? font.getTypeface() : Typeface.DEFAULT;
    }

    /**
     * A copy with the same values (the styles are shared, they don't change).
     */
    @NonNull
    @Override
    public TextStickerConfig clone() {
        try {
            return (TextStickerConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        TextStickerConfig that = (TextStickerConfig) other;
        return foregroundColor == that.foregroundColor
                && backgroundColor == that.backgroundColor
                && text.equals(that.text)
                && align == that.align
                && Objects.equals(font, that.font)
                && Objects.equals(style, that.style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, align, font, style, foregroundColor, backgroundColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Text, alignment, font, design, colours; the Parcel constructor reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(align.name());
        dest.writeParcelable(font, flags);
        dest.writeParcelable(style, flags);
        dest.writeInt(foregroundColor);
        dest.writeInt(backgroundColor);
    }

    protected TextStickerConfig(Parcel in) {
        text = in.readString();
        align = Paint.Align.valueOf(in.readString());
        font = in.readParcelable(TextStyleConfig.class.getClassLoader());
        style = in.readParcelable(TextStyleConfig.class.getClassLoader());
        foregroundColor = in.readInt();
        backgroundColor = in.readInt();
    }

    public static final Parcelable.Creator<TextStickerConfig> CREATOR = new Parcelable.Creator<TextStickerConfig>() {
        @Override
        public TextStickerConfig createFromParcel(Parcel in) {
            return new TextStickerConfig(in);
        }

        @Override
        public TextStickerConfig[] newArray(int size) {
            return new TextStickerConfig[size];
        }
    };
}
