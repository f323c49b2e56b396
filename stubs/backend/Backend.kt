// Stand-in for the app's REST backend: a small in-memory HTTP server on 127.0.0.1, seeded from seed.json.
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStreamReader
import java.io.Reader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.util.Base64
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.Executors

class Stop(val id: String, val name: String, val order: Int, val time: String, val lat: String, val lng: String)

class Route(val id: String, val name: String, val via: String, val price: Double, val vehicleId: String,
            val vehicleNo: String, val days: Set<Int>, val stops: List<Stop>) {
    val time get() = stops.first().time
    fun stop(id: String?) = stops.find { it.id == id }
    fun runsOn(d: LocalDate) = days.isEmpty() || d.dayOfWeek.value in days
    fun rideId(d: LocalDate): String = id + "-" + d.format(DateTimeFormatter.BASIC_ISO_DATE)
}

class Pkg(val id: String, val title: String, val type: String, val rides: Int, val amount: Double, val validity: Int,
          val visStart: LocalDate, val visEnd: LocalDate, val desc: String, val terms: String) {
    fun visibleOn(d: LocalDate) = !d.isBefore(visStart) && !d.isAfter(visEnd)
}

class Customer(val id: String, var name: String, var email: String, var mobile: String, var password: String,
               var gender: String, var dob: String, var work: String, var home: String, var sos1: String,
               var sos2: String, var idproof: String, val token: String, var wallet: Double,
               val referCode: String, val canRefer: Boolean) {
    var proof = ""; var fcmToken = ""; var deviceId = ""
}

class Booking(val id: String, val customerId: String, val routeId: String, val date: LocalDate, var pickupId: String,
              val dropId: String, val price: Double, var status: Int, val paymentFrom: String, val txnId: String,
              val boughtId: String?) {
    var rating: String? = null; var ratingMessage = ""; var vehicleId = ""
}

class Bought(val id: String, val customerId: String, val packageId: String, val routeId: String, val drouteId: String,
             val validFrom: LocalDate, val validUpto: LocalDate, val rides: Int, var remaining: Int,
             val amount: Double, val paymentFrom: String, val txnId: String)

class WalletRow(val txnId: String, val customerId: String, val amount: Double, val time: LocalDateTime,
                val type: String, val status: String)

/** The server and its in-memory state. All state changes run under [lock]. */
object Backend {
    private val lock = Any()
    private var server: HttpServer? = null
    private var url = ""
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = Random()

    private lateinit var settings: JsonObject
    private var routes = listOf<Route>()
    private var packages = listOf<Pkg>()
    private val customers = mutableListOf<Customer>()
    private val bookings = mutableListOf<Booking>()
    private val bought = mutableListOf<Bought>()
    private val wallet = mutableListOf<WalletRow>()
    private val positions = mutableMapOf<String, Pair<String, String>>()
    private val otps = mutableMapOf<String, String>()
    /** SOS alerts received: customer id, time, booking id of the rider's live ride ("" if none). */
    val sosAlerts = mutableListOf<Triple<String, LocalDateTime, String>>()
    private var seq = 5000

    /** Starts the server once (port 0 = any free port); later calls return the same base URL. */
    @JvmStatic @JvmOverloads
    fun start(port: Int = 0): String = synchronized(lock) {
        server?.let { return url }
        if (customers.isEmpty()) load()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        s.start()
        server = s
        url = "http://127.0.0.1:${s.address.port}/"
        url
    }

    @JvmStatic fun stop() = synchronized(lock) { server?.stop(0); server = null; url = "" }

    /** Drops every change and reloads seed.json (dates are relative to today). */
    @JvmStatic fun reset() = synchronized(lock) { load() }

    /** What the driver's app reports: the bus position of a ride (also POST "driverposition"). */
    @JvmStatic fun reportPosition(rideId: String, lat: String, lng: String) = synchronized(lock) { positions[rideId] = lat to lng }

    /** The last OTP sent to [mobile] by "sendotp". */
    @JvmStatic fun otpFor(mobile: String): String? = synchronized(lock) { otps[mobile] }

    /** Moves a booking along (e.g. 3 = bus live, 5 = completed), as the operator's side would. */
    @JvmStatic fun setBookingStatus(bookingId: String, status: Int): Boolean = synchronized(lock) {
        bookings.find { it.id == bookingId }?.let { it.status = status; true } ?: false
    }

    // ---------------------------------------------------------------- seed

    private fun seedReader(): Reader {
        javaClass.getResourceAsStream("/seed.json")?.let { return InputStreamReader(it, Charsets.UTF_8) }
        val f = listOf(System.getProperty("backend.seed"), "stubs/backend/seed.json", "seed.json")
            .filterNotNull().map { File(it) }.firstOrNull { it.isFile } ?: error("seed.json not found")
        return f.reader(Charsets.UTF_8)
    }

