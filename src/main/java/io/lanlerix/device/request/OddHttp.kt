package io.lanlerix.device.request

import android.content.Context
import io.lanlerix.device.R
import io.lanlerix.device.exception.OddRequestException
import java.net.HttpURLConnection
import java.net.URL

/**
 * One exchange with the content server, whose base URL and access token are settings in the
 * resources: a GET, or a POST when a body is given. A status of 400 or above throws an
 * OddRequestException carrying it.
 */
internal object OddHttp {

    fun send(context: Context, path: String, body: String? = null): String {
        val connection = URL(context.getString(R.string.odd_base_url) + path).openConnection() as HttpURLConnection
        try {
            connection.setRequestProperty("x-access-token", context.getString(R.string.odd_access_token))
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val status = connection.responseCode
            if (status >= 400) throw OddRequestException("$status ${connection.responseMessage} for $path", status)
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
