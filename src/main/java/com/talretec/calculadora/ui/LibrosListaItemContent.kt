/*
 * Draws one entry of a lazy list of book names: a tinted circle holding the name's first
 * character, the full name beside it, and a divider underneath. The entry is picked by position
 * from items. Every entry calls the same onAbrir callback, which receives neither the index nor
 * the name.
 */
package com.talretec.calculadora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class LibrosListaItemContent(
    private val items: List<String>,
    private val onAbrir: () -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise this lookup throws IndexOutOfBoundsException.
        val libro = items[index]
        // The clickable modifier comes before padding, so the 12.dp vertical padding is inside the
        // touch area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onAbrir)
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .background(Dorado.copy(alpha = .12f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // take(1) gives the first character, or the whole name when it is shorter than one
                // character.
                Text(
                    libro.take(1),
                    color = Dorado,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif
                )
            }
            Spacer(Modifier.width(14.dp))
            Text(
                libro,
                color = TintaMarron,
                fontSize = 16.sp,
                fontFamily = FontFamily.Serif
            )
        }
        // The divider sits outside the Row, so taps on it do not call onAbrir.
        HorizontalDivider(color = HojaBorde.copy(alpha = .5f))
    }
}