    @Suppress("DEPRECATION")
    private fun load() {
        val seed = seedReader().use { JsonParser().parse(it).asJsonObject }
        val today = LocalDate.now()
        settings = seed.getAsJsonObject("settings")
        routes = seed.getAsJsonArray("routes").map { it.asJsonObject }.map { r ->
            Route(r.s("id"), r.s("name"), r.s("via"), r.s("price").toDouble(), r.s("vehicle_id"), r.s("vehicle_no"),
                r.getAsJsonArray("days")?.map { it.asInt }?.toSet() ?: emptySet(),
                r.getAsJsonArray("stops").map { it.asJsonObject }.map {
                    Stop(it.s("id"), it.s("name"), it.s("order").toInt(), it.s("scheduled_time"), it.s("lat"), it.s("lng"))
                }.sortedBy { it.order })
        }
        packages = seed.getAsJsonArray("packages").map { it.asJsonObject }.map {
            Pkg(it.s("id"), it.s("title"), it.s("is_two_way"), it.s("no_of_rides").toInt(), it.s("amount").toDouble(),
                it.s("validity_period").toInt(), today.plusDays(it.s("visible_from").toLong()),
                today.plusDays(it.s("visible_to").toLong()), it.s("desc"), it.s("terms"))
        }
        customers.clear(); bookings.clear(); bought.clear(); wallet.clear(); positions.clear(); otps.clear(); sosAlerts.clear()
        seq = 5000
        seed.getAsJsonArray("customers").map { it.asJsonObject }.forEach {
            customers += Customer(it.s("id"), it.s("name"), it.s("email"), it.s("mobile"), it.s("password"), it.s("gender"),
                it.s("dob"), it.s("work"), it.s("home"), it.s("sosPhone1"), it.s("sosPhone2"), it.s("idproof"),
                it.s("token"), it.s("wallet_balance").toDouble(), it.s("refer_code"), it.s("can_refer") == "true")
        }
        seed.getAsJsonArray("bought_packages").map { it.asJsonObject }.forEach {
            val p = pkg(it.s("package_id"))!!
            val from = today.plusDays(it.s("bought").toLong())
            bought += Bought(it.s("id"), it.s("customer_id"), p.id, it.s("route_id"), it.s("droute_id"), from,
                from.plusDays(p.validity.toLong()), p.rides, it.s("remaining").toInt(), p.amount,
                it.s("payment_from"), it.s("transaction_id"))
        }
        seed.getAsJsonArray("bookings").map { it.asJsonObject }.forEach {
            val r = route(it.s("route_id"))!!
            val d = today.plusDays(it.s("day").toLong())
            val b = Booking(it.s("id"), it.s("customer_id"), r.id, d, it.s("pickup_id"), it.s("drop_id"), r.price,
                it.s("status").toInt(), it.s("payment_from"), it.s("transaction_id"), it.s("bought_id").ifEmpty { null })
            if (it.has("rating")) { b.rating = it.s("rating"); b.ratingMessage = it.s("rating_message") }
            b.vehicleId = it.s("vehicle_id")
            it.getAsJsonObject("bus_position")?.let { p -> positions[r.rideId(d)] = p.s("lat") to p.s("lng") }
            bookings += b
        }
        seed.getAsJsonArray("wallet_history").map { it.asJsonObject }.forEach {
            wallet += WalletRow(it.s("transaction_id"), it.s("customer_id"), it.s("amount").toDouble(),
                LocalDateTime.of(today.plusDays(it.s("day").toLong()), LocalTime.parse(it.s("time"))), it.s("type"), it.s("status"))
        }
    }

    // ---------------------------------------------------------------- HTTP

