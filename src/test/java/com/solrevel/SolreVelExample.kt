/*
 * Runs the whole flow once from the command line: each input comes from a system property with a
 * default, the cardholder's choice is set on the Cardinal singleton, and RecordingPromise prints
 * every outcome.
 */
package com.solrevel

import com.cardinalcommerce.cardinalmobilesdk.Cardinal
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode
import com.solrevel.gateway.GatewayStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Does the React Native host's part, as an app would, against the gateway stand-in:
 * mvn -q test -Dtest=SolreVelExample -Damount=250 -Dcardholder=CANCEL
 */
@RunWith(RobolectricTestRunner::class)
class SolreVelExample {
  private fun input(name: String, default: String): String = System.getProperty(name) ?: default

  /**
   * use closes the GatewayStandIn server whether run returns or throws.
   */
  @Test
  fun run() = GatewayStandIn().use { gateway ->
    Cardinal.getInstance().cardholderAction = CardinalActionCode.valueOf(input("cardholder", "SUCCESS"))
    val module = loadModule(RuntimeEnvironment.getApplication())
    val userId = input("userId", "user-1")
    val amount = input("amount", "50").toDouble()
    val orderIdentifier = input("orderIdentifier", "order-1")
    val countryCode = input("countryCode", "GB")
    val paymentMethod = input("paymentMethod", "card")
    val paymentMethodType = input("paymentMethodType", "visa")
    println("cardinalAuthCheck:")
    module.cardinalAuthCheck(
      userId, amount, orderIdentifier, countryCode, paymentMethod, paymentMethodType, gateway.url,
      input("jwtToken", "example-jwt"), input("apikey", "example-key"), input("correlationId", "example-correlation"),
      RecordingPromise()
    )
    println("startSession:")
    // The print after this says that lookup settles this promise, so lookup follows it and is
    // given the same amount, order and payment values.
    module.startSession(amount, orderIdentifier, countryCode, userId, paymentMethod, paymentMethodType, RecordingPromise())
    println("lookup (settles the startSession promise):")
    module.lookup(amount, "example-df-reference", orderIdentifier, userId, paymentMethod, paymentMethodType)
  }
}
