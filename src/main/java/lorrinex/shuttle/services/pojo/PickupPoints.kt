/*
 * Holds one stop on a route as read by Gson: its position in the order, place name and scheduled
 * time, all as text.
 */
package lorrinex.shuttle.services.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PickupPoints {

    @SerializedName("order")
    @Expose
    var order: String? = null

    @SerializedName("pickup_point")
    @Expose
    var pickup_point: String? = null

    @SerializedName("scheduled_time")
    @Expose
    var scheduled_time: String? = null

}
