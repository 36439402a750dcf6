/*
 * Skipped entries are not reverted; Value wraps dumps of class-less settings.
 */
package ly.img.android.pesdk.backend.model.state.manager

sealed interface StateDump {
    object Skipped : StateDump
    data class Value(val value: Any?) : StateDump
}
