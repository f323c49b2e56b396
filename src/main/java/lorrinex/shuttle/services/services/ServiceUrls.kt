/*
 * Declares the server endpoints for Retrofit. Each method maps to a path resolved against the base
 * URL, and most of them send form-encoded POST fields. Responses are parsed by Gson into either a
 * raw JsonObject or a CommonResponse_Array. Nothing runs here: callers execute or enqueue the
 * returned Call. The session token travels as a form field named token, not as a header.
 */
package lorrinex.shuttle.services.services

import com.google.gson.JsonObject
import lorrinex.shuttle.services.pojo.CommonResponse_Array
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ServiceUrls {
    /**
     * This is the only GET and the only endpoint with no parameters; the path has no leading
     * slash, so it is appended to the base URL.
     */
    @GET("serverup")
    fun serverUp(): Call<JsonObject>;

    /**
     * All ten arguments are posted as URL-encoded form fields, in the order given.
     */
    @FormUrlEncoded
    @POST("addcustomer")
    fun register(@Field("email") email: String, @Field("password") password: String,@Field("name") name: String,@Field("gender") gender: String,
                 @Field("work") work: String,@Field("home") home: String,@Field("rcode") rcode: String,@Field("dob") dob: String ,@Field("proof") proof: String,@Field("mobile") mobile: String): Call<JsonObject>

    /**
     * A null device_id is left out of the body, because Retrofit skips null field values.
     */
    @FormUrlEncoded
    @POST("isauthenticated")
    fun isAuthenticated(@Field("email") email: String, @Field("isauth") isauth: String,
                        @Field("platform") platform: String,@Field("fcm_token") fcm_token: String, @Field("device_id") device_id: String?): Call<JsonObject>

    /**
     * loginEmail and loginPhone post to the same path and differ only in sending an email field or
     * a phone field.
     */
    @FormUrlEncoded
    @POST("validatecustomer")
    fun loginEmail(@Field("email") email: String, @Field("password") password: String,
                   @Field("platform") platform: String,@Field("fcm_token") fcm_token: String, @Field("device_id") device_id: String?): Call<JsonObject>

    @FormUrlEncoded
    @POST("validatecustomer")
    fun loginPhone(@Field("phone") phone: String, @Field("password") password: String,
                   @Field("platform") platform: String,@Field("fcm_token") fcm_token: String, @Field("device_id") device_id: String?): Call<JsonObject>

    /**
     * Both email and phone are always sent, and neither may be null.
     */
    @FormUrlEncoded
    @POST("forgotpassword")
    fun forgotPassword(@Field("email") email: String, @Field("phone") phone_no: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("getprofile")
    fun getProfile(@Field("token") token: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("packages")
    fun Packages(@Field("token") token: String): Call<CommonResponse_Array>

    /**
     * Unlike Packages, this sends no token.
     */
    @FormUrlEncoded
    @POST("getallpackagedetails")
    fun getAllPackagedetails( @Field("visibility_start") visibility_start: String): Call<CommonResponse_Array>

    @FormUrlEncoded
    @POST("getpackageroutes")
    fun getAllRoutes( @Field("package_id") package_id: String,@Field("token") token: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("getpackagedetails")
    fun getPackagedetails( @Field("date") date: String,@Field("package_id") packageId: String,@Field("token") token: String,@Field("route_id") route_id: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("bookinghistory")
    fun bookingHistory( @Field("token") token: String): Call<CommonResponse_Array?>

    @FormUrlEncoded
    @POST("editbooking")
    fun editBooking( @Field("booking_id") booking_id: String,  @Field("pickup_point_id") pickup_point_id: String,@Field("token") token: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("packagehistroy")
    fun packagesHistory( @Field("token") token: String): Call<CommonResponse_Array>

    @FormUrlEncoded
    @POST("rating")
    fun ratePackage( @Field("token") token: String,  @Field("booking_id") bookingId: String,@Field("rating") rating: String,@Field("message") message: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("changepassword")
    fun changePassword( @Field("newpassword") newpassword: String,@Field("token") token: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("updateprofile")
    fun updateProfile(@Field("email") email: String, @Field("name") name: String,@Field("mobile") mobile: String,@Field("gender") gender: String,
                      @Field("dob") dob: String,@Field("work") work: String,@Field("home") home: String,@Field("sosPhone1") sosPhone1: String,
                      @Field("sosPhone2") sosPhone2: String,@Field("proof") proof: String,@Field("token") token: String): Call<JsonObject>

    /**
     * The token sits fifth, between route_id and droute_id, so positional arguments must follow
     * this order.
     */
    @FormUrlEncoded
    @POST("buypackage")
    fun buyPackage(@Field("package_id") package_id: String,@Field("price") price: String, @Field("transaction_details") transaction_details: String,
                      @Field("route_id") route_id: String, @Field("token") token: String,@Field("droute_id") droute_id: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("wallethistory")
    fun walletHistory( @Field("token") token: String): Call<CommonResponse_Array>

    /**
     * Amounts are posted as strings, because form fields carry text either way.
     */
    @FormUrlEncoded
    @POST("topup")
    fun topUp(@Field("topup") topup: String, @Field("transaction_details") transaction_details: String,
              @Field("token") token: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("sendotp")
    fun sendOTP(@Field("mobile") phone_no: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("getWallet")
    fun getWallet(@Field("token") token: String): Call<JsonObject>

    /**
     * getRoutes and getRoutesPackages share this path; the second sends only the date, with no
     * token.
     */
    @FormUrlEncoded
    @POST("getroutes")
    fun getRoutes(@Field("searchdate") searchdate: String, @Field("token") token: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("getroutes")
    fun getRoutesPackages(@Field("searchdate") searchdate: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("getstops")
    fun getStops(@Field("routeid") routeid: String, @Field("token") token: String): Call<JsonObject>

    // The seventh argument is sent as "token" and the eighth as "is_from_rides"
    @FormUrlEncoded
    @POST("confirmbooking")
    fun confirmBooking(@Field("route_id") routeid: String, @Field("date") date: String,
                       @Field("pickuppoint") from: String, @Field("droppoint") to: String
                       , @Field("price") price: String, @Field("transaction_details") transaction_details: String,
                       @Field("token") token: String,@Field("is_from_rides") is_from_rides: String): Call<JsonObject>

    /**
     * Takes the same route, date and stop fields as confirmBooking, but without price,
     * transaction_details or is_from_rides.
     */
    @FormUrlEncoded
    @POST("confirmpickup")
    fun confirmPickup(@Field("route_id") routeid: String, @Field("date") date: String,
                       @Field("pickuppoint") from: String, @Field("droppoint") to: String
                       , @Field("token") token: String): Call<JsonObject>



    @FormUrlEncoded
    @POST("cancelbooking")
    fun cancelBooking(@Field("booking_id") booking_id: String,
              @Field("token") token: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("getposition")
    fun getPosition(@Field("ride_id") rideId: String, @Field("token") token: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("getll")
    fun getLL(@Field("booking_id") booking_id: String, @Field("token") token: String): Call<JsonObject>

    /**
     * The field is rideid here but ride_id in getPosition, and the server names must match
     * exactly.
     */
    @FormUrlEncoded
    @POST("onboarded")
    fun onBoarded(@Field("rideid") rideId: String,@Field("vehicle_id") vehicle_id: String,@Field("booking_id") booking_id: String, @Field("token") token: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("referurfriend")
    fun myrefer(@Field("token") token: String): Call<JsonObject>

    /**
     * Only the token is sent with an SOS request.
     */
    @FormUrlEncoded
    @POST("sosbutton")
    fun sosRequest(@Field("token") token: String): Call<JsonObject>

}
