package com.talretec.calculadora.ui

/** Nivel de gravedad de una alerta. */
enum class AlertLevel { INFO, WARNING, DANGER }
