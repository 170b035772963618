package app.upload

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.di.AppComponents
import app.di.getClassName
import app.util.IoUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles image selection via camera or gallery and uploads the chosen image
 * to the stored upload URI.
 */
class ImageUploader(private val serviceLocator: AppComponents) {

    /**
     * Set by restoreAndRegister or setContextAndCallback and cleared by detach. While context is
     * null, upload logs and returns without sending anything. While callback is null, every host
     * call made through ?. is skipped.
     */
    private var context: Context? = null
    private var callback: HostCallback? = null

    /**
     * Set by promptForImage, written out by saveState and read back by restoreAndRegister, so a
     * pending upload survives recreation of the host. Both result handlers return without
     * uploading unless uploadUri and redirectUri are non-null.
     */
    private var uploadUri: Uri? = null
    private var redirectUri: Uri? = null
    /**
     * Holds the content URI that the camera app writes into. It is reset on every prompt and set
     * only after the temp file was created, so onTakePictureResult ignores a capture that has no
     * backing file.
     */
    private var cameraImageUri: Uri? = null

    /**
     * Registered once per attach. The null checks in restoreAndRegister stop a repeated call from
     * registering the same key twice, and detach nulls both launchers so the next attach registers
     * new ones.
     */
    private var takePictureLauncher: ActivityResultLauncher<Uri>? = null
    private var getContentLauncher: ActivityResultLauncher<String>? = null

    companion object {
        // Keys are derived from the companion object's class name
        private val STATE_KEY = ImageUploader.javaClass.getName() + ".state"
        private val TAKE_PICTURE_KEY = ImageUploader.javaClass.getName() + "-takePicture"
        private val GET_CONTENT_KEY = ImageUploader.javaClass.getName() + "-getContent"

        /**
         * Creates an empty, uniquely named .jpg in the app's external Pictures directory and turns
         * it into a content URI through FileProvider, so another app can write the photo into it.
         * createTempFile throws IOException when the file cannot be made, and promptForImage
         * catches that.
         */
        private fun createTempImageUri(context: Context): Uri {
            val tempImageFile = File.createTempFile(
                "image",
                ".jpg",
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            )
            return FileProvider.getUriForFile(
                context,
                "ch.moapp.appenzell2020.fileprovider",
                tempImageFile
            )
        }
    }

    /**
     * Restores saved state and registers launchers.
     */
    fun restoreAndRegister(context: Context, savedInstanceState: Bundle?, callback: HostCallback) {
        this.context = context
        this.callback = callback

        // Fields are restored only when the saved bundle holds this class's state bundle;
        // otherwise they keep their current values.
        if (savedInstanceState != null) {
            val state = savedInstanceState.getBundle(STATE_KEY)
            if (state != null) {
                // From API 33 the typed getParcelable overload is used. Older versions fall back
                // to the untyped call, reading the same keys that saveState writes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    uploadUri = state.getParcelable("upload_uri", Uri::class.java)
                    redirectUri = state.getParcelable("redirect_uri", Uri::class.java)
                    cameraImageUri = state.getParcelable("camera_image_uri", Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    uploadUri = state.getParcelable<Uri>("upload_uri")

                    @Suppress("DEPRECATION")
                    redirectUri = state.getParcelable<Uri>("redirect_uri")

                    @Suppress("DEPRECATION")
                    cameraImageUri = state.getParcelable<Uri>("camera_image_uri")
                }
            }
        }

        if (takePictureLauncher == null) {
            takePictureLauncher = callback.activityResultRegistry.register(
                TAKE_PICTURE_KEY,
                ActivityResultContracts.TakePicture()
            ) { success -> onTakePictureResult(success) }
        }

        if (getContentLauncher == null) {
            getContentLauncher = callback.activityResultRegistry.register(
                GET_CONTENT_KEY,
                ActivityResultContracts.GetContent()
            ) { uri -> onGetContentResult(uri) }
        }
    }

    /**
     * Unregisters the launchers and drops the context and callback.
     */
    fun detach() {
        takePictureLauncher?.unregister()
        takePictureLauncher = null
        getContentLauncher?.unregister()
        getContentLauncher = null
        callback = null
        context = null
    }

    /**
     * Persists pending upload state.
     */
    fun saveState(outState: Bundle) {
        // A null URI is stored under its key as null, so a field that was unset is read back as
        // null on restore.
        val state = Bundle().apply {
            putParcelable("upload_uri", uploadUri)
            putParcelable("redirect_uri", redirectUri)
            putParcelable("camera_image_uri", cameraImageUri)
        }
        outState.putBundle(STATE_KEY, state)
    }

    /**
     * Rebinds only the host references; launchers and pending URIs are left untouched.
     */
    fun setContextAndCallback(context: Context, callback: HostCallback) {
        this.context = context
        this.callback = callback
    }

    /**
     * Stores the URIs and asks the user to pick the image source.
     */
    fun promptForImage(context: Context, uploadUri: Uri, redirectUri: Uri) {
        this.uploadUri = uploadUri
        this.redirectUri = redirectUri
        // Clears the camera URI from an earlier prompt so a later capture result can't pick up the
        // old file.
        cameraImageUri = null

        AlertDialog.Builder(context)
            .setTitle("Quelle wählen")
            .setItems(arrayOf("Kamera", "Galerie")) { _, which ->
                when (which) {
                    // which is the index into the items array: 0 is the first entry (camera) and 1
                    // is the second (gallery).
                    0 -> {
                        try {
                            val tempUri = createTempImageUri(context)
                            cameraImageUri = tempUri
                            // Because of ?., nothing launches when launchers are not registered,
                            // either before restoreAndRegister or after detach; the temp file is
                            // still created.
                            takePictureLauncher?.launch(tempUri)
                        } catch (ex: IOException) {
                            Log.e(getClassName(), "Could not create temp camera image file", ex)
                        }
                    }
                    1 -> getContentLauncher?.launch("image/*")
                }
            }
            .show()
    }

