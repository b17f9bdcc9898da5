/*
 * Runs a three-step 3-D Secure flow over an Apollo GraphQL client. get3DSToken fetches a token,
 * authorisationLookup3DS performs a lookup with a reference id, and authorise3DS authenticates
 * using the lookup's transaction id. Each step blocks on the suspending client call, maps the
 * returned data onto a plain object and passes that object to the success callback. The tenant
 * country is stored in the first step and reused by the other two, so get3DSToken should run first
 * on the same instance.
 */
package com.solrevel.services.cardinal

import com.solrevel.AuthLookup3DSMutation
import com.solrevel.Authenticate3DSMutation
import com.solrevel.GetToken3DSMutation
import com.solrevel.interfaces.CardinalSessionServiceInterface
import com.solrevel.services.apolloclient.ApolloClientCaller
import com.solrevel.services.threeds.Responses
import kotlinx.coroutines.runBlocking

/**
 * @property apolloClient An instance of `ApolloClientCaller` used for API communication.
 * @property _tenantCountry The country of the tenant, used for Cardinal sessions.
 */
class CardinalSessionService(jwtToken: String, apiKey: String, url: String, correlationId: String?) :
    CardinalSessionServiceInterface {

    /**
     * Only get3DSToken writes this field. If either later method runs first, it sends an empty
     * country.
     */
    private var _tenantCountry: String = ""

    /**
     * One client per service instance, built from the constructor's credentials and shared by all
     * three calls.
     */
    private var apolloClient: ApolloClientCaller = ApolloClientCaller(jwtToken, apiKey, url, correlationId)

    @Throws(InterruptedException::class)
    override fun get3DSToken(
        amount: Double,
        orderIdentifier: String,
        tenantCountry: String,
        userId: String,
        paymentMethod: String,
        paymentMethodType: String,
        success: (session: Cardinal3DSSession) -> Unit
    ) {
        // Stored because authorisationLookup3DS and authorise3DS take no country parameter and
        // read this field instead.
        _tenantCountry = tenantCountry
        val threeDSSession = Cardinal3DSSession()
        threeDSSession.amount = amount
        threeDSSession.country = tenantCountry
        threeDSSession.orderId = orderIdentifier
        threeDSSession.userId = userId
        threeDSSession.paymentMethod = paymentMethod
        threeDSSession.paymentMethodType = paymentMethodType

        // runBlocking holds the calling thread until the suspending client call returns, so each
        // method finishes only after its network round trip.
        val apolloResponse: GetToken3DSMutation.Data? = runBlocking {
            return@runBlocking apolloClient.get3DSTokenReponse(threeDSSession)
        }
        // If the response data is null, token3DS stays null, yet success is still invoked. Callers
        // must check the token themselves.
        threeDSSession.token3DS = apolloResponse?.getToken3DS()
        success.invoke(threeDSSession)
    }

    @Throws(InterruptedException::class)
    override fun authorisationLookup3DS(
        amount: Double,
        userId: String,
        dFReferenceId: String,
        orderIdentifier: String,
        paymentMethod: String,
        paymentMethodType: String,
        success: (response: Responses.AuthLookupResponse) -> Unit
    ) {
        val authSession = CardinalAuthSession()
        authSession.amount = amount
        // The country comes from the value saved by get3DSToken, not from an argument.
        authSession.country = _tenantCountry
        authSession.orderId = orderIdentifier
        authSession.referenceId = dFReferenceId
        authSession.paymentMethod = paymentMethod
        authSession.paymentMethodType = paymentMethodType
        authSession.userId = userId
        // Blocks the calling thread the same way as the token request.
        val apolloResponse: AuthLookup3DSMutation.Data? = runBlocking {
            return@runBlocking apolloClient.authorisationLookup3DS(authSession)
        }
        val response = Responses.AuthLookupResponse()
        // Each field re-reads authLookup3DS() through safe calls. A null response or null lookup
        // result leaves every mapped field null instead of throwing.
        response.transactionId = apolloResponse?.authLookup3DS()?.transactionId()
        response.payload = apolloResponse?.authLookup3DS()?.payload()
        response.eci = apolloResponse?.authLookup3DS()?.eciFlag()
        response.enrolled = apolloResponse?.authLookup3DS()?.enrolled()
        response.paresStatus = apolloResponse?.authLookup3DS()?.paresStatus()
        response.cavv = apolloResponse?.authLookup3DS()?.cavv()
        response.errorNumber = apolloResponse?.authLookup3DS()?.errorNumber()
        // User id, payment method, payment method type and country are copied from the inputs, not
        // the response. authorise3DS rebuilds its session from these copied values.
        response.userId = userId
        response.paymentMethod = paymentMethod
        response.paymentMethodType = paymentMethodType
        response.countryCode = _tenantCountry
        response.threeDSServerTransactionId = apolloResponse?.authLookup3DS()?.threeDSServerTransactionId()
        response.threeDSVersion = apolloResponse?.authLookup3DS()?.threeDSVersion()
        response.acsTransactionId = apolloResponse?.authLookup3DS()?.acsTransactionId()
        response.dsTransactionId = apolloResponse?.authLookup3DS()?.dsTransactionId()
        success.invoke(response)
    }

    @Throws(InterruptedException::class)
    override fun authorise3DS(
        authResponse: Responses.AuthLookupResponse,
        success: (response: Responses.AuthenticateResponse) -> Unit
    ) {
        val authSession = CardinalAuthSession()
        authSession.country = _tenantCountry
        authSession.paymentMethod = authResponse.paymentMethod
        authSession.paymentMethodType = authResponse.paymentMethodType
        authSession.userId = authResponse.userId
        // A missing transaction id becomes an empty string, so the authentication request is still
        // sent rather than failing here.
        authSession.transactionId = authResponse.transactionId.orEmpty()
        val apolloResponse: Authenticate3DSMutation.Data? = runBlocking {
            return@runBlocking apolloClient.authorise3DS(authSession)
        }
        val authenticateResponse = Responses.AuthenticateResponse()
        // This mapping parallels the lookup mapping but adds statusReason. It carries no
        // transaction id, payload or enrolment flag.
        authenticateResponse.eci = apolloResponse?.authenticate3DS()?.eciFlag()
        authenticateResponse.paresStatus = apolloResponse?.authenticate3DS()?.paresStatus()
        authenticateResponse.cavv = apolloResponse?.authenticate3DS()?.cavv()
        authenticateResponse.errorNumber = apolloResponse?.authenticate3DS()?.errorNumber()
        authenticateResponse.threeDSServerTransactionId =
            apolloResponse?.authenticate3DS()?.threeDSServerTransactionId()
        authenticateResponse.threeDSVersion = apolloResponse?.authenticate3DS()?.threeDSVersion()
        authenticateResponse.statusReason = apolloResponse?.authenticate3DS()?.statusReason()
        authenticateResponse.dsTransactionId = apolloResponse?.authenticate3DS()?.dsTransactionId()
        authenticateResponse.acsTransactionId = apolloResponse?.authenticate3DS()?.acsTransactionId()
        // The callback runs even when the response was null, with every mapped field left null.
        success.invoke(authenticateResponse)
    }
}
