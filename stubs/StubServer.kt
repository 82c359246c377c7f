// Stub backend: a stand-in for the app's real backend (https://transit-api.example/api/v1, which can't
// be had here), for tests and local runs. This file is the HTTP side: every endpoint
// that the app calls (data/api) under {baseUrl}/api/v1, computed from the request and the in-memory StubState.
// JDK HttpServer + kotlinx-serialization-json (JsonElement API only); binds 127.0.0.1 only.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlin.math.roundToInt

/** An error reply: `{"success":false,"message":...}` with [status]. */
class ApiError(val status: Int, message: String) : RuntimeException(message)

/** One reply: status and JSON body. */
class Reply(val status: Int, val body: JsonObject)

/**
 * The stub server. [seedJson] is the seed's JSON text (see stubs/seed.json); [port] 0 picks a free port.
 * With [autoMove] buses advance by the real time elapsed × [speedFactor] whenever a request comes in;
 * with it off they move only through [advanceBuses]. [clock] is "now" for QR and pass expiry.
 */
class StubServer(
    seedJson: String,
    private val port: Int = 0,
    autoMove: Boolean = true,
    speedFactor: Double = 1.0,
    clock: () -> Instant = { Instant.now() },
) {
    private val st = StubState(seedJson, autoMove, speedFactor, clock)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var boundPort = -1

    /** "http://127.0.0.1:{port}" (the app appends /api/v1); valid after [start]. */
    val baseUrl: String get() = "http://127.0.0.1:$boundPort"

    /** Binds 127.0.0.1:[port] and serves; returns the bound port. */
    @Synchronized
    fun start(): Int {
        if (server != null) return boundPort
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.executor = pool
        s.start()
        server = s; executor = pool; boundPort = s.address.port
        return boundPort
    }

    @Synchronized
    fun stop() {
        server?.stop(0); executor?.shutdownNow()
        server = null; executor = null
    }

    /** Puts the bus at (lat, lng); its next movement continues from the nearest point of its route. */
    fun setBusPosition(plate: String, lat: Double, lng: Double) = synchronized(st) {
        st.tick(); st.busOf(plate).pinned = LatLng(lat, lng)
    }

    /** What the driver's "full" switch does. */
    fun setBusFull(plate: String, full: Boolean) = synchronized(st) { st.busOf(plate).fullFlag = full }

    /** Moves every bus speed × [seconds] along its route, looping. */
    fun advanceBuses(seconds: Double) = synchronized(st) { st.tick(); st.advance(seconds) }

    /** The bus's current position as (latitude, longitude). */
    fun busPosition(plate: String): Pair<Double, Double> = synchronized(st) {
        st.tick(); st.busOf(plate).position().let { it.lat to it.lng }
    }

    companion object {
        const val DEFAULT_SEED = "stubs/seed.json"

        fun fromFile(path: String, port: Int = 0, autoMove: Boolean = true): StubServer =
            StubServer(File(path).readText(), port, autoMove)

        /** Seed from `stubs/seed.json` in the working directory, else the classpath resource `/seed.json`. */
        fun fromDefaultSeed(port: Int = 0, autoMove: Boolean = true): StubServer = StubServer(defaultSeedText(), port, autoMove)

        fun defaultSeedText(): String = File(DEFAULT_SEED).takeIf { it.isFile }?.readText()
            ?: StubServer::class.java.getResource("/seed.json")?.readText()
            ?: error("No seed: neither ${File(DEFAULT_SEED).absolutePath} nor classpath /seed.json")
    }

    // ---------------------------------------------------------------- routing

    private class Call(val user: User?, val token: String?, val params: List<String>, val query: Map<String, String>, bodyText: String) {
        val body: JsonObject by lazy {
            if (bodyText.isBlank()) JsonObject(emptyMap())
            else runCatching { Json.parseToJsonElement(bodyText) }.getOrNull() as? JsonObject
                ?: throw ApiError(400, "JSON inválido")
        }
        val me: User get() = user!!
    }

    /** [auth]: null = public, "any" = signed in, "driver"/"passenger" = signed in with that role. */
    private class Route(val method: String, pattern: String, val auth: String?, val handler: (Call) -> Reply) {
        val parts = pattern.split('/')
        fun matches(seg: List<String>) = seg.size == parts.size && parts.indices.all { parts[it] == "{}" || parts[it] == seg[it] }
    }

    private val routes = listOf(
        Route("GET", "branding/{}", null, ::branding),
        Route("POST", "auth/login", null, ::login),
        Route("POST", "auth/google", null, ::google),
        Route("GET", "auth/me", "any") { ok(userJson(it.me)) },
        Route("POST", "auth/logout", "any") { st.tokens.remove(it.token); ok() },
        Route("GET", "stops", "any", ::stops),
        Route("GET", "buses", "any") { c -> ok(orgBuses(c).map { catalogJson(it) }) },
        Route("GET", "buses/live", "any") { c -> ok(orgBuses(c).map { liveJson(it) }) },
        Route("GET", "buses/occupancy", "any") { c -> ok(orgBuses(c).map { occupancyJson(it) }) },
        Route("GET", "buses/{}", "any") { c -> ok(liveJson(bus(c))) },
        Route("GET", "buses/{}/stops", "any", ::busStops),
        Route("GET", "buses/{}/route", "any", ::busRoute),
        Route("GET", "buses/{}/occupancy", "any") { c -> ok(occupancyJson(bus(c))) },
        Route("GET", "buses/{}/eta", "any", ::eta),
        Route("GET", "requests", "passenger") { c -> ok(st.requests.filter { it.user === c.me }.map { requestJson(it) }) },
        Route("POST", "requests", "passenger", ::createRequest),
        Route("DELETE", "requests/bus/{}", "passenger", ::deleteRequest),
        Route("GET", "favorites/stops", "any", ::favorites),
        Route("POST", "favorites/stops", "any", ::addFavorite),
        Route("DELETE", "favorites/stops/{}", "any") { c ->
            c.params[0].toIntOrNull()?.let { st.favorites[c.me.id]?.remove(it) }; ok()
        },
        Route("POST", "qr/validate", "driver", ::validateQr),
        Route("GET", "wallet", "any") { c -> ok(buildJsonObject { put("balance_centavos", c.me.balanceCentavos); put("currency", "COP") }) },
        Route("POST", "wallet/recharge-mock", "any", ::recharge),
        Route("POST", "wallet/qr", "passenger", ::issuePayQr),
        Route("POST", "wallet/pay", "driver", ::pay),
        Route("POST", "driver/arrived", "driver", ::arrived),
        Route("POST", "driver/occupancy", "driver", ::driverOccupancy),
    )

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val raw = ex.requestURI.rawPath ?: ""
            if (!raw.startsWith("/api/v1/")) throw ApiError(404, "Ruta no encontrada")
            val seg = raw.removePrefix("/api/v1/").trimEnd('/').split('/')
                .map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
            val matching = routes.filter { it.matches(seg) }
            val route = matching.firstOrNull { it.method == ex.requestMethod }
                ?: throw if (matching.isEmpty()) ApiError(404, "Ruta no encontrada") else ApiError(405, "Método no permitido")
            val bodyText = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate { kv ->
                kv.substringBefore('=').let { URLDecoder.decode(it, Charsets.UTF_8) } to
                    URLDecoder.decode(kv.substringAfter('=', ""), Charsets.UTF_8)
            }
            val params = seg.filterIndexed { i, _ -> route.parts[i] == "{}" }
            synchronized(st) {
                st.tick()
                val token = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
                val user = token?.let { st.tokens[it] }
                if (route.auth != null) {
                    if (user == null) throw ApiError(401, "No autenticado")
                    if (route.auth != "any" && user.role != route.auth) throw ApiError(403, "Acción no permitida para tu rol")
                }
                route.handler(Call(user, token, params, query, bodyText))
            }
        } catch (e: ApiError) {
            Reply(e.status, fail(e.message ?: ""))
        } catch (e: Exception) {
            Reply(500, fail("Error interno: ${e.message}"))
        }
        val bytes = reply.body.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    // ---------------------------------------------------------------- JSON helpers

    private fun fail(message: String) = buildJsonObject { put("success", false); put("message", message) }
    private fun ok(data: JsonElement? = null, status: Int = 200) =
        Reply(status, buildJsonObject { put("success", true); if (data != null) put("data", data) })
    private fun ok(list: List<JsonElement>) = ok(JsonArray(list) as JsonElement)
    private fun Call.requireInt(k: String): Int = body.int(k) ?: throw ApiError(422, "El campo $k es obligatorio")

    private fun userJson(u: User) = buildJsonObject {
        put("id", u.id); put("full_name", u.fullName); put("email", u.email); put("role", u.role); put("bus_plate", u.busPlate)
    }
    private fun catalogJson(b: Bus) = buildJsonObject { put("id", b.id); put("name", b.name); put("plate", b.plate); put("capacity", b.capacity) }
    private fun liveJson(b: Bus) = buildJsonObject {
        val p = b.position()
        put("id", b.id); put("name", b.name); put("plate", b.plate); put("capacity", b.capacity)
        put("latitude", p.lat); put("longitude", p.lng); put("is_full", st.isFull(b))
    }
    private fun occupancyJson(b: Bus) = buildJsonObject {
        val n = st.passengers(b)
        put("plate", b.plate); put("is_full", st.isFull(b)); put("passengers", n); put("capacity", b.capacity)
        put("percentage", if (b.capacity > 0) minOf(100, n * 100 / b.capacity) else 100)
    }
    private fun requestJson(r: StopRequest) = buildJsonObject {
        put("id", r.id); put("status", "pending")
        putJsonObject("bus") { put("id", r.bus.id); put("name", r.bus.name); put("plate", r.bus.plate) }
        putJsonObject("stop") { put("id", r.stop.id); put("name", r.stop.name); put("address", r.stop.address) }
    }

    // ---------------------------------------------------------------- branding and auth

    private fun branding(c: Call): Reply {
        val o = st.orgs[c.params[0]] ?: return Reply(404, buildJsonObject {
            put("success", false); put("status", 404); put("message", "Organización no encontrada")
        })
        return Reply(200, buildJsonObject {
            put("success", true); put("status", 200)
            putJsonObject("data") {
                put("slug", o.slug); put("app_name", o.appName); put("primary_color", o.primaryColor)
                put("secondary_color", o.secondaryColor); put("support_email", o.supportEmail)
                putJsonObject("bus_style") { put("body_color", o.bodyColor); put("accent_color", o.accentColor) }
            }
        })
    }

    private fun session(u: User, orgSlug: String?): Reply {
        if (orgSlug != null && orgSlug != u.org) throw ApiError(403, "El usuario no pertenece a esta organización")
        val token = UUID.randomUUID().toString()
        st.tokens[token] = u
        return ok(buildJsonObject { put("token", token); put("user", userJson(u)) })
    }

    private fun login(c: Call): Reply {
        val email = c.body.str("email")?.trim()
        val password = c.body.str("password")
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) throw ApiError(422, "Correo y contraseña son obligatorios")
        val u = st.users.find { it.email.equals(email, true) && it.password != null && it.password == password }
            ?: throw ApiError(401, "Correo o contraseña incorrectos")
        return session(u, c.body.str("organization"))
    }

    private fun google(c: Call): Reply {
        val token = c.body.str("id_token") ?: ""
        val email = token.removePrefix("test-google:").trim()
        // Only an id_token of the form test-google:<email> is accepted here, and the email is read
        // straight from that text. A real Google ID token is a signed JWT, so this stub never
        // checks a signature. Any genuine Google token lacks the prefix and gets 401.
        if (!token.startsWith("test-google:") || !email.contains('@')) throw ApiError(401, "Token de Google inválido")
        val orgSlug = c.body.str("organization")
        st.users.find { it.email.equals(email, true) }?.let { return session(it, orgSlug) }
        val org = orgSlug ?: st.orgs.keys.first()
        if (org !in st.orgs) throw ApiError(404, "Organización no encontrada")
        val name = email.substringBefore('@').split('.', '_', '-', '+').filter { it.isNotEmpty() }
            .joinToString(" ") { w -> w.replaceFirstChar { it.uppercase() } }.ifEmpty { email }
        val u = User((st.users.maxOfOrNull { it.id } ?: 0) + 1, org, name, email, null, "passenger", null, 0)
        st.users += u
        return session(u, org)
    }

    // ---------------------------------------------------------------- stops and buses

    private fun orgBuses(c: Call) = st.buses.filter { it.org == c.me.org }
    private fun bus(c: Call): Bus = st.busByPlate(c.me.org, c.params[0]) ?: throw ApiError(404, "Bus no encontrado")

    private fun stops(c: Call) = ok(st.stops.values.filter { it.org == c.me.org }.map { s ->
        buildJsonObject {
            put("id", s.id); put("name", s.name); put("address", s.address); put("latitude", s.lat); put("longitude", s.lng)
        }
    })

    private fun busStops(c: Call) = ok(bus(c).route.mapIndexed { i, s ->
        buildJsonObject {
            put("id", s.id); put("name", s.name); put("ref", s.ref); put("address", s.address)
            put("latitude", s.lat); put("longitude", s.lng); put("order", i + 1)
        }
    })

    private fun busRoute(c: Call) = ok(buildJsonObject {
        put("status", "OK")
        putJsonArray("routes") {
            addJsonObject { putJsonObject("overview_polyline") { put("points", encodePolyline(bus(c).path.points)) } }
        }
    })

    private fun eta(c: Call): Reply {
        val b = bus(c)
        val raw = c.query["stop_id"] ?: throw ApiError(422, "El parámetro stop_id es obligatorio")
        val stop = st.stopIn(c.me.org, raw.toIntOrNull()) ?: throw ApiError(404, "Parada no encontrada")
        val dist = haversineM(b.position(), LatLng(stop.lat, stop.lng))
        return ok(buildJsonObject {
            put("eta_seconds", ceil(dist / b.speedMps).toInt()); put("distance_m", dist.roundToInt())
            put("speed_mps", b.speedMps); put("confidence", if (stop in b.route) "high" else "low")
        })
    }

    // ---------------------------------------------------------------- requests and favourites

    private fun createRequest(c: Call): Reply {
        val busId = c.requireInt("bus_id"); val stopId = c.requireInt("stop_id")
        val b = st.busById(c.me.org, busId) ?: throw ApiError(404, "Bus no encontrado")
        val stop = st.stopIn(c.me.org, stopId) ?: throw ApiError(404, "Parada no encontrada")
        if (stop !in b.route) throw ApiError(422, "La parada no está en la ruta del bus")
        val others = st.requests.count { it.bus === b && it.user !== c.me }
        if (b.fullFlag || others >= b.capacity) throw ApiError(409, "El bus está lleno")
        st.requests.removeAll { it.bus === b && it.user === c.me }
        val r = StopRequest(st.nextRequestId++, c.me, b, stop)
        st.requests += r
        return ok(buildJsonObject { put("request", requestJson(r)) }, 201)
    }

    private fun deleteRequest(c: Call): Reply {
        val id = c.params[0].toIntOrNull()
        if (!st.requests.removeAll { it.user === c.me && it.bus.id == id }) throw ApiError(404, "No tienes una solicitud activa en este bus")
        return ok()
    }

    private fun favorites(c: Call) = ok(st.favorites[c.me.id].orEmpty().mapNotNull { st.stops[it] }.map { s ->
        buildJsonObject { put("id", s.id); put("name", s.name) }
    })

    private fun addFavorite(c: Call): Reply {
        val stop = st.stopIn(c.me.org, c.requireInt("stop_id")) ?: throw ApiError(404, "Parada no encontrada")
        st.favorites.getOrPut(c.me.id) { LinkedHashSet() } += stop.id
        return ok(status = 201)
    }

    // ---------------------------------------------------------------- QR access, wallet, driver

    private fun validateQr(c: Call): Reply {
        val code = c.body.str("payload")?.trim() ?: throw ApiError(422, "El campo payload es obligatorio")
        val p = st.passes[code]?.takeIf { it.org == c.me.org }
        val (status, message) = when {
            p == null -> "invalid" to "Código QR no reconocido"
            p.used -> "invalid" to "Este código ya fue utilizado"
            !st.clock().isBefore(p.expiresAt) -> "expired" to "El código QR está vencido"
            else -> { p.used = true; "valid" to "Acceso válido" }
        }
        return ok(buildJsonObject {
            put("valid", status == "valid"); put("status", status); put("message", message); put("passenger", p?.passenger)
        })
    }

    private fun recharge(c: Call): Reply {
        val amount = c.body.int("monto_centavos")
        if (amount == null || amount <= 0) throw ApiError(422, "El monto debe ser mayor que cero")
        c.me.balanceCentavos = runCatching { Math.addExact(c.me.balanceCentavos, amount) }
            .getOrElse { throw ApiError(422, "El monto es demasiado alto") }
        return ok(buildJsonObject { put("balance_centavos", c.me.balanceCentavos); put("recharged_centavos", amount) })
    }

    private fun issuePayQr(c: Call): Reply {
        val busId = c.body.int("bus_id")
        if (busId != null && st.busById(c.me.org, busId) == null) throw ApiError(404, "Bus no encontrado")
        val code = "PAY-" + UUID.randomUUID().toString().replace("-", "").take(20).uppercase()
        val pc = PayCode(code, c.me, busId, st.clock().plusSeconds(300))
        st.payCodes[code] = pc
        return ok(buildJsonObject {
            put("qr", code); put("expires_at", pc.expiresAt.toString()); put("amount_centavos", st.org(c.me).fareCentavos)
        })
    }

    private fun pay(c: Call): Reply {
        val code = c.body.str("qr")?.trim() ?: throw ApiError(422, "El campo qr es obligatorio")
        val pc = st.payCodes[code]?.takeIf { !it.used && it.user.org == c.me.org } ?: throw ApiError(404, "Código QR inválido")
        if (!st.clock().isBefore(pc.expiresAt)) throw ApiError(410, "El código QR está vencido")
        val fare = st.org(c.me).fareCentavos
        if (pc.user.balanceCentavos < fare) throw ApiError(402, "Saldo insuficiente")
        pc.user.balanceCentavos -= fare
        pc.used = true
        return ok(buildJsonObject {
            put("charged_centavos", fare); put("passenger_balance_centavos", pc.user.balanceCentavos); put("passenger", pc.user.fullName)
        })
    }

    private fun driverBus(c: Call): Bus =
        c.me.busPlate?.let { st.busByPlate(c.me.org, it) } ?: throw ApiError(404, "El conductor no tiene bus asignado")

    private fun arrived(c: Call): Reply {
        val b = driverBus(c)
        val stop = st.stopIn(c.me.org, c.requireInt("stop_id")) ?: throw ApiError(404, "Parada no encontrada")
        val done = st.requests.filter { it.bus === b && it.stop === stop }
        st.requests.removeAll(done.toSet())
        return ok(buildJsonObject { put("notified_users", done.size) })
    }

    private fun driverOccupancy(c: Call): Reply {
        val b = driverBus(c)
        b.fullFlag = c.body.bool("is_full") ?: throw ApiError(422, "El campo is_full es obligatorio")
        return ok(occupancyJson(b))
    }
}

/** `main [port=8080] [seed.json=stubs/seed.json] [speedFactor=1.0]`: serves until killed. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val seed = args.getOrNull(1)?.let { File(it).readText() } ?: StubServer.defaultSeedText()
    val server = StubServer(seed, port, speedFactor = args.getOrNull(2)?.toDoubleOrNull() ?: 1.0)
    server.start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println(server.baseUrl)
    System.err.println("Stub backend (stand-in for https://transit-api.example/api/v1) at ${server.baseUrl}/api/v1; Ctrl+C stops it")
    Thread.currentThread().join()
}
