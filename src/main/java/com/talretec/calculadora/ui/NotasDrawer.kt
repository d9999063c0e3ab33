/*
 * Shows a notes panel for one chat, sliding in from the right over a dimmed backdrop, and keeps
 * its list live from Repo.notasFlow. NotasDrawer owns all UI state: the list, the loading flag,
 * and the note that is selected, being edited or being created. It hands that state to the list
 * items, the detail dialog and the create/edit dialog, so any of them can switch which dialog is
 * showing. Saving runs guardarNota in the drawer's coroutine scope, guarded by a guardando flag.
 * NotaCard draws one note and asks for confirmation before calling onBorrar, and fmtFechaNota
 * formats the card's timestamp.
 */
package com.talretec.calculadora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.talretec.calculadora.data.Nota
import com.talretec.calculadora.data.Repo
import com.talretec.calculadora.ui.theme.calcAccent
import com.talretec.calculadora.ui.theme.calcBg
import com.talretec.calculadora.ui.theme.calcMuted
import com.talretec.calculadora.ui.theme.calcSurface
import com.talretec.calculadora.ui.theme.calcText
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Drawer lateral derecho de notas tipo Sticky Notes.
 * Muestra lista de notas, permite crear, editar, eliminar y fijar (máx 5).
 */
@Composable
fun NotasDrawer(
    chatId: String,
    miUid: String,
    onCerrar: () -> Unit
) {
    // Coroutines started here, both saves and anything the list items launch with the scope they
    // receive, are cancelled when the drawer leaves composition.
    val scope = rememberCoroutineScope()

    // Keyed on chatId, so opening another chat starts with an empty list and the spinner showing.
    val notas = remember(chatId) { mutableStateOf<List<Nota>>(emptyList()) }
    val cargando = remember(chatId) { mutableStateOf(true) }
    // These three are not keyed on chatId, so an open dialog or selection survives a change of
    // chat.
    val editando = remember { mutableStateOf<Nota?>(null) }
    val creando = remember { mutableStateOf(false) }
    val seleccionada = remember { mutableStateOf<Nota?>(null) }

    // Keyed on chatId, so switching chats cancels the old collection and starts a new one, with
    // the list and spinner anew. Any failure, including one thrown before the first emission, still
    // clears the spinner. The list then keeps whatever it last held, which is empty on the first load.
    LaunchedEffect(chatId) {
        try {
            Repo.notasFlow(chatId).collect { lista ->
                notas.value = lista
                cargando.value = false
            }
        } catch (_: Throwable) {
            cargando.value = false
        }
    }

    // Recounted from the current list on every recomposition. With 2 pinned notes out of 7 the
    // header reads "📌 2/5 fijadas"; the 5 is a fixed literal in that label.
    val fijadas = notas.value.count { it.fijada }

    // The backdrop is drawn first and fills the screen, so the 12% strip left of the 88%-wide
    // panel shows it, and tapping it calls onCerrar.
    Box(modifier = Modifier.fillMaxSize()) {
        // Backdrop oscuro
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable { onCerrar() }
        )

        // Panel lateral a la derecha
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.88f)
                .align(Alignment.CenterEnd)
                .background(calcBg)
        ) {
            // Cabecera
            Row(
                modifier = Modifier.fillMaxWidth().background(calcSurface).padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "📝 Notas",
                    modifier = Modifier.weight(1f),
                    color = calcText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // Botón crear nota
                IconButton(onClick = { creando.value = true }) {
                    iconoNueva()
                }
                // Cerrar
                IconButton(onClick = onCerrar) {
                    iconoCerrar()
                }
            }

            // The pinned counter line is only shown when at least one note is pinned.
            if (fijadas > 0) {
                Text(
                    "📌 $fijadas/5 fijadas",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    color = calcMuted,
                    fontSize = 11.sp
                )
            }

            // Lista de notas
            when {
                // Loading is checked before emptiness, so the empty message appears only after the
                // first emission or a failure. After a failure with no data it shows the empty
                // state.
                cargando.value -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = calcAccent)
                    }
                }

                notas.value.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("📝", fontSize = 40.sp)
                            Spacer(Modifier.height(12.dp))
                            Text("No hay notas todavía.", color = calcMuted, fontSize = 14.sp)
                            Spacer(Modifier.height(8.dp))
                            TextButton(onClick = { creando.value = true }) {
                                textoAnadirPrimera()
                            }
                        }
                    }
                }

                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Items are produced by index over notas.value, with keys built from each
                        // note's id. Per-item state, such as a card's delete confirmation,
                        // therefore stays with its note when the list reorders.
                        items(
                            notas.value.size,
                            key = NotasDrawerItemsKey({ it.id }, notas.value),
                            contentType = NotasDrawerItemsContentType(NotasDrawerItemsDefaultContentType, notas.value)
                        ) { i ->
                            NotasDrawerItemsContent(notas.value, fijadas, scope, chatId, seleccionada, editando)(this, i)
                        }
                    }
                }
            }
        }
    }

    // Dialog: detalle de nota
    seleccionada.value?.let { nota ->
        Dialog(onDismissRequest = { seleccionada.value = null }) {
            // Edit clears seleccionada and sets editando, so the detail dialog closes and the edit
            // dialog opens in the same recomposition.
            NotaDetalleContent(nota, seleccionada, editando)()
        }
    }

    // Dialog: crear/editar nota
    if (creando.value || editando.value != null) {
        // Read here in composition because LocalContext cannot be read from the paste button's
        // click handler; PegarButton gets it as a parameter.
        val ctx = LocalContext.current
        val editandoNota = editando.value
        // Keyed on the edited note, so editing a different note reloads its title and text, and
        // creating (null) starts empty. Closing the dialog removes this block from composition, so
        // reopening it never shows stale text.
        val tituloEdit = remember(editandoNota) { mutableStateOf(editandoNota?.titulo ?: "") }
        val textoEdit = remember(editandoNota) { mutableStateOf(editandoNota?.texto ?: "") }
        // Not keyed, but it is discarded with the rest of the block when the dialog closes, so
        // each opening starts with guardando false.
        val guardando = remember { mutableStateOf(false) }
        // Both flags must be cleared because the dialog is shown while either is set.
        Dialog(onDismissRequest = { creando.value = false; editando.value = null }) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(calcSurface, RoundedCornerShape(16.dp))
                    .padding(20.dp)
            ) {
                // If creando and editando were both set, the dialog would act as an edit: the
                // heading says so and editando is what guardarNota receives.
                Text(
                    if (editando.value != null) "Editar nota" else "Nueva nota",
                    color = calcText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(14.dp))
                OutlinedTextField(
                    value = tituloEdit.value,
                    onValueChange = { tituloEdit.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { etiquetaTitulo() },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = calcAccent,
                        focusedLabelColor = calcAccent,
                        cursorColor = calcAccent,
                        focusedTextColor = calcText,
                        unfocusedTextColor = calcText
                    )
                )
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = textoEdit.value,
                    onValueChange = { textoEdit.value = it },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                    label = { etiquetaTexto() },
                    // Pegar desde el portapapeles
                    trailingIcon = { PegarButton(ctx, textoEdit)() },
                    maxLines = 8,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = calcAccent,
                        focusedLabelColor = calcAccent,
                        cursorColor = calcAccent,
                        focusedTextColor = calcText,
                        unfocusedTextColor = calcText
                    )
                )
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth()) {
                    TextButton(onClick = { creando.value = false; editando.value = null }) {
                        textoCancelar()
                    }
                    Spacer(Modifier.width(8.dp))
                    // Title may be empty but text may not: "   " counts as blank and keeps the
                    // button disabled.
                    Button(
                        onClick = {
                            if (textoEdit.value.isNotBlank()) {
                                // Set before launching so the button disables on the same
                                // recomposition, and a second tap cannot start a second save.
                                guardando.value = true
                                // Runs in the drawer's scope rather than the dialog's, so the save
                                // survives the dialog closing but not the drawer being removed.
                                scope.launch { guardarNota(chatId, editando, tituloEdit, textoEdit, guardando, creando) }
                            }
                        },
                        enabled = textoEdit.value.isNotBlank() && !guardando.value,
                        colors = ButtonDefaults.buttonColors(containerColor = calcAccent)
                    ) { BotonGuardarContent(guardando, editando)(this) }
                }
            }
        }
    }
}

