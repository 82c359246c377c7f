// Stub backend: a stand-in for the app's real backend (https://transit-api.example/api/v1, which can't
// be had here), for tests and local runs. This file holds its in-memory state: the seed (organisations,
// stops, buses, users, access passes), sessions, requests, favourites, wallets, and buses moving along
// their routes. Not synchronised itself: StubServer locks on the StubState instance.
package stubs

import kotlinx.serialization.json.*
import java.time.Instant

class Org(
    val slug: String, val appName: String, val primaryColor: String, val secondaryColor: String,
    val supportEmail: String?, val bodyColor: String, val accentColor: String, val fareCentavos: Int,
)

class Stop(
    val id: Int, val org: String, val name: String, val ref: String, val address: String,
    val lat: Double, val lng: Double,
)

class Bus(
    val id: Int, val org: String, val name: String, val plate: String, val capacity: Int,
    val speedMps: Double, val route: List<Stop>,
) {
    val path = RoutePath(route.map { LatLng(it.lat, it.lng) })
    /** Metres travelled along [path] from its first stop. */
    var offset = 0.0
    /** A position set by a test; replaced by the nearest path point at the next movement. */
    var pinned: LatLng? = null
    /** Set by the driver (or a test): the bus reports itself full whatever its requests. */
    var fullFlag = false
    fun position(): LatLng = pinned ?: path.at(offset)
}

class User(
    val id: Int, val org: String, val fullName: String, val email: String, val password: String?,
    val role: String, val busPlate: String?, var balanceCentavos: Int,
)

class AccessPass(val code: String, val org: String, val passenger: String, val expiresAt: Instant, var used: Boolean)

class PayCode(val code: String, val user: User, val busId: Int?, val expiresAt: Instant, var used: Boolean = false)

class StopRequest(val id: Int, val user: User, val bus: Bus, val stop: Stop)

// Lenient readers of JSON objects (seed and request bodies): null when absent, null or of another type.
internal fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
internal fun JsonObject.int(k: String): Int? = (this[k] as? JsonPrimitive)?.intOrNull
internal fun JsonObject.dbl(k: String): Double? = (this[k] as? JsonPrimitive)?.doubleOrNull
internal fun JsonObject.bool(k: String): Boolean? = (this[k] as? JsonPrimitive)?.booleanOrNull
internal fun JsonObject.objects(k: String): List<JsonObject> = (this[k] as? JsonArray).orEmpty().filterIsInstance<JsonObject>()
private fun JsonObject.need(k: String): String = str(k) ?: error("seed: '$k' missing in $this")
private fun JsonObject.needInt(k: String): Int = int(k) ?: error("seed: integer '$k' missing in $this")

class StubState(
    seedJson: String,
    private val autoMove: Boolean,
    private val speedFactor: Double,
    val clock: () -> Instant,
) {
    val orgs = LinkedHashMap<String, Org>()
    val stops = LinkedHashMap<Int, Stop>()
    val buses = ArrayList<Bus>()
    val users = ArrayList<User>()
    val passes = HashMap<String, AccessPass>()
    val tokens = HashMap<String, User>()
    val favorites = HashMap<Int, LinkedHashSet<Int>>()
    val requests = ArrayList<StopRequest>()
    val payCodes = HashMap<String, PayCode>()
    var nextRequestId = 1
    private var lastTick = System.nanoTime()

    init {
        val seed = Json.parseToJsonElement(seedJson).jsonObject
        for (o in seed.objects("organizations")) {
            val style = o["bus_style"] as? JsonObject ?: JsonObject(emptyMap())
            val org = Org(
                o.need("slug"), o.need("app_name"), o.need("primary_color"), o.need("secondary_color"),
                o.str("support_email"), style.str("body_color") ?: o.need("primary_color"),
                style.str("accent_color") ?: o.need("secondary_color"), o.needInt("fare_centavos"),
            )
            orgs[org.slug] = org
        }
        fun orgOf(o: JsonObject) = o.need("organization").also { require(it in orgs) { "seed: unknown organisation $it" } }
        for (o in seed.objects("stops")) {
            val s = Stop(o.needInt("id"), orgOf(o), o.need("name"), o.str("ref") ?: "", o.str("address") ?: "",
                o.dbl("latitude") ?: error("seed: latitude missing in $o"), o.dbl("longitude") ?: error("seed: longitude missing in $o"))
            stops[s.id] = s
        }
        for (o in seed.objects("buses")) {
            val org = orgOf(o)
            val route = (o["route"] as? JsonArray).orEmpty().map { e ->
                stops[e.jsonPrimitive.int]?.takeIf { it.org == org } ?: error("seed: bad stop $e in route of $o")
            }
            require(route.isNotEmpty()) { "seed: bus without route: $o" }
            val speed = o.dbl("speed_mps") ?: 8.0
            require(speed > 0) { "seed: speed_mps must be positive: $o" }
            buses += Bus(o.needInt("id"), org, o.need("name"), o.need("plate"), o.needInt("capacity"), speed, route)
        }
        for (o in seed.objects("users")) {
            val role = o.need("role")
            require(role == "driver" || role == "passenger") { "seed: bad role in $o" }
            val plate = o.str("bus_plate")
            if (role == "driver") require(buses.any { it.plate == plate }) { "seed: driver without a known bus: $o" }
            users += User(o.needInt("id"), orgOf(o), o.need("full_name"), o.need("email"), o.str("password"),
                role, plate, o.int("balance_centavos") ?: 0)
        }
        for (o in seed.objects("access_passes")) {
            val p = AccessPass(o.need("code"), orgOf(o), o.need("passenger"), Instant.parse(o.need("expires_at")), o.bool("used") ?: false)
            passes[p.code] = p
        }
    }

    fun org(u: User): Org = orgs.getValue(u.org)
    fun stopIn(org: String, id: Int?): Stop? = stops[id]?.takeIf { it.org == org }
    fun busByPlate(org: String, plate: String): Bus? = buses.find { it.org == org && it.plate.equals(plate, ignoreCase = true) }
    fun busById(org: String, id: Int?): Bus? = buses.find { it.org == org && it.id == id }
    fun busOf(plate: String): Bus = buses.find { it.plate.equals(plate, ignoreCase = true) }
        ?: throw IllegalArgumentException("Unknown bus plate: $plate")

    fun passengers(b: Bus): Int = if (b.fullFlag) b.capacity else requests.count { it.bus === b }
    fun isFull(b: Bus): Boolean = b.fullFlag || passengers(b) >= b.capacity

    /** Moves the buses by the real time elapsed since the last call (× speedFactor) when autoMove is on. */
    fun tick() {
        val now = System.nanoTime()
        if (autoMove) advance((now - lastTick) / 1e9 * speedFactor)
        lastTick = now
    }

    /** Moves every bus [seconds] × its speed along its path, wrapping from the last stop to the first. */
    fun advance(seconds: Double) {
        if (seconds == 0.0) return
        for (b in buses) {
            b.pinned?.let { b.offset = b.path.project(it); b.pinned = null }
            val len = b.path.length
            b.offset = if (len > 0) ((b.offset + b.speedMps * seconds) % len + len) % len else 0.0
        }
    }
}
