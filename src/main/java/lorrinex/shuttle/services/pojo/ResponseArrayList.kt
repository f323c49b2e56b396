/*
 * Holds one element of a JSON response as a Gson model. Gson fills each property from the JSON key
 * named in its @SerializedName, so a key missing from the payload leaves the property at its
 * initial value: null for every String, and an empty list for pickuppoints. The one class carries
 * fields for routes, pickup points, passes, bookings, payments and packages, and callers read only
 * the ones their endpoint returns. @Expose matters only when Gson is built with
 * excludeFieldsWithoutExposeAnnotation, and every property here carries it.
 */
package lorrinex.shuttle.services.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson uses the implicit no-argument constructor, so the property initializers run before fields
 * are filled, which keeps the empty-list default. Each JSON key must stay unique in the class,
 * since Gson rejects a class that maps two fields to one key.
 */
class ResponseArrayList {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("created_by")
    @Expose
    var CreatedBy: String? = null

    @SerializedName("created_dt")
    @Expose
    var CreatedDt: String? = null

    @SerializedName("modified_dt")
    @Expose
    var ModifiedDt: String? = null

    @SerializedName("deleted_at")
    @Expose
    var DeletedAt: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("startpoint")
    @Expose
    var startPoint: String? = null

    @SerializedName("endpoint")
    @Expose
    var endPoint: String? = null

    /**
     * Every value here is typed String, including coordinates, amounts, counts and ratings.
     * Callers must parse them and handle null or non-numeric text themselves.
     */
    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null

    @SerializedName("visibility_start")
    @Expose
    var visibility_start: String? = null

    @SerializedName("visibility_end")
    @Expose
    var visibility_end: String? = null

    @SerializedName("valid_upto")
    @Expose
    var valid_upto: String? = null

    @SerializedName("valid_from")
    @Expose
    var valid_from: String? = null

    @SerializedName("order")
    @Expose
    var order: String? = null

    @SerializedName("desc")
    @Expose
    var Desc: String? = null

    /**
     * This pair is separate from latitude and longitude, and each pair is filled only from its own
     * keys. A payload that sends lat and long therefore leaves latitude and longitude null.
     */
    @SerializedName("long")
    @Expose
    var long: String? = null

    @SerializedName("lat")
    @Expose
    var lat: String? = null

    /**
     * Gson sets fields by reflection, so an explicit JSON null for this key can still leave the
     * list null despite its non-null Kotlin type. When the key is absent, the empty list stays.
     */
    @SerializedName("pickuppoints")
    @Expose
    var pickuppoints: ArrayList<PickupPoints> = arrayListOf()

    @SerializedName("no_of_rides")
    @Expose
    var no_ofRides: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("validity_period")
    @Expose
    var validity_period: String? = null

    @SerializedName("url")
    @Expose
    var url: String? = null

    @SerializedName("amount")
    @Expose
    var amount: String? = null

    @SerializedName("marker_name")
    @Expose
    var markerName: String? = null

    @SerializedName("cust_route_id")
    @Expose
    var custRouteId: String? = null

    @SerializedName("pickup_id")
    @Expose
    var pickupId: String? = null

    @SerializedName("pickup_point")
    @Expose
    var pickupPoint: String? = null

    @SerializedName("customer_id")
    @Expose
    var customerId: String? = null

    @SerializedName("route_name")
    @Expose
    var routeName: String? = null

    @SerializedName("consumed_rides")
    @Expose
    var consumed_rides: String? = null

    @SerializedName("booking_id")
    @Expose
    var bookingId: String? = null

    @SerializedName("booking_date")
    @Expose
    var bookingDate: String? = null

    @SerializedName("booking_status")
    @Expose
    var bookingStatus: String? = null

    @SerializedName("booking_price")
    @Expose
    var bookingPrice: String? = null

    @SerializedName("ride_id")
    @Expose
    var rideId: String? = null


    @SerializedName("payment_status")
    @Expose
    var paymentStatus: String? = null

    @SerializedName("payment_date")
    @Expose
    var paymentDate: String? = null

    @SerializedName("payment_type")
    @Expose
    var paymentType: String? = null


    @SerializedName("package_id")
    @Expose
    var packageId: String? = null

    @SerializedName("package_title")
    @Expose
    var package_title: String? = null

    @SerializedName("payment_amt")
    @Expose
    var paymentAmt: String? = null

    @SerializedName("transaction_id")
    @Expose
    var transactionId: String? = null

    @SerializedName("package_image")
    @Expose
    var packageImage: String? = null

    @SerializedName("rating")
    @Expose
    var rating: String? = null


    @SerializedName("is_two_way")
    @Expose
    var is_two_way: String? = null

    @SerializedName("droute_name")
    @Expose
    var droute_name: String? = null


    @Expose
    var Benefits: String? = null

    @SerializedName("terms")
    @Expose
    var Terms: String? =  null

    @SerializedName("payment_from")
    @Expose
    var payment_from: String? = null

    @SerializedName("price")
    @Expose
    var Price: String? = null

    @SerializedName("via")
    @Expose
    var via: String? = null

    @SerializedName("validity")
    @Expose
    var Validity: String? =  null


    @SerializedName("cashback")
    @Expose
    var cashback: String? = null

    @SerializedName("dob")
    @Expose
    var DOB: String? = null

    @SerializedName("route_id")
    @Expose
    var routeId: String? = null


    @SerializedName("scheduled_time")
    @Expose
    var scheduledTime: String? = null
}
