package com.talretec.calculadora

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talretec.calculadora.data.Repo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class InboxNotasTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() = salir()

    /** From the fachada to the inbox: a chat with that code by la lupa, then its back arrow. */
    private fun alInboxPor(codigo: String) {
        // The inbox is reached through a chat with any existing code; "a+b" marks the inbox.
        compose.lupa(codigo)
        compose.esperarDescripcion("Menú")
        compose.onNodeWithContentDescription("Atrás").performClick()
        compose.esperarTexto("a+b")
    }

    private fun nuevaCharla(codigo: String) {
        // The "++" button opens the new-chat dialog.
        compose.onNodeWithText("++").performClick()
        // Cleared first because the dialog may still hold the previous number.
        compose.onNodeWithText("Número de contacto (ej: ++4521)").performTextClearance()
        compose.onNodeWithText("Número de contacto (ej: ++4521)").performTextInput(codigo)
        compose.onNodeWithText("Chatear").performClick()
    }

    @Test fun nuevaCharlaPorCodigoYLaVenLosDos() {
        nuevaCuenta("++1111"); salir()
        nuevaCuenta("++3333"); salir()
        nuevaCuenta("++2222")
        entrarComo("++2222")
        abrirApp().use {
            alInboxPor("++3333")
            nuevaCharla("++1111")
            compose.esperarTexto("++1111")
            // A successful chat closes the dialog.
            compose.onNodeWithText("Nueva charla").assertDoesNotExist()
        }
        // The other side sees the chat in its own inbox, without sending anything.
        entrarComo("++1111")
        abrirApp().use {
            alInboxPor("++3333")
            compose.esperarTexto("++2222")
        }
    }

    @Test fun mensajesDelDialogoNuevaCharla() {
        nuevaCuenta("++4441")
        entrarComo("++4441")
        // The second account gets its own email; entrarComo then switches back to ++4441.
        nuevaCuenta("++4442", email = "otra4442@test.com")
        entrarComo("++4441")
        abrirApp().use {
            alInboxPor("++4442")
            // Without the two leading operators the number is refused before any lookup.
            nuevaCharla("4441")
            compose.onNodeWithText("El número debe empezar con dos operadores (ej: ++4521).").assertExists()
            nuevaCharla("++4441")
            compose.esperarTexto("Ese es tu propio número.")
            nuevaCharla("++4449")
            compose.esperarTexto("No tenemos esa cuenta.")
            // With no network the lookup fails and the dialog reports it.
            sinRed { nuevaCharla("++4442"); compose.esperarTexto("No se pudo abrir la charla.") }
        }
    }

    private fun abrirNotas(scenario: androidx.test.core.app.ActivityScenario<*>, codigo: String) {
        compose.lupa(codigo)
        compose.esperarDescripcion("Menú")
        compose.onNodeWithContentDescription("Menú").performClick()
        compose.onNodeWithText("Notas").performClick()
        compose.esperarTexto("📝 Notas")
    }

    @Test fun notasCrearEditarFijarPegarYBorrar() {
        nuevaCuenta("++5552"); salir()
        nuevaCuenta("++5551")
        entrarComo("++5551")
        abrirApp().use { sc ->
            abrirNotas(sc, "++5552")
            compose.onNodeWithText("Añadir la primera").performClick()
            compose.onNodeWithText("Título").performTextInput("Compras")
            // The surrounding spaces are trimmed on save, as "pan y leche" below shows.
            compose.onNodeWithText("Texto").performTextInput("  pan  ")
            compose.onNodeWithText("Crear").performClick()
            compose.esperarTexto("pan")
            compose.onNodeWithContentDescription("Editar").performClick()
            compose.onNodeWithText("Editar nota").assertExists()
            // The paste appends the clipboard text to the current body.
            sc.onActivity { a -> a.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", " y leche")) }
            compose.onNodeWithText("📋").performClick()
            // A failed save keeps the form open with its text.
            sinRed { compose.onNodeWithText("Guardar").performClick(); compose.waitForIdle() }
            compose.onNodeWithText("Editar nota").assertExists()
            compose.onNodeWithText("Guardar").performClick()
            compose.esperarTexto("pan y leche")
            compose.onNodeWithText("📍").performClick()
            // At most five notes can be pinned.
            compose.esperarTexto("📌 1/5 fijadas")
            compose.onNodeWithContentDescription("Borrar").performClick()
            compose.onNodeWithText("Cancelar").performClick()
            compose.onNodeWithText("pan y leche").assertExists()
            // The icon and the confirm button are both "Borrar": the first is found by
            // description, the second by text.
            compose.onNodeWithContentDescription("Borrar").performClick()
            compose.onNodeWithText("Borrar").performClick()
            compose.esperarTexto("No hay notas todavía.")
        }
    }

    @Test fun noHaySextaNotaFijada() {
        nuevaCuenta("++5562"); salir()
        val yo = nuevaCuenta("++5561")
        entrarComo("++5561")
        val chat = runBlocking { Repo.conversacionEntre(Repo.buscarPerfilPorCodigo("++5562")!!.uid) }
        runBlocking {
            // Five of the six notes are pinned straight through Repo, filling the limit.
            repeat(6) { Repo.crearNota(chat, "", "nota $it") }
            Repo.notasFlow(chat).first().take(5).forEach { Repo.fijarNota(chat, it.id) }
        }
        abrirApp().use { sc ->
            abrirNotas(sc, "++5562")
            compose.esperarTexto("📌 5/5 fijadas")
            // Only the unpinned note still shows "📍"; it lies below the pinned ones.
            compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("📍"))
            compose.onNodeWithText("📍").performClick()
            // The sixth pin is refused and the count stays 5/5.
            compose.onNodeWithText("📌 5/5 fijadas").assertExists()
        }
        val notas = runBlocking { Repo.notasFlow(chat).first() }
        assertEquals(5, notas.count { it.fijada })
        assertTrue(notas.all { it.creadoPor == yo })
    }

    @Test fun notasFijadasPrimeroYDespuesLasMasNuevas() {
        nuevaCuenta("++5572"); salir()
        nuevaCuenta("++5571")
        entrarComo("++5571")
        val chat = runBlocking { Repo.conversacionEntre(Repo.buscarPerfilPorCodigo("++5572")!!.uid) }
        runBlocking {
            // The pause gives each note a distinct creation time, so the newest-first order is
            // fixed.
            listOf("Llaves", "Turno médico", "Teléfonos").forEach { Repo.crearNota(chat, it, "·"); Thread.sleep(5) }
            Repo.fijarNota(chat, Repo.notasFlow(chat).first().single { it.titulo == "Llaves" }.id)
        }
        abrirApp().use { sc ->
            abrirNotas(sc, "++5572")
            compose.esperarTexto("📌 1/5 fijadas")
            val vistos = {
                compose.onAllNodes(hasText("Llaves") or hasText("Turno médico") or hasText("Teléfonos"), useUnmergedTree = true)
                    .fetchSemanticsNodes().sortedBy { it.positionInRoot.y }.map { it.config[SemanticsProperties.Text].single().text }
            }
            // Pinned notes come first (Llaves), then the newest (Teléfonos); the oldest unpinned
            // note comes last.
            assertEquals(listOf("Llaves", "Teléfonos"), vistos().take(2))
            compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Turno médico"))
            assertEquals("Turno médico", vistos().last())
        }
    }
}
