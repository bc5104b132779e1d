package app.font

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.playservices.PlayServicesFonts

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FontLoaderTest {

    private fun TextView.width(typeface: Typeface?) = Paint(paint).also { it.typeface = typeface }.measureText("Montserrat Bold")

    /** J37: Montserrat Bold is requested from the Play services font provider and set on the text. */
    @Test
    fun montserratBoldIsLoadedOntoText() {
        PlayServicesFonts.install()
        val text = TextView(RuntimeEnvironment.getApplication())
        val before = text.typeface
        text.applyFont(FontQuery.MONTSERRAT_BOLD)
        val end = System.currentTimeMillis() + 10_000
        while (text.typeface === before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The text now draws with the font file the provider served, not the one it had.
        val served = Typeface.createFromFile(javaClass.getResource("/stubs/fonts/Montserrat-Bold.ttf")!!.path)
        assertEquals(text.width(served), text.paint.measureText("Montserrat Bold"), 0f)
        assertNotEquals(text.width(before), text.paint.measureText("Montserrat Bold"), 0.5f)
    }
}
