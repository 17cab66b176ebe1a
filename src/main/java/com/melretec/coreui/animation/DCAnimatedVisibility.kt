/*
 * Wraps Compose's AnimatedVisibility with a fixed fade-in and fade-out, so callers choose only
 * visibility, modifier and content; a preview renders it shown with sample text.
 */
package com.melretec.coreui.animation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun DCAnimatedVisibility(
    visible: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    // When visible changes from true to false, the content fades out and leaves composition once
    // the exit animation ends.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
        content = content,
    )
}

@Preview(showBackground = true)
@Composable
fun DCAnimatedVisibilityPreview() {
    DCAnimatedVisibility(
        visible = true,
        content = {
            Text("This is what is animated, btw, it looks like caramba!")
        },
    )
}
