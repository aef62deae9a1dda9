package snr.keikopos.feature.transaksi.pembelian.ocr

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Base64

/**
 * The app server's OCR endpoints at [baseUrl] (ending in '/'); [authToken] names the tenant.
 * Built with the OCR settings instead ([baseUrl] = the OCR base URL, [authToken] = the OCR API key),
 * [scanInvoice] reads a supplier invoice through the OCR service's chat-completions endpoint.
 */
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

    /**
     * Sends the invoice [image] to the chat-completions endpoint (the base URL itself when it ends in
     * chat/completions, else below it) with [model] and the [providers] in order, and reads the item
     * rows the answer holds: a JSON array of {kode, nama, qty, satuan, hpp, discount}.
     */
    suspend fun scanInvoice(image: ByteArray, model: String, providers: List<String>): List<OcrItemResult> {
        val url = if (baseUrl.trimEnd('/').endsWith("chat/completions")) baseUrl else baseUrl.trimEnd('/') + "/chat/completions"
        val mime = if (image.size > 1 && image[0] == 0xFF.toByte() && image[1] == 0xD8.toByte()) "image/jpeg" else "image/png"
        val prompt = "Baca faktur pembelian ini. Jawab hanya dengan array JSON, satu objek per baris barang: " +
            "{\"kode\": kode/barcode atau \"\", \"nama\": nama barang, \"qty\": angka, \"satuan\": satuan atau \"\", \"hpp\": harga satuan, \"discount\": diskon % atau 0}."
        val body = "{\"model\":${jsonString(model)},\"temperature\":0," +
            "\"provider\":{\"order\":${providers.joinToString(",", "[", "]") { jsonString(it.trim()) }}}," +
            "\"messages\":[{\"role\":\"user\",\"content\":[{\"type\":\"text\",\"text\":${jsonString(prompt)}}," +
            "{\"type\":\"image_url\",\"image_url\":{\"url\":\"data:$mime;base64,${Base64.getEncoder().encodeToString(image)}\"}}]}]}"
        val request = HttpRequest.newBuilder(URI.create(url))
            .timeout(Duration.ofSeconds(120))
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer $authToken")
            .POST(HttpRequest.BodyPublishers.ofString(body))
            .build()
        val response = withContext(Dispatchers.IO) {
            try {
                http.send(request, HttpResponse.BodyHandlers.ofString())
            } catch (e: IOException) {
                throw IOException("layanan OCR $url tidak dapat dihubungi (${e.message ?: e.javaClass.simpleName})", e)
            }
        }
        if (response.statusCode() !in 200..299) throw IOException("layanan OCR menjawab HTTP ${response.statusCode()}: ${response.body().take(200)}")
        val content = ((((MiniJson.parse(response.body()) as? Map<*, *>)?.get("choices") as? List<*>)?.firstOrNull() as? Map<*, *>)
            ?.get("message") as? Map<*, *>)?.get("content") as? String ?: throw IOException("jawaban OCR tanpa isi")
        val start = content.indexOf('[')
        val end = content.lastIndexOf(']')
        if (start < 0 || end < start) return emptyList()
        return (MiniJson.parse(content.substring(start, end + 1)) as List<*>).filterIsInstance<Map<*, *>>().map { m ->
            fun s(k: String) = m[k]?.toString()?.trim() ?: ""
            fun n(k: String) = when (val v = m[k]) { is Number -> v.toDouble(); is String -> v.replace(".", "").replace(',', '.').toDoubleOrNull() ?: 0.0; else -> 0.0 }
            OcrItemResult(s("kode"), s("nama"), n("qty"), s("satuan"), n("hpp").takeIf { it > 0 } ?: n("harga"), n("discount"))
        }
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

/** A small JSON reader: objects as maps, arrays as lists, numbers as Double. */
internal object MiniJson {
    fun parse(text: String): Any? = Reader(text).run { value().also { skip(); require(i == t.length) { "JSON berlebih" } } }

    private class Reader(val t: String) {
        var i = 0
        fun skip() { while (i < t.length && t[i].isWhitespace()) i++ }
        fun value(): Any? {
            skip()
            return when (val c = t[i]) {
                '{' -> { i++; buildMap { skip(); if (t[i] == '}') i++ else do { skip(); val k = str(); skip(); expect(':'); put(k, value()); skip() } while (t[i++] == ',') } }
                '[' -> { i++; buildList { skip(); if (t[i] == ']') i++ else do { add(value()); skip() } while (t[i++] == ',') } }
                '"' -> str()
                't' -> { i += 4; true }
                'f' -> { i += 5; false }
                'n' -> { i += 4; null }
                else -> { val s = i; while (i < t.length && (t[i].isDigit() || t[i] in "+-.eE")) i++; require(i > s) { "JSON salah di $s: '$c'" }; t.substring(s, i).toDouble() }
            }
        }
        fun expect(c: Char) { require(t[i] == c) { "JSON: '$c' diharapkan di $i" }; i++ }
        fun str(): String {
            expect('"')
            val sb = StringBuilder()
            while (t[i] != '"') {
                if (t[i] == '\\') {
                    i++
                    when (val e = t[i]) { 'n' -> sb.append('\n'); 't' -> sb.append('\t'); 'r' -> sb.append('\r'); 'b' -> sb.append('\b'); 'f' -> sb.append('\u000c')
                        'u' -> { sb.append(t.substring(i + 1, i + 5).toInt(16).toChar()); i += 4 }; else -> sb.append(e) }
                } else sb.append(t[i])
                i++
            }
            i++
            return sb.toString()
        }
    }
}
