// Stand-in for the Cardinal Mobile SDK's enums (see Cardinal.kt).
package com.cardinalcommerce.cardinalmobilesdk.enums

enum class CardinalEnvironment { STAGING, PRODUCTION }

enum class CardinalRenderType { OTP, SINGLE_SELECT, MULTI_SELECT, OOB, HTML }

enum class CardinalUiType { BOTH }
