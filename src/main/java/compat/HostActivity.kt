package compat

import android.app.Activity

/**
 * The base of the app's four activities: the host that dialog handlers and web clients are given.
 */
open class HostActivity : Activity()
