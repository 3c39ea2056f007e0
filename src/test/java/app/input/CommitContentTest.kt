/*
 * Checks how PermissionResultHandler.commitContent passes keyboard content to a view. It should
 * give true when the view takes the content and false when it does not. Read-permission flag 1
 * should add the InputContentInfo to a copy of the options.
 */
package app.input

import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputContentInfo
import android.widget.EditText
import common.ContentInfoHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommitContentTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Uses a content URI, a GIF description and a link URI, so each test can trace which part
     * reaches the view.
     */
    private val info = InputContentInfo(
        Uri.parse("content://keyboard/cat.gif"), ClipDescription("cat", arrayOf("image/gif")), Uri.parse("https://x/cat")
    )
    private val content = ContentInfoHolder(InputContentSource(info))

    @Test
    fun editTextThatTakesImagesReceivesCommittedContent() {
        val text = EditText(context)
        // The listener returns null, meaning it consumed everything, which the test expects to be
        // reported as true.
        text.setOnReceiveContentListener(arrayOf("image/*")) { _, payload ->
            text.append(payload.clip.getItemAt(0).uri.toString()); null
        }
        assertTrue(PermissionResultHandler(text).commitContent(content, 0, null))
        assertEquals("content://keyboard/cat.gif", text.text.toString())
    }

    @Test
    fun readPermissionFlagAddsContentInfoToACopyOfTheOptions() {
        var received: ContentInfo? = null
        val view = View(context).apply {
            setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received = payload; null }
        }
        val options = Bundle().apply { putString("caller", "kept") }
        // Flag 1 is the grant-read-URI-permission flag of the input connection.
        assertTrue(PermissionResultHandler(view).commitContent(content, 1, options))
        val extras = received!!.extras!!
        // The very same InputContentInfo object, not a copy, must sit under this key.
        assertSame(info, extras.getParcelable<InputContentInfo>("androidx.core.view.extra.INPUT_CONTENT_INFO"))
        assertEquals("kept", extras.getString("caller"))
        assertEquals(Uri.parse("https://x/cat"), received!!.linkUri)
        // The caller's bundle keeps only its own key, which shows the extras were written to a
        // copy.
        assertEquals(setOf("caller"), options.keySet())
    }

    @Test
    fun viewThatRefusesContentGivesFalse() {
        // A plain EditText takes no content from a keyboard.
        assertFalse(PermissionResultHandler(EditText(context)).commitContent(content, 0, null))
    }
}
