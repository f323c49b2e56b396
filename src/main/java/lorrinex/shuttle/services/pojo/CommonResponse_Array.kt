package lorrinex.shuttle.services.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Response envelope holding status and message beside a list of items. Missing fields stay null.
 */
class CommonResponse_Array {

    @SerializedName("data")
    @Expose
    var data: MutableList<ResponseArrayList>? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

}
