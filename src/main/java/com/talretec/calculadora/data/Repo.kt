package com.talretec.calculadora.data

import android.content.Context
import android.net.Uri
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Datos de la app en Firebase: usuarios/{uid} (perfil y token), cuentas/{código} (dueño del
 * código), usuarios/{uid}/conversaciones/{chatId}, chats/{chatId} (ChatMeta) con sus mensajes y notas.
 */
object Repo {
    /** Quien tiene un código: su uid. */
    data class Cuenta(val uid: String, val codigo: String)

    private val auth get() = FirebaseAuth.getInstance()
    private val db get() = FirebaseFirestore.getInstance()
    private fun usuario(uid: String) = db.collection("usuarios").document(uid)
    private fun codigo(c: String) = db.collection("cuentas").document(c)
    private fun chat(chatId: String) = db.collection("chats").document(chatId)
    private fun conversacion(uid: String, chatId: String) = usuario(uid).collection("conversaciones").document(chatId)
    /**
     * Every signed-in operation goes through here. Without a user it throws IllegalStateException
     * rather than reading or writing under an empty uid.
     */
    private fun yo() = uidActual() ?: throw IllegalStateException("Sin sesión")

    // ── Cuenta ──────────────────────────────────────────────────────────

    fun uidActual(): String? = auth.currentUser?.uid

    fun haySesion(): Boolean = auth.currentUser != null

    /**
     * Throws when nobody is signed in; it has no other effect.
     */
    fun asegurarSesion() {
        yo()
    }

    /**
     * The email is trimmed and the password is passed exactly as typed.
     */
    suspend fun registrar(email: String, pass: String) {
        auth.createUserWithEmailAndPassword(email.trim(), pass).await()
    }

    suspend fun ingresar(email: String, pass: String) {
        auth.signInWithEmailAndPassword(email.trim(), pass).await()
    }

    fun cerrarSesion() = auth.signOut()

    suspend fun recuperarPassword(email: String) {
        auth.sendPasswordResetEmail(email.trim()).await()
    }

    /** Reserva el código para el usuario actual; false si ya es de otra cuenta. */
    suspend fun reclamarCuenta(c: String): Boolean {
        val uid = yo()
        // Firestore transactions read before they write and rerun when a read document changes
        // meanwhile, so two users cannot both take one code.
        return db.runTransaction { tx ->
            val dueno = tx.get(codigo(c)).getString("uid")
            // A code this user already holds is taken again and counts as success.
            if (dueno != null && dueno != uid) return@runTransaction false
            val anterior = tx.get(usuario(uid)).getString("miCuenta")
            // Having no previous code, or claiming the current one again, releases nothing. The
            // old code is deleted only if it still points to this user.
            val liberar = anterior?.takeIf { it.isNotEmpty() && it != c }?.let { tx.get(codigo(it)) }
            if (liberar?.getString("uid") == uid) tx.delete(liberar.reference)
            tx.set(codigo(c), mapOf("uid" to uid))
            tx.set(usuario(uid), mapOf("miCuenta" to c), SetOptions.merge())
            true
        }.await()
    }

    suspend fun guardarPerfil(perfil: Perfil) {
        usuario(yo()).set(perfil, SetOptions.merge()).await()
    }

    suspend fun cargarPerfil(): Perfil? {
        val doc = usuario(yo()).get().await()
        // A profile without a code counts as no profile, the same as a missing document.
        return doc.toObject(Perfil::class.java)?.takeIf { it.miCuenta.isNotEmpty() }
    }

    /**
     * Nothing is awaited and no error is reported. Without a session the token is dropped.
     */
    fun guardarTokenAsync(token: String) {
        val uid = uidActual() ?: return
        usuario(uid).set(mapOf("token" to token), SetOptions.merge())
    }

    /**
     * Null when no account holds the code.
     */
    suspend fun buscarPerfilPorCodigo(c: String): Cuenta? =
        codigo(c).get().await().getString("uid")?.let { Cuenta(it, c) }

