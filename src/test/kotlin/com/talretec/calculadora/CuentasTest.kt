package com.talretec.calculadora

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.talretec.calculadora.data.Calc
import com.talretec.calculadora.data.Repo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CuentasTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() {
        Servidor.url
        // Signs out so no session carries over from a previous test.
        salir()
        prefs.introVista = true
    }

    private fun formulario(email: String, pass: String) {
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Contrasena (min. 6)").performTextInput(pass)
    }

    private fun crear(email: String, pass: String, codigo: String, fachada: String) {
        formulario(email, pass)
        compose.onNodeWithText(fachada).performClick()
        compose.onNodeWithText("Codigo (min. 4)").performTextInput(codigo)
        // "Crear cuenta" shows twice; the last node is the button, scrolled into view first.
        compose.onAllNodesWithText("Crear cuenta").onLast().performScrollTo().performClick()
    }

    @Test fun crearCuentaMuestraLaFachadaElegida() = abrirApp().use {
        crear("ana@test.com", "secreto1", "++4521", "Clima")
        compose.esperarTexto("Buenos Aires", substring = true)
        assertEquals("++4521", prefs.miCuenta)
        // The profile stores the fachada in lower case.
        assertEquals("clima", runBlocking { Repo.cargarPerfil() }!!.fachada)
    }

    @Test fun crearCuentaConCodigoAjenoOContrasenaCorta() {
        // The code is claimed by another account before this one tries it.
        nuevaCuenta("++4522")
        salir()
        abrirApp().use {
            // "123" is under 6 characters, so the form refuses before any account is made.
            crear("beto@test.com", "123", "++4523", "Clima")
            compose.onNodeWithText("Completa email y una contrasena de al menos 6 caracteres.").assertExists()
            // Text input appends, so the password becomes "1234567", 7 characters.
            compose.onNodeWithText("Contrasena (min. 6)").performTextInput("4567")
            compose.onNodeWithText("Codigo (min. 4)").performTextClearance()
            compose.onNodeWithText("Codigo (min. 4)").performTextInput("++4522")
            compose.onAllNodesWithText("Crear cuenta").onLast().performScrollTo().performClick()
            compose.esperarTexto("Ese codigo ya esta en uso. Proba otro.")
            // A taken code must leave neither the onboarded flag set nor a signed-in user behind.
            assertFalse(prefs.onboarded)
            assertNull(FirebaseAuth.getInstance().currentUser)
        }
    }

    @Test fun ingresarRestauraElPerfil() {
        nuevaCuenta("++7001", "clima")
        salir()
        abrirApp().use {
            compose.onNodeWithText("Ya tengo cuenta").performClick()
            // Relies on the email that nuevaCuenta gives ++7001 and on its password secreto1.
            formulario("upp7001@test.com", "equivocada")
            compose.onNodeWithText("Ingresar").performClick()
            compose.esperarTexto("No se pudo ingresar", substring = true)
            compose.onNodeWithText("Contrasena (min. 6)").performTextClearance()
            compose.onNodeWithText("Contrasena (min. 6)").performTextInput("secreto1")
            compose.onNodeWithText("Ingresar").performClick()
            compose.esperarTexto("Buenos Aires", substring = true)
            assertEquals("++7001", prefs.miCuenta)
            assertEquals("clima", prefs.fachada)
        }
    }

    @Test fun recuperarLaCuentaDelTelefonoConSuCodigo() {
        // Without salir, the phone still holds this account, which brings up the recovery screen.
        nuevaCuenta("++7002", "noticias")
        abrirApp().use {
            compose.onNodeWithText("Detectamos tu cuenta en este teléfono").assertExists()
            compose.onAllNodesWithText("Tu codigo secreto (ej: ++4521)").onFirst().performTextInput("++7002")
            compose.onNodeWithText("Recuperar mi cuenta").performClick()
            compose.esperarTexto("Buscar noticias")
            assertEquals("++7002", prefs.miCuenta)
        }
    }

    @Test fun enviarEmailDeRecuperacion() {
        nuevaCuenta("++7003")
        salir()
        abrirApp().use {
            compose.onNodeWithText("Ya tengo cuenta").performClick()
            compose.onNodeWithText("Email").performTextInput("upp7003@test.com")
            compose.onNodeWithText("Olvide mi contrasena").performClick()
            compose.esperarTexto("Te enviamos un email", substring = true)
            // `outbox` exists only in the auth stub.
            assertTrue("upp7003@test.com" in FirebaseAuth.getInstance().outbox)
        }
    }

    @Test fun ajustesGuardadosYElIconoSigueALaFachada() {
        nuevaCuenta("++7004")
        entrarComo("++7004")
        abrirApp().use {
            compose.onNodeWithText("Buscar").performClick()
            // Searching your own code opens Ajustes.
            compose.onNodeWithText("Buscar libro o pasaje").performTextInput("++7004")
            compose.onNodeWithContentDescription("Buscar").performClick()
            compose.esperarTexto("Ajustes")
            compose.onNodeWithText("Noticias").performClick()
            compose.onNodeWithText("Contacto de confianza (teléfono)").performTextInput("1155550000")
            compose.onNodeWithText("Guardar").performScrollTo().performClick()
            compose.esperarTexto("Guardado.")
        }
        assertEquals("noticias", prefs.fachada)
        assertEquals("1155550000", runBlocking { Repo.cargarPerfil() }!!.contactoConfianza)
        val pm = contexto.packageManager
        // Launcher aliases: choosing Noticias enables its alias and disables the Biblia one.
        fun estado(alias: String) = pm.getComponentEnabledSetting(ComponentName(contexto, "com.talretec.calculadora.$alias"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, estado("Noticias"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, estado("Biblia"))
    }

    @Test fun reglaDelCodigo() {
        // canonical strips spaces, and "×÷" counts as two leading operators once canonical is
        // applied.
        assertTrue(Calc.esCodigo(Calc.canonical(" ++45 21 ")))
        assertTrue(Calc.esCodigo(Calc.canonical("×÷12")))
        // Codes need two leading operators and at least one digit after them, with digits only:
        // each of these breaks one rule.
        assertFalse(Calc.esCodigo("+4521"))
        assertFalse(Calc.esCodigo("++4"))
        assertFalse(Calc.esCodigo("++45a1"))
        assertFalse(Calc.esCodigo("4521++"))
    }

    @Test fun reclamarUnCodigo() = runBlocking {
        nuevaCuenta("++8001")
        assertTrue(Repo.reclamarCuenta("++8001"))
        salir()
        nuevaCuenta("++8002")
        // A code already claimed by another account is refused.
        assertFalse(Repo.reclamarCuenta("++8001"))
        // A changed code frees the old one.
        assertTrue(Repo.reclamarCuenta("++8003"))
        Repo.guardarPerfil(Repo.cargarPerfil()!!.copy(miCuenta = "++8003"))
        salir()
        nuevaCuenta("++8004")
        // ++8002 was freed when its owner changed to ++8003.
        assertTrue(Repo.reclamarCuenta("++8002"))
        // An unknown code gives null, not an error.
        assertEquals(null, Repo.buscarPerfilPorCodigo("++8099"))
    }
}
