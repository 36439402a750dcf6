/*
 * Builds the font and duration... no wait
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
 * An icon-only quick option of the text options bar (add a text, delete the text); its icon
 * follows from its id. It adds nothing to the parcel.
 */
public class TextQuickOption extends OptionItem {

    public TextQuickOption(int id) {
        super(id, titleOf(id), iconOf(id));
    }

    /**
     * Any id other than OPTION_ADD or OPTION_DELETE yields 0, which is never a valid string
     * resource id.
     */
    @StringRes
    private static int titleOf(int id) {
        switch (id) {
            case TextOptionToolPanel.OPTION_ADD:
                return R.string.imgly_text_option_add;
            case TextOptionToolPanel.OPTION_DELETE:
                return R.string.imgly_text_option_delete;
            default:
                return 0;
        }
    }

    /**
     * An unknown id returns before ImageSource.create, so null is passed as the icon.
     */
    private static ImageSource iconOf(int id) {
        @DrawableRes int icon;
        switch (id) {
            case TextOptionToolPanel.OPTION_ADD:
                icon = R.drawable.imgly_text_icon_add;
                break;
            case TextOptionToolPanel.OPTION_DELETE:
                icon = R.drawable.imgly_text_icon_delete;
                break;
            default:
                return null;
        }
        return ImageSource.create(icon);
    }

    @Override
    public int getItemLayout() {
        // The quick-option row layout, unlike the imgly_list_item_option row used by the other
        // text options.
        return R.layout.imgly_list_item_quick_option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * With no writeToParcel override, the inherited write and this read stay paired.
     */
    public TextQuickOption(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TextQuickOption> CREATOR = new Parcelable.Creator<TextQuickOption>() {
        @Override
        public TextQuickOption createFromParcel(Parcel in) {
            return new TextQuickOption(in);
        }

        @Override
        public TextQuickOption[] newArray(int size) {
            return new TextQuickOption[size];
        }
    };
}
