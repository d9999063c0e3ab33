package com.talretec.calculadora

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talretec.calculadora.data.Noticias
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FachadasTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() {
        Servidor.url
        salir()
        prefs.introVista = true
        prefs.onboarded = true
    }

    /**
     * With no fachada set, the app opens on the Bible one.
     */
    @Test fun bibliaPestanasLibrosLecturaYFavoritos() {
        abrirApp().use {
            compose.onNodeWithText("Versículo del día").assertExists()
            compose.onNodeWithText("Libros").performClick()
            compose.onAllNodesWithText("Génesis").onFirst().assertExists()
            // Apocalipsis is the last book and off screen until scrolled to.
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Apocalipsis"))
            compose.onNodeWithText("Apocalipsis").performClick()
            compose.onNodeWithText("Lectura").assertExists()
            compose.onNodeWithText("Salmos 23:1").assertExists()
            compose.onAllNodesWithText("☆").onFirst().performClick()
            compose.onNodeWithText("Favoritos").performClick()
            compose.onNodeWithText("Génesis 1:1").assertExists()
        }
        // A second launch must read back the saved favourites: only Génesis 1:1 was starred.
        abrirApp().use {
            compose.onNodeWithText("Favoritos").performClick()
            compose.onNodeWithText("En el principio crió Dios los cielos y la tierra.").assertExists()
            compose.onNodeWithText("Salmos 23:1").assertDoesNotExist()
        }
    }

    @Test fun noticiasListaBusquedaYLectura() {
        prefs.fachada = "noticias"
        abrirApp().use {
            compose.onNodeWithText(Noticias.lista[0].titulo).assertExists()
            compose.onNodeWithText("Buscar noticias").performTextInput("Messi")
            compose.onNodeWithContentDescription("Buscar").performClick()
            compose.onNodeWithText(Noticias.lista[0].titulo).assertDoesNotExist()
            // Entry 10 is among the results for "Messi", while entry 0 is not.
            compose.onNodeWithText(Noticias.por(10)!!.titulo).performClick()
            compose.onNodeWithText(Noticias.por(10)!!.cuerpo).assertExists()
            compose.onNodeWithText("← Volver").performClick()
            compose.onNodeWithText(Noticias.por(10)!!.titulo).assertExists()
        }
        // A blank query returns the whole list.
        assertEquals(Noticias.lista, Noticias.buscar("  "))
    }

    /** Types in the fachada's search box and runs its search. */
    private fun buscar(fachada: String, texto: String) {
        when (fachada) {
            "biblia" -> compose.lupa(texto)
            "traductor" -> {
                compose.onNodeWithText("Escribí o pegá el texto a traducir…").performTextInput(texto)
                compose.onNodeWithText("Traducir").performClick()
            }
            else -> {
                compose.onNodeWithText(if (fachada == "clima") "Buscar ciudad" else "Buscar noticias").performTextInput(texto)
                compose.onNodeWithContentDescription("Buscar").performClick()
            }
        }
    }

    @Test fun lupaEnCadaFachada() {
        // ++9102 is a second account, signed out so ++9101 can own the session.
        nuevaCuenta("++9102"); salir()
        nuevaCuenta("++9101")
        entrarComo("++9101")
        for (fachada in listOf("biblia", "noticias", "clima", "traductor")) {
            prefs.fachada = fachada
            abrirApp().use {
                buscar(fachada, "++9101")
                // Your own code opens Ajustes in every fachada.
                compose.esperarTexto("Ajustes")
            }
            abrirApp().use {
                buscar(fachada, "++9102")
                // Another account's code opens a chat with it, whose menu is the sign to wait for.
                compose.esperarDescripcion("Menú")
                compose.onNodeWithText("++9102").assertExists()
            }
        }
    }

    @Test fun codigoDeNadieNoHaceNada() {
        nuevaCuenta("++9201")
        entrarComo("++9201")
        abrirApp().use {
            // No account has ++9299, so the search stays an ordinary one and no chat opens.
            compose.lupa("++9299")
            compose.waitForIdle()
            compose.onNodeWithContentDescription("Menú").assertDoesNotExist()
            compose.onNodeWithText("Buscar libro o pasaje").assertExists()
        }
    }
}
