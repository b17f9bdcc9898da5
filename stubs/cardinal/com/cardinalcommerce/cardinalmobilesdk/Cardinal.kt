// Stand-in for the Cardinal Mobile SDK, which no registry reachable here serves: it keeps the
// configuration, checks the setup token's form and answers a challenge with the cardholder's action.
package com.cardinalcommerce.cardinalmobilesdk

import android.app.Activity
import android.content.Context
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver
import java.util.UUID

class Cardinal private constructor() {
    var configuration: CardinalConfigurationParameters? = null
        private set

    /** What the cardholder does on the challenge screen; only a test or the example sets it. */
    var cardholderAction: CardinalActionCode = CardinalActionCode.SUCCESS

    fun configure(context: Context, parameters: CardinalConfigurationParameters) {
        configuration = parameters
    }

    /** Sets up a session from a JWT of three base64url parts; any other token is refused. */
    fun init(jwt: String?, service: CardinalInitService) {
        val parts = jwt?.split(".")
        if (parts != null && parts.size == 3 && parts.all { it.matches(BASE64URL) }) {
            service.onSetupCompleted(UUID.randomUUID().toString())
        } else {
            service.onValidated(ValidateResponse(CardinalActionCode.ERROR, 1001, "Invalid setup JWT"), null)
        }
    }

    fun cca_continue(
        transactionId: String,
        payload: String,
        activity: Activity?,
        receiver: CardinalValidateReceiver
    ) {
        val action = cardholderAction
        val response = when {
            activity == null -> ValidateResponse(CardinalActionCode.ERROR, 1002, "No activity to show the challenge")
            transactionId.isEmpty() || payload.isEmpty() ->
                ValidateResponse(CardinalActionCode.ERROR, 1003, "Missing transaction id or payload")
            action == CardinalActionCode.FAILURE || action == CardinalActionCode.ERROR ->
                ValidateResponse(action, 1004, "Challenge ended with $action")
            else -> ValidateResponse(action, 0, "")
        }
        receiver.onValidated(activity, response, null)
    }

    companion object {
        private val BASE64URL = Regex("[A-Za-z0-9_-]+")
        private val instance = Cardinal()

        @JvmStatic
        fun getInstance(): Cardinal = instance
    }
}