    /**
     * Empty string when the user has no document or no code.
     */
    suspend fun codigoDe(uid: String): String = usuario(uid).get().await().getString("miCuenta") ?: ""

    // ── Conversaciones ──────────────────────────────────────────────────

    /** Un solo chat por par, lo abra quien lo abra: los dos uid en orden. */
    suspend fun conversacionEntre(uid: String): String {
        val mio = yo()
        // Sorted ids joined by "_": users "b" and "a" both get "a_b". otro() splits this id on
        // "_", so a uid must not contain one.
        val chatId = listOf(mio, uid).sorted().joinToString("_")
        // Both users' entries are written together, so neither sees the chat without the other.
        db.runTransaction { tx ->
            tx.set(conversacion(mio, chatId), mapOf("chatId" to chatId, "peerUid" to uid), SetOptions.merge())
            tx.set(conversacion(uid, chatId), mapOf("chatId" to chatId, "peerUid" to mio), SetOptions.merge())
        }.await()
        return chatId
    }

    /** The query's documents, anew on every change, while collected. */
    private fun <T> Query.flujo(clase: Class<T>): Flow<List<T>> = callbackFlow {
        // Listener errors are dropped: the flow just stops emitting and is not closed.
        val reg = addSnapshotListener { snap, _ -> snap?.let { trySend(it.toObjects(clase)) } }
        // The listener is removed when the collector goes away.
        awaitClose { reg.remove() }
    }

    /**
     * Firestore's orderBy leaves out entries without ultimoTs. conversacionEntre does not write
     * that field, so a chat appears here only after its first message.
     */
    fun conversacionesFlow(): Flow<List<Conversacion>> =
        usuario(yo()).collection("conversaciones").orderBy("ultimoTs", Query.Direction.DESCENDING).flujo(Conversacion::class.java)

    /**
     * Returns the uid in chatId that is not mine. For a chat with oneself it returns my own uid.
     */
    private fun otro(chatId: String, mio: String) = chatId.split("_").firstOrNull { it != mio } ?: mio

    // ── Mensajes ────────────────────────────────────────────────────────

    fun mensajesFlow(chatId: String): Flow<List<Mensaje>> =
        chat(chatId).collection("mensajes").orderBy("ts").flujo(Mensaje::class.java)

    /**
     * A missing chat document or a failed read still emits an empty ChatMeta, so the screen always
     * has a value.
     */
    fun chatMetaFlow(chatId: String): Flow<ChatMeta> = callbackFlow {
        val reg = chat(chatId).addSnapshotListener { snap, _ ->
            trySend(snap?.toObject(ChatMeta::class.java) ?: ChatMeta())
        }
        awaitClose { reg.remove() }
    }

    private suspend fun enviar(chatId: String, m: Mensaje, resp: Mensaje?) {
        val mio = yo()
        val ref = chat(chatId).collection("mensajes").document()
        // The sender's clock sets ts, and the read and received marks are compared against it.
        val ts = System.currentTimeMillis()
        // A media message has empty texto, so the summary shows its tipo, e.g. "audio".
        val resumen = mapOf("ultimoTexto" to m.texto.ifEmpty { m.tipo }, "ultimoTs" to ts, "ultimoEmisor" to mio)
        // The message and both conversation summaries are written together or not at all.
        db.runTransaction { tx ->
            tx.set(ref, m.copy(id = ref.id, emisor = mio, ts = ts, respuestaA = resp?.id ?: "", respuestaTexto = resp?.texto ?: ""))
            tx.set(conversacion(mio, chatId), resumen, SetOptions.merge())
            tx.set(conversacion(otro(chatId, mio), chatId), resumen, SetOptions.merge())
        }.await()
    }

    suspend fun enviarTexto(chatId: String, texto: String, resp: Mensaje?) = enviar(chatId, Mensaje(texto = texto), resp)

