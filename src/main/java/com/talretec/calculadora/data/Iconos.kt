package com.talretec.calculadora.data

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/** El ícono y el nombre del launcher siguen a la fachada: un activity-alias por fachada. */
object Iconos {
    fun aplicar(context: Context, fachada: String) {
        // An unknown or stale key falls back to the default, so exactly one alias is always left
        // enabled.
        val elegida = Fachadas.disponibles.firstOrNull { it.first == fachada }?.first ?: Fachadas.default
        Fachadas.disponibles.forEach { (clave, _) ->
            // The alias is named after the key, e.g. ".Biblia" for "biblia".
            val alias = ComponentName(context.packageName, "com.talretec.calculadora." + clave.replaceFirstChar { it.uppercase() })
            val estado = if (clave == elegida) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            // DONT_KILL_APP keeps the running process alive while the launcher entry changes.
            context.packageManager.setComponentEnabledSetting(alias, estado, PackageManager.DONT_KILL_APP)
        }
    }
}
