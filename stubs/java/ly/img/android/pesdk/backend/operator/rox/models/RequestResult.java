// GL renderer stand-in (no GL under Robolectric): the result of a render operation, the texture it
// drew and whether it is complete. It only keeps what it is given; no source result is ever made,
// so getSourceResult() is null and b() reports the result as empty.
package ly.img.android.pesdk.backend.operator.rox.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.OperationResult;

import ly.img.android.opengl.textures.d;

public class RequestResult implements OperationResult {

    public static final Factory i = new Factory();

    @Nullable
    private d texture = null;
    private boolean complete = false;

    /**
     * @return whether the result holds no texture
     */
    public boolean b() {
        return texture == null;
    }

    /**
     * Takes over the texture and completeness of the other result.
     */
    public void c(@NonNull RequestResult other) {
        texture = other.texture;
        complete = other.complete;
    }

    @Override
    public void setTexture(@NonNull d texture) {
        this.texture = texture;
    }

    @Override
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @Nullable
    @Override
    public SourceResultI getSourceResult() {
        return null;
    }

    @Override
    public void recycle() {
    }

    public static final class Factory {
        /**
         * A new, empty result.
         */
        @NonNull
        public RequestResult a() {
            return new RequestResult();
        }
    }
}
