package snr.keikopos.feature.transaksi.pembelian.ocr

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/** The app server's OCR endpoints at [baseUrl] (ending in '/'); [authToken] names the tenant. */
class OcrClient(private val baseUrl: String, private val authToken: String) {
    private val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()

    /** Sends the tenant's OCR config to the server; true when the server kept it. */
    suspend fun saveConfigToServer(ocrApiKey: String, ocrModel: String, ocrProviders: String, ocrBaseUrl: String): Boolean {
        val body = listOf("ocrApiKey" to ocrApiKey, "ocrModel" to ocrModel, "ocrProviders" to ocrProviders, "ocrBaseUrl" to ocrBaseUrl)
            .joinToString(",", "{", "}") { (k, v) -> "\"$k\":${jsonString(v)}" }
        val request = HttpRequest.newBuilder(URI.create(baseUrl + "ocr/config"))
            .timeout(Duration.ofSeconds(30))
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer $authToken")
            .POST(HttpRequest.BodyPublishers.ofString(body))
            .build()
        val response = withContext(Dispatchers.IO) {
            try {
                http.send(request, HttpResponse.BodyHandlers.ofString())
            } catch (e: IOException) {
                throw IOException("server ${baseUrl} tidak dapat dihubungi (${e.message ?: e.javaClass.simpleName})", e)
            }
        }
        return response.statusCode() in 200..299
    }

    /** Nothing to release: the JDK 17 client has no close; kept for the callers' lifecycle. */
    fun close() {}

    private fun jsonString(s: String): String = buildString {
        append('"')
        s.forEach { c ->
            when {
                c == '"' || c == '\\' -> append('\\').append(c)
                c < ' ' -> append(String.format("\\u%04x", c.code))
                else -> append(c)
            }
        }
        append('"')
    }
}
