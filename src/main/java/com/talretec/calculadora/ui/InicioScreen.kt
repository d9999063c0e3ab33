/*
 * Shows one of four screens, picked by the stored fachada value, and passes the NavController
 * through.
 */
package com.talretec.calculadora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.talretec.calculadora.data.Fachadas
import com.talretec.calculadora.data.Prefs

/** Decide qué fachada mostrar según lo configurado. */
@Composable
fun InicioScreen(nav: NavController) {
    val ctx = LocalContext.current
    // remember keeps one Prefs across recompositions instead of building a new one each time.
    val prefs = remember { Prefs(ctx) }
    // An empty value falls back to Fachadas.default; any unknown value shows ClimaScreen.
    when (prefs.fachada.ifEmpty { Fachadas.default }) {
        "biblia" -> BibliaScreen(nav)
        "clima" -> ClimaScreen(nav)
        "traductor" -> TraductorScreen(nav)
        "noticias" -> NoticiasScreen(nav)
        else -> ClimaScreen(nav)
    }
}
