// Stand-in for the merchant's payment gateway: a GraphQL-over-HTTP server on 127.0.0.1 that answers
// the three 3DS mutations of src/main/graphql from each request's variables.
package com.solrevel.gateway

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

class GatewayStandIn : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val lookups = ConcurrentHashMap<String, JSONObject>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/graphql"

    init {
        server.createContext("/graphql", ::handle)
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val apiKey = exchange.requestHeaders.getFirst("x-api-key")
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.matches(Regex("Bearer \\S+")) == true
        val body = if (apiKey.isNullOrEmpty() || !bearer) null
        else answer(JSONObject(exchange.requestBody.readBytes().decodeToString()), apiKey).toString().toByteArray()
        exchange.sendResponseHeaders(if (body == null) 401 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun answer(request: JSONObject, apiKey: String): JSONObject {
        val variables = request.getJSONObject("variables")
        val data = when (request.getString("operationName")) {
            "GetToken3DS" -> JSONObject().put("getToken3DS", token(variables, apiKey))
            "AuthLookup3DS" -> JSONObject().put("authLookup3DS", lookup(variables))
            "Authenticate3DS" -> JSONObject().put("authenticate3DS", authenticate(variables))
            else -> null
        }
        // An operationName other than these three is answered with data set to null and no errors
        // entry, unlike the GraphQL specification, which treats an operationName that names no
        // operation in the request as a request error whose result carries an errors entry and no
        // data entry; this stub also never reads the query text and picks its answer by
        // operationName alone.
        return JSONObject().put("data", data ?: JSONObject.NULL)
    }

    /** A JWT signed with the API key (HS256) whose claims hold the order, amount and country; no order, no token. */
    private fun token(variables: JSONObject, apiKey: String): Any {
        if (variables.getString("orderId").isBlank()) return JSONObject.NULL
        val claims = JSONObject()
            .put("orderId", variables.getString("orderId"))
            .put("amount", variables.getDouble("amount"))
            .put("country", variables.getString("country"))
        val unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".toByteArray()) + "." + base64(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(apiKey.toByteArray(), "HmacSHA256")) }
        return unsigned + "." + base64(mac.doFinal(unsigned.toByteArray()))
    }

    /** Under 100 frictionless, from 100 a challenge, 0 or less failed. */
    private fun lookup(variables: JSONObject): JSONObject {
        val transactionId = UUID.randomUUID().toString()
        val amount = variables.getDouble("amount")
        val result = JSONObject()
            .put("__typename", "AuthLookup3DS")
            .put("transactionId", transactionId)
            .put("enrolled", "Y")
            .put("threeDSServerTransactionId", UUID.randomUUID().toString())
            .put("dsTransactionId", UUID.randomUUID().toString())
            .put("acsTransactionId", UUID.randomUUID().toString())
            .put("threeDSVersion", "2.2.0")
        when {
            amount <= 0 -> result.put("paresStatus", "N")
            amount < 100 -> result.put("paresStatus", "Y").put("eciFlag", "05").put("cavv", cavv(transactionId))
            else -> result.put("paresStatus", "C")
                .put("payload", base64("$transactionId:${variables.getString("referenceId")}".toByteArray()))
        }
        lookups[transactionId] = result
        return result
    }

    /** No transaction, no answer; an unknown or unchallenged one fails. */
    private fun authenticate(variables: JSONObject): Any {
        val transactionId = variables.getString("transactionId")
        if (transactionId.isBlank()) return JSONObject.NULL
        val lookup = lookups[transactionId]?.takeIf { it.getString("paresStatus") == "C" }
            ?: return JSONObject().put("__typename", "Authenticate3DS").put("paresStatus", "N")
        val result = JSONObject().put("__typename", "Authenticate3DS")
            .put("paresStatus", "Y").put("eciFlag", "05").put("cavv", cavv(transactionId))
        for (id in listOf("threeDSServerTransactionId", "dsTransactionId", "acsTransactionId", "threeDSVersion")) {
            result.put(id, lookup.get(id))
        }
        return result
    }

    private fun cavv(transactionId: String) =
        Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(transactionId.toByteArray()))

    private fun base64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
