// Stand-in for the Cardinal Mobile SDK's models (see Cardinal.kt).
package com.cardinalcommerce.cardinalmobilesdk.models

import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalEnvironment
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalUiType
import com.cardinalcommerce.shared.userinterfaces.UiCustomization
import org.json.JSONArray

enum class CardinalActionCode { SUCCESS, NOACTION, FAILURE, ERROR, CANCEL, TIMEOUT }

class CardinalConfigurationParameters {
    var environment: CardinalEnvironment? = null
    var requestTimeout: Int = 0
    var challengeTimeout: Int = 0
    var renderType: JSONArray? = null
    var uiType: CardinalUiType? = null
    var uICustomization: UiCustomization? = null
}

class ValidateResponse(val actionCode: CardinalActionCode?, val errorNumber: Int, val errorDescription: String)