    private fun onTakePictureResult(success: Boolean) {
        // TakePicture reports false when the capture was cancelled or failed. The URIs from
        // promptForImage, or from a restore, must also be present.
        if (!success || uploadUri == null || redirectUri == null || cameraImageUri == null) {
            return
        }

        serviceLocator.apiClient.launch {
            // The upload runs on the main dispatcher because it calls back into the host (goBack,
            // finishHost, openInWebView), which needs the main thread.
            withContext(Dispatchers.Main) {
                upload(uploadUri!!, redirectUri!!, cameraImageUri!!)
            }
        }
    }

    private fun onGetContentResult(imageFileUri: Uri?) {
        // A null imageFileUri means the picker was dismissed without a choice.
        if (uploadUri == null || redirectUri == null || imageFileUri == null) {
            return
        }

        serviceLocator.apiClient.launch {
            withContext(Dispatchers.Main) {
                upload(uploadUri!!, redirectUri!!, imageFileUri)
            }
        }
    }

    /**
     * Calls goBack first, then fetch, with a lambda that configures a POST and writes the
     * multipart body, then handleResponse. An IOException is logged. In every case the connection
     * is disconnected in finally.
     */
    private suspend fun upload(uploadUri: Uri, redirectUri: Uri, imageFileUri: Uri) {
        var urlConnection: HttpURLConnection? = null
        try {
            if (context == null) {
                Log.e(getClassName(), "Context is null")
                return
            }
            callback?.goBack()

            urlConnection = serviceLocator.primaryService.fetch(
                context!!,
                null,
                URL(uploadUri.toString())
            ) { urlConnection ->
                urlConnection.doOutput = true
                urlConnection.requestMethod = "POST"
                // This one value is used in the Content-Type header and in every delimiter line.
                // In the body each delimiter is the value with two leading hyphens, and the
                // closing delimiter also has two trailing hyphens.
                val multipartBoundary = "----------------------873509832745092837450982345lkjsahfLKHLKJhfsdxx"
                urlConnection.addRequestProperty("Content-Type", "multipart/form-data; boundary=$multipartBoundary")

                var os: OutputStream? = null
                val baos = ByteArrayOutputStream()
                val requestWriter = PrintWriter(baos)
                // Only content: scheme URIs are accepted, because the bytes are read through the
                // ContentResolver. Other schemes throw IllegalArgumentException, which is not an
                // IOException and so leaves upload past the catch.
                if (!TextUtils.equals(imageFileUri.scheme, ContentResolver.SCHEME_CONTENT)) {
                    throw IllegalArgumentException("imageFileUri needs to be a content URI")
                }
                val stream = context!!.contentResolver.openInputStream(imageFileUri)
                    ?: throw IllegalArgumentException("imageFileUri needs to be a valid content URI")
                try {
                    // The body is buffered whole in memory so its exact byte count is known before
                    // anything is sent; the part header, the image bytes, the CRLF and the
                    // closing delimiter all go into baos.
                    val boundaryLine = String.format("--%s\r\n", multipartBoundary)
                    requestWriter.print(boundaryLine)
                    requestWriter.print("Content-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n")
                    requestWriter.print("Content-Type: image/jpeg\r\n")
                    requestWriter.print("Content-Transfer-Encoding: binary\r\n\r\n")

                    // PrintWriter buffers text while IoUtils writes straight into baos. Without
                    // this flush, the part headers would land after the image bytes.
                    requestWriter.flush()
                    IoUtils.copy(stream, baos, false, 1024)
                    baos.flush()
                    requestWriter.print("\r\n")

                    requestWriter.print(String.format("--%s--\r\n", multipartBoundary))
                    requestWriter.flush()
                    // The fixed length becomes the Content-Length and must be set before
                    // outputStream is obtained. For example, a 50,000-byte image with 200 bytes of
                    // part headers, CRLF and delimiters gives 50,200.
                    urlConnection.setFixedLengthStreamingMode(baos.size())
                    os = urlConnection.outputStream
                    os.write(baos.toByteArray())
                } finally {
                    // os is still null if an exception came before outputStream was obtained.
                    // Closing requestWriter also closes baos underneath it.
                    IoUtils.closeQuietly(requestWriter)
                    IoUtils.closeQuietly(stream)
                    IoUtils.closeQuietly(os)
                }
            }
            // Reached only when fetch returned without throwing. Reading responseCode in
            // handleResponse waits for the server's reply.
            handleResponse(urlConnection, redirectUri)
        } catch (e: IOException) {
            Log.e(getClassName(), "Could not upload image", e)
        } finally {
            urlConnection?.disconnect()
            // finishHost runs in finally, so it is called even when the upload throws; on a completed
            // response handleResponse has already called it once, so the host sees it twice.
            callback?.finishHost()
        }
    }

    private fun handleResponse(urlConnection: HttpURLConnection, redirectUri: Uri) {
        // Only 200 and 201 count as success. Any other status just finishes the host, while
        // success finishes it and then opens redirectUri in the web view.
        if (urlConnection.responseCode != 200 && urlConnection.responseCode != 201) {
            callback?.finishHost()
        } else {
            callback?.finishHost()
            callback?.openInWebView(redirectUri)
        }
    }
}
