/*
 * Binds one message's audio URL, the shared player and the playback state into a no-argument
 * callback that hands every call to toggleAudio.
 */
package com.talretec.calculadora.ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Mensaje

class ToggleAudioAction(
    private val m: Mensaje,
    private val player: MediaPlayer,
    private val ultimaActividad: MutableState<Long>,
    private val audioActivo: MutableState<String?>,
    private val audioReproduciendo: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        toggleAudio(player, ultimaActividad, audioActivo, audioReproduciendo, m.url)
    }
}
