package it.jalvatia.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import it.jalvatia.android.DCApplication
import java.io.File

/** Pictures the app keeps in its files folder (dir/name, PNG), shared through its file provider. */
object ImageStorageUtils {

    private fun file(dir: String, name: String) = File(File(DCApplication.getInstance().filesDir, dir).apply { mkdirs() }, name)

    fun saveBitmap(dir: String, name: String, bitmap: Bitmap) {
        file(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun getImageUri(context: Context, dir: String, name: String): Uri? =
        file(dir, name).takeIf { it.exists() }?.let { FileProvider.getUriForFile(context, "${context.packageName}.images", it) }
}

object ViewBitmapUtils {
    /** What the view shows now, on a background of that colour; null while it has no size. */
    fun getBitmapFromView(view: android.view.View, backgroundColor: Int): Bitmap? {
        if (view.width == 0 || view.height == 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        canvas.drawColor(backgroundColor)
        view.draw(canvas)
        return bitmap
    }
}
