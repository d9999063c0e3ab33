package com.talretec.calculadora

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The README's start: MainActivity under Robolectric (the host), printing the text it shows. */
@RunWith(AndroidJUnit4::class)
class IniciarApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun mostrar() {
        Servidor.url
        abrirApp().use {
            // Lets composition and pending work finish, so the printed texts are the first full
            // screen.
            compose.waitForIdle()
            val textos = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
                .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }
            println("── Pantalla ──\n" + textos.joinToString("\n"))
        }
    }
}
