package lorrinex.shuttle.services

import org.json.JSONObject

/**
 * Turns a Directions reply into routes, each a list of points with "lat" and "lng" as strings,
 * taken from the encoded polyline of every step of every leg.
 */
class PathJSONParser {

    fun parse(jObject: JSONObject): List<List<HashMap<String, String>>> {
        val routes = ArrayList<List<HashMap<String, String>>>()
        val jRoutes = jObject.getJSONArray("routes")
        for (i in 0 until jRoutes.length()) {
            val path = ArrayList<HashMap<String, String>>()
            val jLegs = jRoutes.getJSONObject(i).getJSONArray("legs")
            for (j in 0 until jLegs.length()) {
                val jSteps = jLegs.getJSONObject(j).getJSONArray("steps")
                for (k in 0 until jSteps.length()) {
                    val polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points")
                    path.addAll(decodePolyline(polyline))
                }
            }
            routes.add(path)
        }
        return routes
    }

    /**
     * Encoded polyline: each value is a zigzag-encoded delta in 1E-5 degrees, sent in 5-bit chunks
     * offset by 63, with 0x20 set on every chunk but the last; latitude and longitude alternate.
     */
    private fun decodePolyline(encoded: String): List<HashMap<String, String>> {
        val points = ArrayList<HashMap<String, String>>()
        val values = IntArray(2)
        var index = 0
        var coordinate = 0
        while (index < encoded.length) {
            var result = 0
            var shift = 0
            var chunk: Int
            do {
                chunk = encoded[index++].code - 63
                result = result or ((chunk and 0x1f) shl shift)
                shift += 5
            } while (chunk >= 0x20)
            values[coordinate] += if (result and 1 != 0) (result shr 1).inv() else result shr 1
            if (coordinate == 1) {
                points.add(hashMapOf("lat" to (values[0] / 1E5).toString(), "lng" to (values[1] / 1E5).toString()))
            }
            coordinate = 1 - coordinate
        }
        return points
    }
}
