package app.paint

import android.graphics.Paint
import android.graphics.Path

/**
 * 단일 스트로크 세그먼트 (그리기 또는 지우기)
 */
class StrokeSegment(
    val path: Path,
    val paint: Paint,
    val isEraser: Boolean
)
