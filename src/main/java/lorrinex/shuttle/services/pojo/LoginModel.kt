/*
 * Login reply read by Gson, holding an error text, a Result payload and a numeric success flag.
 */
package lorrinex.shuttle.services.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginModel {

    @SerializedName("error")
    @Expose
    var error: String? = null

    @SerializedName("result")
    @Expose
    var result: Result? = null

    @SerializedName("success")
    @Expose
    var success: Int? = null

}
