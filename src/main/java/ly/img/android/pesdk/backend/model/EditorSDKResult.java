package ly.img.android.pesdk.backend.model;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ImglySettings;

import ly.img.android.IMGLYProduct;

/**
 * Result of the photo editor as read from its result intent: the edited source and the saved
 * output. The editor writes that intent with {@link Builder}.
 */
public class EditorSDKResult {
    public static final String EXTRA_SOURCE_URI = "ly.img.android.pesdk.backend.model.EditorSDKResult.SOURCE_URI";
    public static final String EXTRA_RESULT_URI = "ly.img.android.pesdk.backend.model.EditorSDKResult.RESULT_URI";
    public static final String EXTRA_STATUS = "ly.img.android.pesdk.backend.model.EditorSDKResult.STATUS";
    public static final String EXTRA_PRODUCT = "ly.img.android.pesdk.backend.model.EditorSDKResult.PRODUCT";
    public static final String EXTRA_SETTINGS_LIST = "ly.img.android.pesdk.backend.model.EditorSDKResult.SETTINGS_LIST";

    @Nullable
    private final Uri sourceUri;
    @Nullable
    private final Uri resultUri;

    public EditorSDKResult(@Nullable Intent intent) {
        sourceUri = intent == null ? null : intent.getParcelableExtra(EXTRA_SOURCE_URI);
        resultUri = intent == null ? null : intent.getParcelableExtra(EXTRA_RESULT_URI);
    }

    @Nullable
    public Uri getSourceUri() {
        return sourceUri;
    }

    @Nullable
    public Uri getResultUri() {
        return resultUri;
    }

    /**
     * How the editor ended: closed without saving, done with the source handed back unchanged, or
     * done with a saved output.
     */
    public enum Status {
        CANCELED,
        DONE_WITHOUT_EXPORT,
        EXPORT_DONE
    }

    /**
     * Collects the parts of a result and writes them as the extras of a result intent.
     */
    public static class Builder {
        private final Status status;
        @Nullable
        private IMGLYProduct product;
        @Nullable
        private Uri sourceUri;
        @Nullable
        private Uri resultUri;
        @Nullable
        private ImglySettings settingsList;

        public Builder(Status status) {
            this.status = status;
        }

        public Builder setProduct(@Nullable IMGLYProduct product) {
            this.product = product;
            return this;
        }

        public Builder setSourceUri(@Nullable Uri sourceUri) {
            this.sourceUri = sourceUri;
            return this;
        }

        public Builder setResultUri(@Nullable Uri resultUri) {
            this.resultUri = resultUri;
            return this;
        }

        public Builder setSettingsList(@Nullable ImglySettings settingsList) {
            this.settingsList = settingsList;
            return this;
        }

        public Status getStatus() {
            return status;
        }

        /**
         * The result intent: status and product by name, the two uris and the settings list. Parts
         * never set are left out.
         */
        public Intent toIntent() {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_STATUS, status.name());
            if (product != null) {
                intent.putExtra(EXTRA_PRODUCT, product.name());
            }
            if (sourceUri != null) {
                intent.putExtra(EXTRA_SOURCE_URI, sourceUri);
            }
            if (resultUri != null) {
                intent.putExtra(EXTRA_RESULT_URI, resultUri);
            }
            if (settingsList != null) {
                intent.putExtra(EXTRA_SETTINGS_LIST, settingsList);
            }
            return intent;
        }

        public EditorSDKResult build() {
            return new EditorSDKResult(toIntent());
        }
    }

    /**
     * The same builder under the chaining names some callers use: withProduct, withSettingsList,
     * withSourceUri, withResultUri, toResultIntent() the intent.
     */
    public static class FluentBuilder extends Builder {
        public FluentBuilder(Status status) {
            super(status);
        }

        public FluentBuilder withProduct(@Nullable IMGLYProduct product) {
            setProduct(product);
            return this;
        }

        public FluentBuilder withSettingsList(@Nullable ImglySettings settingsList) {
            setSettingsList(settingsList);
            return this;
        }

        public FluentBuilder withSourceUri(@Nullable Uri sourceUri) {
            setSourceUri(sourceUri);
            return this;
        }

        public FluentBuilder withResultUri(@Nullable Uri resultUri) {
            setResultUri(resultUri);
            return this;
        }

        public Intent toResultIntent() {
            return toIntent();
        }
    }
}
