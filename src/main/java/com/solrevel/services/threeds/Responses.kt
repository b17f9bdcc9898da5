/*
 * Holds the gateway's two 3DS answers as mutable beans whose fields are filled in after
 * construction.
 */
package com.solrevel.services.threeds

/**
 * Only a namespace for the two answer classes; it has no members of its own.
 */
class Responses {
    /** The gateway's answer to a 3DS lookup, with the inputs that authorise3DS needs again. */
    class AuthLookupResponse {
        var transactionId: String? = null
        var payload: String? = null
        var eci: String? = null
        var enrolled: String? = null
        /**
         * Together with enrolled, this is the value the lookup rules test.
         */
        var paresStatus: String? = null
        var cavv: String? = null
        var errorNumber: String? = null
        /**
         * These four default to an empty string rather than null, so code reading them never has
         * to handle null.
         */
        var userId: String = ""
        var paymentMethod: String = ""
        var paymentMethodType: String = ""
        var countryCode: String = ""
        var threeDSServerTransactionId: String? = null
        var threeDSVersion: String? = null
        var statusReason: String? = null
        var acsTransactionId: String? = null
        var dsTransactionId: String? = null
    }

    /** The gateway's answer to a 3DS authenticate call. */
    class AuthenticateResponse {
        var eci: String? = null
        var enrolled: String? = null
        var paresStatus: String? = null
        var cavv: String? = null
        var errorNumber: String? = null
        var threeDSServerTransactionId: String? = null
        var threeDSVersion: String? = null
        var statusReason: String? = null
        var dsTransactionId: String? = null
        var acsTransactionId: String? = null
    }
}
