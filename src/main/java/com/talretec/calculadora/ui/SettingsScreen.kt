package com.talretec.calculadora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.talretec.calculadora.data.Calc
import com.talretec.calculadora.data.Fachadas
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.ui.theme.calcBg
import com.talretec.calculadora.ui.theme.calcMuted
import com.talretec.calculadora.ui.theme.calcText
import kotlinx.coroutines.launch

/** Ajustes: se abren con el propio código en la lupa. */
@Composable
fun SettingsScreen(nav: NavController) {
    PantallaSegura()
    val context = LocalContext.current
    val prefs = remember { Prefs(context) }
    val scope = rememberCoroutineScope()
    // Each field is read from Prefs once. Edits live only in these states until Guardar passes
    // them on.
    val codigo = remember { mutableStateOf(prefs.miCuenta) }
    val appPanico = remember { mutableStateOf(prefs.appPanico) }
    val fachada = remember { mutableStateOf(prefs.fachada) }
    val contacto = remember { mutableStateOf(prefs.contactoConfianza) }
    val mensajeAlerta = remember { mutableStateOf(prefs.mensajeAlerta) }
    val borrarEscape = remember { mutableStateOf(prefs.borrarAlEscapar) }
    // esError picks the colour of msg; both are handed to saveSettings too.
    val esError = remember { mutableStateOf(false) }
    val msg = remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().background(calcBg).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SettingsBackButton(nav)
            Text("Ajustes", color = calcText, style = MaterialTheme.typography.titleLarge)
        }
        OutlinedTextField(codigo.value, { codigo.value = it }, Modifier.fillMaxWidth(),
            label = { Text("Tu codigo secreto") }, singleLine = true)
        Text("Boton de emergencia abre...", color = calcText, modifier = Modifier.padding(top = 12.dp))
        // The stored value is the key, not the shown name. The panic test sets "instagram" and
        // "facebook" directly.
        Opciones(listOf("instagram" to "Instagram", "facebook" to "Facebook"), appPanico.value) { appPanico.value = it }
        Text("Como se ve tu app?", color = calcText)
        // Fachadas.disponibles gives key and shown-name pairs, the same shape as the panic
        // options.
        Opciones(Fachadas.disponibles, fachada.value) { fachada.value = it }
        OutlinedTextField(contacto.value, { contacto.value = it }, Modifier.fillMaxWidth(),
            label = { Text("Contacto de confianza (teléfono)") }, singleLine = true)
        OutlinedTextField(mensajeAlerta.value, { mensajeAlerta.value = it }, Modifier.fillMaxWidth(),
            label = { Text("Mensaje de alerta") })
        Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Borrar el chat al escapar", color = calcText, modifier = Modifier.weight(1f))
            Switch(borrarEscape.value, { borrarEscape.value = it })
        }
        // The code is canonicalised before the check, so the validated form is the one passed on
        // to be saved.
        Button(onClick = {
            val c = Calc.canonical(codigo.value)
            if (!Calc.esCodigo(c)) {
                // An invalid code stops the whole save: nothing is launched, and the other, valid
                // fields are not passed on either.
                esError.value = true
                msg.value = "El codigo debe empezar con dos operadores (ej: ++4521)."
                return@Button
            }
            scope.launch { saveSettings(c, prefs, context, esError, msg, appPanico, fachada, contacto, mensajeAlerta, borrarEscape) }
        }, modifier = Modifier.fillMaxWidth()) { Text("Guardar") }
        // An empty msg lays out no line at all.
        if (msg.value.isNotEmpty()) {
            Text(msg.value, color = if (esError.value) MaterialTheme.colorScheme.error else calcMuted)
        }
    }
}

@Composable
private fun Opciones(opciones: List<Pair<String, String>>, elegida: String, onElegir: (String) -> Unit) {
    Column {
        // The Row and its RadioButton both call onElegir, so a tap on the label selects too. A
        // stored key that matches no option leaves every button unchecked.
        opciones.forEach { (clave, nombre) ->
            Row(Modifier.selectable(elegida == clave, onClick = { onElegir(clave) }), verticalAlignment = Alignment.CenterVertically) {
                RadioButton(elegida == clave, onClick = { onElegir(clave) })
                Text(nombre, color = calcText)
            }
        }
    }
}
