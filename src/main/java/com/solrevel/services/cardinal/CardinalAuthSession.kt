package com.solrevel.services.cardinal

/** What the gateway needs for a 3DS lookup or authenticate call. */
class CardinalAuthSession {
    var amount: Double = 0.0
    var country: String = ""
    var orderId: String = ""
    var referenceId: String = ""
    var paymentMethod: String = ""
    var paymentMethodType: String = ""
    var userId: String = ""
    var transactionId: String = ""
}