/**
 * Draws one note as a tappable card. Tapping the body calls onClick, and the footer has pin, edit
 * and delete actions. The pin tap does nothing when puedeFixar is false. Delete only sets local
 * state, and onBorrar is called from the confirmation dialog.
 */
@Composable
fun NotaCard(
    nota: Nota,
    puedeFixar: Boolean,
    onClick: () -> Unit,
    onEditar: () -> Unit,
    onFijar: () -> Unit,
    onBorrar: () -> Unit
) {
    // Held per card; because list items are keyed by note id, an open confirmation stays attached
    // to its note.
    val confirmarBorrar = remember { mutableStateOf(false) }
    // Pinned cards differ from others only by the 0.95 alpha on the same surface color, plus the 📌
    // badge.
    val colorFondo = if (nota.fijada) calcSurface.copy(alpha = 0.95f) else calcSurface

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorFondo, RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(14.dp)
    ) {
        // Badge fijada
        if (nota.fijada) {
            Text("📌", modifier = Modifier.padding(bottom = 4.dp), fontSize = 12.sp)
        }

        // Título
        if (nota.titulo.isNotEmpty()) {
            // The title and its spacer are skipped together when empty, so untitled notes start
            // directly with the text.
            Text(
                nota.titulo,
                color = calcText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
            Spacer(Modifier.height(4.dp))
        }

        // Texto (máx 3 líneas visibles)
        Text(
            nota.texto,
            color = calcMuted,
            fontSize = 13.sp,
            lineHeight = 18.sp,
            maxLines = 3
        )

        Spacer(Modifier.height(10.dp))

        // Pie: fecha + acciones
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // nota.ts is read as epoch milliseconds, as fmtFechaNota wraps it in Date.
            Text(
                fmtFechaNota(nota.ts),
                color = calcMuted,
                fontSize = 11.sp
            )

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Fijar
                IconButton(onClick = { if (puedeFixar) onFijar() }, modifier = Modifier.size(32.dp)) {
                    // Dimmed only when pinning is unavailable and the note is not pinned, so
                    // existing pinned notes keep full color.
                    Text(
                        if (nota.fijada) "📌" else "📍",
                        fontSize = 14.sp,
                        color = if (!puedeFixar && !nota.fijada) calcMuted.copy(alpha = 0.3f) else calcText
                    )
                }
                // Editar
                IconButton(onClick = onEditar, modifier = Modifier.size(32.dp)) {
                    iconoEditar()
                }
                // Borrar
                IconButton(onClick = { confirmarBorrar.value = true }, modifier = Modifier.size(32.dp)) {
                    iconoBorrar()
                }
            }
        }
    }

    // Confirmar borrado
    if (confirmarBorrar.value) {
        // Both buttons hide the dialog first. Confirm then calls onBorrar, so the dialog is closed
        // before the deletion runs, whatever its outcome.
        AlertDialog(
            onDismissRequest = { confirmarBorrar.value = false },
            confirmButton = {
                TextButton(onClick = { confirmarBorrar.value = false; onBorrar() }) {
                    textoConfirmarBorrar()
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmarBorrar.value = false }) {
                    textoCancelar()
                }
            },
            title = { tituloBorrar() },
            text = { mensajeBorrar() }
        )
    }
}

/**
 * Builds a new SimpleDateFormat on each call, as that class is not thread-safe to share. Output
 * uses the device's default time zone; for example, ts = 0 gives "01/01/1970 00:00" when that zone
 * is UTC.
 */
fun fmtFechaNota(ts: Long): String {
    val fmt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
    return fmt.format(Date(ts))
}
