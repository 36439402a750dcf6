/*
 * Stops a mixer by ending the given thread first, then stopping and flushing the given
 * MultiAudio's AudioTrack.
 */
package ly.img.android.pesdk.backend.encoder

import ly.img.android.pesdk.utils.TerminableThread

private class MultiAudioStopTrack(private val audio: MultiAudio) : (TerminableThread) -> Unit {
  override fun invoke(it: TerminableThread) {
    it.terminateSync()
    audio.audioTrack.stop()
    audio.audioTrack.flush()
    audio.audioTrack.reloadStaticData()
  }
}
