/*
 * Builds the font and duration entries of the text options list from a panel option id: the
 * constructor looks up the title and icon for that id and passes them to OptionItem. As no own
 * field exists, the Parcel constructor and CREATOR restore it from the OptionItem state alone, and
 * the id keeps deciding what the entry shows.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;

/**
 * An option of the text options list that opens a tool (the font, or the sprite duration on
 * video); its title and icon follow from its id. It adds nothing to the parcel.
 */
public class TextToolOption extends OptionItem {

    public TextToolOption(int id) {
        super(id, titleOf(id), iconOf(id));
    }

    /**
     * Ids other than OPTION_FONT and OPTION_DURATION get 0, never a valid string resource id.
     */
    @StringRes
    private static int titleOf(int id) {
        switch (id) {
            case TextOptionToolPanel.OPTION_FONT:
                return R.string.imgly_text_option_font;
            case TextOptionToolPanel.OPTION_DURATION:
                return R.string.imgly_text_option_duration;
            default:
                return 0;
        }
    }

    /**
     * For any other id the method returns null before ImageSource.create, leaving the option
     * without an icon.
     */
    private static ImageSource iconOf(int id) {
        @DrawableRes int icon;
        switch (id) {
            case TextOptionToolPanel.OPTION_FONT:
                icon = R.drawable.imgly_text_icon_font;
                break;
            case TextOptionToolPanel.OPTION_DURATION:
                icon = R.drawable.imgly_text_icon_duration;
                break;
            default:
                return null;
        }
        return ImageSource.create(icon);
    }

    @Override
    public int getItemLayout() {
        // Same row layout as TextColorOption, so tool and colour entries share one list look.
        return R.layout.imgly_list_item_option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the OptionItem state is read, matching the inherited writeToParcel.
     */
    public TextToolOption(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TextToolOption> CREATOR = new Parcelable.Creator<TextToolOption>() {
        @Override
        public TextToolOption createFromParcel(Parcel in) {
            return new TextToolOption(in);
        }

        @Override
        public TextToolOption[] newArray(int size) {
            return new TextToolOption[size];
        }
    };
}
