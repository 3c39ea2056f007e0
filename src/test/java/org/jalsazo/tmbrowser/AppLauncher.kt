package org.jalsazo.tmbrowser

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command: starts the app's launcher activity in Robolectric, as the launcher
 * intent would, and prints what its screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class is taken from the manifest, so this works whichever activity is the launcher.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        println("== ${activity.title} (${activityClass.simpleName})")
        print(activity.window.decorView.findViewById<View>(android.R.id.content)!!, "")
    }

    private fun print(view: View, indent: String) {
        // Buttons are TextViews too, so each one prints with its nesting depth as indentation and
        // its selected state.
        if (view is TextView) println("$indent[${view.text}]${if (view.isSelected) " (selected)" else ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
