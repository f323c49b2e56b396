/*
 * Holds one booking record that Gson fills from JSON, giving the ride count, remaining rides,
 * route name and validity, each as text.
 */
package lorrinex.shuttle.services.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BookingResPojo {

    @SerializedName("no_of_rides")
    @Expose
    var no_of_rides: String? = null

    @SerializedName("remaining")
    @Expose
    var remaining: String? = null

    @SerializedName("routename")
    @Expose
    var routename: String? = null

    @SerializedName("valid_upto")
    @Expose
    var valid_upto: String? = null
}
