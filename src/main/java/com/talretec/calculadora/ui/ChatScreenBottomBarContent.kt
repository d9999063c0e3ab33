/*
 * Builds the chat screen's bottom bar: an optional reply preview above a row with attach, record,
 * text and send controls. Every piece of state is a MutableState passed in by the caller, so
 * clearing the text or reply target here is seen by the rest of the screen. Sending is handed to
 * enviarArchivo, sendTexto and detenerGrabacion, which run against chatId. The media picker and
 * audio permission launchers are only launched here; their results go to the callbacks given when
 * they were registered.
 */
package com.talretec.calculadora.ui

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talretec.calculadora.data.AppState
import com.talretec.calculadora.data.Mensaje
import com.talretec.calculadora.ui.theme.calcAccent
import com.talretec.calculadora.ui.theme.calcMuted
import com.talretec.calculadora.ui.theme.calcSurface
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChatScreenBottomBarContent(
    private val respondiendoA: MutableState<Mensaje?>,
    private val pickMedia: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val scope: CoroutineScope,
    private val chatId: String,
    private val context: Context,
    private val permisoAudio: ManagedActivityResultLauncher<String, Boolean>,
    private val grabando: MutableState<Boolean>,
    private val recorder: MutableState<MediaRecorder?>,
    private val archivoAudio: MutableState<File?>,
    private val ultimaActividad: MutableState<Long>,
    private val enviando: MutableState<Int>,
    private val texto: MutableState<String>
) {

    @Composable
    fun Content() {
        // navigationBarsPadding plus imePadding keeps the bar above both the system navigation bar
        // and the on-screen keyboard.
        Column(modifier = Modifier.background(calcSurface).navigationBarsPadding().imePadding()) {
            // Reading respondiendoA.value during composition makes the preview appear or vanish as
            // soon as a reply target is set or cleared.
            val r = respondiendoA.value
            if (r != null) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.width(3.dp).height(34.dp).background(calcAccent))
                    Spacer(modifier = Modifier.width(8.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Respondiendo", color = calcAccent, fontSize = 11.sp)
                        // Media types get a fixed label; any other tipo, text included, shows the
                        // first 60 characters of r.texto, so a 100-character message is cut to 60
                        // and maxLines then clips it to one line.
                        val etiqueta = when (r.tipo) {
                            "video" -> "🎥 Video"; "audio" -> "🎤 Audio"; "imagen" -> "📷 Foto"
                            else -> r.texto.take(60)
                        }
                        Text(etiqueta, color = calcMuted, fontSize = 13.sp, maxLines = 1)
                    }
                    // Cancelling only clears the shared reply target; nothing is sent.
                    IconButton(onClick = { respondiendoA.value = null }) {
                        Icon(Icons.Filled.Close, null, tint = calcMuted)
                    }
                }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The flag is set before launching because the system picker opens another
                // activity and pauses this screen.
                IconButton(onClick = { AppState.ignorarProximaPausa = true
                    pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) }) {
                    Icon(Icons.Filled.AddPhotoAlternate, "Adjuntar", tint = calcMuted)
                }
                // While recording, a tap stops it and hands the file to detenerGrabacion;
                // otherwise it only requests RECORD_AUDIO, so recording starts from the permission
                // callback, not from this click.
                IconButton(onClick = {
                    if (grabando.value) detenerGrabacion(recorder, scope, archivoAudio, grabando, chatId, ultimaActividad, enviando, context)
                    else { AppState.ignorarProximaPausa = true
                        permisoAudio.launch(android.Manifest.permission.RECORD_AUDIO) }
                }) {
                    // MicStopIcon takes the state holder itself, so the icon follows grabando.
                    MicStopIcon(grabando)
                }
                // Each keystroke stores the text and refreshes ultimaActividad through actividad;
                // the hint reads "Grabando…" while recording.
                EntradaTexto(
                    texto = texto.value, onCambio = { texto.value = it; actividad(ultimaActividad) },
                    etiqueta = if (grabando.value) "Grabando…" else "Mensaje",
                    // A GIF coming from the text field is sent as a file, replying to the selected message
                    onGif = { uri: Uri ->
                        enviarArchivo(scope, ultimaActividad, chatId, enviando, context, uri, "gif", respondiendoA.value)
                        respondiendoA.value = null
                    },
                    modifier = Modifier.weight(1f)
                )
                // Sends the trimmed text, so "  hola " goes out as "hola", and whitespace-only
                // input returns with nothing cleared. The reply target is copied into r2 before
                // being cleared, so the coroutine still gets it. Text and reply are reset at once,
                // before sendTexto finishes in scope.
                IconButton(onClick = {
                    val t = texto.value.trim(); if (t.isEmpty()) return@IconButton
                    val r2 = respondiendoA.value; texto.value = ""; respondiendoA.value = null
                    actividad(ultimaActividad); scope.launch { sendTexto(chatId, t, r2) }
                }) { Icon(Icons.AutoMirrored.Filled.Send, "Enviar", tint = calcAccent) }
            }
        }
    }
}