    /** Sube el archivo y lo manda como mensaje de ese tipo ("imagen", "video", "gif" o "audio"). */
    suspend fun enviarArchivo(context: Context, chatId: String, uri: Uri, tipo: String, resp: Mensaje?) {
        // The millisecond prefix keeps two uploads with the same file name apart.
        val ref = FirebaseStorage.getInstance().reference.child("chats/$chatId/${System.currentTimeMillis()}_${uri.lastPathSegment}")
        // A uri the resolver cannot open throws before anything is uploaded.
        val entrada = context.contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Sin archivo")
        ref.putStream(entrada).await()
        enviar(chatId, Mensaje(tipo = tipo, url = ref.downloadUrl.await().toString()), resp)
    }

    /** Una reacción por usuario; el mismo emoji otra vez la quita. */
    suspend fun reaccionar(chatId: String, mensajeId: String, emoji: String) {
        val mio = yo()
        val ref = chat(chatId).collection("mensajes").document(mensajeId)
        db.runTransaction { tx ->
            val previas = tx.get(ref).toObject(Mensaje::class.java)?.reacciones ?: emptyMap()
            // Example: with {a: "👍"}, user a tapping 👍 gives {}, and tapping ❤️ gives {a: "❤️"}.
            tx.update(ref, "reacciones", if (previas[mio] == emoji) previas - mio else previas + (mio to emoji))
        }.await()
    }

    /** Marca el chat leído y recibido hasta ahora, y disponible o no. */
    suspend fun marcarLeido(chatId: String, disponible: Boolean = true) {
        val mio = yo()
        val ahora = System.currentTimeMillis()
        db.runTransaction { tx ->
            tx.set(chat(chatId), mapOf("leidoHasta" to mapOf(mio to ahora), "recibidoHasta" to mapOf(mio to ahora),
                "disponible" to mapOf(mio to disponible)), SetOptions.merge())
            tx.set(conversacion(mio, chatId), mapOf("miLeidoHasta" to ahora), SetOptions.merge())
        }.await()
    }

    suspend fun marcarEscribiendo(chatId: String, escribiendo: Boolean) {
        // 0 clears the typing mark. The reader treats a time older than 10 s as not typing.
        chat(chatId).set(mapOf("escribiendoTs" to mapOf(yo() to if (escribiendo) System.currentTimeMillis() else 0L)), SetOptions.merge()).await()
    }

    /** Borra todos los mensajes del chat. */
    suspend fun borrarChat(chatId: String) {
        // Only messages present at this read are deleted.
        val mensajes = chat(chatId).collection("mensajes").get().await()
        db.runTransaction { tx ->
            mensajes.documents.forEach { tx.delete(it.reference) }
            // Only my own summary is blanked; the peer's entry keeps its last text.
            tx.set(conversacion(yo(), chatId), mapOf("ultimoTexto" to ""), SetOptions.merge())
        }.await()
    }

    // ── Notas ───────────────────────────────────────────────────────────

    private fun notas(chatId: String) = chat(chatId).collection("notas")

    /** Fijadas primero, después las más nuevas. */
    fun notasFlow(chatId: String): Flow<List<Nota>> =
        notas(chatId).orderBy("fijada", Query.Direction.DESCENDING).orderBy("ts", Query.Direction.DESCENDING).flujo(Nota::class.java)

    suspend fun crearNota(chatId: String, titulo: String, texto: String) {
        val ref = notas(chatId).document()
        ref.set(Nota(ref.id, texto, titulo, yo(), System.currentTimeMillis())).await()
    }

    suspend fun editarNota(chatId: String, id: String, titulo: String, texto: String) {
        // Merge keeps the note's other fields, such as fijada, as they were.
        notas(chatId).document(id).set(mapOf("titulo" to titulo, "texto" to texto, "editadoEn" to System.currentTimeMillis()), SetOptions.merge()).await()
    }

    suspend fun fijarNota(chatId: String, id: String) {
        // update fails when the note no longer exists, unlike set.
        notas(chatId).document(id).update("fijada", true).await()
    }

    suspend fun desfijarNota(chatId: String, id: String) {
        notas(chatId).document(id).update("fijada", false).await()
    }

    suspend fun eliminarNota(chatId: String, id: String) {
        notas(chatId).document(id).delete().await()
    }
}
