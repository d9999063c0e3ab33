package com.talretec.calculadora.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.navigation.NavController
import com.talretec.calculadora.data.Calc
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * La lupa de todas las fachadas: si el texto es un código de cuenta, se abre el chat con esa
 * cuenta (o los ajustes, si es el propio) y devuelve true; con cualquier otro texto devuelve false
 * y la fachada hace su propia búsqueda.
 */
fun lupa(q: String, prefs: Prefs, nav: NavController, scope: CoroutineScope): Boolean {
    // The text is canonicalized first, so the code test and the own-code comparison see the same
    // form.
    val canon = Calc.canonical(q)
    // A canonical account code is never sent to the fachada's own search.
    if (Calc.esCodigo(canon)) {
        // Entering the user's own code opens settings rather than a chat with themselves.
        if (canon == prefs.miCuenta) {
            nav.navigate(Routes.Settings)      // tu propio código
        } else {
            // The lookup needs a session first; if it fails, no account is found, or the match
            // is the current user's uid, nothing happens and no error is shown.
            scope.launch {
                try {
                    Repo.asegurarSesion()
                    // If no profile matches, uid stays null and nothing navigates.
                    val uid = Repo.buscarPerfilPorCodigo(canon)?.uid
                    // The uid check also prevents opening a chat with the current session's own
                    // account.
                    if (uid != null && uid != Repo.uidActual()) nav.navigate(Routes.chatArgs(Repo.conversacionEntre(uid), uid))
                } catch (_: Throwable) { }
            }
        }
        // Returns true immediately, before the lookup finishes. Callers therefore clear the box
        // whether or not a chat opens.
        return true
    }
    return false
}

/** La caja de búsqueda de una fachada: el texto y la lupa, que corre onBuscar (también con Enter). */
@Composable
fun CajaLupa(consulta: String, onCambio: (String) -> Unit, placeholder: String, color: Color, modifier: Modifier = Modifier, onBuscar: () -> Unit) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // The field shows only consulta, so onCambio must store the new text or typing is lost.
        OutlinedTextField(
            consulta, onCambio, Modifier.weight(1f),
            placeholder = { Text(placeholder) }, singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onBuscar() })
        )
        // color tints only the search icon. The field keeps its default colors.
        IconButton(onClick = onBuscar) { Icon(Icons.Filled.Search, contentDescription = "Buscar", tint = color) }
    }
}
