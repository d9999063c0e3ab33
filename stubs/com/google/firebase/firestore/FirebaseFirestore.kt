// Stand-in for Cloud Firestore (not served here, its servers can't be reached): documents kept in
// this process's memory, transactions run one at a time, live listeners fed on every write.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import java.util.UUID

fun interface EventListener<T> {
    fun onEvent(value: T?, error: Exception?)
}

fun interface ListenerRegistration {
    fun remove()
}

class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()
        @JvmStatic fun merge(): SetOptions = MERGE
    }
}

class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    val data: Map<String, Any?>?
) {
    val id get() = reference.id
    fun exists() = data != null
    fun get(campo: String): Any? = data?.get(campo)
    fun getString(campo: String) = get(campo) as? String
    fun getLong(campo: String) = (get(campo) as? Number)?.toLong()
    fun getBoolean(campo: String) = get(campo) as? Boolean
    fun <T> toObject(clase: Class<T>): T? = data?.let { FirebaseFirestore.gson.fromJson(FirebaseFirestore.gson.toJsonTree(it), clase) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun <T> toObjects(clase: Class<T>): List<T> = documents.mapNotNull { it.toObject(clase) }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    val path: String,
    private val orden: List<Pair<String, Direction>> = emptyList()
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun orderBy(campo: String, direccion: Direction = Direction.ASCENDING) = Query(db, path, orden + (campo to direccion))

    internal fun leer(): QuerySnapshot {
        // Documents lacking an ordered field stay in the result here, sorted first when ascending;
        // Firestore leaves them out of an orderBy query.
        val docs = db.hijos(path).map { (p, d) -> DocumentSnapshot(DocumentReference(db, p), d) }
        // The first key that tells two documents apart decides, each key in its own direction.
        return QuerySnapshot(docs.sortedWith { a, b ->
            orden.firstNotNullOfOrNull { (campo, dir) ->
                comparar(a.get(campo), b.get(campo)).let { if (dir == Direction.DESCENDING) -it else it }.takeIf { it != 0 }
            } ?: 0
        })
    }

    fun get(): Task<QuerySnapshot> = Tasks.forResult(leer())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        db.escuchar(path) { listener.onEvent(leer(), null) }

    private fun comparar(a: Any?, b: Any?): Int = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is Boolean && b is Boolean -> a.compareTo(b)
        a is String && b is String -> a.compareTo(b)
        else -> (a != null).compareTo(b != null)
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(): DocumentReference = document(UUID.randomUUID().toString().replace("-", "").take(20))
    fun document(id: String) = DocumentReference(db, "$path/$id")
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    val id get() = path.substringAfterLast('/')

    fun collection(nombre: String) = CollectionReference(db, "$path/$nombre")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(db.leer(this))

    fun set(datos: Any): Task<Void?> = db.runTransaction { it.set(this, datos); null }

    fun set(datos: Any, opciones: SetOptions): Task<Void?> = db.runTransaction { it.set(this, datos, opciones); null }

    fun update(campo: String, valor: Any?): Task<Void?> = db.runTransaction { it.update(this, campo, valor); null }

    fun delete(): Task<Void?> = db.runTransaction { it.delete(this); null }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        db.escuchar(path) { listener.onEvent(db.leer(this), null) }
}

class Transaction internal constructor(private val db: FirebaseFirestore) {
    fun interface Function<T> {
        fun apply(transaction: Transaction): T
    }

    internal val escrituras = mutableListOf<Pair<String, Map<String, Any?>?>>()

    private fun actual(ref: DocumentReference) = escrituras.lastOrNull { it.first == ref.path }?.let { it.second } ?: db.datos[ref.path]

    fun get(ref: DocumentReference) = db.leer(ref)

    fun set(ref: DocumentReference, datos: Any) = apply { escrituras += ref.path to FirebaseFirestore.mapa(datos) }

    fun set(ref: DocumentReference, datos: Any, opciones: SetOptions) =
        apply { escrituras += ref.path to fusionar(actual(ref) ?: emptyMap(), FirebaseFirestore.mapa(datos)) }

    fun update(ref: DocumentReference, campo: String, valor: Any?) = apply {
        val previo = actual(ref) ?: throw IllegalStateException("No document to update: ${ref.path}")
        // The field name is taken whole; Firestore reads a dotted name as a path into nested maps.
        escrituras += ref.path to previo + (campo to FirebaseFirestore.mapa(mapOf("v" to valor))["v"])
    }

    fun delete(ref: DocumentReference) = apply { escrituras += ref.path to null }

    @Suppress("UNCHECKED_CAST")
    private fun fusionar(viejo: Map<String, Any?>, nuevo: Map<String, Any?>): Map<String, Any?> =
        viejo + nuevo.mapValues { (k, v) ->
            val previo = viejo[k]
            if (v is Map<*, *> && previo is Map<*, *>) fusionar(previo as Map<String, Any?>, v as Map<String, Any?>) else v
        }
}

class FirebaseFirestore private constructor() {
    internal val datos = mutableMapOf<String, Map<String, Any?>>()
    private val oyentes = mutableListOf<Pair<String, () -> Unit>>()

    fun collection(path: String) = CollectionReference(this, path)

    fun <T> runTransaction(funcion: Transaction.Function<T>): Task<T> {
        val cambiados: List<String>
        val resultado = synchronized(this) {
            try {
                val t = Transaction(this)
                val r = funcion.apply(t)
                t.escrituras.forEach { (p, d) -> if (d == null) datos.remove(p) else datos[p] = d }
                cambiados = t.escrituras.map { it.first }.distinct()
                r
            } catch (e: Exception) {
                return Tasks.forException(e)
            }
        }
        // Listeners of each written document and of its collection hear of the change.
        val avisar = synchronized(this) {
            oyentes.filter { (p, _) -> cambiados.any { it == p || it.substringBeforeLast('/') == p } }
        }
        avisar.forEach { it.second() }
        return Tasks.forResult(resultado)
    }

    internal fun leer(ref: DocumentReference) = synchronized(this) { DocumentSnapshot(ref, datos[ref.path]) }

    internal fun hijos(path: String) = synchronized(this) {
        datos.filterKeys { it.substringBeforeLast('/') == path }.toList()
    }

    internal fun escuchar(path: String, aviso: () -> Unit): ListenerRegistration {
        val oyente = path to aviso
        synchronized(this) { oyentes += oyente }
        // Listeners fire at once and then on the writing thread, not on Android's main thread as
        // Firestore's do by default.
        aviso()
        return ListenerRegistration { synchronized(this) { oyentes -= oyente } }
    }

    companion object {
        internal val gson = Gson()
        private val instancia = FirebaseFirestore()
        @JvmStatic fun getInstance(): FirebaseFirestore = instancia

        @Suppress("UNCHECKED_CAST")
        internal fun mapa(datos: Any): Map<String, Any?> =
            gson.fromJson(gson.toJsonTree(datos), Map::class.java) as Map<String, Any?>
    }
}
