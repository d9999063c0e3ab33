/*
 * Shows the user's conversations and lets them start a new chat by typing another person's contact
 * number. A remembered StateFlow is filled from the repository stream and drives either an
 * empty-state message or a list of ConversacionItem rows. The floating button resets and opens a
 * dialog. Its confirm button canonicalises and validates the code, then a coroutine resolves the
 * current uid, looks up the profile and obtains a conversation id before navigating to the chat.
 * The dialog flags, typed code and error text are shared between the dialog's buttons and that
 * coroutine, and buscando locks both buttons and dismissal while a lookup is running.
 */
package com.talretec.calculadora.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.talretec.calculadora.data.Calc
import com.talretec.calculadora.data.Conversacion
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.Repo
import com.talretec.calculadora.ui.theme.calcAccent
import com.talretec.calculadora.ui.theme.calcBg
import com.talretec.calculadora.ui.theme.calcMuted
import com.talretec.calculadora.ui.theme.calcSurface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InboxScreen(nav: NavController) {
    PantallaSegura()
    val context = LocalContext.current
    // Wrapped in remember so Prefs is built once for this composition, not on every recomposition.
    val prefs = remember { Prefs(context) }
    val scope = rememberCoroutineScope()
    // Starts as an empty list, so the empty-state text is shown until the repository stream emits
    // its first value.
    val convState = remember { MutableStateFlow<List<Conversacion>>(emptyList()) }
    val convs by convState.collectAsState()

    var mostrarDialogo by remember { mutableStateOf(false) }
    var codigo by remember { mutableStateOf("") }
    var errorDialogo by remember { mutableStateOf<String?>(null) }
    var buscando by remember { mutableStateOf(false) }

    // Mirrors the repository's conversation stream into the local state
    LaunchedEffect(Unit) {
        // collect suspends for as long as the stream lasts; keying the effect on Unit starts it
        // once, and it is cancelled when the screen leaves composition.
        Repo.conversacionesFlow().collect { convState.value = it }
    }

    // The outer Box lets the panic button be layered on top of the Scaffold and aligned
    // independently of it.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("a+b", color = calcAccent) },
                    navigationIcon = { TextButton(onClick = { nav.navigate(Routes.Welcome) { popUpTo(0) { inclusive = true } } }) { Text("Salir", color = calcMuted) } },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = calcSurface)
                )
            },
            floatingActionButton = {
                FloatingActionButton(
                    onClick = { codigo = ""; errorDialogo = null; mostrarDialogo = true },
                    containerColor = calcAccent
                ) { Text("++", fontWeight = FontWeight.Bold) }
            },
            containerColor = calcBg
        ) { pad ->
            if (convs.isEmpty()) {
                // The Scaffold padding is applied so the message is not hidden under the top bar.
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                    Text("Todavía no hay conversaciones", color = calcMuted)
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize().padding(pad).padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each conversation gets the NavController, so a row can navigate on its own.
                    items(convs) { c ->
                        ConversacionItem(c, nav)
                    }
                }
            }
        }
        // Placed after the Scaffold so it draws above the list, vertically centred at the right
        // edge.
        BotonPanico(prefs.appPanico, Modifier.align(Alignment.CenterEnd).padding(end = 6.dp))

        // The FAB clears codigo and errorDialogo before setting this flag, so each opening starts
        // with an empty field and no message.
        if (mostrarDialogo) {
            AlertDialog(
                onDismissRequest = { if (!buscando) mostrarDialogo = false },
                title = { Text("Nueva charla") },
                text = {
                    Column {
                        Text("Ingresá el número de contacto de la otra persona (ej: ++4521).")
                        Spacer(Modifier.height(10.dp))
                        // Editing the field also clears errorDialogo, so a stale message
                        // disappears as soon as the user types.
                        OutlinedTextField(
                            value = codigo,
                            onValueChange = { codigo = it; errorDialogo = null },
                            label = { Text("Número de contacto (ej: ++4521)") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true
                        )
                        // The spacer and error text are only composed while a message is set.
                        errorDialogo?.let {
                            Spacer(Modifier.height(8.dp))
                            Text(it, color = MaterialTheme.colorScheme.error)
                        }
                    }
                },
                confirmButton = {
                    TextButton(
                        enabled = !buscando,
                        onClick = {
                            val c = Calc.canonical(codigo)
                            if (!Calc.esCodigo(c)) {
                                // Validation runs on the canonical form and before buscando is
                                // set, so a malformed code never starts the coroutine.
                                errorDialogo = "El número debe empezar con dos operadores (ej: ++4521)."
                                return@TextButton
                            }
                            buscando = true
                            scope.launch {
                                // With no uid there is no session; buscando is reset here because
                                // this early return happens before the reset below.
                                val yo = Repo.uidActual() ?: run {
                                    errorDialogo = "Sin sesión."
                                    buscando = false
                                    return@launch
                                }
                                // Any exception from the lookup is turned into null, so a failed
                                // lookup shows the same message as an unknown code.
                                val destinatario = runCatching { Repo.buscarPerfilPorCodigo(c) }.getOrNull()
                                // Cleared right after the lookup, so every return below leaves the
                                // buttons enabled and the dialog open with its message.
                                buscando = false
                                if (destinatario == null) {
                                    errorDialogo = "No tenemos esa cuenta."
                                    return@launch
                                }
                                // Stops a chat with yourself when the code belongs to the
                                // signed-in account.
                                if (destinatario.uid == yo) {
                                    errorDialogo = "Ese es tu propio número."
                                    return@launch
                                }
                                // The dialog stays open until the conversation id is known; if
                                // making the conversation fails, it shows the error instead.
                                val cid = runCatching { Repo.conversacionEntre(destinatario.uid) }.getOrElse {
                                    errorDialogo = "No se pudo abrir la charla."
                                    return@launch
                                }
                                // The dialog is closed only after a conversation id has been
                                // obtained, then navigation uses that id and the other person's
                                // uid.
                                mostrarDialogo = false
                                nav.navigate(Routes.chatArgs(cid, destinatario.uid))
                            }
                        }
                    ) { if (buscando) CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(16.dp), color = calcAccent) else Text("Chatear") }
                },
                dismissButton = { TextButton(enabled = !buscando, onClick = { mostrarDialogo = false }) { Text("Cancelar") } }
            )
        }
    }
}
