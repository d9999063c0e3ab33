package com.talretec.calculadora

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ArranqueTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun introUnaVezLuegoConfiguracionYDespuesLaFachada() {
        abrirApp().use {
            compose.onNodeWithText("Bienvenida").assertExists()
            // Skipping marks the intro as seen, so the second launch goes straight to setup.
            compose.onNodeWithText("Omitir").performClick()
            compose.onNodeWithText("Configuracion inicial").assertExists()
        }
        // The intro is not shown again; setup stays until onboarded.
        abrirApp().use { compose.onNodeWithText("Configuracion inicial").assertExists() }
        // Written before launching, since the start screen is chosen from Prefs when the app
        // opens.
        prefs.onboarded = true
        prefs.fachada = "noticias"
        abrirApp().use { compose.onNodeWithText("Buscar noticias").assertExists() }
    }
}
