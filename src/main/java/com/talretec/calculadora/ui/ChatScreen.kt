package com.talretec.calculadora.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.widget.Toast
import android.widget.VideoView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.talretec.calculadora.data.AppState
import com.talretec.calculadora.data.ChatMeta
import com.talretec.calculadora.data.Mensaje
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.Repo
import com.talretec.calculadora.ui.theme.calcAccent
import com.talretec.calculadora.ui.theme.calcBg
import com.talretec.calculadora.ui.theme.calcMuted
import com.talretec.calculadora.ui.theme.calcSurface
import com.talretec.calculadora.ui.theme.calcText
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Sin actividad durante este tiempo, el chat vuelve a la fachada. */
const val INACTIVIDAD_MS = 120_000L

/**
 * The choices offered in the picker; reacciones itself stores any string.
 */
private val EMOJIS = listOf("👍", "❤️", "😂", "😮", "😢")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(nav: NavController, chatId: String, peerUid: String) {
    PantallaSegura()
    val context = LocalContext.current
    val prefs = remember { Prefs(context) }
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // Empty when there is no session; then no message counts as mine.
    val miUid = remember { Repo.uidActual() ?: "" }
    val mensajes = remember { mutableStateOf<List<Mensaje>>(emptyList()) }
    // remember(chatId) keeps one listener per chat across recompositions.
    val meta by remember(chatId) { Repo.chatMetaFlow(chatId) }.collectAsState(ChatMeta())
    var codigoPeer by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val respondiendoA = remember { mutableStateOf<Mensaje?>(null) }
    val reaccionandoA = remember { mutableStateOf<String?>(null) }
    val ultimaActividad = remember { mutableStateOf(System.currentTimeMillis()) }
    val enviando = remember { mutableStateOf(0) }
    val texto = remember { mutableStateOf("") }
    val grabando = remember { mutableStateOf(false) }
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val archivoAudio = remember { mutableStateOf<File?>(null) }
    val visorUrl = remember { mutableStateOf<String?>(null) }
    val visorTipo = remember { mutableStateOf("") }
    val audioActivo = remember { mutableStateOf<String?>(null) }
    val audioReproduciendo = remember { mutableStateOf(false) }
    // One player for the whole screen, reused by toggleAudio and released on dispose.
    val player = remember { MediaPlayer() }
    var menu by remember { mutableStateOf(false) }
    var notas by remember { mutableStateOf(false) }

    DisposableEffect(chatId) {
        onDispose {
            player.release()
            recorder.value?.release()
            // MainScope, because the composition's scope is cancelled on dispose. These writes
            // mark me unavailable and not typing after leaving, and their failures are ignored.
            MainScope().launch { runCatching { Repo.marcarLeido(chatId, disponible = false) }; runCatching { Repo.marcarEscribiendo(chatId, false) } }
        }
    }
    LaunchedEffect(peerUid) { codigoPeer = runCatching { Repo.codigoDe(peerUid) }.getOrDefault("") }
    // Each delivery is marked read at once: the chat is open.
    LaunchedEffect(chatId) {
        Repo.mensajesFlow(chatId).collect { mensajes.value = it; runCatching { Repo.marcarLeido(chatId) } }
    }
    // Keyed on size: a new message scrolls to the end, while a reaction change does not.
    LaunchedEffect(mensajes.value.size) { if (mensajes.value.isNotEmpty()) listState.scrollToItem(mensajes.value.lastIndex) }
    // Each keystroke keeps the typing time fresh; an empty field (sent) clears it.
    LaunchedEffect(texto.value) { runCatching { Repo.marcarEscribiendo(chatId, texto.value.isNotEmpty()) } }
    // The peer's typing time counts for 10 s by the wall clock, even when nothing else redraws.
    val escribeTs = meta.escribiendoTs[peerUid] ?: 0L
    val escribe by produceState(false, escribeTs) {
        // Example: a typing time 5 s old shows true, rechecked each second, and turns false once
        // it is 10 s old. A cleared time (0) gives false at once.
        while (escribeTs > System.currentTimeMillis() - 10_000) { value = true; delay(1_000) }
        value = false
    }
    // Back to the fachada once the wall clock shows no activity for a while.
    LaunchedEffect(Unit) {
        // Polls once a second. Every bump to ultimaActividad moves the deadline, so the screen
        // leaves about 120 s after the last one.
        while (System.currentTimeMillis() - ultimaActividad.value < INACTIVIDAD_MS) delay(1_000)
        // popUpTo(0) inclusive empties the back stack, so Back cannot return to the chat.
        nav.navigate(Routes.Welcome) { popUpTo(0) { inclusive = true } }
    }

    val pickMedia = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            val tipo = when {
                // The resolver's type is checked first, then the ".mp4" suffix; anything else is
                // sent as imagen.
                context.contentResolver.getType(uri)?.startsWith("video") == true || uri.toString().endsWith(".mp4") -> "video"
                else -> "imagen"
            }
            enviarArchivo(scope, ultimaActividad, chatId, enviando, context, uri, tipo, respondiendoA.value)
            // The quoted message is used by this one send only.
            respondiendoA.value = null
        }
    }
    // An answered permission request has opened nothing more: the next stop is a real leave.
    val permisoAudio = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        AppState.ignorarProximaPausa = false
        if (ok) iniciarGrabacion(context, recorder, archivoAudio, grabando)
        else Toast.makeText(context, "Sin permiso para grabar audio", Toast.LENGTH_SHORT).show()
    }
    val permisosAlerta = arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION)
    // The alert is sent only if every permission is granted.
    val permisoAlerta = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { r ->
        AppState.ignorarProximaPausa = false
        if (r.values.all { it }) enviarAlerta(context, prefs)
        else Toast.makeText(context, "Sin permiso para enviar la alerta", Toast.LENGTH_SHORT).show()
    }
    val abrirVisor = remember { AbrirVisor(ultimaActividad, visorUrl, visorTipo) }
    val irACita = remember { ScrollToMensaje(scope, mensajes, listState) }

    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Column {
                            Text(codigoPeer, color = calcText)
                            // Typing takes precedence over online; when neither applies, the line
                            // is left out.
                            val estado = if (escribe) "escribiendo…" else if (meta.disponible[peerUid] == true) "en línea" else ""
                            if (estado.isNotEmpty()) Text(estado, color = calcMuted, fontSize = 12.sp)
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = { nav.navigate(Routes.Inbox) { popUpTo(Routes.Welcome) } }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás", tint = calcText)
                        }
                    },
                    actions = {
                        if (enviando.value > 0) CircularProgressIndicator(Modifier.size(18.dp), color = calcAccent, strokeWidth = 2.dp)
                        IconButton(onClick = { menu = true }) { Icon(Icons.Filled.MoreVert, contentDescription = "Menú", tint = calcText) }
                        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                            DropdownMenuItem(text = { Text("Notas") }, onClick = { menu = false; notas = true })
                            // ACTION_DIAL only opens the dialer with the number, so no CALL_PHONE
                            // permission is needed.
                            listOf("144" to "Línea 144 (violencia de género)", "911" to "Emergencias 911").forEach { (numero, nombre) ->
                                DropdownMenuItem(text = { Text(nombre) }, onClick = {
                                    menu = false
                                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$numero")))
                                })
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = calcSurface)
                )
            },
            bottomBar = {
                ChatScreenBottomBarContent(respondiendoA, pickMedia, scope, chatId, context, permisoAudio, grabando,
                    recorder, archivoAudio, ultimaActividad, enviando, texto).Content()
            },
            containerColor = calcBg
        ) { pad ->
            LazyColumn(
                Modifier.fillMaxSize().padding(pad).padding(horizontal = 10.dp),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                val lista = mensajes.value
                // Keys are message ids, which enviar sets from the new document's id.
                items(lista.size, key = ItemsIndexedKey({ _, m -> m.id }, lista), contentType = ItemsIndexedContentType(lista)) { i ->
                    val m = lista[i]
                    Burbuja(
                        m, m.emisor == miUid, meta, peerUid, reaccionandoA.value == m.id,
                        audioActivo.value == m.url && audioReproduciendo.value,
                        onTocar = ReaccionarInicio(m, reaccionandoA),
                        onCerrar = QuitarReaccion(reaccionandoA),
                        onEmoji = ReaccionarEmoji(scope, reaccionandoA, ultimaActividad, chatId, m),
                        onResponder = { ResponderAction(m, respondiendoA, ultimaActividad)(); reaccionandoA.value = null },
                        onCopiar = CopiarTexto(clipboard, m, context, reaccionandoA),
                        onAudio = ToggleAudioAction(m, player, ultimaActividad, audioActivo, audioReproduciendo),
                        onVisor = abrirVisor,
                        onCita = irACita
                    )
                }
            }
        }
        // UNDISPATCHED runs the erase up to its first suspension right here, before the screen
        // goes away. MainScope is not tied to this screen.
        BotonPanico(prefs.appPanico, Modifier.align(Alignment.CenterEnd).padding(end = 6.dp)) {
            // The erase starts at once, before the activity is finished.
            if (prefs.borrarAlEscapar) MainScope().launch(start = CoroutineStart.UNDISPATCHED) { runCatching { Repo.borrarChat(chatId) } }
        }
        // A permission prompt pauses the activity, so ignorarProximaPausa is set before launching
        // it and cleared in the result callback.
        BotonAlerta(
            onAlerta = {
                actividad(ultimaActividad)
                when {
                    // Without a trusted contact, nothing is asked for or sent.
                    prefs.contactoConfianza.isBlank() ->
                        Toast.makeText(context, "Configurá tu contacto de confianza en Ajustes", Toast.LENGTH_SHORT).show()
                    // When every permission is already granted, the alert is sent without
                    // prompting.
                    permisosAlerta.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED } ->
                        enviarAlerta(context, prefs)
                    else -> { AppState.ignorarProximaPausa = true; permisoAlerta.launch(permisosAlerta) }
                }
            },
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 6.dp, top = 160.dp)
        )
    }
    if (notas) NotasDrawer(chatId, miUid) { notas = false }
    visorUrl.value?.let { url -> Visor(url, visorTipo.value) { visorUrl.value = null } }
}

