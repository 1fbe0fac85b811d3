package com.oplus.carlink.data.cloud

// Stands in for the car cloud server behind the app's Retrofit CarApi (company list, car list,
// bind, status, control, error codes): a plain HTTP server on 127.0.0.1 that keeps its state in
// memory. Point the app at it with the setting CloudBaseUrl reads (system property
// "carlink.cloud.base_url"). The start runs one; its first state can come from a JSON file (system
// property "carlink.cloud.seed": {"companies": [...], "errorCodes": [...], "cars": [...], "statuses": [...], "brands": [...],
// "keyConfigs": [...], "nfcKeys": [...]}, each entry in the shape the app's CarApi reads).

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.security.KeyPairGenerator
import java.net.InetSocketAddress
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The server holds an RSA key pair: publicKey (X.509, Base64) is what the app wraps each
 * request's AES key with (FileNameHelper.encodeKey reads it from the property
 * "carlink.cloud.public_key"); a key that comes unwrapped is taken as the Base64 AES key itself.
 */
class CarCloudServer {
    private val gson = Gson()
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    val publicKey: String = Base64.getEncoder().encodeToString(keyPair.public.encoded)

    private fun keyDecoder(wrapped: String): ByteArray {
        val raw = Base64.getDecoder().decode(wrapped)
        val base64Key = if (raw.size == 32) {
            wrapped
        } else {
            val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
            cipher.init(Cipher.DECRYPT_MODE, keyPair.private)
            String(cipher.doFinal(raw), StandardCharsets.UTF_8)
        }
        return Base64.getDecoder().decode(base64Key)
    }
    private var server: HttpServer? = null

    val companies: MutableList<JsonObject> = mutableListOf()
    val errorCodes: MutableList<JsonObject> = mutableListOf()
    /** Bound cars by carId, in bind order. */
    val cars: MutableMap<String, JsonObject> = LinkedHashMap()
    /** Last known status by carId. */
    val statuses: MutableMap<String, JsonObject> = ConcurrentHashMap()
    private val tasks: MutableMap<String, JsonObject> = ConcurrentHashMap()
    /** Aggregated brands (brand list), car-key configs and NFC private keys, as the app reads them. */
    val brands: MutableList<JsonObject> = mutableListOf()
    val keyConfigs: MutableList<JsonObject> = mutableListOf()
    val nfcKeys: MutableList<JsonObject> = mutableListOf()
    /** Alert reminds the app called back with, oldest first. */
    val reminds: MutableList<JsonObject> = mutableListOf()
    /** Decrypted request bodies, newest last, by path. */
    val requests: MutableList<Pair<String, JsonObject>> = mutableListOf()

