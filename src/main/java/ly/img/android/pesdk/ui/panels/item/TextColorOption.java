package ly.img.android.pesdk.ui.panels.item;

import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;

/**
 * An option of the text options list that shows a colour of the text (the text colour or the
 * background colour, by its id) as a round swatch and opens the colour tool. The panel sets the
 * colour of the selected text (setColor) and rebinds the option.
 */
public class TextColorOption extends OptionItem {
    @ColorInt
    private int color;

    public TextColorOption(int id, @ColorInt int color) {
        super(id, titleOf(id), null);
        this.color = color;
    }

    @StringRes
    private static int titleOf(int id) {
        switch (id) {
            case TextOptionToolPanel.OPTION_COLOR:
                return R.string.imgly_text_option_color;
            case TextOptionToolPanel.OPTION_BACKGROUND:
                return R.string.imgly_text_option_background;
            default:
                return 0;
        }
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    /**
     * The new colour shows on the next bind.
     */
    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    @Override
    public int getItemLayout() {
        return R.layout.imgly_list_item_option;
    }

    /**
     * The icon is the swatch, untinted, with a thin ring so a transparent colour still shows.
     */
    @Override
    public void bindView(View view) {
        super.bindView(view);
        ImageView icon = view.findViewById(R.id.imgly_list_item_icon);
        if (icon != null) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            swatch.setStroke(Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)), 0xFF9E9E9E);
            icon.setImageTintList(null);
            icon.setImageDrawable(swatch);
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The colour follows the super state; the Parcel constructor reads it last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TextColorOption(Parcel in) {
        super(in);
        color = in.readInt();
    }

    public static final Parcelable.Creator<TextColorOption> CREATOR = new Parcelable.Creator<TextColorOption>() {
        @Override
        public TextColorOption createFromParcel(Parcel in) {
            return new TextColorOption(in);
        }

        @Override
        public TextColorOption[] newArray(int size) {
            return new TextColorOption[size];
        }
    };
}
