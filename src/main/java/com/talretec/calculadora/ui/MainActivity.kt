package com.talretec.calculadora.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.talretec.calculadora.data.AppState
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.ui.theme.CalcTheme

/** La intro una vez, la configuración hasta terminarla, y después la fachada con su NavHost. */
class MainActivity : ComponentActivity() {
    /**
     * Kept so onStop, which runs outside composition, can reset navigation. It stays null while
     * the intro or setup is showing.
     */
    private var nav: NavHostController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = Prefs(this)
        setContent {
            CalcTheme {
                // Both flags are read from Prefs once. The callbacks flip local state, so the next
                // stage shows without restarting the activity.
                var intro by remember { mutableStateOf(!prefs.introVista) }
                var setup by remember { mutableStateOf(!prefs.onboarded) }
                when {
                    intro -> IntroScreen { prefs.introVista = true; intro = false }
                    setup -> SetupScreen { setup = false }
                    else -> {
                        val navController = rememberNavController()
                        // Reassigned on every composition of the main branch, so it always points
                        // at the live controller.
                        nav = navController
                        NavHost(navController, startDestination = Routes.Welcome) {
                            composable(Routes.Welcome) { InicioScreen(navController) }
                            composable(Routes.Inbox) { InboxScreen(navController) }
                            composable(Routes.Settings) { SettingsScreen(navController) }
                            composable(Routes.Chat) {
                                val args = it.arguments
                                // Missing arguments become empty strings, never null.
                                ChatScreen(navController, args?.getString("chatId") ?: "", args?.getString("uid") ?: "")
                            }
                        }
                    }
                }
            }
        }
    }

    /** Leaving the screen goes back to the fachada, unless the app itself opened something. */
    override fun onStop() {
        super.onStop()
        // The flag skips exactly one stop and is then reset, so the following stop returns to the
        // fachada again.
        if (AppState.ignorarProximaPausa) AppState.ignorarProximaPausa = false
        else volverAFachada(nav)
    }
}

/** Vuelve a la fachada y vacía la pila. */
fun volverAFachada(nav: NavHostController?) {
    // popUpTo(0) inclusive clears the whole back stack, so Back cannot reach the inbox or a chat.
    // Nothing navigates when already on Welcome or when nav is null.
    if (nav?.currentDestination?.route != Routes.Welcome) nav?.navigate(Routes.Welcome) { popUpTo(0) { inclusive = true } }
}
