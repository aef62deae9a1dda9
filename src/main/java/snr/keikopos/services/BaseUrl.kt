package snr.keikopos.services

/** The app's server, from the setting `keikopos.server` (system property, else env KEIKOPOS_SERVER). */
object BaseUrl {
    val ROOT_URL: String
        get() = (System.getProperty("keikopos.server") ?: System.getenv("KEIKOPOS_SERVER") ?: "http://localhost:8787")
            .trimEnd('/') + "/"
}
