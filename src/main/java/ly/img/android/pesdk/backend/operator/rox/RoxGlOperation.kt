/*
 * Adapts the result-object form of doOperation to one where subclasses just return a texture, and
 * tracks whether the pass used incomplete input. isIncomplete is reset at the start of each pass.
 * It is set during the subclass's doOperation by requestSourceAnswer or flagAsIncomplete, and then
 * reported through setComplete.
 */
package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.OperationResult
import com.renratro.android.obfuscated.RenderRequest
import com.renratro.android.obfuscated.SourceRequest

import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI

abstract class RoxGlOperation : a() {
    var isIncomplete = false
        private set

    open fun glSetup(): Boolean = true

    override fun setup() {
        // The Boolean returned by glSetup is ignored here.
        glSetup()
    }

    override fun requestSourceAsTextureOrNull(requestI: SourceRequest) =
            super.requestSourceAsTextureOrNull(requestI)

    override fun doOperation(requested: RenderRequest, result: OperationResult) {
        isIncomplete = false
        // A null texture leaves the result's texture unset, but completion is still reported.
        doOperation(requested)?.let {
            result.setTexture(it)
        }
        result.setComplete(!isIncomplete)
    }

    abstract fun doOperation(requested: RenderRequest): d?

    override fun requestSourceAnswer(requestI: SourceRequest): SourceResultI {
        val i = super.requestSourceAnswer(requestI)
        // Any answer whose d() is false marks the whole pass incomplete.
        if (!i.d()) {
            isIncomplete = true
        }
        return i
    }

    fun flagAsIncomplete() {
        isIncomplete = true
    }

    override fun toString(): String {
        return "RoxGlOperation{id=${this.javaClass.name}}"
    }
}
