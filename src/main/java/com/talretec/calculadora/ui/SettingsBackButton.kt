/*
 * Shows a white back-arrow icon button that pops the given NavController's back stack when tapped.
 */
package com.talretec.calculadora.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

@Composable
fun SettingsBackButton(nav: NavController) {
	// The Boolean from popBackStack is ignored, so a tap with nothing to pop has no visible
	// effect.
	IconButton(onClick = { nav.popBackStack() }) {
			Icon(
				Icons.AutoMirrored.Filled.ArrowBack,
				contentDescription = "Atrás",
				tint = Color.White
			)
		}
}
