package com.talretec.calculadora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.talretec.calculadora.data.Conversacion
import com.talretec.calculadora.data.Repo
import com.talretec.calculadora.ui.theme.calcAccent
import com.talretec.calculadora.ui.theme.calcMuted
import com.talretec.calculadora.ui.theme.calcSurface
import com.talretec.calculadora.ui.theme.calcText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Una conversación del inbox: el código del otro, el último texto y su hora; un toque abre el chat. */
@Composable
fun ConversacionItem(c: Conversacion, nav: NavController) {
    // Keyed on peerUid, so an item reused for another peer starts blank instead of showing the old
    // code.
    var codigo by remember(c.peerUid) { mutableStateOf("") }
    // Any failure of the lookup leaves the name blank instead of breaking the list.
    LaunchedEffect(c.peerUid) { codigo = runCatching { Repo.codigoDe(c.peerUid) }.getOrDefault("") }
    // Unread: the last message is the other's and newer than what this user has read.
    val noLeido = c.ultimoEmisor == c.peerUid && c.ultimoTs > c.miLeidoHasta
    // The tap passes both the chat id and the peer's uid to the chat route.
    Row(
        Modifier.fillMaxWidth()
            .background(calcSurface, RoundedCornerShape(12.dp))
            .clickable { nav.navigate(Routes.chatArgs(c.chatId, c.peerUid)) }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(codigo, color = calcText, fontWeight = if (noLeido) FontWeight.Bold else FontWeight.Normal)
            Text(c.ultimoTexto, color = calcMuted, fontSize = 13.sp, maxLines = 1)
        }
        // A timestamp of 0 or less means there is no last message, so no time is shown. The value
        // is epoch milliseconds, shown only as a 24-hour time of day.
        if (c.ultimoTs > 0) {
            Text(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(c.ultimoTs)), color = calcMuted, fontSize = 11.sp)
        }
        if (noLeido) {
            Spacer(Modifier.width(8.dp))
            // The content description lets screen readers announce the unread state that the dot
            // shows visually.
            Box(Modifier.size(10.dp).background(calcAccent, CircleShape).semantics { contentDescription = "No leído" })
        }
    }
}
