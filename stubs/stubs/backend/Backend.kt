// Stand-in for the app's backend web services (every *.example host, the config portal, the Places
// autocomplete and the Zipline mobile-pay processor): a small HTTP server on 127.0.0.1 that answers
// each path the app calls from state it holds in memory, seeded from stubs/backend.json.
// Requests reach it as http://127.0.0.1:PORT/<original host>/<path> (see AllPointRewardsApplication).
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import kotlin.concurrent.thread
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class Backend(dataFile: File = File(System.getProperty("allpoints.backend.data") ?: "stubs/backend.json")) : Closeable {

    /** One request as received: host and path are the original ones. */
    class Call(val method: String, val host: String, val path: String, val query: Map<String, String>,
               val headers: Map<String, String>, val body: JsonElement, val text: String) {
        val obj: JsonObject get() = body as? JsonObject ?: JsonObject()
        fun field(name: String): String? = obj.str(name) ?: query[name]
        /** The HTTP status it was answered with. */
        var status = 0
    }

    private class Fail(val status: Int, val answer: Any) : Exception()

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val consumers = data.list("consumers")
    private val deals = data.list("deals")
    private val places = data.list("places")
    private val rewards = data.list("rewards")
    private val catalogRewards = data.list("catalogRewards")
    private val cards = data.list("cards")
    private val messages = data.list("messages")
    private val stores = data.list("stores")
    private val codes = data.list("codes")
    /** What every image path (img.*.example/...png|jpg) is answered with: a plain placeholder. */
    private val placeholder by lazy { File("stubs/placeholder.png").readBytes() }

    /** Everything the app sent, in order, so a run can read it. */
    val received: MutableList<Call> = java.util.Collections.synchronizedList(mutableListOf())
    val claims = mutableListOf<JsonObject>()
    val feedback = mutableListOf<JsonObject>()
    val checkIns = mutableListOf<JsonObject>()
    val pushTokens = mutableListOf<JsonObject>()
    val shares = mutableListOf<JsonObject>()
    val passwordRecoveries = mutableListOf<String>()
    val geofenceNotifications = mutableListOf<JsonObject>()
    val payments = mutableListOf<JsonObject>()
    private val favoriteDeals = mutableMapOf<String, MutableSet<String>>()
    private val favoritePlaces = mutableMapOf<String, MutableSet<String>>()
    private val ziplineSessions = mutableMapOf<String, JsonObject>()
    private var session: JsonObject? = null
    private var approved = false

    private val reasons = mapOf(200 to "OK", 400 to "Bad Request", 401 to "Unauthorized", 403 to "Forbidden", 404 to "Not Found", 409 to "Conflict")
    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val url: String get() = "http://127.0.0.1:${server.localPort}/"

    init {
        thread(isDaemon = true, name = "backend-stand-in") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { serve(socket) }
            }
        }
    }

    /** Points the app's OkHttp client at this server (the setting AllPointRewardsApplication reads). */
    fun install(): Backend = apply { System.setProperty("allpoints.backend", url) }

    /** The mobile-pay processor declines every payment unless the test approves them here. */
    fun approvePayments(approve: Boolean) { approved = approve }

    override fun close() = server.close()

    // ---- HTTP ----------------------------------------------------------------------------------

    private fun serve(socket: Socket) = socket.use {
        val input = BufferedInputStream(it.getInputStream())
        fun line() = generateSequence { input.read().takeIf { b -> b >= 0 } }
            .takeWhile { b -> b != '\n'.code }.map { b -> b.toChar() }.joinToString("").trimEnd('\r')
        val (method, target) = line().split(" ").let { p -> p[0] to p[1] }
        val headers = generateSequence { line().takeIf { l -> l.isNotEmpty() } }
            .associate { l -> l.substringBefore(":").trim().lowercase() to l.substringAfter(":").trim() }
        fun bytes(size: Int) = ByteArray(size).also { b -> var n = 0; while (n < b.size) n += input.read(b, n, b.size - n).also { r -> if (r < 0) throw java.io.EOFException() } }
        val body = if (headers["transfer-encoding"] == "chunked") generateSequence { line().substringBefore(";").toInt(16).takeIf { n -> n > 0 }?.let { n -> bytes(n).also { line() } } }
            .fold(ByteArray(0)) { all, chunk -> all + chunk } else bytes(headers["content-length"]?.toInt() ?: 0)
        val (status, answer) = exchange(method, target, headers, String(body))
        val bytes = answer as? ByteArray ?: answer.toString().toByteArray()
        val type = if (answer is ByteArray) "image/png" else if (answer.toString().startsWith("<")) "text/html; charset=utf-8" else "application/json; charset=utf-8"
        it.getOutputStream().apply {
            write("HTTP/1.1 $status ${reasons[status] ?: "Error"}\r\nContent-Type: $type\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            if (method != "HEAD") write(bytes)
            flush()
        }
    }

    /** The answer to one request, as text (an image as its bytes' characters). */
    fun handle(method: String, target: String, headers: Map<String, String>, body: String): Pair<Int, String> =
        exchange(method, target, headers, body).let { (status, answer) -> status to (answer as? String ?: String(answer as ByteArray)) }

    @Synchronized
    private fun exchange(method: String, target: String, headers: Map<String, String>, body: String): Pair<Int, Any> {
        val segments = target.substringBefore("?").trim('/').split("/")
        val query = target.substringAfter("?", "").split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val parsed = try { if (body.isBlank()) JsonNull.INSTANCE else JsonParser.parseString(body) } catch (e: Exception) { JsonNull.INSTANCE }
        val call = Call(method, segments[0], segments.drop(1).joinToString("/"), query, headers, parsed, body)
        received.add(call)
        return answerFor(call).also { call.status = it.first }
    }

    private fun answerFor(call: Call): Pair<Int, Any> {
        return try {
            val answer = route(call) ?: throw Fail(404, error("Not found"))
            200 to (answer as? String ?: answer as? ByteArray ?: gson.toJson(answer))
        } catch (f: Fail) {
            // the *.svc services answer a refusal with 200 and ErrorCode/ErrorMessage (Success false), as the app reads them
            val message = (f.answer as? JsonObject)?.str("message")
            if (call.path.contains(".svc/") && f.status != 401 && message != null) 200 to gson.toJson(error(message).apply { addProperty("Success", false); addProperty("Message", message) })
            else f.status to (f.answer as? String ?: gson.toJson(f.answer))
        } catch (e: Exception) {
            400 to gson.toJson(error(e.message ?: "Bad request"))
        }
    }

    private fun route(c: Call): Any? {
        // Every Mixpanel path except decide gets the answer 1 in this stub, whatever the payload.
        // Mixpanel's tracking endpoints answer 0 for data they reject.
        if (c.host == "api.mixpanel.com") return if (c.path == "decide") "{}" else "1" // Mixpanel's endpoints when the test host points them here
        if (!c.host.endsWith(".example") && c.host != "ws.allpointsportal.com" && c.host != "maps.googleapis.com") return null
        data.getAsJsonObject("pages").str(c.host + "/" + c.path)?.let { return if (c.method == "GET") it else null }
        if (c.host.startsWith("img.") && c.path.substringAfterLast('.').lowercase() in listOf("png", "jpg")) return if (c.method == "GET") placeholder else null
        val p = c.path.split("/")
        val m = c.method
        return when {
            p[0] == "consumers" -> consumer(c, p)
            p[0] == "common" && p.getOrNull(1) == "RecoverPassword" -> recoverPassword(c)
            p[0] == "cards" -> card(c, p)
            p == listOf("zipline", "tokens") && m == "GET" -> obj("apiToken" to Base64.getEncoder().encodeToString("app:${data.str("ziplineKey")}".toByteArray()))
            p[0] == "MPayAutoActivate" -> zipline(c, p.last())
            p[0] == "codes" && m == "POST" -> redeem(c, p)
            p[0] == "rewards" && p.size == 2 && m == "GET" -> catalogReward(c, p[1])
            p[0] == "rewards" && p.size == 3 && p[2] == "details" -> find(catalogRewards, "id", p[1]).let { obj("id" to it.num("id"), "moreInfo" to it.str("description"), "finePrint" to it.str("finePrint")) }
            p.last() == "claims" && m == "POST" -> claim(c, p)
            p[0] == "checkins" && m == "POST" -> checkIn(c)
            p[0] == "v2" && p.getOrNull(1) == "configs" -> data.getAsJsonObject("configs").get(c.query["retailerId"] ?: "") ?: throw Fail(404, error("Unknown retailer"))
            p[0] == "v2" && p.getOrNull(1) == "widgets" -> obj("widgets" to data.list("widgets").filter { w -> w.str("whenSignedIn")?.let { it.toBoolean() == (user(c) != null) } ?: true }
                .map { w -> w.deepCopy().apply { remove("whenSignedIn") } })
            p[0] == "v2" && p.getOrNull(1) == "deals" -> v2Deals(c)
            p[0] == "v2" && p.getOrNull(1) == "places" -> v2Places(c).map { pl ->
                obj("id" to pl.num("PlaceId").toInt(), "name" to pl.str("PlaceName"), "image" to pl.str("TagImageUrl"), "fuelIcon" to pl.str("FuelBrandIcon"), "status" to "Active",
                    "location" to obj("latitude" to pl.num("Latitude"), "longitude" to pl.num("Longitude")), "retailerId" to pl.num("RetailerId").toInt(), "supportsMobileId" to pl.get("SupportsMobileId")) }
            p == listOf("places", "nearby") -> v2Places(c).map { pl ->
                obj("id" to pl.num("PlaceId").toLong(), "name" to pl.str("PlaceName"), "latitude" to pl.num("Latitude"), "longitude" to pl.num("Longitude"),
                    "radius" to pl.num("LocationRadiusFeet") * 0.3048, "userAtLocation" to (pl.num("DistanceInFloat") * 5280 <= pl.num("LocationRadiusFeet"))) }
            p == listOf("maps", "api", "place", "autocomplete", "json") -> autocomplete(c)
            p == listOf("maps", "api", "geocode", "json") -> geocode(c)
            p[0].endsWith(".svc") -> wcf(c, p[0].removeSuffix(".svc"), p.getOrNull(1) ?: "")
            else -> null
        }
    }

    // ---- consumers -----------------------------------------------------------------------------

    private fun basicUser(c: Call): JsonObject? {
        val auth = c.headers["authorization"]?.takeIf { it.startsWith("Basic ") } ?: return null
        val (email, password) = String(Base64.getDecoder().decode(auth.removePrefix("Basic ").trim())).split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        return consumers.find { it.str("email").equals(email, true) && it.str("password") == password }
            ?: throw Fail(401, obj("ErrorCode" to "401", "ErrorMessage" to "Invalid e-mail or password"))
    }

    private fun user(c: Call): JsonObject? =
        (c.headers["x-loginid"] ?: c.obj.str("LoginId"))?.let { id -> consumers.find { it.str("loginId") == id } } ?: session

    private fun signedIn(c: Call) = user(c) ?: throw Fail(401, obj("ErrorCode" to "401", "ErrorMessage" to "Not signed in"))

    private fun public(u: JsonObject) = u.deepCopy().apply { remove("password"); remove("pin"); remove("points"); remove("ziplineCard") }

    private fun consumer(c: Call, p: List<String>): Any? {
        if (p.size == 1) return when (c.method) {
            "GET" -> public((basicUser(c) ?: signedIn(c)).also { session = it })
            "HEAD" -> if (consumers.any { it.str("email").equals(c.query["email"], true) }) "" else throw Fail(404, "")
            "POST" -> {
                val b = c.obj
                val email = b.str("email")?.takeIf { it.contains("@") } ?: throw Fail(400, error("A valid e-mail is required"))
                if ((b.str("password")?.length ?: 0) < 6) throw Fail(400, error("The password must have at least 6 characters"))
                if (consumers.any { it.str("email").equals(email, true) }) throw Fail(409, error("An account with this e-mail already exists"))
                val u = b.deepCopy().apply {
                    addProperty("loginId", (consumers.maxOfOrNull { it.num("loginId") } ?: 1000.0).toInt() + 1)
                    addProperty("guid", UUID.randomUUID().toString())
                    addProperty("utcCreateDate", java.time.Instant.now().toString())
                }
                consumers.add(u)
                // a new consumer gets a Mobile ID card, its number made from the login id
                val id = u.str("loginId") + "%04d".format(Math.floorMod(u.str("guid").hashCode(), 10000))
                cards.add(obj("guid" to UUID.randomUUID().toString(), "owner" to u.str("loginId"), "cardType" to "mobile_id", "number" to id.chunked(4).joinToString(" "), "rawNumber" to id,
                    "description" to "Mobile ID", "status" to obj("type" to "Active", "text" to "Linked"), "isAutogenerated" to true,
                    "barcode" to obj("type" to "QR", "value" to id.chunked(4).joinToString("-"), "humanReadableValue" to id.chunked(4).joinToString(" "))))
                session = u
                public(u)
            }
            else -> null
        }
        val u = consumers.find { it.str("guid") == p[1] } ?: throw Fail(404, error("Unknown consumer"))
        if (signedIn(c) !== u) throw Fail(403, error("Forbidden"))
        return when (p.getOrNull(2) to c.method) {
            null to "PUT" -> {
                c.obj.entrySet().filter { !it.value.isJsonNull && it.key != "password" }.forEach { (k, v) -> u.add(if (k == "newEmail") "email" else k, v) }
                public(u)
            }
            "password" to "PUT" -> {
                val b = c.obj
                if (b.str("currentPassword") != u.str("password")) throw Fail(400, error("The current password is wrong"))
                if (b.str("newPassword") != b.str("newPasswordConfirmation") || (b.str("newPassword")?.length ?: 0) < 6) throw Fail(400, error("The new password is not valid"))
                u.addProperty("password", b.str("newPassword"))
                "\"Password changed\""
            }
            "restrictionsettings" to "GET", "notificationsettings" to "GET" -> u.get(settingsKey(p[2])) ?: JsonArray()
            "restrictionsettings" to "PUT", "notificationsettings" to "PUT" -> { u.add(settingsKey(p[2]), c.body); "\"Saved\"" }
            else -> null
        }
    }

    private fun settingsKey(path: String) = if (path == "restrictionsettings") "restrictionSettings" else "alertSettings"

    private fun recoverPassword(c: Call): Any {
        val email = c.obj.str("email")
        if (consumers.none { it.str("email").equals(email, true) }) throw Fail(404, obj("message" to "No account uses this e-mail address"))
        passwordRecoveries.add(email!!)
        return obj("message" to "We sent instructions to reset your password to $email")
    }

    // ---- cards ---------------------------------------------------------------------------------

    private fun card(c: Call, p: List<String>): Any? {
        val owner = signedIn(c).str("loginId")
        val mine = cards.filter { it.str("owner") == owner }
        val number = c.obj.str("cardNumber")?.filter { it.isDigit() }
        fun checkNumber() { if (number == null || number.length !in 12..19) throw Fail(400, error("The card number is not valid")) }
        fun shown(card: JsonObject) = card.deepCopy().apply { remove("owner") }
        val card = p.getOrNull(1)?.let { g -> mine.find { it.str("guid") == g } ?: throw Fail(404, error("Unknown card")) }
        /** Gives [it] the number, linked. */
        fun link(it: JsonObject) = shown(it.apply {
            addProperty("rawNumber", number); addProperty("number", number!!.chunked(4).joinToString(" ")); add("status", obj("type" to "Active", "text" to "Linked"))
            add("barcode", obj("type" to "CODE128", "value" to number, "humanReadableValue" to number))
        })
        return when (c.method) {
            "GET" -> card?.let(::shown) ?: mine.filter { c.query["cardType"] == null || it.str("cardType").equals(c.query["cardType"], true) }.map(::shown)
            "POST" -> {
                checkNumber()
                if (cards.any { it.str("rawNumber") == number }) throw Fail(409, error("This card is already linked"))
                val type = c.obj.str("cardType") ?: "rewards_card"
                // a card of that type not linked yet is linked with the number; otherwise a new card is added
                link(mine.find { it.str("cardType").equals(type, true) && it.getAsJsonObject("status")?.str("type").equals("none", true) }
                    ?: obj("guid" to UUID.randomUUID().toString(), "owner" to owner, "cardType" to type, "description" to type).also { cards.add(it) })
            }
            "PUT" -> {
                checkNumber()
                link(card!!)
            }
            "DELETE" -> { cards.remove(card); "\"Card removed\"" }
            else -> null
        }
    }

    // ---- the WCF-style services (*.svc) ---------------------------------------------------------

    private fun wcf(c: Call, service: String, op: String): Any? {
        val lat = c.field("Latitude") ?: c.field("latitude") ?: c.field("DeviceLatitude")
        val lng = c.field("Longitude") ?: c.field("longitude") ?: c.field("DeviceLongitude")
        return when ("$service/$op") {
            "DealsService/GetMasterCategories" -> obj("MasterCategory" to data.list("dealCategories").map { cat ->
                cat.deepCopy().apply { addProperty("Count", deals.count { it.str("CategoryId") == cat.str("CategoryId") }) } })
            "PlacesService/GetMasterCategories" -> obj("MasterCategory" to data.list("placeCategories"))
            "DealsService/GetDealsByCategory" -> obj("Deals" to if (c.field("CategoryId") == data.str("nearMeCategoryId")) dealsNearMe(c, lat, lng)
                else dealsNear(c, lat, lng, deals.filter { it.str("CategoryId") == c.field("CategoryId") && it.str("ParentDealId") == null }))
            "DealsService/GetDealsByPlaceID" -> obj("Deals" to dealsNear(c, lat, lng, deals.filter { it.strings("PlaceIds").contains(c.field("PlaceId")) && it.str("ParentDealId") == null }))
            "DealsService/GetFeaturedDeals" -> obj("Deals" to dealsNear(c, lat, lng, deals.filter { it.bool("IsFeatured") }))
            "DealsService/GetFavoriteDeals" -> obj("Deals" to dealsNear(c, lat, lng, deals.filter { isFavoriteDeal(c, it) }))
            "DealsService/GetDealsDetails" -> find(deals, "DealId", c.field("DealId")).let { d ->
                dealsNear(c, lat, lng, listOf(d)).first().apply { if (d.bool("ClaimAtStore")) addProperty("IsClaimable", atStore(c, d)) } }
            // the hidden deal of a parent that is claimable only at its store is revealed only there
            "DealsService/GetChildDealDetails" -> find(deals, "DealId", c.field("DealId")).let { parent ->
                if (parent.bool("ClaimAtStore") && !atStore(c, parent)) throw Fail(403, error("Go to the store to reveal this deal"))
                dealsNear(c, lat, lng, listOf(deals.firstOrNull { it.str("ParentDealId") == parent.str("DealId") } ?: throw Fail(404, error("This deal has no hidden deal")))).first() }
            "DealsService/SetDealFavorite" -> {
                val id = find(deals, "DealId", c.field("DealId")).str("DealId")!!
                val set = favoriteDeals.getOrPut(signedIn(c).str("loginId")!!) { mutableSetOf() }
                if (c.field("IsFavorite").toBoolean()) set.add(id) else set.remove(id)
                obj("Success" to true, "Message" to if (id in set) "Added to favorites" else "Removed from favorites")
            }
            "PlacesService/SearchPlaces" -> obj("Places" to nearest(c, lat, lng).filter { pl ->
                (c.field("CategoryId").isNullOrBlank() || pl.str("CategoryId") == c.field("CategoryId")) &&
                    (c.field("SearchKeyWord").isNullOrBlank() || c.field("SearchKeyWord") == "MyFavoritePlaces" ||
                        listOf("PlaceName", "Address1", "City").any { pl.str(it)?.contains(c.field("SearchKeyWord")!!, true) == true }) &&
                    ((c.field("IsFavorite") != "true" && c.field("SearchKeyWord") != "MyFavoritePlaces") || pl.bool("IsFavorite"))
            })
            "PlacesService/GetFeaturedPlaces" -> obj("Places" to nearest(c, lat, lng).filter { it.bool("IsFeatured") })
            "PlacesService/GetPlacesByDealId" -> obj("Places" to nearest(c, lat, lng).filter { find(deals, "DealId", c.field("DealId")).strings("PlaceIds").contains(it.str("PlaceId")) })
            "PlacesService/GetPlacesByRewardId" -> obj("Places" to nearest(c, lat, lng).filter { find(rewards, "RewardId", c.field("RewardId")).strings("PlaceList").contains(it.str("PlaceId")) })
            "PlacesService/GetPlaceDetails" -> nearest(c, lat, lng).find { it.str("PlaceId") == c.field("PlaceId") } ?: throw Fail(404, error("Unknown place"))
            "PlacesService/PlacesNearBy" -> obj("Places" to nearest(c, lat, lng).filter { it.num("DistanceInFloat") <= 25 }.map { pl ->
                pl.apply { addProperty("IsDeviceWithinStoreRadius", pl.num("DistanceInFloat") * 5280 <= pl.num("LocationRadiusFeet")); remove("PlaceDetailCategories") } }).apply {
                // none in range: the app's "no places" error
                if (getAsJsonArray("Places").size() == 0) { addProperty("ErrorCode", "ERR-001"); addProperty("ErrorMessage", "There are no participating places within 25 miles of you.") }
            }
            "ComponentsService/SetMemberPlaceAttributes" -> {
                val id = find(places, "PlaceId", c.field("PlaceId")).str("PlaceId")!!
                val set = favoritePlaces.getOrPut(signedIn(c).str("loginId")!!) { mutableSetOf() }
                if (c.field("IsFavorite").toBoolean()) set.add(id) else set.remove(id)
                obj("Message" to if (id in set) "Added to favorites" else "Removed from favorites", "IsPushNotificationOn" to true)
            }
            "ComponentsService/IsDeviceWithinStoreRadius" -> {
                // within the radius of one of the entity's places (a deal's, a reward's, or the place itself), or of the posted place point
                val id = c.field("EntityID")
                val ids = deals.find { it.str("DealId") == id }?.strings("PlaceIds") ?: rewards.find { it.str("RewardId") == id }?.strings("PlaceList") ?: listOf(id)
                fun feet(lat: String?, lng: String?) = miles(c.field("DeviceLatitude"), c.field("DeviceLongitude"), lat, lng) * 5280
                if (places.any { it.str("PlaceId") in ids && feet(it.str("Latitude"), it.str("Longitude")) <= it.num("LocationRadiusFeet") } ||
                    feet(c.field("PlaceLatitude"), c.field("PlaceLongitude")) <= data.num("storeRadiusFeet")) obj("IsDeviceWithinStoreRadius" to true)
                // a refusal says why: how far the nearest of those places is
                else error(nearest(c, c.field("DeviceLatitude"), c.field("DeviceLongitude")).firstOrNull { it.str("PlaceId") in ids && it.has("Distance") }
                    ?.let { "You are ${it.str("Distance")} mi from ${it.str("PlaceName")}. Go to the store to continue." } ?: "You are not at a participating store.")
                    .apply { addProperty("IsDeviceWithinStoreRadius", false) }
            }
            "RewardsService/GetRewardSummary" -> rewardSummary(signedIn(c))
            "RewardsService/GetRewards" -> signedIn(c).let { u -> obj("RewardItems" to rewardsOf(u).filter { it.str("RetailerId") == c.field("ProgramRetailerId") }.map { rewardItem(it, u) }) }
            "RewardsService/GetTypeWiseRewardList" -> rewardList(rewards.filter { r -> c.field("AppRetailerId")?.let { it == r.str("RetailerId") } ?: true }, user(c))
            "RewardsService/GetRewardListByPlaceId" -> find(places, "PlaceId", c.field("PlaceId")).let { pl -> rewardList(rewards.filter { it.strings("PlaceList").contains(pl.str("PlaceId")) }, user(c)) }
            "RewardsService/GetRewardDetails" -> find(rewards, "RewardId", c.field("RewardId") ?: c.field("rewardId")).deepCopy().apply {
                addProperty("EarningCount", pointsIn(user(c), this))
                addProperty("IsClaimable", num("EarningCount") >= num("PointsRequired"))
                // earned: the claim; otherwise the progress
                addProperty("InfoId", if (bool("IsClaimable")) "1" else "3")
                at(nearest(c, c.field("DeviceLatitude") ?: lat, c.field("DeviceLongitude") ?: lng).firstOrNull { it.str("PlaceId") in strings("PlaceList") })
            }
            "ComponentsService/GetDashBoardInformation" -> user(c).let { u ->
                obj("ActiveProgramCount" to (u?.let { rewardSummary(it).getAsJsonArray("RewardSummary").size() } ?: 0), "QuitApp" to false, "ShowMessage" to false,
                    "IsPushNotificationOn" to true, "DashBoardCounts" to (u?.let { listOf(obj("Key" to "DS_User", "Text" to it.str("firstName")),
                        obj("Key" to "DS_EarnedRewardCount", "Count" to rewardSummary(it).getAsJsonArray("RewardSummary").sumOf { p -> p.asJsonObject.get("EarnedRewardCount").asInt }.toString())) } ?: JsonArray())) }
            "ComponentsService/GetAppLaunch" -> (c.field("AppVersion") in data.strings("blockedVersions")).let { blocked ->
                obj("MarketVersion" to data.str("marketVersion"), "QuitApp" to blocked, "MessageToUser" to data.str("blockedVersionMessage")?.takeIf { blocked },
                "ShowMessage" to false, "IsPushNotificationOn" to true, "InAppNotification" to messagesOf(c).map { m -> m.deepCopy().apply { remove("owner") } }, "CountInfo" to JsonArray()) }
            "ComponentsService/GetDashBoardNotifications" -> obj("InAppNotification" to messagesOf(c).map { m -> m.deepCopy().apply { remove("owner") } })
            "ComponentsService/DeleteNotification" -> {
                val message = messagesOf(c).find { it.str("InAppNotificationId") == c.field("InAppNotificationId") } ?: throw Fail(404, error("Unknown message"))
                messages.remove(message)
                obj("Success" to "true", "Message" to "Message deleted")
            }
            "ComponentsService/SendNotificationToken" -> {
                val token = c.field("DeviceToken")?.takeIf { it.isNotBlank() } ?: throw Fail(400, error("A device token is required"))
                if (pushTokens.any { it.str("DeviceToken") == token }) obj("Success" to false, "Message" to "Token already exists!")
                else { pushTokens.add(obj("DeviceToken" to token, "LoginId" to user(c)?.str("loginId"))); obj("Success" to true, "Message" to "Token saved") }
            }
            "ComponentsService/SendConsumerFeedback" -> {
                if (c.field("Entity_Id").isNullOrBlank() || (c.obj.getAsJsonArray("FeedbackQuestionAnswers")?.size() ?: 0) == 0) throw Fail(400, error("The feedback is empty"))
                feedback.add(c.obj)
                obj("Success" to true, "Message" to "Thank you for your feedback")
            }
            "ComponentsService/SetSMOAcknowledgement" -> { shares.add(c.obj); obj("Success" to true, "Message" to "Thanks for sharing") }
            "ComponentsService/SendNotification" -> { geofenceNotifications.add(c.obj); obj("DebounceSeconds" to data.num("geofenceDebounceSeconds").toLong()) }
            else -> null
        }
    }

    // ---- deals, places, rewards ----------------------------------------------------------------

    private fun isFavoriteDeal(c: Call, deal: JsonObject) = user(c)?.let { deal.str("DealId") in favoriteDeals[it.str("loginId")].orEmpty() } ?: false

    /** Places sorted by distance from the posted point (unsorted without one), with Distance and IsFavorite filled. */
    private fun nearest(c: Call, lat: String?, lng: String?): List<JsonObject> {
        val favorites = user(c)?.let { favoritePlaces[it.str("loginId")] }.orEmpty()
        return places.map { pl ->
            pl.deepCopy().apply {
                addProperty("IsFavorite", pl.str("PlaceId") in favorites)
                if (lat != null && lng != null) miles(lat, lng, pl.str("Latitude"), pl.str("Longitude")).let {
                    addProperty("DistanceInFloat", it); addProperty("Distance", String.format(java.util.Locale.US, "%.1f", it))
                }
            }
        }.sortedBy { it.num("DistanceInFloat") }
    }

    /** Whether the posted device point is within the radius of one of the deal's places. */
    private fun atStore(c: Call, deal: JsonObject) = places.any { it.str("PlaceId") in deal.strings("PlaceIds") &&
        miles(c.field("DeviceLatitude"), c.field("DeviceLongitude"), it.str("Latitude"), it.str("Longitude")) * 5280 <= it.num("LocationRadiusFeet") }

    /** "Near me": the listed deals (not hidden child deals) with a place within nearMeMiles of the posted point, nearest first. */
    private fun dealsNearMe(c: Call, lat: String?, lng: String?): List<JsonObject> {
        val near = nearest(c, lat, lng).filter { it.has("DistanceInFloat") && it.num("DistanceInFloat") <= data.num("nearMeMiles") }.map { it.str("PlaceId") }
        return dealsNear(c, lat, lng, deals.filter { it.str("ParentDealId") == null }.map { d -> d to near.indexOfFirst { it in d.strings("PlaceIds") } }
            .filter { it.second >= 0 }.sortedBy { it.second }.map { it.first })
    }

    private fun dealsNear(c: Call, lat: String?, lng: String?, list: List<JsonObject>): List<JsonObject> {
        val near = nearest(c, lat, lng)
        return list.map { d ->
            d.deepCopy().apply {
                addProperty("IsFavorite", isFavoriteDeal(c, d))
                at(near.firstOrNull { it.str("PlaceId") in d.strings("PlaceIds") })
                remove("PlaceIds")
            }
        }
    }

    /** Puts the place's point, and its distance from the posted point when there is one, on a deal or reward. */
    private fun JsonObject.at(place: JsonObject?) = apply { listOf("Distance", "Latitude", "Longitude").forEach { k -> place?.get(k)?.let { add(k, it) } } }

    /** The v2 deals query: categories, places, ids, featured, favorites, nearest first, paged. */
    private fun v2Deals(c: Call): List<JsonObject> {
        val q = c.query
        fun has(key: String, d: JsonObject) = q[key]?.split(",")?.let { wanted -> d.strings("Categories").any { it in wanted } }
        val near = nearest(c, q["latitude"], q["longitude"]).map { it.str("PlaceId") }
        return deals.filter { d ->
            has("includedCategories", d) != false && has("excludedCategories", d) != true &&
                (q["placeIds"]?.split(",")?.any { it in d.strings("PlaceIds") } ?: true) && (q["dealIds"]?.split(",")?.contains(d.str("DealId")) ?: true) &&
                (q["onlyFeaturedDeals"] != "true" || d.bool("IsFeatured")) && (q["onlyFavoriteDeals"] != "true" || isFavoriteDeal(c, d))
        }.sortedBy { d -> near.indexOfFirst { it in d.strings("PlaceIds") }.let { if (it < 0) Int.MAX_VALUE else it } }
            .drop(q["offset"]?.toInt() ?: 0).take(q["limit"]?.toInt() ?: Int.MAX_VALUE).map { d ->
                val video = d.getAsJsonArray("DealContents")?.map { it as JsonObject }?.firstOrNull { it.str("VideoUniqueId") != null }
                obj("id" to d.num("DealId").toInt(), "images" to listOfNotNull(d.str("ImageUrl")), "isFavorite" to isFavoriteDeal(c, d),
                    "media" to listOfNotNull(video?.let { obj("type" to "youtube", "youTubeId" to it.str("VideoUniqueId")) }, d.str("ImageUrl")?.let { obj("type" to "image", "imageUrl" to it) }))
            }
    }

    /** The v2 places query: retailer, ids, name, within radius meters of latlng (or latitude/longitude), nearest first, paged. */
    private fun v2Places(c: Call): List<JsonObject> {
        val q = c.query
        val (lat, lng) = q["latlng"]?.split(",")?.let { it[0] to it.getOrNull(1) } ?: (q["latitude"] to q["longitude"])
        return nearest(c, lat, lng).filter { pl ->
            (q["retailerId"] == null || pl.str("RetailerId") == q["retailerId"]) && (q["placeIds"]?.split(",")?.contains(pl.str("PlaceId")) ?: true) &&
                (q["name"]?.let { pl.str("PlaceName")?.contains(it, true) } ?: true) && (q["radius"]?.toDouble()?.let { pl.num("DistanceInFloat") * 1609.344 <= it } ?: true)
        }.drop(q["offset"]?.toInt() ?: 0).take(q["limit"]?.toInt() ?: Int.MAX_VALUE)
    }

    private fun rewardsOf(u: JsonObject) = rewards.filter { u.getAsJsonObject("points")?.has(it.str("RetailerId")) == true }

    /** The points [u] holds in the program of reward [r]. */
    private fun pointsIn(u: JsonObject?, r: JsonObject) = u?.getAsJsonObject("points")?.get(r.str("RetailerId"))?.asInt ?: 0

    /** A reward as [u] sees it: earned ("1") once their points reach its requirement, still being earned ("3") before. */
    private fun rewardItem(r: JsonObject, u: JsonObject?): JsonObject {
        val points = pointsIn(u, r)
        val earned = points >= r.num("PointsRequired")
        return obj("RewardId" to r.str("RewardId"), "RewardTitle" to r.str("RewardTitle"), "RewardOffer" to r.str("RewardOffer"),
            "RewardImage" to r.str("RewardImageURL"), "RewardTypeName" to r.str("RewardType"), "EarnStatus" to if (earned) "1" else "3",
            "EarnStatusMessage" to if (earned) "Earned! Ready to claim" else "$points of ${r.num("PointsRequired").toInt()} points",
            "LoyaltyConsumerId" to r.str("LoyaltyConsumerId"), "Service" to r.str("Service"))
    }

    /** Rewards grouped under their type, as RewardListResponse reads them. */
    private fun rewardList(list: List<JsonObject>, u: JsonObject?) = obj("RewardType" to list.groupBy { it.str("RewardType") }
        .map { (type, items) -> obj("TypeName" to type, "RewardList" to obj("Reward" to items.map { rewardItem(it, u) })) })

    private fun rewardSummary(u: JsonObject): JsonObject {
        val points = u.getAsJsonObject("points") ?: JsonObject()
        val programs = points.entrySet().map { (retailer, count) ->
            val list = rewards.filter { it.str("RetailerId") == retailer }
            obj("RetailerId" to retailer, "RetailerName" to list.firstOrNull()?.str("RewardProgramTagLine"), "TagImageURL" to list.firstOrNull()?.str("RewardTagImageURL"),
                "EarnedRewardCount" to list.count { count.asInt >= it.num("PointsRequired") }, "Parsed" to false, "LoyaltyRFID" to u.str("altId"),
                "Info" to listOf(obj("Count" to count.asInt, "InfoId" to "3", "Text" to "Points")))
        }
        return obj("RewardSummary" to programs, "IsLoyaltyProgramPresent" to programs.isNotEmpty(), "IsLoyaltyIDAdded" to !u.str("altId").isNullOrBlank())
    }

    private fun catalogReward(c: Call, id: String): Any {
        val r = find(catalogRewards, "id", id).deepCopy()
        val u = signedIn(c)
        val accrued = u.getAsJsonObject("points")?.get(r.str("retailerId"))?.asDouble ?: 0.0
        val distance = nearest(c, c.query["latitude"], c.query["longitude"]).firstOrNull { it.str("PlaceId") in r.strings("placeIds") }?.num("DistanceInFloat")
        fun points(n: Double) = String.format(java.util.Locale.US, "%.0f point%s", n, if (n == 1.0) "" else "s")
        r.addProperty("pointsAccrued", accrued)
        r.addProperty("pointsAccruedMessage", "You have ${points(accrued)}")
        r.addProperty("closestPlaceDistanceInMiles", distance)
        r.addProperty("withinClaimRadius", distance != null && distance * 5280 <= data.num("storeRadiusFeet"))
        r.getAsJsonArray("rewardItems")?.forEach { item ->
            val need = (item as JsonObject).num("pointsRequired") - accrued
            item.addProperty("isAvailable", need <= 0)
            item.addProperty("pointsNeeded", maxOf(need, 0.0))
            item.addProperty("pointsRequiredMessage", points(item.num("pointsRequired")))
            item.addProperty("pointsNeededMessage", if (need > 0) "${points(need)} to go" else "You have enough points")
            item.addProperty("availabilityMessage", if (need <= 0) "Available now" else null)
            item.addProperty("unavailableMessage", if (need > 0) "${points(need)} short of this reward" else null)
        }
        r.remove("placeIds")
        return r
    }

    private fun claim(c: Call, p: List<String>): Any {
        val u = signedIn(c)
        /** Takes [cost] points of [retailer] from the consumer, or refuses. */
        fun spend(retailer: String?, cost: Double) {
            val points = u.getAsJsonObject("points") ?: JsonObject()
            val left = (points.get(retailer)?.asDouble ?: 0.0) - cost
            if (left < 0) throw Fail(409, error("Not enough points for this reward"))
            if (cost > 0) points.addProperty(retailer, left)
        }
        val (name, placeIds, minutes) = when {
            p[0] == "deals" -> find(deals, "DealId", p[1]).let { Triple(it.str("DealName"), it.strings("PlaceIds"), 15.0) }
            p.size == 3 -> find(rewards, "RewardId", p[1]).let { r ->
                spend(r.str("RetailerId"), r.num("PointsRequired"))
                Triple(r.str("RewardTitle"), r.strings("PlaceList"), 15.0)
            }
            else -> find(catalogRewards, "id", p[1]).let { r ->
                val item = r.getAsJsonArray("rewardItems")?.map { it as JsonObject }?.find { it.str("id") == p[3] } ?: throw Fail(404, error("Unknown item"))
                spend(r.str("retailerId"), item.num("pointsRequired"))
                Triple(item.str("title"), r.strings("placeIds"), item.num("claimTimeMinutes"))
            }
        }
        val place = nearest(c, c.obj.str("latitude"), c.obj.str("longitude")).firstOrNull { it.str("PlaceId") in placeIds }
        val code = (100000000000L + claims.size * 7919L + (u.num("loginId").toLong() * 31)).toString()
        val claim = obj("name" to name, "title" to name, "serverTime" to java.time.Instant.now().toString(), "claimTimeMinutes" to minutes,
            "placeId" to place?.str("PlaceId"), "placeName" to place?.str("PlaceName"), "cashierInstructions" to "Scan the code at the register",
            "barcodeItems" to listOf(obj("id" to 1, "type" to "CODE128", "value" to code, "humanReadableValue" to code, "display" to true)))
        claims.add(claim.deepCopy().apply { addProperty("loginId", u.str("loginId")); addProperty("path", c.path) })
        return claim
    }

    private fun checkIn(c: Call): Any {
        val u = signedIn(c)
        val b = c.obj
        val place = nearest(c, b.str("latitude"), b.str("longitude")).find { it.str("PlaceId") == b.str("placeId") } ?: throw Fail(404, error("Unknown place"))
        val last = checkIns.lastOrNull { it.str("loginId") == u.str("loginId") && it.str("placeId") == place.str("PlaceId") }
        val wait = last?.let { (it.num("time") + place.num("WaitSecondsToCheckin") * 1000 - System.currentTimeMillis()) / 1000 } ?: 0.0
        fun refuse(message: String) = obj("errorCode" to "1", "errorMessage" to message, "checkInMessage" to message, "secondsToNextCheckIn" to 0,
            "placeId" to place.str("PlaceId"), "placeName" to place.str("PlaceName"))
        if (place.num("DistanceInFloat") * 5280 > place.num("LocationRadiusFeet")) return refuse("You are too far from ${place.str("PlaceName")} to check in")
        // too soon: a message-only answer (screen 3) that says when the next check-in opens
        if (wait > 0) return obj("errorCode" to "False", "redirectionScreen" to 3, "messageHeader" to "Too soon", "secondsToNextCheckIn" to wait.toInt(),
            "checkInMessage" to "You already checked in at ${place.str("PlaceName")}. Check in again in ${Math.ceil(wait / 60).toInt()} minutes.",
            "placeId" to place.str("PlaceId"), "placeName" to place.str("PlaceName"))
        val retailer = place.str("RetailerId") ?: return refuse("Check-in is not available here")
        val points = u.getAsJsonObject("points") ?: JsonObject().also { u.add("points", it) }
        points.addProperty(retailer, (points.get(retailer)?.asInt ?: 0) + 1)
        checkIns.add(obj("loginId" to u.str("loginId"), "placeId" to place.str("PlaceId"), "time" to System.currentTimeMillis()))
        return obj("errorCode" to "False", "checkInMessage" to "You checked in at ${place.str("PlaceName")}", "rewardPoints" to points.get(retailer).asInt,
            "placeId" to place.str("PlaceId"), "placeName" to place.str("PlaceName"), "messageHeader" to "Checked in", "redirectionScreen" to 1,
            "leftButtonText" to "Close", "rightButtonText" to "View rewards", "secondsToNextCheckIn" to place.num("WaitSecondsToCheckin").toInt(),
            "rewardInfo" to obj("programRetailerId" to retailer, "programRetailerName" to place.str("VendorName")))
    }

    private fun messagesOf(c: Call) = messages.filter { it.str("owner") == null || it.str("owner") == user(c)?.str("loginId") }

    private fun redeem(c: Call, p: List<String>): Any {
        val u = consumers.find { it.str("guid") == p.getOrNull(4) } ?: throw Fail(404, error("Unknown consumer"))
        val code = codes.find { it.str("code").equals(c.query["codeValue"], true) && it.str("retailerId") == p.getOrNull(3) } ?: throw Fail(404, error("This code is not valid"))
        if (code.has("redeemedBy")) throw Fail(409, error("This code was already redeemed"))
        code.addProperty("redeemedBy", u.str("loginId"))
        val points = u.getAsJsonObject("points") ?: JsonObject().also { u.add("points", it) }
        points.addProperty(code.str("retailerId"), (points.get(code.str("retailerId"))?.asInt ?: 0) + code.num("points").toInt())
        return ""
    }

    private fun autocomplete(c: Call): Any {
        // Any non-blank key is accepted here. The Google Places autocomplete service answers
        // REQUEST_DENIED for a key it does not recognise, not only for a missing one.
        if (c.query["key"].isNullOrBlank()) return obj("status" to "REQUEST_DENIED", "predictions" to JsonArray())
        val input = c.query["input"].orEmpty()
        val found = places.mapNotNull { pl ->
            val text = "${pl.str("PlaceName")}, ${pl.str("Address1")}, ${pl.str("City")}"
            text.indexOf(input, ignoreCase = true).takeIf { input.isNotBlank() && it >= 0 }?.let {
                obj("description" to text, "reference" to pl.str("PlaceId"), "matched_substrings" to listOf(obj("offset" to it, "length" to input.length)),
                    "terms" to listOf(obj("value" to pl.str("PlaceName")), obj("value" to pl.str("City"))), "types" to listOf("political"))
            }
        }
        return obj("status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK", "predictions" to found)
    }

    private fun geocode(c: Call): Any {
        val country = c.query["region"].orEmpty().uppercase()
        // Only the postal codes listed in the data file's postalCodes table, keyed by upper-cased
        // region and address, resolve in this stub. Any other address gives ZERO_RESULTS, and no
        // key is checked, unlike the Google Geocoding API, which resolves general addresses and
        // refuses requests without a valid key.
        val area = data.getAsJsonObject("postalCodes").getAsJsonObject("$country:${c.query["address"]?.trim()}")
            ?: return obj("status" to "ZERO_RESULTS", "results" to JsonArray())
        fun part(long: String?, short: String?, vararg types: String) = obj("long_name" to long, "short_name" to short, "types" to types.toList())
        return obj("status" to "OK", "results" to listOf(obj(
            "formatted_address" to "${area.str("city")}, ${area.str("state")} ${c.query["address"]}, $country",
            "address_components" to listOf(part(c.query["address"], c.query["address"], "postal_code"), part(area.str("city"), area.str("city"), "locality", "political"),
                part(area.str("stateName"), area.str("state"), "administrative_area_level_1", "political"), part(area.str("countryName"), country, "country", "political")))))
    }

    // ---- Zipline (mobile-pay processor) ----------------------------------------------------------

    private fun zipline(c: Call, op: String): Any {
        val b = c.obj
        // v2 signs every call with the app's Zipline key; v1 sends an empty Authorization header and is
        // known by its merchant id (store search, log-in) or by its session token (the rest, checked below)
        val auth = c.headers["authorization"].orEmpty()
        if (auth.isNotEmpty() && auth != "Basic ${data.str("ziplineKey")}") throw Fail(401, "")
        if (auth.isEmpty() && op in listOf("FindStores", "GetAuthToken") && stores.none { it.str("MerchantID") == b.str("MerchantID") }) throw Fail(401, "")
        fun err(id: Int, message: String) = obj("ID" to id, "Message" to message)
        val ok = err(0, "")
        if (op == "GetAuthToken") {
            val u = consumers.find { it.str("email").equals(b.str("Email"), true) }
            if (u == null || u.str("pin") != b.str("PIN")) return obj("Error" to err(101, "The e-mail or PIN is wrong"))
            val session = obj("SessionID" to UUID.randomUUID().toString(), "Token" to UUID.randomUUID().toString(), "MerchantID" to b.str("MerchantID"), "loginId" to u.str("loginId"))
            ziplineSessions[session.str("Token")!!] = session
            return obj("Error" to ok, "SessionID" to session.str("SessionID"), "Token" to session.str("Token"), "MerchantID" to b.str("MerchantID"),
                "PseudoCardNumber" to if (b.bool("ReturnPseudoCardNumber")) obj("BarCodeFormat" to 1, "CardNumber" to u.str("ziplineCard")) else null)
        }
        if (op == "FindStores") return obj("Error" to ok, "Stores" to stores.filter { it.str("MerchantID") == b.str("MerchantID") }.map { s ->
            s.deepCopy().apply { addProperty("DistanceMiles", miles(b.str("SourceLatitude"), b.str("SourceLongitude"), s.str("Latitude"), s.str("Longitude"))); remove("Pumps") }
        }.filter { it.num("DistanceMiles") <= b.num("RangeMiles") }.sortedBy { it.num("DistanceMiles") })
        if (b.getAsJsonArray("Querys")?.size() == 0) return obj("Error" to ok) // no session asked about, so no results list
        val token = b.str("Token") ?: b.getAsJsonArray("Querys")?.firstOrNull()?.let { (it as JsonObject).str("Token") }
        val session = ziplineSessions[token] ?: return obj("Error" to err(102, "The session has expired"))
        return when (op) {
            "ActivateStorePump" -> {
                val pump = b.getAsJsonObject("StorePump") ?: JsonObject()
                val store = stores.find { it.str("StoreID") == pump.str("StoreID") } ?: return obj("Error" to err(233, "Unknown store"))
                if (pump.num("PumpID").toInt() !in 1..store.num("Pumps").toInt()) return obj("Error" to err(233, "Unknown pump"))
                if (!approved) return obj("Error" to err(201, "The payment was declined"))
                payments.add(obj("loginId" to session.str("loginId"), "SessionID" to session.str("SessionID"), "Token" to session.str("Token"), "StoreID" to store.str("StoreID"),
                    "StoreCode" to store.str("StoreCode"), "StoreName" to store.str("StoreName"), "PumpID" to pump.str("PumpID"), "status" to 1, "time" to java.time.Instant.now().toString()))
                obj("Error" to ok)
            }
            "CancelCardTransaction" -> {
                val payment = payments.lastOrNull { it.str("SessionID") == session.str("SessionID") && it.num("status") == 1.0 } ?: return obj("Error" to err(301, "Nothing to cancel"), "DisplayMessage" to "Nothing to cancel")
                payment.addProperty("status", 3)
                obj("Error" to ok, "DisplayMessage" to "The transaction was canceled")
            }
            "GetTransactionReceipts" -> obj("Error" to ok, "Receipts" to payments.filter { it.str("loginId") == session.str("loginId") }.map { pay ->
                "${pay.str("StoreName")}\nPump ${pay.str("PumpID")}\n${pay.str("time")}\nApproval ${pay.str("SessionID")!!.take(6)}" })
            else -> obj("Error" to ok, "TransactionResults" to payments.filter { it.str("loginId") == session.str("loginId") }.takeLast(b.num("MaxRows").toInt().takeIf { it > 0 } ?: 50).map { pay ->
                obj("TransactionStatus" to pay.num("status").toInt(), "FuelTransactionResult" to obj("Amount" to 0.0, "CurrencyType" to "USD", "MerchantID" to session.str("MerchantID"),
                    "NpcApprovalCode" to pay.str("SessionID")!!.take(6), "PosType" to 1, "StoreCode" to pay.str("StoreCode"), "StoreDescription" to pay.str("StoreName"),
                    "StoreID" to pay.num("StoreID").toInt(), "TransactionDate" to pay.str("time"), "TransactionID" to pay.str("Token"), "PumpID" to pay.str("PumpID"),
                    "UnitsOfMeasure" to "GAL", "SalesItems" to JsonArray()))
            })
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private fun error(message: String) = obj("ErrorCode" to "1", "ErrorMessage" to message, "message" to message)

    private fun find(list: List<JsonObject>, key: String, value: String?) = list.find { it.str(key) == value } ?: throw Fail(404, error("Unknown $key $value"))

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }

    private fun miles(lat1: String?, lng1: String?, lat2: String?, lng2: String?): Double {
        val a = listOf(lat1, lng1, lat2, lng2).map { Math.toRadians(it?.toDoubleOrNull() ?: return Double.MAX_VALUE) }
        val h = sin((a[2] - a[0]) / 2).pow(2) + cos(a[0]) * cos(a[2]) * sin((a[3] - a[1]) / 2).pow(2)
        return 2 * 3958.8 * asin(sqrt(h))
    }
}

private fun JsonObject.list(key: String): MutableList<JsonObject> = getAsJsonArray(key)?.map { it as JsonObject }?.toMutableList() ?: mutableListOf()
private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
private fun JsonObject.num(key: String): Double = str(key)?.toDoubleOrNull() ?: 0.0
private fun JsonObject.bool(key: String): Boolean = str(key).toBoolean()
private fun JsonObject.strings(key: String): List<String> = getAsJsonArray(key)?.map { it.asString }.orEmpty()
