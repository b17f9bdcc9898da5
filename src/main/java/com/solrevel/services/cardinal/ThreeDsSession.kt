package com.solrevel.services.cardinal

/** The 3DS data handed back to the caller once authentication may proceed. */
class ThreeDsSession {
    var eciFlag: String? = null
    var enrolled: String? = null
    var cavv: String? = null
    var threeDSServerTransactionId: String? = null
    var paresStatus: String? = null
    var threeDSVersion: String? = null
    var statusReason: String? = null
    var dsTransactionId: String? = null
    var acsTransactionId: String? = null
}
