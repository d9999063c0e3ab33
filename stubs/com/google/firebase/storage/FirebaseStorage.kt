// Stand-in for Firebase Storage (not served here, its servers can't be reached): each upload is
// copied into a folder on this machine and its download url is that file's uri.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.InputStream

class StorageReference internal constructor(private val raiz: File, val path: String) {
    private val archivo get() = File(raiz, path)

    fun child(ruta: String) = StorageReference(raiz, if (path.isEmpty()) ruta else "$path/$ruta")

    /**
     * Runs synchronously and yields the bytes copied; Firebase returns an asynchronous UploadTask.
     */
    fun putStream(stream: InputStream): Task<Long> = try {
        archivo.parentFile?.mkdirs()
        Tasks.forResult(stream.use { entrada -> archivo.outputStream().use { entrada.copyTo(it) } })
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    val downloadUrl: Task<Uri>
        get() = if (archivo.exists()) Tasks.forResult(Uri.fromFile(archivo))
        else Tasks.forException(IllegalStateException("Object does not exist at location."))
}

class FirebaseStorage private constructor() {
    val reference = StorageReference(File(System.getProperty("java.io.tmpdir"), "firebase-storage"), "")

    companion object {
        private val instancia = FirebaseStorage()
        @JvmStatic fun getInstance(): FirebaseStorage = instancia
    }
}
