// GL renderer stand-in (no GL under Robolectric): a render request passed down the operation
// chain: preview or export, the region and size asked for, the transformation to draw with. It
// only keeps what it is given; nothing is rendered for it.
package ly.img.android.pesdk.backend.operator.rox.models;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.MultiRect;
import com.renratro.android.obfuscated.RenderRequest;
import com.renratro.android.obfuscated.SourceRequest;

public class Request implements RenderRequest, SourceRequest {

    public static final Factory m = new Factory();

    private boolean preview = true;
    @Nullable
    private MultiRect region = null;
    @Nullable
    private Matrix transformation = null;
    @Nullable
    private RenderRequest renderRequest = null;

    /**
     * A request that asks what the given one asks.
     */
    @NonNull
    public static Request e(@NonNull RenderRequest request) {
        Request result = new Request();
        result.b(request);
        return result;
    }

    /**
     * Takes over what the given request asks.
     */
    public void b(@NonNull RenderRequest request) {
        preview = request.isPreview();
        region = request.getRegion();
        renderRequest = request;
    }

    /**
     * Sets whether this is a preview request.
     */
    public void h(boolean preview) {
        this.preview = preview;
    }

    /**
     * Sets the region asked for.
     */
    public void f(@Nullable MultiRect region) {
        this.region = region;
    }

    /**
     * Sets the transformation to draw with.
     */
    public void g(@Nullable Matrix transformation) {
        this.transformation = transformation;
    }

    public void recycle() {
    }

    @Override
    public boolean isPreview() {
        return preview;
    }

    @Override
    public boolean isPreviewMode() {
        return preview;
    }

    @Override
    public boolean isRegionRequested() {
        return region != null;
    }

    @Override
    public MultiRect getRegion() {
        return region;
    }

    @Override
    public int getWidth() {
        return region == null ? 0 : Math.round(region.width());
    }

    @Override
    public int getHeight() {
        return region == null ? 0 : Math.round(region.height());
    }

    @NonNull
    @Override
    public RenderRequest getRenderRequest() {
        return renderRequest != null ? renderRequest : this;
    }

    public static final class Factory {
        /**
         * A new preview request.
         */
        @NonNull
        public Request a() {
            return new Request();
        }

        /**
         * A request that asks what the given one asks.
         */
        @NonNull
        public Request e(@NonNull RenderRequest request) {
            return Request.e(request);
        }
    }
}
