/*
 * Runs a Cardinal 3-D Secure check for a payment as a React Native native module, and reports one
 * result to JavaScript through a promise. Construction configures the shared Cardinal SDK.
 * cardinalAuthCheck then starts a chain of asynchronous callbacks: fetch a 3DS token, init the
 * SDK, run a lookup, and apply lookup rules. From there it either proceeds at once or runs a
 * challenge, authentication and authentication rules. Every stage settles the stored _promise,
 * resolving a 200 payload of ThreeDsSession fields or rejecting with a createResponse error.
 * cardinalAuthCheck must run first, because later stages read the session service and promise it
 * stores.
 */
package com.solrevel

import android.content.Context
import android.content.res.Resources
import com.solrevel.services.cardinal.Cardinal3DSSession
import com.solrevel.services.cardinal.CardinalSessionService
import com.solrevel.services.cardinal.ThreeDsSession
import com.solrevel.services.threeds.AuthenticateEnums
import com.solrevel.services.threeds.ErrorDetails
import com.solrevel.services.threeds.GenerateAuthResponse
import com.solrevel.services.threeds.Responses
import com.solrevel.services.threeds.RuleItems
import com.solrevel.services.threeds.ValidateResponses
import com.cardinalcommerce.cardinalmobilesdk.Cardinal
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalEnvironment
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalRenderType
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalUiType
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver
import com.cardinalcommerce.shared.userinterfaces.UiCustomization
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.lang.reflect.Field
import org.json.JSONArray

class SolreVelModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * Process-wide SDK singleton; configure, init and cca_continue all act on this same instance.
   */
  private val cardinal: Cardinal = Cardinal.getInstance()
  private val _reactContext: ReactApplicationContext = reactContext
  /**
   * Shared builder for every resolve and reject payload; each call passes a status code, message,
   * optional ErrorDetails and optional ThreeDsSession.
   */
  private var response: GenerateAuthResponse = GenerateAuthResponse()
  /**
   * Promise of the most recent call; each later callback settles whatever is stored here, so a new
   * call replaces the target of callbacks still pending from an earlier one.
   */
  private var _promise: Promise? = null
  /**
   * Recreated on each lookup validation and only read inside validate3dsRequired.
   */
  private var validateLookupResponse: ValidateResponses.ValidateLookupResponse? = null
  private var validateAuthenticateResponse: ValidateResponses.ValidateAuthenticateResponse? = null
  /**
   * Assigned only by cardinalAuthCheck; reading it earlier throws
   * UninitializedPropertyAccessException, which startSession and lookup catch and turn into a
   * rejection.
   */
  private lateinit var cardinalSessionInstance: CardinalSessionService

  /**
   * Configures the SDK once per module instance, before any JavaScript call can reach init or
   * cca_continue.
   */
  init {
    // Returns an empty string when the BuildConfig lookup fails, so a missing or unreadable value
    // falls through to production below.
    val cardinalStringEnvironment = getBuildConfigValue(reactContext, "CARDINAL_ENVIRONMENT")
    // setting up Cardinal Configuration Parameters
    val cardinalConfigurationParameters = CardinalConfigurationParameters()
    // Exact, case-sensitive match: "staging" selects STAGING, while "Staging", "" or any other
    // value selects PRODUCTION.
    val environment = if (cardinalStringEnvironment == "staging") {
      CardinalEnvironment.STAGING
    } else {
      CardinalEnvironment.PRODUCTION
    }
    cardinalConfigurationParameters.environment = environment
    cardinalConfigurationParameters.requestTimeout = 8000
    cardinalConfigurationParameters.challengeTimeout = 5

    // Lists all five challenge render types the SDK may use; together with uiType BOTH no
    // challenge style is excluded.
    val renderType = JSONArray()
    renderType.put(CardinalRenderType.OTP)
    renderType.put(CardinalRenderType.SINGLE_SELECT)
    renderType.put(CardinalRenderType.MULTI_SELECT)
    renderType.put(CardinalRenderType.OOB)
    renderType.put(CardinalRenderType.HTML)

    cardinalConfigurationParameters.renderType = renderType
    cardinalConfigurationParameters.uiType = CardinalUiType.BOTH

    // Default customisation with no overrides, so challenge screens keep the SDK's standard look.
    val uiCustomization = UiCustomization()
    cardinalConfigurationParameters.uICustomization = uiCustomization

    cardinal.configure(reactContext, cardinalConfigurationParameters)
  }

  // Reads a field from the host app's BuildConfig, whose package is given by the "build_config_package" string resource
  private fun getBuildConfigValue(ctx: Context, fieldName: String): String {
    try {
      // getIdentifier returns 0 when the resource is absent; getString(0) then throws
      // Resources.NotFoundException, which is caught below.
      val resId: Int = ctx.resources.getIdentifier(
        "build_config_package",
        "string",
        ctx.packageName
      )
      val clazz = Class.forName(
        ctx.getString(
          resId
        ) + ".BuildConfig"
      )
      val field: Field = clazz.getField(fieldName)
      // A null receiver works because BuildConfig fields are static.
      return field.get(null) as String
    } catch (e: ClassNotFoundException) {
      e.printStackTrace();
    } catch (e: NoSuchFieldException) {
      e.printStackTrace();
    } catch (e: IllegalAccessException) {
      e.printStackTrace();
    } catch (e: Resources.NotFoundException) {
      e.printStackTrace();
    }
    // Reached after any of the four caught failures, after its stack trace has been printed.
    return ""
  }

  /**
   * The module is registered in JavaScript under this name.
   */
  override fun getName(): String {
    return NAME
  }

  /**
   * JavaScript entry point; it builds a fresh session service from the gateway URL and
   * credentials, then hands the order data to startSession.
   */
  @ReactMethod
  fun cardinalAuthCheck(
    userId: String,
    amount: Double,
    orderIdentifier: String,
    countryCode: String,
    paymentMethod: String,
    paymentMethodType: String,
    gatewayUrl: String,
    jwtToken: String,
    apikey: String,
    correlationId: String? = "",
    promise: Promise
  ) {
    // Stored before anything can fail, so the catch in startSession has a promise to reject.
    _promise = promise
    cardinalSessionInstance = CardinalSessionService(
      jwtToken = jwtToken,
      apiKey = apikey,
      url = gatewayUrl,
      correlationId = correlationId
    )
    startSession(
      amount,
      orderIdentifier,
      countryCode,
      userId,
      paymentMethod,
      paymentMethodType,
      promise
    )
  }

  @ReactMethod
  fun startSession(
    amount: Double,
    orderIdentifier: String,
    tenantCountry: String,
    userId: String,
    paymentMethod: String,
    paymentMethodType: String,
    promise: Promise
  ) {
    _promise = promise
    try {
      // ::setup becomes the callback that receives the token; only exceptions thrown while this
      // call runs are caught here, not failures inside later callbacks.
      cardinalSessionInstance.get3DSToken(
        amount = amount,
        orderIdentifier = orderIdentifier,
        tenantCountry = tenantCountry,
        userId = userId,
        paymentMethod = paymentMethod,
        paymentMethodType = paymentMethodType,
        ::setup
      )

    } catch (e: Exception) {
      // Rejects with code "500" and a createResponse payload whose message embeds the exception
      // text.
      _promise!!.reject(
        "500",
        response.createResponse(500, "3DS session token error: ${e.message}", null, null)
      )
    }
  }

  /**
   * Starts the SDK with the server-issued 3DS token; the SDK answers through exactly one of the
   * two overrides below.
   */
  private fun setup(cardinal3DSSession: Cardinal3DSSession) {
    cardinal.init(cardinal3DSSession.token3DS, object : CardinalInitService {
      override fun onValidated(validateResponse: ValidateResponse, serverJwt: String?) {
        // Reaching onValidated here means setup did not complete, so the SDK's error description
        // becomes the rejection.
        _promise!!.reject("Failed", validateResponse.errorDescription)
      }

      // The consumer session id from setup is passed to lookup as its dFReferenceId, linking the
      // lookup to this device session.
      override fun onSetupCompleted(consumerSessionId: String) {
        lookup(
          cardinal3DSSession.amount,
          consumerSessionId,
          cardinal3DSSession.orderId,
          cardinal3DSSession.userId,
          cardinal3DSSession.paymentMethod,
          cardinal3DSSession.paymentMethodType
        )
      }
    })
  }

  /**
   * Also callable from JavaScript, but it uses the session service and promise set by an earlier
   * cardinalAuthCheck.
   */
  @ReactMethod
  fun lookup(
    amount: Double,
    dFReferenceId: String,
    orderIdentifier: String,
    userId: String,
    paymentMethod: String,
    paymentMethodType: String
  ) {
    try {
      cardinalSessionInstance.authorisationLookup3DS(
        amount = amount,
        userId = userId,
        dFReferenceId = dFReferenceId,
        orderIdentifier = orderIdentifier,
        paymentMethod = paymentMethod,
        paymentMethodType = paymentMethodType,
        ::validate3dsRequired
      )

    } catch (e: Exception) {
      _promise!!.reject(
        "500",
        response.createResponse(500, "Auth Lookup session error: ${e.message}", null, null)
      )
    }

  }

  /**
   * Maps the lookup rule result to an outcome. Proceed resolves without a challenge, Challenge
   * opens the SDK challenge, and Error or a null rule item rejects. Any other action code matches
   * no branch, so this method settles nothing.
   */
  private fun validate3dsRequired(authResponse: Responses.AuthLookupResponse) {
    validateLookupResponse = ValidateResponses.ValidateLookupResponse()
    // The validator was assigned on the line above, so ruleItem is null only when isValid itself
    // returns null.
    val ruleItem: RuleItems.LookupRuleItem? = this.validateLookupResponse?.isValid(authResponse)
    if (ruleItem?.getActionCode() == AuthenticateEnums.ActionCode.Proceed) {
      println("PROCEED")
      // Copies the lookup's 3DS authentication values into the session object that becomes the
      // resolved payload.
      val threeDs: ThreeDsSession = ThreeDsSession()
      threeDs.apply {
        eciFlag = authResponse.eci
        enrolled = authResponse.enrolled
        cavv = authResponse.cavv
        threeDSServerTransactionId = authResponse.threeDSServerTransactionId
        paresStatus = authResponse.paresStatus
        threeDSVersion = authResponse.threeDSVersion
        statusReason = authResponse.statusReason
        dsTransactionId = authResponse.dsTransactionId
        acsTransactionId = authResponse.acsTransactionId
      }
      // Logs the same payload that is resolved just below.
      println(response.createResponse(200, "00 - Proceed to authorisation", null, threeDs))
      _promise!!.resolve(
        response.createResponse(
          200,
          "00 - Proceed to authorisation",
          null,
          threeDs
        )
      )

    } else if (ruleItem?.getActionCode() == AuthenticateEnums.ActionCode.Challenge) {
      println("ACTION CHALLENGE")
      // The lookup response carries the transaction id and payload that the challenge needs.
      this.ccaContinue(authResponse)
    } else if (ruleItem?.getActionCode() == AuthenticateEnums.ActionCode.Error) {
      println("ACTION ERROR")
      _promise!!.reject(
        "500",
        response.createResponse(
          500,
          "Cardinal error, Authentication failed - do not submit for authorisation",
          null,
          null
        )
      )
    } else if (ruleItem == null) {
      println("UNKNOWN ERROR")
      _promise!!.reject(
        "500",
        response.createResponse(
          500,
          "Cardinal error, Authentication failed - no validation result",
          null,
          null
        )
      )
    }
  }

  /**
   * Runs after a successful challenge; it sends the original lookup response to the gateway and
   * routes the result to validateAuthenticationResponse.
   */
  fun authorisation(authResponse: Responses.AuthLookupResponse) {
    try {
      cardinalSessionInstance.authorise3DS(
        authResponse = authResponse,
        ::validateAuthenticationResponse
      )

    } catch (e: Exception) {
      _promise!!.reject(
        "500",
        response.createResponse(500, "Authorise 3DS error: ${e.message}", null, null)
      )
    }
  }

  /**
   * Unlike the lookup check there is no Challenge branch: anything but Proceed or Error, including
   * a null rule item, falls to the final else and rejects.
   */
  private fun validateAuthenticationResponse(authenticateResponse: Responses.AuthenticateResponse) {
    validateAuthenticateResponse = ValidateResponses.ValidateAuthenticateResponse()
    val ruleItem: RuleItems.AuthenticateRuleItem? =
      this.validateAuthenticateResponse?.isValid(authenticateResponse)
    if (ruleItem?.getActionCode() == AuthenticateEnums.ActionCode.Proceed) {
      println("Authentication PROCEED")
      // Same field mapping as the lookup Proceed path, here taken from the authentication
      // response.
      val threeDs: ThreeDsSession = ThreeDsSession()
      threeDs.apply {
        eciFlag = authenticateResponse.eci
        enrolled = authenticateResponse.enrolled
        cavv = authenticateResponse.cavv
        threeDSServerTransactionId = authenticateResponse.threeDSServerTransactionId
        paresStatus = authenticateResponse.paresStatus
        threeDSVersion = authenticateResponse.threeDSVersion
        statusReason = authenticateResponse.statusReason
        dsTransactionId = authenticateResponse.dsTransactionId
        acsTransactionId = authenticateResponse.acsTransactionId
      }
      _promise!!.resolve(
        response.createResponse(
          200,
          "00 - Proceed to authorisation",
          null,
          threeDs
        )
      )

    } else if (ruleItem?.getActionCode() == AuthenticateEnums.ActionCode.Error) {
      println("Authentication ERROR")
      _promise!!.reject(
        "500",
        response.createResponse(
          500,
          "Cardinal Error Authentication failed - do not submit for authorisation",
          null,
          null
        )
      )
    } else {
      println("UNKNOWN ERROR")
      _promise!!.reject(
        "500",
        response.createResponse(
          500,
          "Cardinal error, Authentication failed - no validation result",
          null,
          null
        )
      )
    }
  }

  /**
   * Displays the issuer challenge over the current host activity; the receiver maps the SDK's
   * action code to continue or reject.
   */
  private fun ccaContinue(authResponse: Responses.AuthLookupResponse) {
    try {
      cardinal.cca_continue(

        authResponse.transactionId.orEmpty(),
        authResponse.payload.toString(),
        currentActivity, object : CardinalValidateReceiver {
          override fun onValidated(
            currentContext: Context?, validateResponse: ValidateResponse,
            serverJWT: String?
          ) {
            println("CCA continue action code: " + validateResponse.actionCode)
            // Only SUCCESS continues the flow; each other listed code rejects with its own
            // message.
            when (validateResponse.actionCode!!) {
              CardinalActionCode.NOACTION -> {
                _promise!!.reject(
                  "500",
                  response.createResponse(500, "no actionable outcome", null, null)
                )
              }
              // Passes on the original lookup response, not the challenge's validateResponse.
              CardinalActionCode.SUCCESS -> authorisation(authResponse)
              CardinalActionCode.FAILURE -> {
                // FAILURE and ERROR both attach the SDK's error number and description as
                // ErrorDetails.
                val cardinalErrorDetails = ErrorDetails(
                  code = validateResponse.errorNumber,
                  description = validateResponse.errorDescription
                )
                _promise!!.reject(
                  "500",
                  response.createResponse(
                    500,
                    "error from cardinal sdk: ${CardinalActionCode.FAILURE}",
                    cardinalErrorDetails,
                    null
                  )
                )
              }
              CardinalActionCode.CANCEL -> {
                _promise!!.reject(
                  "500",
                  response.createResponse(500, "transaction cancelled by user", null, null)
                )
              }
              CardinalActionCode.ERROR -> {
                val cardinalErrorDetails = ErrorDetails(
                  code = validateResponse.errorNumber,
                  description = validateResponse.errorDescription
                )
                _promise!!.reject(
                  "500",
                  response.createResponse(
                    500,
                    "error from cardinal sdk: ${CardinalActionCode.ERROR}",
                    cardinalErrorDetails,
                    null
                  )
                )
              }
              CardinalActionCode.TIMEOUT -> {
                // The only rejection here whose code is not "500", though the payload status stays
                // 500.
                _promise!!.reject(
                  "Cardinal Timeout",
                  response.createResponse(500, "transaction timed out", null, null)
                )
              }
              else -> {}
            }
          }
        }

      )
    } catch (e: java.lang.Exception) {
      // Covers exceptions thrown synchronously by cca_continue; the payload message is the
      // exception's toString().
      _promise!!.reject(
        "500",
        response.createResponse(500, "$e", null, null)
      )
    }
  }

  companion object {
    /**
     * Value returned by getName, and so the module's name on the JavaScript side.
     */
    const val NAME = "SolreVel"

    private fun ccaContinueCompileErrorMsgJson(code: Int, description: String): String {
      return "{\"Code\": \"$code\", \"Description\": \"$description\"}"
    }
  }
}
