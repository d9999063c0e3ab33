/*
 * Runs the first-run setup screen, where the user recovers an account already detected on the
 * phone, creates a new account, or signs in with an existing one. Screen state lives in remembered
 * mutableStateOf holders. Several holders are kept as objects, not only as delegated vars, so they
 * can be passed to suspend functions launched in the composition's coroutine scope, and those
 * functions write errors, notices and busy flags back into the UI. Each button checks its input
 * synchronously, sets a busy flag and then launches the work, handing down onDone. aplicar copies
 * a Perfil into Prefs, marks onboarding done, sets the launcher icon and passes the current FCM
 * token to Repo.
 */
package com.talretec.calculadora.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.talretec.calculadora.data.Calc
import com.talretec.calculadora.data.Fachadas
import com.talretec.calculadora.data.Iconos
import com.talretec.calculadora.data.Perfil
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.Repo
import com.talretec.calculadora.ui.theme.calcBg as CalcBg
import com.talretec.calculadora.ui.theme.calcMuted as CalcMuted
import com.talretec.calculadora.ui.theme.calcText as CalcText
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch

/** Pantalla inicial: crear cuenta, ingresar con una existente o recuperar la cuenta detectada en el teléfono. */
@Composable
fun SetupScreen(onDone: () -> Unit) {
    PantallaSegura()
    val context = LocalContext.current
    // remember creates Prefs once for this composition, so every recomposition reuses the same
    // instance that the worker functions receive.
    val prefs = remember { Prefs(context) }
    val scope = rememberCoroutineScope()
    // When true, the form shows the create-account fields and the main button launches
    // crearCuenta; when false it shows the sign-in text and launches ingresarCuenta.
    var modoCrear by remember { mutableStateOf(true) }
    // The holder is kept next to the delegated var so the same State object can be passed to
    // coroutines, which then read the current text rather than a value captured at click time.
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    var codigo by remember { mutableStateOf("") }
    // The key starts as "instagram"; the only other key offered by the radio row below is
    // "facebook".
    val redSocialState = remember { mutableStateOf("instagram") }
    var redSocial by redSocialState
    // Starts at Fachadas.default and changes only through the radio row built from
    // Fachadas.disponibles.
    val fachadaState = remember { mutableStateOf(Fachadas.default) }
    var fachada by fachadaState
    // null means no error text is shown; each text field resets it on edit, so an old message
    // disappears as soon as the user types.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val avisoState = remember { mutableStateOf<String?>(null) }
    var aviso by avisoState
    // While true, the main button is disabled and shows "Procesando..."; the worker functions
    // receive this holder.
    val cargandoState = remember { mutableStateOf(false) }
    var cargando by cargandoState
    // Si ya hay una sesión guardada, ofrecemos recuperar la cuenta.
    val haySesion = remember { Repo.haySesion() }

    // The column scrolls because the recovery block and the create form together can be taller
    // than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CalcBg)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(28.dp))
        Text("Configuracion inicial", color = CalcText, style = MaterialTheme.typography.headlineSmall)

        // === RECUPERACIÓN DE CUENTA ===
        // Si ya había cuenta en este teléfono, pedimos solo el código secreto.
        if (haySesion) {
            // These values are remembered inside the haySesion branch, so they exist only while
            // that branch is composed.
            var codigoRecuperar by remember { mutableStateOf("") }
            val recuperandoState = remember { mutableStateOf(false) }
            var recuperando by recuperandoState
            Spacer(Modifier.height(16.dp))
            Text(
                "Detectamos tu cuenta en este teléfono",
                color = CalcText,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                "Recuperá tu cuenta y tus chats. Volvé a poner tu código secreto de siempre.",
                color = CalcMuted
            )
            OutlinedTextField(
                value = codigoRecuperar,
                onValueChange = {
                    codigoRecuperar = it
                    error = null
                },
                label = { Text("Tu codigo secreto (ej: ++4521)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
            )
            // The code is canonicalised before Calc.esCodigo checks it, and the canonical form,
            // not the raw text, is what recuperarCuenta gets. The button is disabled while
            // recuperando is true, so repeated taps do not start a second recovery.
            Button(
                onClick = {
                    val codigoCanon = Calc.canonical(codigoRecuperar)
                    if (!Calc.esCodigo(codigoCanon)) {
                        // The recovery block shares error with the main form, so a message set
                        // here is also read by the error text further down.
                        error = "El código debe empezar con dos operadores."
                        // Returning here leaves recuperando false, so the button stays usable for
                        // another try.
                        return@Button
                    }
                    recuperando = true
                    scope.launch {
                        // The state holders let `recuperarCuenta` report failure and clear
                        // `recuperando` from the coroutine.
                        recuperarCuenta(codigoCanon, onDone, errorState, recuperandoState, prefs, context)
                    }
                },
                enabled = !recuperando,
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (recuperando) "Recuperando…" else "Recuperar mi cuenta") }
            error?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = MaterialTheme.colorScheme.error)
            }
            Spacer(Modifier.height(20.dp))
            HorizontalDivider()
            Text(
                "¿Cuenta nueva? Usá las opciones de abajo.",
                modifier = Modifier.padding(top = 12.dp),
                color = CalcMuted
            )
        }

        Spacer(Modifier.height(16.dp))
        Row(modifier = Modifier.fillMaxWidth()) {
            // Switching modes clears error and aviso so messages from the other flow do not
            // remain. The email and password text is kept.
            SegButton("Crear cuenta", modoCrear, Modifier.weight(1f)) { modoCrear = true; error = null; aviso = null }
            Spacer(Modifier.width(8.dp))
            SegButton("Ya tengo cuenta", !modoCrear, Modifier.weight(1f)) { modoCrear = false; error = null; aviso = null }
        }
        Spacer(Modifier.height(18.dp))
        // The email and password fields are shared by both modes, so text typed in one mode is
        // still there after switching.
        OutlinedTextField(
            value = email,
            onValueChange = { email = it; error = null; aviso = null },
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; error = null; aviso = null },
            label = { Text("Contrasena (min. 6)") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )

        if (modoCrear) {
            Spacer(Modifier.height(20.dp))
            Text("Como se ve tu app?", color = CalcText)
            Row(modifier = Modifier.padding(top = 4.dp)) {
                // Each entry of Fachadas.disponibles is destructured into a key and a display
                // name; only the key is stored in fachada.
                Fachadas.disponibles.forEach { (clave, nombre) ->
                    val sel = fachada == clave
                    // Both the row (through selectable) and the RadioButton set the same value, so
                    // tapping the label or the button selects the option.
                    Row(
                        modifier = Modifier
                            .selectable(sel, onClick = { fachada = clave })
                            .padding(end = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(sel, onClick = { fachada = clave })
                        Text(nombre, color = CalcText)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            Text("Tu codigo secreto (ej: ++4521)", color = CalcText)
            // The raw text is stored as typed; it is canonicalised and checked only when the main
            // button is pressed.
            OutlinedTextField(
                value = codigo,
                onValueChange = { codigo = it; error = null },
                label = { Text("Codigo (min. 4)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(14.dp))
            Text("Boton de emergencia abre...", color = CalcText)
            Row(modifier = Modifier.padding(top = 4.dp)) {
                // The first element of each pair is the key kept in redSocial, and the second is
                // the label shown next to the radio button.
                listOf("instagram" to "Instagram", "facebook" to "Facebook").forEach { (red, nombre) ->
                    val sel = redSocial == red
                    Row(
                        modifier = Modifier
                            .selectable(sel, onClick = { redSocial = red })
                            .padding(end = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(sel, onClick = { redSocial = red })
                        Text(nombre, color = CalcText)
                    }
                }
            }
        } else {
            Spacer(Modifier.height(10.dp))
            Text(
                "Ingresa con el email y la contrasena que usaste. Se restauran tus datos automaticamente.",
                color = CalcMuted
            )
            // A blank email stops the request before any coroutine starts. Otherwise
            // enviarRecuperacion receives the email, notice and error holders.
            TextButton(onClick = {
                if (email.isBlank()) { error = "Escribi tu email para enviarte el enlace de recuperacion."; return@TextButton }
                scope.launch { enviarRecuperacion(emailState, avisoState, errorState) }
            }) { Text("Olvide mi contrasena") }
        }

        // Errors use the theme's error color, while the aviso notice uses the muted color, so the
        // two kinds of message look different.
        error?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = MaterialTheme.colorScheme.error)
        }
        aviso?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = CalcMuted)
        }

        Spacer(Modifier.height(22.dp))
        // Checks run in order: email and password first for both modes, then the secret code in
        // create mode only. For example, the password "abc12" has length 5 and stops here before
        // the code is looked at.
        Button(
            onClick = {
                if (email.isBlank() || password.length < 6) {
                    error = "Completa email y una contrasena de al menos 6 caracteres."
                    return@Button
                }
                if (modoCrear) {
                    val canon = Calc.canonical(codigo)
                    if (!Calc.esCodigo(canon)) {
                        error = "El codigo debe empezar con dos operadores (ej: ++4521)."
                        return@Button
                    }
                    // The flag is set before the launch, so the button is disabled on the next
                    // recomposition and a second tap cannot start another coroutine.
                    cargando = true
                    scope.launch {
                        // `crearCuenta` reads what the user typed from the state holders, and
                        // receives the already validated canonical code, not the raw `codigo` text.
                        crearCuenta(canon, onDone, emailState, passwordState, errorState, redSocialState, fachadaState, prefs, context, cargandoState)
                    }
                } else {
                    // Sign-in needs no check beyond the shared email and password test above.
                    cargando = true
                    // The typed email and password reach `ingresarCuenta` through their state holders.
                    scope.launch { ingresarCuenta(onDone, emailState, passwordState, errorState, prefs, context, cargandoState) }
                }
            },
            enabled = !cargando,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (cargando) "Procesando..." else if (modoCrear) "Crear cuenta" else "Ingresar") }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun SegButton(texto: String, seleccionado: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The selected segment is drawn as a filled Button and the other as an OutlinedButton. Both
    // run onClick, so tapping the active segment still clears the messages.
    if (seleccionado) Button(onClick = onClick, modifier = modifier) { Text(texto) }
    else OutlinedButton(onClick = onClick, modifier = modifier) { Text(texto) }
}

/** Aplica un perfil a las preferencias y al ícono de la app, y marca la configuración como hecha. */
internal fun aplicar(prefs: Prefs, context: Context, p: Perfil) {
    // Each profile field is copied into Prefs, and onboarded is set only after all of them.
    prefs.miCuenta = p.miCuenta
    prefs.appPanico = p.appPanico
    prefs.fachada = p.fachada
    prefs.contactoConfianza = p.contactoConfianza
    prefs.mensajeAlerta = p.mensajeAlerta
    prefs.borrarAlEscapar = p.borrarAlEscapar
    prefs.onboarded = true
    // The launcher icon is set from p.fachada, the same value just stored in prefs.fachada.
    Iconos.aplicar(context, p.fachada)
    // Guarda el token FCM actual.
    try {
        // The token arrives asynchronously, so aplicar returns before Repo.guardarTokenAsync runs.
        // The listener runs only on success, and the catch ignores exceptions thrown while getting
        // the instance or registering the listener, so setup finishes even without a token.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { t -> Repo.guardarTokenAsync(t) }
    } catch (_: Exception) {}
}