    fun start(): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return baseUrl()
    }

    /** Adds the lists of a seed (see the top of this file) to the state. */
    fun load(seed: JsonObject) {
        fun list(name: String) = seed.getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()
        companies += list("companies")
        errorCodes += list("errorCodes")
        list("cars").forEach { car -> cars[car.str("carId") ?: UUID.randomUUID().toString()] = car }
        list("statuses").forEach { status -> status.str("carId")?.let { statuses[it] = status } }
        brands += list("brands")
        keyConfigs += list("keyConfigs")
        nfcKeys += list("nfcKeys")
    }

    fun baseUrl(): String = "http://127.0.0.1:${server!!.address.port}/"

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(StandardCharsets.UTF_8)
        val path = exchange.requestURI.path
        val response = try {
            val request = decrypt(body)
            synchronized(requests) { requests.add(path to request) }
            synchronized(this) { route(path, request) }
        } catch (e: Exception) {
            reply(400, e.message ?: "bad request", JsonNull.INSTANCE)
        }
        val bytes = gson.toJson(response).toByteArray(StandardCharsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Reverses RequestBeanProvider.encrypt: AES/CTR over the JSON, "cipher%IV1%iv" in Base64. */
    private fun decrypt(body: String): JsonObject {
        if (body.isBlank()) return JsonObject()
        val bean = JsonParser.parseString(body).asJsonObject
        val key = bean.get("key")?.asString ?: return bean
        val parts = bean.get("content").asString.split("%IV1%")
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(keyDecoder(key), "AES"),
            IvParameterSpec(Base64.getDecoder().decode(parts[1])),
        )
        val json = String(cipher.doFinal(Base64.getDecoder().decode(parts[0])), StandardCharsets.UTF_8)
        return JsonParser.parseString(json).asJsonObject
    }

    private fun reply(code: Int, msg: String, data: JsonElement): JsonObject = JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", msg)
        add("data", data)
        addProperty("traceId", UUID.randomUUID().toString())
    }

    private fun ok(data: JsonElement) = reply(0, "success", data)

    private fun array(items: Collection<JsonObject>) = JsonArray().apply { items.forEach { add(it.deepCopy()) } }

    private fun JsonObject.str(name: String): String? =
        get(name)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString

    private fun carIdsOf(request: JsonObject): List<String> {
        val ids = request.get("carIds")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
        return ids ?: listOfNotNull(request.str("carId"))
    }

    private fun route(path: String, request: JsonObject): JsonObject {
        val companyId = request.str("companyId").orEmpty()
        return when (path) {
            "/api/car/v4/car-company/list" -> ok(array(companies))
            "/api/car/config/errorType/list" -> ok(array(errorCodes))
            "/api/car/v4/car-info/get" -> ok(array(cars.values.filter {
                companyId.isEmpty() || it.str("companyId") == companyId
            }))
            // the app asks a car's cloud config by its model (typeCode), without a carId
            "/api/car/v6/car-info/get" -> (cars[request.str("carId")]
                ?: cars.values.firstOrNull { it.str("typeCode") == request.str("typeCode") })?.let { ok(it.deepCopy()) }
                ?: reply(2012, "car not found", JsonNull.INSTANCE)
            "/api/car/v3/car-info/add-car" -> bind(request)
            "/api/car/v3/car-info/update" -> update(request)
            "/api/car/v3/car-user-bind/unbind", "/api/car/v4/cloud-bind/unbind" -> {
                val ids = carIdsOf(request).ifEmpty { cars.values.filter { it.str("companyId") == companyId }.mapNotNull { it.str("carId") } }
                ids.forEach { cars.remove(it); statuses.remove(it) }
                ok(gson.toJsonTree(ids.isNotEmpty()))
            }
            "/api/car/v4/cloud-bind/auth-url" -> ok(gson.toJsonTree(baseUrl() + "auth?companyId=$companyId"))
            "/api/car/v4/car-status/current-status" -> ok(array(carIdsOf(request).ifEmpty { cars.keys.toList() }
                .filter { cars.containsKey(it) }.map { status(it) }))
            "/api/car/v4/car-control-record/control" -> control(request)
            "/api/car/config/v2/brand/list" -> ok(array(brands))
            "/api/car/config/car-key-config/list" -> ok(array(keyConfigs))
            "/api/car/v1/car-key-info/get-nfc-private" -> ok(array(nfcKeys))
            "/api/ocar/v1/remind/callback" -> {
                request.get("data")?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonArray("list")?.forEach { reminds += it.asJsonObject }
                ok(gson.toJsonTree("success"))
            }
            "/api/car/v4/car-control-record/control-result" -> tasks[request.str("taskId")]?.let { ok(it.deepCopy()) }
                ?: reply(2012, "task not found", JsonNull.INSTANCE)
            else -> reply(404, "no such api: $path", JsonNull.INSTANCE)
        }
    }

    /** A bind adds the cars in data (one car or a list) under the request's company. */
    private fun bind(request: JsonObject): JsonObject {
        val data = request.get("data") ?: return reply(1014, "no car to bind", JsonNull.INSTANCE)
        val list = if (data.isJsonArray) data.asJsonArray.map { it.asJsonObject } else listOf(data.asJsonObject)
        list.forEach { car ->
            val copy = car.deepCopy()
            val carId = copy.str("carId") ?: UUID.randomUUID().toString().also { copy.addProperty("carId", it) }
            if (copy.str("companyId") == null) copy.addProperty("companyId", request.str("companyId"))
            cars[carId] = copy
        }
        return ok(gson.toJsonTree(true))
    }

    private fun update(request: JsonObject): JsonObject {
        val data = request.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: return reply(1014, "no car to update", JsonNull.INSTANCE)
        val carId = data.str("carId") ?: request.str("carId") ?: return reply(2012, "car not found", JsonNull.INSTANCE)
        // The app adds a key car through this call too (CarInfoCloudRepositoryImpl.addCar): a car not here yet is added.
        val car = cars.getOrPut(carId) { JsonObject() }
        data.entrySet().forEach { (k, v) -> car.add(k, v) }
        return ok(gson.toJsonTree(true))
    }

    private fun status(carId: String): JsonObject = statuses.getOrPut(carId) {
        JsonObject().apply {
            addProperty("carId", carId)
            add("availableControlInstructions", JsonArray())
        }
    }

    /**
     * Carries out the instructions on the car's stored status at once; the task's result then
     * reads "done" (controlStatus 1) or, for a car that is not bound, "failed" (2).
     */
    private fun control(request: JsonObject): JsonObject {
        val carId = request.str("carId").orEmpty()
        val taskId = UUID.randomUUID().toString()
        val known = cars.containsKey(carId)
        if (known) {
            val states = status(carId).getAsJsonArray("availableControlInstructions")
            request.get("commandCode")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { element ->
                val command = element.asJsonObject.deepCopy()
                val name = command.str("instruction")
                when (command.str("instructionValue")) {
                    "OPEN" -> command.addProperty("status", 1)
                    "CLOSE" -> command.addProperty("status", 0)
                }
                states.firstOrNull { it.asJsonObject.str("instruction") == name }?.let { states.remove(it) }
                states.add(command)
            }
        }
        tasks[taskId] = JsonObject().apply {
            addProperty("code", if (known) 0 else 2012)
            addProperty("controlStatus", if (known) 1 else 2)
            addProperty("msg", if (known) "success" else "car not found")
            addProperty("taskId", taskId)
        }
        return ok(JsonObject().apply {
            addProperty("taskId", taskId)
            addProperty("timeout", 60)
        })
    }
}