    private fun handle(ex: HttpExchange) {
        try {
            if (ex.requestURI.path.startsWith("/proof/")) return serveProof(ex)
            val params = form(ex.requestURI.rawQuery) + form(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val name = ex.requestURI.path.trimEnd('/').substringAfterLast('/')
            val reply = try {
                synchronized(lock) { dispatch(name, params) }
            } catch (e: Exception) {
                fail("Server error: $e")
            }
            val bytes = gson.toJson(reply ?: fail("Unknown endpoint $name")).toByteArray(Charsets.UTF_8)
            ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } finally {
            ex.close()
        }
    }

    /** GET proof/<customer id>.jpg: the id-proof photo a rider uploaded (Base64 JPEG in the form). */
    private fun serveProof(ex: HttpExchange) {
        val id = ex.requestURI.path.removePrefix("/proof/").removeSuffix(".jpg")
        val bytes = Base64.getMimeDecoder().decode(synchronized(lock) { customers.find { it.id == id }?.proof }.orEmpty())
        ex.responseHeaders.set("Content-Type", "image/jpeg")
        ex.sendResponseHeaders(if (bytes.isEmpty()) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun keepProof(c: Customer, proof: String?) {
        if (proof.isNullOrBlank()) return
        c.proof = proof
        c.idproof = url + "proof/" + c.id + ".jpg"
    }

    private fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('='); val v = if ('=' in it) it.substringAfter('=') else ""
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun dispatch(name: String, p: Map<String, String>): JsonObject? = when (name) {
        "serverup" -> ok("", settings.deepCopy())
        "addcustomer" -> addCustomer(p)
        "validatecustomer" -> validateCustomer(p)
        "isauthenticated" -> isAuthenticated(p)
        "forgotpassword" -> forgotPassword(p)
        "sendotp" -> sendOtp(p)
        "getallpackagedetails" -> allPackages(p)
        "driverposition" -> driverPosition(p)
        "getroutes" -> getRoutes(p)
        else -> {
            val c = customers.find { it.token == p["token"] && it.token.isNotEmpty() }
            val arrays = setOf("packages", "bookinghistory", "packagehistroy", "wallethistory")
            if (name !in TOKEN_CALLS) null
            else if (c == null) fail("Your session has expired. Please log in again.", name in arrays)
            else withRider(name, c, p)
        }
    }

    private val TOKEN_CALLS = setOf("getprofile", "updateprofile", "changepassword", "referurfriend", "getstops",
        "confirmpickup", "confirmbooking", "bookinghistory", "editbooking", "cancelbooking", "rating", "getll",
        "getposition", "onboarded", "sosbutton", "packages", "getpackageroutes", "getpackagedetails", "buypackage",
        "packagehistroy", "wallethistory", "getWallet", "topup")

    private fun withRider(name: String, c: Customer, p: Map<String, String>): JsonObject = when (name) {
        "getprofile" -> ok("", profile(c))
        "updateprofile" -> updateProfile(c, p)
        "changepassword" -> changePassword(c, p)
        "referurfriend" -> ok("", obj("can_refer" to c.canRefer.toString(),
            "refer_code" to if (c.canRefer) c.referCode else "",
            "refer_url" to if (c.canRefer) "https://app.shuttle.example/refer/${c.referCode}" else "",
            "amount" to referAmount()))
        "getstops" -> getStops(p)
        "confirmpickup" -> confirmPickup(c, p)
        "confirmbooking" -> confirmBooking(c, p)
        "bookinghistory" -> ok("", JsonArray().also { a ->
            bookings.filter { it.customerId == c.id }
                .sortedWith(compareByDescending<Booking> { it.date }.thenByDescending { route(it.routeId)!!.time })
                .forEach { a.add(bookingJson(it)) } })
        "editbooking" -> editBooking(c, p)
        "cancelbooking" -> cancelBooking(c, p)
        "rating" -> rate(c, p)
        "getll" -> getLL(c, p)
        "getposition" -> (positions[p["ride_id"].orEmpty()] ?: ("" to "")).let {
            ok("", obj("ride_id" to p["ride_id"].orEmpty(), "lat" to it.first, "lang" to it.second)) }
        "onboarded" -> onBoarded(c, p)
        "sosbutton" -> {
            val live = bookings.find { it.customerId == c.id && it.status in 3..4 }
            sosAlerts += Triple(c.id, LocalDateTime.now(), live?.id.orEmpty())
            ok("SOS alert sent. Our support team will call you at ${c.mobile} right away.")
        }
        "packages" -> ok("", JsonArray().also { a -> packages.filter { it.visibleOn(today()) }.forEach { a.add(pkgJson(it)) } })
        "getpackageroutes" -> packageRoutes(p)
        "getpackagedetails" -> packageDetails(p)
        "buypackage" -> buyPackage(c, p)
        "packagehistroy" -> bought.filter { it.customerId == c.id }.let { l -> ok(if (l.isEmpty()) "No packages bought yet" else "",
            JsonArray().also { a -> l.sortedByDescending { it.validFrom }.forEach { a.add(boughtJson(it)) } }) }
        "wallethistory" -> ok("", JsonArray().also { a ->
            wallet.filter { it.customerId == c.id }.sortedByDescending { it.time }.forEach {
                a.add(obj("transaction_id" to it.txnId, "payment_amt" to money(it.amount), "payment_date" to it.time.format(DT),
                    "payment_type" to it.type, "payment_status" to it.status))
            } })
        "getWallet" -> ok("", obj("wallet_balance" to money(c.wallet)))
        "topup" -> {
            val amt = p["topup"]?.trim()?.toDoubleOrNull()
            if (amt == null || amt.isNaN() || amt.isInfinite() || amt <= 0) fail("Invalid amount") else {
                c.wallet += amt
                wallet += WalletRow(gatewayTxn(p["transaction_details"]) ?: "TOP" + next(), c.id, amt, LocalDateTime.now(), "T", "S")
                ok("Wallet topped up successfully", obj("wallet_balance" to money(c.wallet)))
            }
        }
        else -> fail("Unknown endpoint $name")
    }

    // ---------------------------------------------------------------- customers

    private fun userJson(c: Customer) = obj("customer_id" to c.id, "name" to c.name, "email" to c.email,
        "mobile" to c.mobile, "gender" to c.gender, "idproof" to c.idproof, "token" to c.token)

    private fun profile(c: Customer) = userJson(c).also {
        listOf("dob" to c.dob, "work" to c.work, "home" to c.home, "sosPhone1" to c.sos1, "sosPhone2" to c.sos2,
            "wallet_balance" to money(c.wallet)).forEach { (k, v) -> it.addProperty(k, v) }
    }

    private fun addCustomer(p: Map<String, String>): JsonObject {
        val name = p["name"].orEmpty().trim(); val email = p["email"].orEmpty().trim()
        val mobile = p["mobile"].orEmpty().trim(); val password = p["password"].orEmpty()
        profileError(name, email, mobile)?.let { return fail(it) }
        if (password.isBlank()) return fail("Please enter valid password")
        if (customers.any { it.email.equals(email, true) }) return fail("E-mail already registered")
        if (customers.any { it.mobile == mobile }) return fail("Mobile number already registered")
        val rcode = p["rcode"].orEmpty().trim()
        val referrer = if (rcode.isEmpty()) null else
            customers.find { it.canRefer && it.referCode.equals(rcode, true) } ?: return fail("Invalid referral code")
        val id = next()
        val code = name.filter { it.isLetter() }.take(4).uppercase() + id
        val c = Customer(id, name, email, mobile, password, p["gender"].orEmpty(), p["dob"].orEmpty(), p["work"].orEmpty(),
            p["home"].orEmpty(), "", "", "", "tok-" + UUID.randomUUID().toString().replace("-", "").take(16), 0.0, code, true)
        keepProof(c, p["proof"])
        customers += c
        referrer?.let {
            val amt = referAmount().toDoubleOrNull() ?: 0.0
            it.wallet += amt
            wallet += WalletRow("REF" + next(), it.id, amt, LocalDateTime.now(), "G", "S")
        }
        return ok("Registration successful. Please log in.", obj("customer_id" to id))
    }

    private fun profileError(name: String, email: String, mobile: String): String? = when {
        name.isEmpty() -> "Please enter name"
        mobile.length < 10 || !mobile.all { it.isDigit() || it == '+' } -> "Please enter valid phone number"
        !EMAIL.matches(email) -> "Please enter valid email"
        else -> null
    }

    private fun validateCustomer(p: Map<String, String>): JsonObject {
        val login = p["email"].orEmpty().trim().ifEmpty { p["phone"].orEmpty().trim() }
        val password = p["password"].orEmpty()
        if (login.isEmpty() || password.isEmpty()) return fail("Please enter e-mail or mobile number and password")
        val c = customers.find { it.email.equals(login, true) || it.mobile == login }
            ?: return fail("No account found for $login")
        if (c.password != password) return fail("Incorrect password")
        c.fcmToken = p["fcm_token"].orEmpty(); c.deviceId = p["device_id"].orEmpty()
        return ok("Login successful", userJson(c))
    }

    private fun isAuthenticated(p: Map<String, String>): JsonObject {
        val email = p["email"].orEmpty().trim()
        val c = customers.find { email.isNotEmpty() && it.email.equals(email, true) }
            ?: return fail("No account is registered with ${email.ifEmpty { "this e-mail" }}. Please sign up first.")
        c.fcmToken = p["fcm_token"].orEmpty(); c.deviceId = p["device_id"].orEmpty()
        return ok("Login successful", userJson(c))
    }

    private fun forgotPassword(p: Map<String, String>): JsonObject {
        val email = p["email"].orEmpty().trim()
        val c = customers.find { it.email.equals(email, true) && it.mobile == p["phone"].orEmpty().trim() }
            ?: return fail("E-mail and mobile number do not match our records")
        return ok("Your password has been sent to ${c.email}")
    }

    private fun sendOtp(p: Map<String, String>): JsonObject {
        val mobile = p["mobile"].orEmpty().trim()
        if (mobile.length < 10 || !mobile.all { it.isDigit() }) return fail("Please enter valid phone number")
        if (customers.any { it.mobile == mobile }) return fail("Mobile number already registered")
        val otp = (1000 + random.nextInt(9000)).toString()
        otps[mobile] = otp
        return ok("OTP sent to $mobile", obj("otp" to otp, "mobile" to mobile))
    }

    private fun updateProfile(c: Customer, p: Map<String, String>): JsonObject {
        val name = p["name"].orEmpty().trim(); val email = p["email"].orEmpty().trim(); val mobile = p["mobile"].orEmpty().trim()
        profileError(name, email, mobile)?.let { return fail(it) }
        if (customers.any { it !== c && it.email.equals(email, true) }) return fail("E-mail already registered")
        if (customers.any { it !== c && it.mobile == mobile }) return fail("Mobile number already registered")
        c.name = name; c.email = email; c.mobile = mobile
        p["gender"]?.takeIf { it.isNotBlank() }?.let { c.gender = it }
        c.dob = p["dob"] ?: c.dob; c.work = p["work"] ?: c.work; c.home = p["home"] ?: c.home
        c.sos1 = p["sosPhone1"] ?: c.sos1; c.sos2 = p["sosPhone2"] ?: c.sos2
        keepProof(c, p["proof"])
        // The app reads the token from "data" (a string) and "idproof" from the top level here.
        return obj("status" to "success", "message" to "Profile updated successfully", "data" to c.token, "idproof" to c.idproof)
    }

    private fun changePassword(c: Customer, p: Map<String, String>): JsonObject {
        val pw = p["newpassword"].orEmpty().trim()
        if (pw.isEmpty()) return fail("Please enter password")
        c.password = pw
        return ok("Password changed successfully")
    }

    // ---------------------------------------------------------------- routes and bookings

    private fun routeJson(r: Route) = obj("route_id" to r.id, "route_name" to r.name, "startpoint" to r.stops.first().name,
        "endpoint" to r.stops.last().name, "via" to r.via, "scheduled_time" to r.time, "price" to money(r.price),
        "vehicle_no" to r.vehicleNo, "pickuppoints" to JsonArray().also { a ->
            r.stops.forEach { a.add(obj("pickup_id" to it.id, "pickup_point" to it.name, "order" to it.order.toString(),
                "scheduled_time" to it.time, "lat" to it.lat, "long" to it.lng)) } })

    private fun getRoutes(p: Map<String, String>): JsonObject {
        val token = p["token"].orEmpty()
        if (token.isNotEmpty() && customers.none { it.token == token }) return fail("Your session has expired. Please log in again.")
        val d = date(p["searchdate"]) ?: return fail("Invalid date")
        val list = if (d.isBefore(today())) emptyList() else routes.filter { it.runsOn(d) }
        return ok(if (list.isEmpty()) "No routes on this date" else "",
            obj("date" to d.toString(), "routes" to JsonArray().also { a -> list.forEach { a.add(routeJson(it)) } }))
    }

    private fun getStops(p: Map<String, String>): JsonObject {
        val r = route(p["routeid"]) ?: return fail("Route not found")
        return ok("", obj("route_id" to r.id, "route_name" to r.name, "stops" to JsonArray().also { a ->
            r.stops.forEach { a.add(obj("route_id" to r.id, "pickup_id" to it.id, "pickup_point" to it.name, "latitude" to it.lat,
                "longitude" to it.lng, "order" to it.order.toString(), "scheduled_time" to it.time)) } }))
    }

    private class Trip(val route: Route, val date: LocalDate, val from: Stop, val to: Stop)

    /** Checks route_id, date, pickuppoint, droppoint; gives the trip or the failure reply. */
    private fun trip(p: Map<String, String>): Pair<Trip?, JsonObject?> {
        val r = route(p["route_id"]) ?: return null to fail("Route not found")
        val d = date(p["date"]) ?: return null to fail("Invalid date")
        if (d.isBefore(today())) return null to fail("Please choose today or a later date")
        if (!r.runsOn(d)) return null to fail("This route does not run on that date")
        val a = r.stop(p["pickuppoint"]) ?: return null to fail("Please choose the source")
        val b = r.stop(p["droppoint"]) ?: return null to fail("Please choose the destination")
        if (a.order >= b.order) return null to fail("The destination must come after the source")
        return Trip(r, d, a, b) to null
    }

    /** The rider's bought packages with rides left that cover route [r] on [d]; route packages before unlimited ones. */
    private fun usable(c: Customer, r: Route, d: LocalDate) = bought.filter {
        it.customerId == c.id && it.remaining > 0 && !d.isBefore(it.validFrom) && !d.isAfter(it.validUpto) &&
            (pkg(it.packageId)?.type == "2" || it.routeId == r.id || it.drouteId == r.id)
    }.sortedWith(compareBy<Bought> { pkg(it.packageId)?.type == "2" }.thenBy { it.validUpto })

    private fun confirmPickup(c: Customer, p: Map<String, String>): JsonObject {
        val (t, err) = trip(p); t ?: return err!!
        val same = bookings.find { it.customerId == c.id && it.date == t.date && it.status != 7 }
        return ok("", obj("route_id" to t.route.id, "route_name" to t.route.name, "price" to money(t.route.price),
            "pickup_id" to t.from.id, "pickup_name" to t.from.name, "drop_id" to t.to.id, "drop_name" to t.to.name,
            "date" to t.date.toString(), "scheduled_time" to t.from.time,
            "packagedetails" to JsonArray().also { a -> usable(c, t.route, t.date).forEach {
                a.add(obj("id" to it.id, "package_id" to it.packageId, "package_title" to pkg(it.packageId)?.title,
                    "routename" to if (pkg(it.packageId)?.type == "2") "" else t.route.name,
                    "valid_upto" to it.validUpto.toString(), "no_of_rides" to it.rides.toString(), "remaining" to it.remaining.toString()))
            } },
            "is_booking_exist" to (same?.let { "You already have a booking on ${it.date} (${route(it.routeId)!!.name}). Do you want to book again?" } ?: "")))
    }

    private fun confirmBooking(c: Customer, p: Map<String, String>): JsonObject {
        val (t, err) = trip(p); t ?: return err!!
        val price = t.route.price
        val td = p["transaction_details"].orEmpty().trim()
        val id = next()
        var boughtId: String? = null
        val (from, txn) = when {
            p["is_from_rides"] == "1" -> {
                val b = usable(c, t.route, t.date).firstOrNull() ?: return fail("No package rides left for this route")
                b.remaining--; boughtId = b.id
                "Package" to "PKG$id"
            }
            td.equals("wallet", true) -> {
                if (c.wallet + 1e-9 < price) return fail("Insufficient wallet balance")
                c.wallet -= price
                wallet += WalletRow("WLT$id", c.id, price, LocalDateTime.now(), "B", "S")
                "Wallet" to "WLT$id"
            }
            td.isNotEmpty() -> (gatewayTxn(td) ?: "PAY$id").let {
                wallet += WalletRow(it, c.id, price, LocalDateTime.now(), "B", "S"); "Online" to it }
            else -> return fail("Payment details are missing")
        }
        bookings += Booking(id, c.id, t.route.id, t.date, t.from.id, t.to.id, price, 1, from, txn, boughtId)
        return ok("Booking confirmed successfully", obj("booking_id" to id))
    }

    private fun bookingJson(b: Booking): JsonObject {
        val r = route(b.routeId)!!
        val o = obj("id" to b.id, "booking_id" to b.id, "booking_date" to b.date.toString(), "booking_status" to b.status.toString(),
            "booking_price" to money(b.price), "route_id" to r.id, "cust_route_id" to r.id, "route_name" to r.name,
            "ride_id" to r.rideId(b.date), "transaction_id" to b.txnId, "payment_from" to b.paymentFrom,
            "pickup_id" to b.pickupId, "pickup_point" to r.stop(b.pickupId)?.name, "drop_id" to b.dropId,
            "drop_point" to r.stop(b.dropId)?.name, "scheduled_time" to r.stop(b.pickupId)?.time,
            "vehicle_no" to r.vehicleNo)
        // "rating" is left out until the ride is rated: the app offers rating only when it is null.
        b.rating?.let { o.addProperty("rating", it); o.addProperty("rating_message", b.ratingMessage) }
        return o
    }

    private fun own(c: Customer, id: String?) = bookings.find { it.id == id && it.customerId == c.id }

    private fun editBooking(c: Customer, p: Map<String, String>): JsonObject {
        val b = own(c, p["booking_id"]) ?: return fail("Booking not found")
        if (b.status !in 0..2) return fail("This booking can no longer be changed")
        val r = route(b.routeId)!!
        val s = r.stop(p["pickup_point_id"]) ?: return fail("Please select pickup point")
        if (s.order >= r.stop(b.dropId)!!.order) return fail("The pickup point must come before your drop point")
        b.pickupId = s.id
        return ok("Pickup point updated to ${s.name}")
    }

    private fun cancelBooking(c: Customer, p: Map<String, String>): JsonObject {
        val b = own(c, p["booking_id"]) ?: return fail("Booking not found")
        if (b.status !in 0..2) return fail("This booking can no longer be cancelled")
        b.status = 7
        when (b.paymentFrom) {
            "Package" -> bought.find { it.id == b.boughtId }?.let { it.remaining++ }
            "Wallet" -> { c.wallet += b.price; wallet += WalletRow("RFD" + next(), c.id, b.price, LocalDateTime.now(), "R", "S") }
        }
        return ok("Booking cancelled successfully")
    }

    private fun rate(c: Customer, p: Map<String, String>): JsonObject {
        val b = own(c, p["booking_id"]) ?: return fail("Booking not found")
        if (b.status != 5 && b.status != 8) return fail("Only completed rides can be rated")
        if (b.rating != null) return fail("You have already rated this ride")
        val v = p["rating"]?.toFloatOrNull()
        if (v == null || v <= 0f || v > 5f) return fail("Please provide rating")
        b.rating = p["rating"]!!.trim(); b.ratingMessage = p["message"].orEmpty()
        return ok("Thank you for rating your ride")
    }

    private fun getLL(c: Customer, p: Map<String, String>): JsonObject {
        val b = own(c, p["booking_id"]) ?: return fail("Booking not found")
        val r = route(b.routeId)!!
        return ok("", JsonArray().also { a -> r.stops.forEachIndexed { i, s ->
            val marker = when {
                s.id == b.pickupId -> "pickup"; s.id == b.dropId -> "drop"
                i == 0 -> "Start"; i == r.stops.size - 1 -> "end"; else -> "stop"
            }
            a.add(obj("id" to s.id, "name" to s.name, "lat" to s.lat, "long" to s.lng, "marker_name" to marker,
                "order" to s.order.toString(), "scheduled_time" to s.time))
        } })
    }

    private fun onBoarded(c: Customer, p: Map<String, String>): JsonObject {
        val b = own(c, p["booking_id"]) ?: return fail("Booking not found")
        val r = route(b.routeId)!!
        if (b.status == 4) return fail("You are already on board")
        if (b.status != 3) return fail("This ride is not live yet")
        val ride = p["rideid"].orEmpty()
        if (ride.isNotEmpty() && ride != r.rideId(b.date)) return fail("This QR code belongs to another ride")
        if (p["vehicle_id"] != r.vehicleId) return fail("This QR code is not for your shuttle (${r.vehicleNo})")
        b.status = 4; b.vehicleId = r.vehicleId
        return ok("Welcome on board! Have a safe journey.")
    }

    private fun driverPosition(p: Map<String, String>): JsonObject {
        val ride = p["ride_id"].orEmpty()
        val lat = p["lat"].orEmpty().trim(); val lng = p["lang"].orEmpty().ifEmpty { p["lng"].orEmpty() }.trim()
        if (ride.isEmpty() || lat.toDoubleOrNull() == null || lng.toDoubleOrNull() == null) return fail("ride_id, lat and lang are required")
        positions[ride] = lat to lng
        return ok("Position updated")
    }

    // ---------------------------------------------------------------- packages

    private fun pkgJson(k: Pkg) = obj("id" to k.id, "package_id" to k.id, "package_title" to k.title, "is_two_way" to k.type,
        "no_of_rides" to k.rides.toString(), "amount" to money(k.amount), "validity_period" to k.validity.toString(),
        "visibility_start" to k.visStart.toString(), "visibility_end" to k.visEnd.toString(), "desc" to k.desc,
        "terms" to k.terms, "package_image" to "")

    private fun allPackages(p: Map<String, String>): JsonObject {
        val d = date(p["visibility_start"]) ?: return fail("Invalid date", true)
        val list = packages.filter { it.visibleOn(d) }
        return ok(if (list.isEmpty()) "No packages available" else "", JsonArray().also { a -> list.forEach { a.add(pkgJson(it)) } })
    }

    private fun packageRoutes(p: Map<String, String>): JsonObject {
        val k = pkg(p["package_id"]) ?: return fail("Package not found")
        fun arr(l: List<Route>) = JsonArray().also { a -> l.forEach { a.add(routeJson(it)) } }
        val morning = routes.filter { it.time.substringBefore(':').toInt() <= 12 }
        val evening = routes - morning.toSet()
        // type "1" (two routes): a morning pickup route and an evening drop route; "0": any one route; "2": all routes.
        return ok("", obj("package_id" to k.id, "is_two_way" to k.type, "routes" to arr(routes),
            "pick_routes" to arr(if (k.type == "1") morning else routes), "drop_routes" to arr(if (k.type == "1") evening else emptyList())))
    }

    private fun packageDetails(p: Map<String, String>): JsonObject {
        val k = pkg(p["package_id"]) ?: return fail("Package not found")
        val r = route(p["route_id"]) ?: routes.takeIf { k.type == "2" }?.first() ?: return fail("Route not found")
        return ok("", obj("packages" to pkgJson(k), "routes" to JsonArray().also { it.add(routeJson(r)) },
            "route-scheduled_time" to r.time, "date" to (date(p["date"]) ?: today()).toString()))
    }

    private fun buyPackage(c: Customer, p: Map<String, String>): JsonObject {
        val k = pkg(p["package_id"]) ?: return fail("Package not found")
        if (!k.visibleOn(today())) return fail("This package is not on offer today")
        var rid = p["route_id"].orEmpty(); var did = p["droute_id"].orEmpty()
        when (k.type) {
            "2" -> { rid = ""; did = "" }
            "1" -> { route(rid) ?: return fail("Please choose the pickup route"); route(did) ?: return fail("Please choose the drop route") }
            else -> { route(rid) ?: return fail("Please choose a route"); did = "" }
        }
        val td = p["transaction_details"].orEmpty().trim()
        val id = next()
        val (from, txn) = if (td.isEmpty() || td.equals("wallet", true)) {
            if (c.wallet + 1e-9 < k.amount) return fail("Insufficient wallet balance. Please top up your wallet.")
            c.wallet -= k.amount
            "Wallet" to "WLT$id"
        } else "Online" to (gatewayTxn(td) ?: "PAY$id")
        val today = today()
        bought += Bought(id, c.id, k.id, rid, did, today, today.plusDays(k.validity.toLong()), k.rides, k.rides, k.amount, from, txn)
        wallet += WalletRow(txn, c.id, k.amount, LocalDateTime.now(), "B", "S")
        return ok("Package purchased successfully", obj("package_history_id" to id, "wallet_balance" to money(c.wallet)))
    }

    private fun boughtJson(b: Bought): JsonObject {
        val k = pkg(b.packageId)!!
        val o = obj("id" to b.id, "package_id" to k.id, "package_title" to k.title, "is_two_way" to k.type,
            "droute_name" to (route(b.drouteId)?.name ?: ""), "valid_from" to b.validFrom.toString(),
            "valid_upto" to b.validUpto.toString(), "no_of_rides" to b.rides.toString(),
            "consumed_rides" to (b.rides - b.remaining).toString(), "remaining" to b.remaining.toString(),
            "amount" to money(b.amount), "payment_from" to b.paymentFrom, "transaction_id" to b.txnId)
        // No route_name for unlimited packages: the app shows "Unlimited Routes" when it is null.
        route(b.routeId)?.let { o.addProperty("route_name", it.name); o.addProperty("route_id", it.id) }
        return o
    }

    // ---------------------------------------------------------------- helpers

    private val EMAIL = Regex("^[\\w.-]+@([\\w-]+\\.)+[A-Za-z]{2,4}$")
    private val DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val DATES = listOf("yyyy-M-d", "d-MMM-yyyy", "d-MMMM-yyyy", "d-M-yyyy", "d/M/yyyy").map {
        DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(it).toFormatter(Locale.ENGLISH)
    }

    private fun today(): LocalDate = LocalDate.now()

    /** Empty = today; accepts yyyy-MM-dd, dd-MMM-yyyy (the app's date picker), dd-MM-yyyy, dd/MM/yyyy. */
    private fun date(s: String?): LocalDate? {
        val t = s.orEmpty().trim()
        if (t.isEmpty()) return today()
        for (f in DATES) try { return LocalDate.parse(t, f) } catch (_: Exception) { }
        return null
    }

    private fun route(id: String?) = routes.find { it.id == id }
    private fun pkg(id: String?) = packages.find { it.id == id }
    private fun next() = (++seq).toString()
    private fun money(d: Double) = String.format(Locale.US, "%.2f", d)
    private fun referAmount() = settings.getAsJsonObject("app_settings")?.s("amount") ?: "0"

    /** A transaction id from a payment gateway's response text, if it carries one. */
    private fun gatewayTxn(td: String?): String? =
        Regex("\"?(txnid|txnId|transaction_id|paymentId)\"?\\s*[:=]\\s*\"?([A-Za-z0-9_-]+)").find(td.orEmpty())?.groupValues?.get(2)

    private fun JsonObject.s(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun obj(vararg kv: Pair<String, Any?>) = JsonObject().also { o ->
        kv.forEach { (k, v) ->
            when (v) { null -> {}; is JsonElement -> o.add(k, v); else -> o.addProperty(k, v.toString()) }
        }
    }

    private fun ok(message: String, data: JsonElement? = null) = obj("status" to "success", "message" to message, "data" to data)

    /** Failure reply; list endpoints (read through CommonResponse_Array) also get "data": []. */
    private fun fail(message: String, list: Boolean = false) =
        obj("status" to "failure", "message" to message, "data" to if (list) JsonArray() else null)
}

/** Runs the stand-in as its own process: `main [port] [seed.json path]`, default port 8080. */
fun main(args: Array<String>) {
    args.getOrNull(1)?.let { System.setProperty("backend.seed", it) }
    println("Backend stand-in listening on " + Backend.start(args.getOrNull(0)?.toInt() ?: 8080))
    Thread.currentThread().join()
}
