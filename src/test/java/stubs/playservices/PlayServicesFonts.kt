// Stand-in for the Google Play services downloadable-fonts provider ("com.google.android.gms.fonts"
// in the package "com.google.android.gms"), which no Robolectric device has. It answers the
// FontsContract query from the font files it holds (src/test/resources/stubs/fonts/<Family>-<Weight>.ttf,
// copies of fonts the machine has): a request gets the held file of its family nearest the weight it
// asks for, under the requested name, and opens it as a real file.
package stubs.playservices

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.FontsContract.Columns
import androidx.core.content.res.FontResourcesParserCompat
import com.evrovia.eaglerewards.R
import java.io.File
import kotlin.math.abs
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PlayServicesFonts : ContentProvider() {
    private val files = mutableListOf<File>()

    override fun onCreate() = true

    /** Answers "Family" or "name=Family&weight=W": one row, the held file of that family nearest the weight. */
    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val params = args!![0].split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val family = params["name"] ?: args[0]
        val weight = params["weight"]?.toInt() ?: 400
        val cursor = MatrixCursor(arrayOf(Columns._ID, Columns.FILE_ID, Columns.TTC_INDEX, Columns.VARIATION_SETTINGS, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE))
        val name = "$family-${names[weight]}.ttf"
        // Only the families and weights held here are served, a missing weight getting the nearest
        // held one, unlike Play services, which serves the asked font.
        val stream = names.entries.sortedBy { abs(it.key - weight) }.firstNotNullOfOrNull { javaClass.getResourceAsStream("/stubs/fonts/$family-${it.value}.ttf") }
            ?: return cursor.apply { addRow(arrayOf(0, 0, 0, null, weight, 0, Columns.RESULT_CODE_FONT_NOT_FOUND)) }
        // Written once: an earlier request for the same name may still be reading it
        val file = File(context!!.cacheDir, name).apply { stream.use { s -> if (!exists()) outputStream().use { s.copyTo(it) } } }
        files += file
        cursor.addRow(arrayOf(files.size, files.size, 0, null, weight, 0, Columns.RESULT_CODE_OK))
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files[uri.lastPathSegment!!.toInt() - 1], ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = "font/ttf"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "com.google.android.gms.fonts"
        private val names = mapOf(400 to "Regular", 500 to "Medium", 600 to "SemiBold", 700 to "Bold")

        /** Installs the provider and its package, signed with the certificate the app's font cert array names. */
        @JvmStatic
        fun install(): PlayServicesFonts {
            val app = RuntimeEnvironment.getApplication()
            val certs = FontResourcesParserCompat.readCerts(app.resources, R.array.com_google_android_gms_fonts_certs)[0]
            val provider = ProviderInfo().apply { authority = AUTHORITY; packageName = "com.google.android.gms"; name = PlayServicesFonts::class.java.name }
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = provider.packageName
                providers = arrayOf(provider)
                @Suppress("DEPRECATION")
                signatures = certs.map { Signature(it) }.toTypedArray()
            })
            return Robolectric.setupContentProvider(PlayServicesFonts::class.java, AUTHORITY)
        }
    }
}
