/*
 * Tests the module through the same loadModule path a host uses, against a local GatewayStandIn
 * server and the Cardinal singleton, whose cardholderAction decides each challenge. check starts a
 * full cardinalAuthCheck and returns its RecordingPromise; assertOutcome checks the last outcome's
 * code and message text. The amount picks the server's path: under 100 frictionless, 100 or more a
 * challenge, 0 or less a failed lookup.
 */
package com.solrevel

import android.content.ContextWrapper
import android.content.res.Resources
import com.cardinalcommerce.cardinalmobilesdk.Cardinal
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalEnvironment
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalUiType
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode
import com.solrevel.gateway.GatewayStandIn
import com.solrevel.services.threeds.AuthenticateEnums.ActionCode
import com.solrevel.services.threeds.Responses
import com.solrevel.services.threeds.ValidateResponses
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SolreVelModuleTest {
  private val gateway = GatewayStandIn()
  /**
   * Cardinal is one shared instance across tests, so each test resets cardholderAction to SUCCESS
   * before the module loads.
   */
  private val cardinal = Cardinal.getInstance().apply { cardholderAction = CardinalActionCode.SUCCESS }
  private val module = loadModule(RuntimeEnvironment.getApplication())

  @After
  fun stop() = gateway.close()

  private fun check(amount: Double, orderIdentifier: String = "order-1", apikey: String = "key-1") =
    RecordingPromise().also {
      module.cardinalAuthCheck("user-1", amount, orderIdentifier, "GB", "card", "visa", gateway.url, "jwt-1", apikey, "corr-1", it)
    }

  private fun assertOutcome(promise: RecordingPromise, code: String?, message: String): JSONObject {
    val (actualCode, value) = promise.outcomes.last()
    assertEquals(code, actualCode)
    // value!! fails when RecordingPromise recorded no value (the code-only reject); the message is
    // handed to assertTrue so a failure prints it.
    return JSONObject(value!!).also { assertTrue(it.getString("message"), it.getString("message").contains(message)) }
  }

  @Test
  fun loadingTheModuleConfiguresCardinal() {
    assertEquals("SolreVel", module.name)
    val parameters = cardinal.configuration!!
    // PRODUCTION is expected here although BuildConfig.CARDINAL_ENVIRONMENT starts as staging; the
    // next test reaches STAGING only through a host naming com.solrevel as build_config_package.
    assertEquals(CardinalEnvironment.PRODUCTION, parameters.environment)
    assertEquals(8000, parameters.requestTimeout)
    assertEquals(5, parameters.challengeTimeout)
    assertEquals(5, parameters.renderType!!.length())
    assertEquals(CardinalUiType.BOTH, parameters.uiType)
  }

  @Test
  fun environmentIsStagingOnlyForExactlyStaging() {
    val app = RuntimeEnvironment.getApplication()
    // Makes the build_config_package resource resolve to com.solrevel; every other name gives
    // identifier 0 and every other id throws NotFoundException.
    val host = object : ContextWrapper(app) {
      val hostResources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
        override fun getIdentifier(name: String, defType: String, defPackage: String) = if (name == "build_config_package") 1 else 0
        override fun getString(id: Int) = if (id == 1) "com.solrevel" else throw NotFoundException()
      }
      override fun getResources() = hostResources
      override fun getApplicationContext() = this
    }
    // The comparison is case-sensitive: staging gives STAGING, while Staging gives PRODUCTION.
    for ((value, environment) in listOf("staging" to CardinalEnvironment.STAGING, "Staging" to CardinalEnvironment.PRODUCTION)) {
      BuildConfig.CARDINAL_ENVIRONMENT = value
      loadModule(host)
      assertEquals(environment, cardinal.configuration!!.environment)
    }
  }

  @Test
  fun frictionlessCheckProceeds() {
    // 50 is under 100, so the server answers paresStatus Y with eciFlag 05 and no challenge
    // follows.
    val threeDs = assertOutcome(check(50.0), null, "00 - Proceed to authorisation").getJSONObject("threeDs")
    assertEquals("05", threeDs.getString("eciFlag"))
    assertEquals("Y", threeDs.getString("paresStatus"))
  }

  @Test
  fun challengeThatSucceedsIsAuthenticated() {
    // 250 leads to a challenge (paresStatus C); with cardholderAction SUCCESS the authenticate
    // answer gives Y and a cavv.
    val threeDs = assertOutcome(check(250.0), null, "00 - Proceed to authorisation").getJSONObject("threeDs")
    assertEquals("Y", threeDs.getString("paresStatus"))
    assertTrue(threeDs.getString("cavv").isNotEmpty())
  }

  @Test
  fun challengeOutcomesThatReject() {
    cardinal.cardholderAction = CardinalActionCode.FAILURE
    // With FAILURE, Cardinal.cca_continue answers error 1004, which the test expects in
    // errorDetails.code.
    val errorDetails = assertOutcome(check(250.0), "500", "FAILURE").getJSONObject("errorDetails")
    assertEquals(1004, errorDetails.getInt("code"))
    cardinal.cardholderAction = CardinalActionCode.CANCEL
    assertOutcome(check(250.0), "500", "cancelled")
    cardinal.cardholderAction = CardinalActionCode.TIMEOUT
    assertOutcome(check(250.0), "Cardinal Timeout", "timed out")
  }

  @Test
  fun failedLookupRejects() {
    // Amount 0 gets enrolled Y with paresStatus N from the lookup, which the third lookup rule
    // maps to Error.
    assertOutcome(check(0.0), "500", "do not submit for authorisation")
  }

  @Test
  fun refusedSetupAndRefusedCredentialsReject() {
    // An empty order id gets no token, and the test expects exactly one outcome, rejected with
    // code Failed.
    assertEquals("Failed", check(50.0, orderIdentifier = "").outcomes.single().first)
    assertOutcome(check(50.0, apikey = ""), "500", "3DS session token error: HTTP 401")
  }

  @Test
  fun startSessionRunsAgainOnTheLastSession() {
    check(50.0)
    val promise = RecordingPromise()
    module.startSession(250.0, "order-2", "GB", "user-1", "card", "visa", promise)
    assertOutcome(promise, null, "00 - Proceed to authorisation")
  }

  @Test
  fun startSessionBeforeAnyCheckRejects() {
    val promise = RecordingPromise()
    module.startSession(50.0, "order-1", "GB", "user-1", "card", "visa", promise)
    assertOutcome(promise, "500", "3DS session token error")
  }

  @Test
  fun lookupSettlesTheLastPromise() {
    val promise = check(50.0)
    // Amount 0 makes this lookup fail, and its rejection settles the promise from check a second
    // time.
    module.lookup(0.0, "df-reference-1", "order-1", "user-1", "card", "visa")
    assertEquals(2, promise.outcomes.size)
    assertOutcome(promise, "500", "do not submit for authorisation")
  }

  @Test
  fun lookupRules() {
    val rules = ValidateResponses.ValidateLookupResponse()
    fun actionFor(enrolled: String, paresStatus: String?) = rules.isValid(
      Responses.AuthLookupResponse().also { it.enrolled = enrolled; it.paresStatus = paresStatus }
    )?.getActionCode()
    assertEquals(ActionCode.Proceed, actionFor("Y", "A"))
    assertEquals(ActionCode.Challenge, actionFor("Y", "C"))
    assertEquals(ActionCode.Error, actionFor("Y", "R"))
    assertEquals(ActionCode.Proceed, actionFor("B", null))
    assertNull(actionFor("Y", "X"))
    assertNull(actionFor("X", "Y"))
  }

  @Test
  fun authenticateRules() {
    val rules = ValidateResponses.ValidateAuthenticateResponse()
    fun actionFor(paresStatus: String?) =
      rules.isValid(Responses.AuthenticateResponse().also { it.paresStatus = paresStatus })?.getActionCode()
    assertEquals(ActionCode.Proceed, actionFor("A"))
    assertEquals(ActionCode.Error, actionFor("U"))
    assertNull(actionFor(null))
    val promise = check(50.0)
    // The server answers a transactionId it never issued with paresStatus N, which the
    // authenticate rules map to Error.
    module.authorisation(Responses.AuthLookupResponse().also { it.transactionId = "unknown" })
    assertOutcome(promise, "500", "do not submit for authorisation")
    // An empty transactionId gets null data back, so no rule applies and a no-validation-result
    // rejection is expected.
    module.authorisation(Responses.AuthLookupResponse())
    assertOutcome(promise, "500", "no validation result")
  }
}
