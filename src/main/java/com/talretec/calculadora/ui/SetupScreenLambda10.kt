package com.talretec.calculadora.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Prefs
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the setup screen's state holders, callbacks, prefs and context so a later invoke can
 * pass the same objects to setupScreenLambda10. Because each MutableState is held by reference,
 * writes made during invoke land in the state the screen reads.
 */
class SetupScreenLambda10(scope: CoroutineScope, emailState: MutableState<String>, passState: MutableState<String>, errorState: MutableState<String>, avisoState: MutableState<String>, cargandoState: MutableState<Boolean>, recuperandoState: MutableState<Boolean>, onDone: () -> Unit, appPanicoState: MutableState<String>, fachadaState: MutableState<String>, prefs: Prefs, context: Context) : Function0<Any?> {
    private val scope: CoroutineScope
    private val emailState: MutableState<String>
    private val passState: MutableState<String>
    private val errorState: MutableState<String>
    private val avisoState: MutableState<String>
    private val cargandoState: MutableState<Boolean>
    private val recuperandoState: MutableState<Boolean>
    private val onDone: () -> Unit
    private val appPanicoState: MutableState<String>
    private val fachadaState: MutableState<String>
    private val prefs: Prefs
    private val context: Context

    init {
        this.scope = scope
        this.emailState = emailState
        this.passState = passState
        this.errorState = errorState
        this.avisoState = avisoState
        this.cargandoState = cargandoState
        this.recuperandoState = recuperandoState
        this.onDone = onDone
        this.appPanicoState = appPanicoState
        this.fachadaState = fachadaState
        this.prefs = prefs
        this.context = context
    }

    /**
     * Each call forwards every captured value unchanged and returns whatever setupScreenLambda10
     * returns; the fields are fixed at construction, so repeated calls see the same state holders.
     */
    override fun invoke(): Any? {
        return setupScreenLambda10(this.scope, this.emailState, this.passState, this.errorState, this.avisoState, this.cargandoState, this.recuperandoState, this.onDone, this.appPanicoState, this.fachadaState, this.prefs, this.context)
    }
}
