/*
 * Declares the three gateway steps of a 3DS flow as callback-style calls: a token request, a
 * lookup that also takes a dFReferenceId, and an authorise step that takes the lookup's answer
 * back.
 */
package com.solrevel.interfaces

import com.solrevel.services.cardinal.Cardinal3DSSession
import com.solrevel.services.threeds.Responses

/** The gateway calls of a 3DS session; each hands its result to its callback. */
interface CardinalSessionServiceInterface {
    fun get3DSToken(
        amount: Double,
        orderIdentifier: String,
        tenantCountry: String,
        userId: String,
        paymentMethod: String,
        paymentMethodType: String,
        success: (session: Cardinal3DSSession) -> Unit
    )

    fun authorisationLookup3DS(
        amount: Double,
        userId: String,
        dFReferenceId: String,
        orderIdentifier: String,
        paymentMethod: String,
        paymentMethodType: String,
        success: (response: Responses.AuthLookupResponse) -> Unit
    )

    /**
     * Takes the whole lookup answer rather than separate fields, so the caller passes on exactly
     * what authorisationLookup3DS delivered.
     */
    fun authorise3DS(
        authResponse: Responses.AuthLookupResponse,
        success: (response: Responses.AuthenticateResponse) -> Unit
    )
}
