// Stand-in for Firebase Auth (not served here, its servers can't be reached): email/password
// users kept in this process's memory, the signed-in user persisting until signOut.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(val uid: String, val email: String)

class AuthResult internal constructor(val user: FirebaseUser)

class FirebaseAuthException(mensaje: String) : Exception(mensaje)

class FirebaseAuth private constructor() {
    private class Usuario(val user: FirebaseUser, val password: String)

    private val usuarios = mutableMapOf<String, Usuario>()

    var currentUser: FirebaseUser? = null
        private set

    /** Password-reset emails "sent", one address each, for a test to read. */
    val outbox = mutableListOf<String>()

    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = tarea {
        val clave = email.trim().lowercase()
        if (!clave.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw FirebaseAuthException("The email address is badly formatted.")
        if (password.length < 6) throw FirebaseAuthException("The password must be at least 6 characters.")
        if (clave in usuarios) throw FirebaseAuthException("The email address is already in use by another account.")
        val u = Usuario(FirebaseUser("u" + (usuarios.size + 1) + "-" + clave.hashCode().toUInt(), clave), password)
        usuarios[clave] = u
        currentUser = u.user
        AuthResult(u.user)
    }

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = tarea {
        val u = usuarios[email.trim().lowercase()] ?: throw FirebaseAuthException("There is no user with this email.")
        if (u.password != password) throw FirebaseAuthException("The password is invalid.")
        currentUser = u.user
        AuthResult(u.user)
    }

    @Synchronized
    fun sendPasswordResetEmail(email: String): Task<Void?> = tarea {
        val u = usuarios[email.trim().lowercase()] ?: throw FirebaseAuthException("There is no user with this email.")
        outbox.add(u.user.email)
        null
    }

    fun signOut() {
        currentUser = null
    }

    /**
     * Tasks come back already complete; real Firebase Auth tasks complete later, after a server
     * round trip.
     */
    private fun <T> tarea(trabajo: () -> T): Task<T> =
        try { Tasks.forResult(trabajo()) } catch (e: Exception) { Tasks.forException(e) }

    companion object {
        private val instancia = FirebaseAuth()
        @JvmStatic fun getInstance(): FirebaseAuth = instancia
    }
}
