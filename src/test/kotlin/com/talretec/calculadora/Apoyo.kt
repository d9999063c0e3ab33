package com.talretec.calculadora

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ErrorResult
import coil.request.ImageResult
import java.net.UnknownHostException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.io.IOException
import java.io.UncheckedIOException
import com.talretec.calculadora.data.Perfil
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.Repo
import com.talretec.calculadora.stubs.ServidorServicios
import com.talretec.calculadora.ui.MainActivity
import com.talretec.calculadora.ui.aplicar
import kotlinx.coroutines.runBlocking

// Test helpers: accounts made through Repo, the app started as a user, the stand-in server.

val contexto: Context get() = ApplicationProvider.getApplicationContext()
/**
 * A getter, so each use builds a new Prefs over the application context.
 */
val prefs get() = Prefs(contexto)

/** The stand-in services, started once for the whole run. */
object Servidor {
    // lazy starts the server on the first read of url and only once per process. The port is
    // whichever one iniciar's socket is bound to.
    val url: String by lazy { "http://127.0.0.1:${ServidorServicios.iniciar().address.port}/" }
}

/** Makes an account with its code and profile; it stays signed in. Returns its uid. */
fun nuevaCuenta(codigo: String, fachada: String = "biblia", email: String = "u$codigo@test.com".replace("+", "p")): String = runBlocking {
    Repo.registrar(email, "secreto1")
    // Fails the test if the code is already claimed by another account.
    check(Repo.reclamarCuenta(codigo))
    Repo.guardarPerfil(Perfil(codigo, fachada = fachada))
    // Non-null because registrar left this account signed in.
    Repo.uidActual()!!
}

/** Signs in as that account and sets this phone up with its profile, as setup does. */
fun entrarComo(codigo: String, email: String = "u$codigo@test.com".replace("+", "p")) = runBlocking {
    Repo.ingresar(email, "secreto1")
    // Marks the intro as seen, so the app opens past Bienvenida.
    prefs.introVista = true
    aplicar(prefs, contexto, Repo.cargarPerfil()!!)
}

fun salir() = FirebaseAuth.getInstance().signOut()

/** Runs bloque with every write to the document stand-in failing, as with no network; reads still work. */
@Suppress("UNCHECKED_CAST")
fun <T> sinRed(bloque: () -> T): T {
    val db = FirebaseFirestore.getInstance()
    // The map is read through reflection on a private field named datos. A copy with a throwing
    // put replaces it, so existing documents stay readable.
    val campo = FirebaseFirestore::class.java.getDeclaredField("datos").apply { isAccessible = true }
    val datos = campo.get(db) as MutableMap<String, Map<String, Any?>>
    campo.set(db, object : LinkedHashMap<String, Map<String, Any?>>(datos) {
        override fun put(key: String, value: Map<String, Any?>): Map<String, Any?>? = throw UncheckedIOException("sin red", IOException())
    })
    // The finally block puts the original map back even when bloque throws. Anything written to
    // the copy is dropped with it.
    try { return bloque() } finally { campo.set(db, datos) }
}

/**
 * Launches MainActivity. Coil's image loader, a process singleton, is made anew for this test's app,
 * and an internet picture (the news) fails at once: tests reach no outside host.
 */
fun abrirApp(): ActivityScenario<MainActivity> {
    Coil.setImageLoader(ImageLoader.Builder(contexto).components {
        add(object : Interceptor {
            // Any data starting with "http" fails, https included. File and content uris still
            // load.
            override suspend fun intercept(chain: Interceptor.Chain): ImageResult =
                if (chain.request.data.toString().startsWith("http")) ErrorResult(null, chain.request, UnknownHostException())
                else chain.proceed(chain.request)
        })
    }.build())
    return ActivityScenario.launch(MainActivity::class.java)
}

fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false) = try {
    // Waits up to 5000 ms. On timeout, the whole semantics tree is printed before rethrowing, to
    // show what was on screen.
    waitUntil(5000) { onAllNodesWithText(texto, substring = substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) { println(onRoot().printToString(999)); throw e }

fun ComposeTestRule.esperarDescripcion(texto: String) = try {
    waitUntil(5000) { onAllNodesWithContentDescription(texto).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) { println(onRoot().printToString(999)); throw e }

/** La lupa of the Bible fachada: its search tab, the text, the search button. */
fun ComposeTestRule.lupa(texto: String) {
    // The order matters. The tab is found by its text, and the final button by its content
    // description, which is also "Buscar".
    onNodeWithText("Buscar").performClick()
    onNodeWithText("Buscar libro o pasaje").performTextInput(texto)
    onNodeWithContentDescription("Buscar").performClick()
}
