/*
 * Turns a status code, a message and optional error and 3DS details into one JSON object, then
 * into its string form.
 */
package com.solrevel.services.threeds

import com.solrevel.services.cardinal.ThreeDsSession
import org.json.JSONObject

/** Builds the JSON string that the module resolves and rejects its promises with. */
class GenerateAuthResponse {
    fun createResponse(
        statusCode: Int,
        message: String,
        errorDetails: ErrorDetails?,
        threeDs: ThreeDsSession?
    ): String = json(
        "statusCode" to statusCode,
        "message" to message,
        "errorDetails" to errorDetails?.let { json("code" to it.code, "description" to it.description) },
        "threeDs" to threeDs?.let {
            // Copies every ThreeDsSession field under the same name, so the caller always reads a
            // fixed set of keys.
            json(
                "eciFlag" to it.eciFlag,
                "enrolled" to it.enrolled,
                "cavv" to it.cavv,
                "threeDSServerTransactionId" to it.threeDSServerTransactionId,
                "paresStatus" to it.paresStatus,
                "threeDSVersion" to it.threeDSVersion,
                "statusReason" to it.statusReason,
                "dsTransactionId" to it.dsTransactionId,
                "acsTransactionId" to it.acsTransactionId
            )
        }
    ).toString()

    /**
     * Nulls become JSONObject.NULL because JSONObject.put with a null value removes the key; this
     * way every key is present, e.g. "errorDetails": null when no error is given.
     */
    private fun json(vararg values: Pair<String, Any?>): JSONObject =
        JSONObject().apply { values.forEach { put(it.first, it.second ?: JSONObject.NULL) } }
}
