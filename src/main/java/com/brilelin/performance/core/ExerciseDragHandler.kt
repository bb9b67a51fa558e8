package com.brilelin.performance.core

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Handles a long-press drag gesture.
 *
 * Calls [onDragStart] when the drag begins and [onDragEnd] when it ends or is cancelled.
 * Consumes each drag change and reports its vertical delta via [onDragDelta].
 */
class ExerciseDragHandler(
    private val onDragEnd: () -> Unit,
    private val onDragStart: () -> Unit,
    private val onDragDelta: (Float) -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Start is wrapped because the library passes an Offset that is ignored. Cancel maps to
        // onDragEnd so an interrupted drag still runs end handling.
        detectDragGesturesAfterLongPress(
            onDragStart = { onDragStart() },
            onDragEnd = onDragEnd,
            onDragCancel = onDragEnd,
            onDrag = { change, dragAmount ->
                change.consume()
                onDragDelta(dragAmount.y)
            },
        )
    }
}
