package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.R;

/**
 * The alignment option of the text options list: shows the alignment of the selected text, and a
 * click turns it to the next one (left, centre, right). The panel sets the shown alignment (setAlign)
 * and rebinds the option.
 */
public class TextAlignOption extends OptionItem {
    @NonNull
    private Paint.Align align;

    public TextAlignOption(int id, @NonNull Paint.Align align) {
        super(id, R.string.imgly_text_option_align, null);
        this.align = align;
    }

    @NonNull
    public Paint.Align getAlign() {
        return align;
    }

    /**
     * The new alignment shows on the next bind.
     */
    public void setAlign(@NonNull Paint.Align align) {
        this.align = align;
    }

    /**
     * The alignment a click turns to: left, centre, right, then left again.
     */
    @NonNull
    public Paint.Align next() {
        switch (align) {
            case LEFT:
                return Paint.Align.CENTER;
            case CENTER:
                return Paint.Align.RIGHT;
            default:
                return Paint.Align.LEFT;
        }
    }

    @Override
    public int getItemLayout() {
        return R.layout.imgly_list_item_option;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        ImageView icon = view.findViewById(R.id.imgly_list_item_icon);
        if (icon != null) {
            @DrawableRes int iconRes;
            switch (align) {
                case LEFT:
                    iconRes = R.drawable.imgly_text_icon_align_left;
                    break;
                case RIGHT:
                    iconRes = R.drawable.imgly_text_icon_align_right;
                    break;
                default:
                    iconRes = R.drawable.imgly_text_icon_align_center;
                    break;
            }
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The alignment follows the super state; the Parcel constructor reads it last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(align.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TextAlignOption(Parcel in) {
        super(in);
        align = Paint.Align.valueOf(in.readString());
    }

    public static final Parcelable.Creator<TextAlignOption> CREATOR = new Parcelable.Creator<TextAlignOption>() {
        @Override
        public TextAlignOption createFromParcel(Parcel in) {
            return new TextAlignOption(in);
        }

        @Override
        public TextAlignOption[] newArray(int size) {
            return new TextAlignOption[size];
        }
    };
}
