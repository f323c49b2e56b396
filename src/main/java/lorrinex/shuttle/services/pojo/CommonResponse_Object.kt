/*
 * Generic server reply read by Gson, pairing a status and message with an optional UserData
 * payload.
 */
package lorrinex.shuttle.services.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommonResponse_Object {

    @SerializedName("data")
    @Expose
    var data: UserData? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

}
