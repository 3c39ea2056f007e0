/*
 * Hosts a drawing screen with a canvas and tool bar. onCreate inflates the view binding and
 * attaches listener objects to the drawing view, the width toggle group, the eraser toggle and
 * four buttons; each listener is given the drawing view, this activity, or both. Afterwards it
 * prunes old files from the paint folder in the cache directory. The medium width is checked
 * before its listener is added.
 */
package org.jalsazo.tmbrowser

import android.os.Bundle
import app.paint.EraserCheckListener
import app.paint.PaintScreenCallback
import app.paint.PenWidthListener
import app.paint.SaveClickListener
import app.paint.UndoClearClickListener
import compat.HostActivity
import databinding.ActivityPaintBinding

/**
 * 涂鸦画布页：画布 + 工具条（画笔 / 橡皮、粗细、撤销、清空、取消、完成）。
 */
class PaintActivity : HostActivity() {

    lateinit var binding: ActivityPaintBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaintBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 开始落笔时的回调
        binding.drawingView.setOnStrokeStarted(PaintScreenCallback(this, 1))
        // 默认选中中等粗细按钮，保证进入页面即有一项选中
        binding.sizeToggleGroup.check(binding.btnSizeMedium.id)

        // Added after the default check above, so that initial selection does not reach this
        // listener.
        binding.sizeToggleGroup.addOnButtonCheckedListener(PenWidthListener(binding.drawingView, this))
        binding.eraserToggle.setOnCheckedChangeListener(EraserCheckListener(binding.drawingView))

        binding.btnUndo.setOnClickListener(UndoClearClickListener(binding.drawingView, this, 0))
        binding.btnClear.setOnClickListener(UndoClearClickListener(binding.drawingView, this, 1))
        binding.btnCancel.setOnClickListener(SaveClickListener(this, 0))
        binding.btnDone.setOnClickListener(SaveClickListener(this, 1))

        // 启动时清理 cacheDir/paint 下超过 24 小时的文件
        try {
            val dir = java.io.File(cacheDir, "paint")
            // Cutoff is now minus 86,400,000 ms; a file last modified 25 hours ago falls below it
            // and is deleted, one from 23 hours ago is kept.
            val cutoff = System.currentTimeMillis() - 24L * 60 * 60 * 1000
            // listFiles returns null when the folder does not exist, so the safe call skips
            // cleanup; only direct children are checked, not nested files.
            dir.listFiles()?.forEach { if (it.lastModified() < cutoff) it.delete() }
        } catch (e: Exception) {
            // 清理失败不影响进入涂鸦
            android.util.Log.w("PaintActivity", "Cache cleanup skipped: ${e.message}")
        }
    }

    companion object {
        const val NONE: Int = 0
    }
}
