package com.talretec.calculadora.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.telephony.SmsManager
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.content.MediaType
import androidx.compose.foundation.content.consume
import androidx.compose.foundation.content.contentReceiver
import androidx.compose.foundation.content.hasMediaType
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.talretec.calculadora.data.Mensaje
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.Repo
import com.talretec.calculadora.ui.theme.calcAccent
import com.talretec.calculadora.ui.theme.calcBg
import com.talretec.calculadora.ui.theme.calcMuted
import com.talretec.calculadora.ui.theme.calcText
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/** Sube el archivo y lo manda al chat; enviando cuenta los envíos en curso. */
fun enviarArchivo(
    scope: CoroutineScope, ultimaActividad: MutableState<Long>, chatId: String, enviando: MutableState<Int>,
    context: Context, uri: Uri, tipo: String, resp: Mensaje?
) {
    actividad(ultimaActividad)
    // Incremented before launch and decremented in finally, so the spinner stays while any upload
    // is running, whether it fails or not.
    enviando.value++
    scope.launch {
        try {
            Repo.enviarArchivo(context, chatId, uri, tipo, resp)
        } catch (e: Exception) {
            // The error is shown as a toast and not rethrown.
            Toast.makeText(context, "No se pudo enviar: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            enviando.value--
        }
    }
}

/** Empieza a grabar audio en un archivo del caché (con RECORD_AUDIO ya concedido). */
fun iniciarGrabacion(context: Context, recorder: MutableState<MediaRecorder?>, archivoAudio: MutableState<File?>, grabando: MutableState<Boolean>) {
    // The file lives in cacheDir, which the system may clear.
    val archivo = File.createTempFile("audio", ".m4a", context.cacheDir)
    @Suppress("DEPRECATION")
    val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else MediaRecorder()
    // MediaRecorder requires this order: source, format, encoder, file, then prepare and start.
    // Any other order throws IllegalStateException.
    try {
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        r.setOutputFile(archivo.path)
        r.prepare()
        r.start()
    } catch (e: Exception) {
        // On any failure the recorder is released and no state changes, so grabando stays false.
        r.release()
        Toast.makeText(context, "No se pudo grabar", Toast.LENGTH_SHORT).show()
        return
    }
    // State is set only after start succeeds.
    recorder.value = r
    archivoAudio.value = archivo
    grabando.value = true
}

/** Termina la grabación y manda el audio. */
fun detenerGrabacion(
    recorder: MutableState<MediaRecorder?>, scope: CoroutineScope, archivoAudio: MutableState<File?>, grabando: MutableState<Boolean>,
    chatId: String, ultimaActividad: MutableState<Long>, enviando: MutableState<Int>, context: Context
) {
    // stop() throws when no audio was captured, e.g. when stopped right after starting. That error
    // is ignored and release still runs.
    runCatching { recorder.value?.stop() }
    recorder.value?.release()
    recorder.value = null
    grabando.value = false
    // Sent as a file uri, without a quoted message.
    archivoAudio.value?.let { enviarArchivo(scope, ultimaActividad, chatId, enviando, context, Uri.fromFile(it), "audio", null) }
    archivoAudio.value = null
}

/** Un solo reproductor: el mismo audio alterna entre play y pausa; otro audio empieza de cero. */
fun toggleAudio(player: MediaPlayer, ultimaActividad: MutableState<Long>, audioActivo: MutableState<String?>, audioReproduciendo: MutableState<Boolean>, url: String) {
    actividad(ultimaActividad)
    // Same url: toggle. The state is read back from the player rather than assumed.
    if (audioActivo.value == url) {
        if (player.isPlaying) player.pause() else player.start()
        audioReproduciendo.value = player.isPlaying
        return
    }
    // reset() returns the player to idle, which a new setDataSource requires.
    player.reset()
    audioActivo.value = url
    audioReproduciendo.value = false
    // prepareAsync keeps the main thread free; playback starts only in this listener.
    player.setOnPreparedListener { it.start(); audioReproduciendo.value = true }
    player.setOnCompletionListener { audioReproduciendo.value = false }
    player.setDataSource(url)
    player.prepareAsync()
}

/** Campo de texto del chat; un GIF o imagen del teclado llega a onGif. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EntradaTexto(texto: String, onCambio: (String) -> Unit, etiqueta: String, onGif: (Uri) -> Unit, modifier: Modifier = Modifier) {
    val state = rememberTextFieldState(texto)
    val cambio by rememberUpdatedState(onCambio)
    // The caller may clear the text (after sending); typed changes flow back through onCambio.
    LaunchedEffect(texto) { if (state.text.toString() != texto) state.setTextAndPlaceCursorAtEnd(texto) }
    // drop(1) skips the current text. A change equal to texto, such as one set by the caller, is
    // not echoed back.
    LaunchedEffect(state) { snapshotFlow { state.text.toString() }.drop(1).collect { if (it != texto) cambio(it) } }
    BasicTextField(
        state = state,
        modifier = modifier.background(calcBg, RoundedCornerShape(20.dp)).padding(12.dp).contentReceiver { c ->
            if (!c.hasMediaType(MediaType.Image)) c else c.consume { item -> item.uri?.also(onGif) != null }
        },
        textStyle = TextStyle(color = calcText),
        cursorBrush = SolidColor(calcAccent),
        decorator = { campo -> Box { if (state.text.isEmpty()) Text(etiqueta, color = calcMuted); campo() } }
    )
}

/** Manda el mensaje de alerta con la última ubicación por SMS y abre WhatsApp con el mismo texto. */
@SuppressLint("MissingPermission")
fun enviarAlerta(context: Context, prefs: Prefs) {
    val numero = prefs.contactoConfianza
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // GPS first, then network. A provider that throws or has no fix is skipped. The fix is the
    // last known one, so it may be old.
    val loc = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .firstNotNullOfOrNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
    val texto = prefs.mensajeAlerta + " " +
        (loc?.let { "https://maps.google.com/?q=${it.latitude},${it.longitude}" } ?: "(ubicación no disponible)")
    try {
        @Suppress("DEPRECATION")
        SmsManager.getDefault().sendTextMessage(numero, null, texto, null, null)
        Toast.makeText(context, "Alerta enviada", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "No se pudo enviar el SMS", Toast.LENGTH_SHORT).show()
    }
    // wa.me takes digits only, so "+1 (555) 010" becomes "1555010".
    val whatsapp = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/${numero.filter { it.isDigit() }}?text=${Uri.encode(texto)}"))
    // Opens even when the SMS failed. With no app to handle the link, nothing happens.
    runCatching { context.startActivity(whatsapp) }
}
