package com.talretec.calculadora

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.telephony.SmsManager
import android.view.WindowManager
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talretec.calculadora.data.AppState
import com.talretec.calculadora.data.Mensaje
import com.talretec.calculadora.data.Repo
import com.talretec.calculadora.ui.MainActivity
import com.talretec.calculadora.ui.ReaccionarEmoji
import com.talretec.calculadora.ui.ScrollToMensaje
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
class ChatTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = contexto as Application

    /**
     * Every test starts signed out, so nuevaCuenta and entrarComo alone decide who is signed in.
     */
    @Before fun antes() = salir()

    /** Two accounts; the first one is signed in on this phone. Returns their chat id. */
    private fun pareja(yo: String, otro: String): String {
        // The other account is made first and signed out, so yo ends up signed in.
        nuevaCuenta(otro); salir()
        nuevaCuenta(yo)
        entrarComo(yo)
        return runBlocking { Repo.conversacionEntre(Repo.buscarPerfilPorCodigo(otro)!!.uid) }
    }

    /**
     * first() takes the current list and stops collecting.
     */
    private fun mensajes(chat: String) = runBlocking { Repo.mensajesFlow(chat).first() }

    private fun escribir(texto: String) {
        compose.onNode(hasSetTextAction()).performTextInput(texto)
        compose.onNodeWithContentDescription("Enviar").performClick()
    }

    private fun tocar(texto: String) = compose.onNodeWithText(texto).performClick()

    /** The panic button: the one clickable with no word on it. */
    private val panico = hasClickAction() and SemanticsMatcher("sin etiqueta") {
        // Any node with text, a content description or a set-text action is excluded. Giving the
        // panic button a label breaks this matcher.
        listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsActions.SetText).none { k -> k in it.config }
    }

    @Test fun textoRespuestaReaccionYCopia() {
        // Each test uses its own codes; reclaiming a code already in use would fail nuevaCuenta's
        // check.
        val chat = pareja("++6101", "++6102")
        abrirApp().use {
            compose.lupa("++6102")
            compose.esperarTexto("++6102")
            escribir("hola B")
            compose.esperarTexto("hola B")
        }
        // Switches the signed-in account on this same phone before the next launch.
        entrarComo("++6102")
        abrirApp().use { sc ->
            compose.lupa("++6101")
            compose.esperarTexto("hola B")
            tocar("hola B"); tocar("Responder")
            compose.onNodeWithText("Respondiendo").assertExists()
            escribir("hola A")
            compose.esperarTexto("↪ hola B")
            // Several nodes can read 👍. The last one is taken as the reaction menu's.
            tocar("hola B"); compose.onAllNodesWithText("👍").onLast().performClick()
            compose.esperarTexto("👍")
            assertEquals("👍", mensajes(chat).first().reacciones.values.single())
            // The same emoji a second time removes the reaction, so the stored map must end up
            // empty.
            tocar("hola B"); compose.onAllNodesWithText("👍").onLast().performClick()
            compose.waitUntil(5000) { mensajes(chat).first().reacciones.isEmpty() }
            tocar("hola B"); tocar("Copiar")
            sc.onActivity { a -> assertEquals("hola B", a.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text) }
            assertEquals("Texto copiado", ShadowToast.getTextOfLatestToast())
        }
        entrarComo("++6101")
        abrirApp().use {
            compose.lupa("++6102")
            compose.esperarTexto("hola A")
            compose.onNodeWithText("↪ hola B").assertExists()
        }
    }

    @Test fun fotoConVisorYAudioGrabadoYEscuchado() {
        val chat = pareja("++6201", "++6202")
        // Three bytes, not a decodable image. Only the message and the opening of the viewer are
        // checked.
        val foto = File(contexto.cacheDir, "foto.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        abrirApp().use { sc ->
            compose.lupa("++6202")
            compose.esperarTexto("++6202")
            compose.onNodeWithContentDescription("Adjuntar").performClick()
            // Opening the picker sets this flag, so the pause it causes does not send the app back
            // to the fachada.
            assertTrue(AppState.ignorarProximaPausa)
            // The picker's answer is delivered by hand through the Robolectric activity shadow.
            sc.onActivity { a ->
                val pedido = shadowOf(a).nextStartedActivityForResult
                shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(foto)))
            }
            compose.esperarDescripcion("Foto")
            compose.onNodeWithContentDescription("Foto").performClick()
            compose.esperarDescripcion("Visor")
            tocar("Cerrar")
            compose.onNodeWithContentDescription("Grabar audio").performClick()
            compose.esperarTexto("Grabando…")
            compose.onNodeWithContentDescription("Grabar audio").performClick()
            compose.esperarDescripcion("Escuchar audio")
            val audio = mensajes(chat).single { it.tipo == "audio" }
            assertTrue(File(Uri.parse(audio.url).path!!).exists())
            // Registers 1000 ms of duration with no preparation delay, so the shadow player can
            // start this file.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.url), ShadowMediaPlayer.MediaInfo(1000, 0))
            // The floating buttons may cover the bubble on this small screen: the click is the button's own action.
            compose.onNodeWithContentDescription("Escuchar audio").performSemanticsAction(SemanticsActions.OnClick)
            compose.esperarDescripcion("Pausar audio")
        }
        // Both messages are stored, in the order sent.
        assertEquals(listOf("imagen", "audio"), mensajes(chat).map { it.tipo })
    }

    @Test fun panicoConYSinBorrarElChat() {
        val chat = pareja("++6301", "++6302")
        // Sent through Repo, not the UI, so the chat already has one message when it opens.
        runBlocking { Repo.enviarTexto(chat, "secreto", null) }
        abrirApp().use {
            compose.lupa("++6302")
            compose.esperarTexto("secreto")
            compose.onNode(panico).performClick()
            assertEquals("https://www.instagram.com", shadowOf(app).nextStartedActivity.data.toString())
        }
        // Without borrarAlEscapar, the panic button leaves the message in place.
        assertEquals(1, mensajes(chat).size)
        prefs.borrarAlEscapar = true
        prefs.appPanico = "facebook"
        abrirApp().use { sc ->
            compose.lupa("++6302")
            compose.esperarTexto("secreto")
            compose.onNode(panico).performClick()
            assertEquals("https://m.facebook.com", shadowOf(app).nextStartedActivity.data.toString())
            // With borrarAlEscapar set, the activity finishes after opening the other app.
            sc.onActivity { a -> assertTrue(a.isFinishing) }
        }
        assertTrue(mensajes(chat).isEmpty())
    }

    @Test fun alertaPorSmsYWhatsapp() {
        pareja("++6401", "++6402")
        abrirApp().use {
            compose.lupa("++6402")
            compose.esperarDescripcion("Alerta")
            compose.onNodeWithContentDescription("Alerta").performClick()
            // With no trusted contact, Alerta only shows this toast.
            assertEquals("Configurá tu contacto de confianza en Ajustes", ShadowToast.getTextOfLatestToast())
        }
        prefs.contactoConfianza = "+54 9 11 5555-0000"
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = contexto.getSystemService(LocationManager::class.java)!!
        // A last known GPS fix that the SMS must carry as "-34.6,-58.4".
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = -34.6; longitude = -58.4 })
        abrirApp().use {
            compose.lupa("++6402")
            compose.esperarDescripcion("Alerta")
            compose.onNodeWithContentDescription("Alerta").performClick()
        }
        @Suppress("DEPRECATION")
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("+54 9 11 5555-0000", sms.destinationAddress)
        assertTrue(sms.text.startsWith("Necesito ayuda. Esta es mi ubicación:") && "-34.6,-58.4" in sms.text)
        val wa = shadowOf(app).nextStartedActivity.data!!
        assertEquals("wa.me", wa.host)
        // The WhatsApp link keeps only the contact's digits: "+54 9 11 5555-0000" becomes
        // 5491155550000.
        assertEquals("/5491155550000", wa.path)
        // The link carries the same text as the SMS.
        assertEquals(sms.text, wa.getQueryParameter("text"))
    }

    @Test fun lineasDeAyudaDesdeElMenu() {
        pareja("++6501", "++6502")
        abrirApp().use {
            compose.lupa("++6502")
            compose.esperarDescripcion("Menú")
            compose.onNodeWithContentDescription("Menú").performClick()
            tocar("Línea 144 (violencia de género)")
            val marcar = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, marcar.action)
            assertEquals("tel:144", marcar.data.toString())
        }
    }

    @Test fun alSalirDePantallaVuelveALaFachadaSalvoLaExcepcion() {
        pareja("++6601", "++6602")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        abrirApp().use { sc: ActivityScenario<MainActivity> ->
            fun segura(): Boolean {
                compose.waitForIdle()
                // FLAG_SECURE set on the window means it currently blocks screenshots and recents
                // previews.
                var flags = 0; sc.onActivity { flags = it.window.attributes.flags }
                return flags and WindowManager.LayoutParams.FLAG_SECURE != 0
            }
            // The fachada is not secure; every screen behind the lupa is.
            assertFalse(segura())
            compose.lupa("++6602")
            compose.esperarDescripcion("Menú")
            assertTrue(segura())
            compose.onNodeWithContentDescription("Atrás").performClick()
            compose.esperarTexto("a+b")
            assertTrue(segura())
            tocar("++6602")
            compose.esperarDescripcion("Menú")
            assertTrue(segura())
            // With the flag set, one pause and resume keeps the chat and clears the flag. The next
            // pause returns to the fachada.
            AppState.ignorarProximaPausa = true
            sc.moveToState(Lifecycle.State.CREATED); sc.moveToState(Lifecycle.State.RESUMED)
            compose.onNodeWithContentDescription("Menú").assertExists()
            assertFalse(AppState.ignorarProximaPausa)
            sc.moveToState(Lifecycle.State.CREATED); sc.moveToState(Lifecycle.State.RESUMED)
            compose.esperarTexto("Versículo del día")
            compose.onNodeWithContentDescription("Menú").assertDoesNotExist()
            assertFalse(segura())
            // The permission is already granted: its answer comes at once and opens nothing.
            compose.lupa("++6602")
            compose.esperarDescripcion("Grabar audio")
            compose.onNodeWithContentDescription("Grabar audio").performClick()
            compose.esperarTexto("Grabando…")
            // Recording sets no flag, so a pause while recording also returns to the fachada.
            sc.moveToState(Lifecycle.State.CREATED); sc.moveToState(Lifecycle.State.RESUMED)
            compose.esperarTexto("Versículo del día")
        }
    }

    @Test fun escribiendoTerminaCuandoElOtroSaleDelChat() {
        pareja("++6801", "++6802")
        entrarComo("++6802")
        abrirApp().use { b ->
            compose.lupa("++6801")
            compose.esperarTexto("++6801")
            // The draft in B's box is what the other account should see as "escribiendo…".
            compose.onNode(hasSetTextAction()).performTextInput("borrador")
            compose.waitForIdle()
            // Both activities share one process and one signed-in account, so entrarComo switches
            // between them.
            entrarComo("++6801")
            abrirApp().use {
                compose.lupa("++6802")
                compose.waitUntil(5000) { compose.onAllNodesWithText("escribiendo…").fetchSemanticsNodes().isNotEmpty() }
                // Switched back to ++6802 before B leaves the chat, so leaving runs as that
                // account.
                entrarComo("++6802")
                // Leaving B's chat must clear the typing state the other side shows.
                b.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                compose.waitUntil(5000) { compose.onAllNodesWithText("escribiendo…").fetchSemanticsNodes().isEmpty() }
            }
        }
    }

    @Test fun textoEnBlancoNoSeEnvia() {
        val chat = pareja("++6701", "++6702")
        abrirApp().use {
            compose.lupa("++6702")
            compose.esperarTexto("++6702")
            // Spaces only. The send is ignored, so nothing is stored.
            escribir("   ")
            compose.waitForIdle()
        }
        assertTrue(mensajes(chat).isEmpty())
    }

    @Test fun citaNoCargadaYReaccionFallidaNoHacenNada() {
        // The list starts at item 3. An id missing from the loaded messages must leave it there.
        val lista = LazyListState(3)
        ScrollToMensaje(CoroutineScope(Dispatchers.Unconfined), mutableStateOf(listOf(Mensaje(id = "a"))), lista)("no-esta")
        assertEquals(3, lista.firstVisibleItemIndex)
        val abierto = mutableStateOf<String?>("x")
        // A reaction on a chat that does not exist still closes the open menu.
        ReaccionarEmoji(CoroutineScope(Dispatchers.Unconfined), abierto, mutableStateOf(0L), "sin-chat", Mensaje(id = "x"))("👍")
        assertNull(abierto.value)
    }
}
