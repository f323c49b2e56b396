package lorrinex.shuttle.services

import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads the whole body of a URL as text, for the Directions request of the tracking screen.
 */
class HttpConnection {

    fun readUrl(mapsApiDirectionsUrl: String): String {
        val connection = URL(mapsApiDirectionsUrl).openConnection() as HttpURLConnection
        try {
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
