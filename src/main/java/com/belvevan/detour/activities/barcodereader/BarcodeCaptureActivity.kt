package com.belvevan.detour.activities.barcodereader

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.vision.barcode.Barcode
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads a QR code and returns it to the caller: CommonStatusCodes.SUCCESS with the Barcode under
 * BARCODE_OBJECT. This host has no camera, so the frame is a picture file whose path is the system
 * property barcode_capture_image. With no such picture, or no code in it, the activity ends as a
 * scan the user gave up on: cancelled, without data. The extras AutoFocus and UseFlash are camera
 * settings and have nothing to act on here.
 */
class BarcodeCaptureActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val displayValue = readFrame()
        if (displayValue != null) {
            val barcode = Barcode()
            barcode.displayValue = displayValue
            val data = Intent()
            data.putExtra(BARCODE_OBJECT, barcode)
            setResult(CommonStatusCodes.SUCCESS, data)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    /**
     * The text of the QR code in the picture, or null.
     */
    private fun readFrame(): String? {
        val path = System.getProperty(IMAGE_PROPERTY)
        if (path.isNullOrBlank()) {
            Log.w(TAG, "No picture to read: the property $IMAGE_PROPERTY is not set")
            return null
        }

        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap == null) {
            Log.w(TAG, "Could not decode the picture $path")
            return null
        }

        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        bitmap.recycle()

        val picture = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        return try {
            // As a photo first; a picture of the code alone is read as such when that finds nothing.
            try {
                QRCodeReader().decode(picture).text
            } catch (e: ReaderException) {
                QRCodeReader().decode(picture, mapOf(DecodeHintType.PURE_BARCODE to true)).text
            }
        } catch (e: ReaderException) {
            Log.w(TAG, "No QR code found in $path", e)
            null
        }
    }

    companion object {
        private const val TAG = "BarcodeCaptureActivity"

        private const val BARCODE_OBJECT = "Barcode"

        /**
         * The setting naming the picture that stands in for the camera frame.
         */
        private const val IMAGE_PROPERTY = "barcode_capture_image"
    }
}
