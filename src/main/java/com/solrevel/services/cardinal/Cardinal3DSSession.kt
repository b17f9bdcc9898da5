package com.solrevel.services.cardinal

/** What the gateway needs to issue a 3DS token; token3DS holds its answer, null when there is none. */
class Cardinal3DSSession {
    var amount: Double = 0.0
    var country: String = ""
    var orderId: String = ""
    var userId: String = ""
    var paymentMethod: String = ""
    var paymentMethodType: String = ""
    var token3DS: String? = null
}
