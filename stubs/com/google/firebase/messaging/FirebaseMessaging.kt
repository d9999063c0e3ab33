// Stand-in for Firebase Cloud Messaging (not served here): the push token is made on this device
// once per process; no messages are delivered.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val tokenLocal = UUID.randomUUID().toString()

    /**
     * Already complete, whereas Firebase's token task completes asynchronously.
     */
    val token: Task<String>
        get() = Tasks.forResult(tokenLocal)

    companion object {
        private val instancia = FirebaseMessaging()
        @JvmStatic fun getInstance(): FirebaseMessaging = instancia
    }
}