@Composable
private fun Burbuja(
    m: Mensaje, mio: Boolean, meta: ChatMeta, peerUid: String, reaccionando: Boolean, sonando: Boolean,
    onTocar: () -> Unit, onCerrar: () -> Unit, onEmoji: (String) -> Unit, onResponder: () -> Unit, onCopiar: () -> Unit,
    onAudio: () -> Unit, onVisor: (String, String) -> Unit, onCita: (String) -> Unit
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mio) Alignment.End else Alignment.Start) {
        Column(
            Modifier.widthIn(max = 280.dp)
                .background(if (mio) calcAccent.copy(alpha = 0.25f) else calcSurface, RoundedCornerShape(12.dp))
                .clickable(onClick = onTocar)
                .padding(10.dp)
        ) {
            // A quote shows its saved text, or "Mensaje" when that text is empty, as for media.
            // Tapping it scrolls to the quoted message.
            if (m.respuestaA.isNotEmpty()) {
                Text("↪ " + m.respuestaTexto.ifEmpty { "Mensaje" }, color = calcMuted, fontSize = 12.sp, maxLines = 1,
                    modifier = Modifier.clickable { onCita(m.respuestaA) })
            }
            when (m.tipo) {
                "imagen", "gif" -> AsyncImage(
                    model = m.url, contentDescription = if (m.tipo == "gif") "GIF" else "Foto",
                    placeholder = ColorPainter(calcMuted), error = ColorPainter(calcMuted),
                    modifier = Modifier.size(180.dp).clickable { onVisor(m.url, m.tipo) }
                )
                "video" -> Text("🎥 Video", color = calcText, modifier = Modifier.clickable { onVisor(m.url, m.tipo) })
                "audio" -> Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onAudio) {
                        Icon(if (sonando) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = if (sonando) "Pausar audio" else "Escuchar audio", tint = calcText)
                    }
                    Text("🎤 Audio", color = calcText)
                }
                else -> Text(m.texto, color = calcText)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // 24-hour time in the device's time zone; a new formatter is built for each
                // bubble.
                Text(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(m.ts)), color = calcMuted, fontSize = 10.sp)
                if (mio) {
                    val (marca, color) = when {
                        // A blue ✓✓ means the peer's read mark has reached ts; a grey ✓✓ means
                        // only received; otherwise ✓. A peer with no marks counts as 0, so only ✓
                        // shows.
                        m.ts <= (meta.leidoHasta[peerUid] ?: 0L) -> "✓✓" to calcAccent
                        m.ts <= (meta.recibidoHasta[peerUid] ?: 0L) -> "✓✓" to calcMuted
                        else -> "✓" to calcMuted
                    }
                    Text(marca, color = color, fontSize = 10.sp)
                }
            }
        }
        // Every user's emoji side by side, without counts: two users give "👍❤️".
        if (m.reacciones.isNotEmpty()) Text(m.reacciones.values.joinToString(""), fontSize = 14.sp)
        if (reaccionando) {
            Row(Modifier.background(calcSurface, RoundedCornerShape(16.dp)), verticalAlignment = Alignment.CenterVertically) {
                EMOJIS.forEach { e -> Text(e, fontSize = 20.sp, modifier = Modifier.clickable { onEmoji(e) }.padding(6.dp)) }
                TextButton(onClick = onResponder) { Text("Responder", color = calcAccent) }
                // Copy is offered for text messages only.
                if (m.tipo == "texto") TextButton(onClick = onCopiar) { Text("Copiar", color = calcAccent) }
                TextButton(onClick = onCerrar) { Text("✕", color = calcMuted) }
            }
        }
    }
}

/** Visor de fotos, GIF y videos a pantalla completa. */
@Composable
private fun Visor(url: String, tipo: String, onCerrar: () -> Unit) {
    // usePlatformDefaultWidth = false lets the dialog fill the whole screen.
    Dialog(onDismissRequest = onCerrar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            if (tipo == "video") {
                // The VideoView streams the url and starts playing as soon as it is created.
                AndroidView({ ctx -> VideoView(ctx).apply { setVideoURI(Uri.parse(url)); start() } }, Modifier.fillMaxSize())
            } else {
                AsyncImage(model = url, contentDescription = "Visor", placeholder = ColorPainter(calcMuted),
                    error = ColorPainter(calcMuted), modifier = Modifier.fillMaxSize())
            }
            TextButton(onClick = onCerrar, modifier = Modifier.align(Alignment.TopEnd)) { Text("Cerrar", color = Color.White) }
        }
    }
}
