// Stand-in for the Cardinal Mobile SDK's callbacks (see Cardinal.kt).
package com.cardinalcommerce.cardinalmobilesdk.services

import android.content.Context
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse

interface CardinalInitService {
    fun onSetupCompleted(consumerSessionId: String)

    fun onValidated(validateResponse: ValidateResponse, serverJwt: String?)
}

interface CardinalValidateReceiver {
    fun onValidated(currentContext: Context?, validateResponse: ValidateResponse, serverJWT: String?)
}
